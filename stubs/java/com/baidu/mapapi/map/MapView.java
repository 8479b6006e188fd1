// Stand-in for the Baidu Map SDK's MapView (not served by any registry): a plain placeholder box holding a BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xd8, 0xe8, 0xd0));
		TextView label = new TextView(context);
		label.setText("Map");
		label.setTextColor(Color.DKGRAY);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Both are empty here, while Baidu's MapView resumes and pauses drawing.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}
}
