// Stand-in for Google Maps' SupportMapFragment (a map renderer in Play services, not rebuilt): a plain placeholder box holding a GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout box = new FrameLayout(inflater.getContext());
		box.setBackgroundColor(Color.rgb(0xd8, 0xe8, 0xd0));
		TextView label = new TextView(inflater.getContext());
		label.setText("Map");
		label.setTextColor(Color.DKGRAY);
		box.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		map = new GoogleMap(box);
		for (OnMapReadyCallback callback : pending)
			getMapAsync(callback);
		pending.clear();
		return box;
	}

	/** Hands the map to the callback on the main thread once the view exists, as the real fragment does. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		if (map == null) {
			pending.add(callback);
			return;
		}
		final GoogleMap ready = map;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onMapReady(ready);
			}
		});
	}
}
