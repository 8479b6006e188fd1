/*
 * Shows a full-screen, swipeable guide of six inflated pages, and when either button on the last
 * page is pressed, records the installed app's version code in a text file under the external
 * storage path before closing. initView builds the page list, hands it to the inner pager adapter,
 * and opens on the first or last page depending on the boolean "lastPage" intent extra.
 * WriteLastVersion and ReadLastVersion are static helpers that share AutoPath, so both can be
 * called without an activity instance.
 */
package com.example.demotest;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.ValtaBexApplication;

public class GuideActivity extends Activity {

	private ViewPager viewPager;
	private ArrayList<View> views;
	private View lastPageView, firstPageView, secondPageView, thirdPageView,
			fourthPageView, fifthPageView;

	/**
	 * Evaluated once when the class loads, so AutoPath keeps whatever storage path the application
	 * reported at that moment.
	 */
	static final String SDPath = ValtaBexApplication.getSDcardPath();
	static final String AutoPath = SDPath + "/thinkure_/LastVersion.txt";


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide);
		initView();
	}
	public static void WriteLastVersion(String UserName) {
		ValtaBexApplication.MyLog("e", "myu", "SDPath path" + SDPath);
		// When the reported path is empty nothing is written and no exception is raised.
		final int length = SDPath.length();
		RandomAccessFile tmpFile = null;
		try {
			if (length > 0) {
				File LastLoginInfoFile = new File(AutoPath);
				// The file is recreated on every call, so any earlier content is discarded and the
				// seek below lands at offset 0.
				if (!LastLoginInfoFile.exists()) {
					LastLoginInfoFile.createNewFile();
				} else {
					LastLoginInfoFile.delete();
					LastLoginInfoFile.createNewFile();
				}
				tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
				tmpFile.seek(tmpFile.length());
				// writeBytes keeps only the low eight bits of each char, which is enough for the
				// decimal digits of a version code.
				tmpFile.writeBytes(UserName);
				if (tmpFile != null)
					tmpFile.close();
			}
		} catch (final IOException e) {
			// A failure is only printed, and the click handlers still go on to finish the
			// activity.
			e.printStackTrace();
		}
	}
	/**
	 * Delivers its result by appending to the caller's buffer; if the file is absent, the buffer
	 * is left unchanged and the exception is printed. Lines are joined without separators, so
	 * lines "12" and "3" give "123".
	 */
	public static void ReadLastVersion(final StringBuffer UserName) {  
		try {  
			final FileReader mFileReader = new FileReader(AutoPath);  
			final BufferedReader mBufferedReader = new BufferedReader(mFileReader);  
			String line = "";  
			while ((line = mBufferedReader.readLine()) != null) {  
				UserName.append(line);  
			}  
		} catch (final FileNotFoundException e) {  
			e.printStackTrace();  
		} catch (final IOException e) {  
			e.printStackTrace();  
		}  
	}  
	public String getLocalLanguage() {
		final Locale mLocale = Locale.getDefault();
		ValtaBexApplication.MyLog("i", "", "xxKestrel-----------mLocale.toString():---"
				+ mLocale.toString());
		// Locale.toString joins language and country with an underscore, giving for example
		// "zh_CN" or "en_US".
		return mLocale.toString();
	}

	private void initView() {


		views = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.viewpagerGuide);
		final LayoutInflater inflater = getLayoutInflater();
		firstPageView = inflater.inflate(R.layout.view1, null);
		views.add(firstPageView);
		secondPageView = inflater.inflate(R.layout.view2, null);
		views.add(secondPageView);
		thirdPageView = inflater.inflate(R.layout.view3, null);
		views.add(thirdPageView);
		fourthPageView = inflater.inflate(R.layout.view4, null);
		views.add(fourthPageView);
		fifthPageView = inflater.inflate(R.layout.view5, null);
		views.add(fifthPageView);
		lastPageView = inflater.inflate(R.layout.viewe, null);
		// The last page's background is chosen here and may be replaced by the locale check below.
		final RelativeLayout tmpImage = (RelativeLayout) lastPageView.findViewById(R.id.layout1);
		ValtaBexApplication.MyLog("e", "myu", "Load last bitmap");
		if("RalnoRia".equals("RalnoRia")){
			tmpImage.setBackgroundResource(R.drawable.guide5);
		}else
		tmpImage.setBackgroundResource(R.drawable.guide4ffffff_wiseye);
		// With a locale of "en_US" the string does not contain "zh_CN", so the second drawable is
		// applied whatever was set above.
		if(!getLocalLanguage().contains("zh_CN"))
			tmpImage.setBackgroundResource(R.drawable.guide4ffffff_wiseye);
		final Button button = (Button) lastPageView.findViewById(R.id.startBtn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final PackageInfo packageInfo = getApplicationContext()
							.getPackageManager().getPackageInfo(getPackageName(), 0);
					ValtaBexApplication.MyLog("e", "myu","packageInfo"+packageInfo);
					// A version code of 42 is written as the text "42".
					WriteLastVersion(packageInfo.versionCode+"");
				} catch (final PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				finish();
			}
		});
        final Button button2 = (Button) lastPageView.findViewById(R.id.resBtn);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final PackageInfo packageInfo = getApplicationContext()
                            .getPackageManager().getPackageInfo(getPackageName(), 0);
                    ValtaBexApplication.MyLog("e", "myu","packageInfo"+packageInfo);
                    WriteLastVersion(packageInfo.versionCode+"");
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Only this button sets a result code; the start button finishes with the
                // activity's default result.
                setResult(9999);
                finish();
            }
        });
		views.add(lastPageView);
		viewPager.setAdapter(new MyPageAdapder(views));
        viewPager.setOnPageChangeListener( null);
		// lastPageView is the final page, after the five pages added first.
		boolean tmpLastPage = getIntent().getBooleanExtra("lastPage", false);
		if (!tmpLastPage) {
			viewPager.setCurrentItem(0);
		} else {
			// With six pages this opens on index 5, the last page.
			viewPager.setCurrentItem(views.size() - 1);
		}
	}

	
	/**
	 * Serves the prebuilt page views to the pager: instantiateItem attaches the view at a position
	 * and returns that same view as its key, isViewFromObject matches by identity, and destroyItem
	 * detaches the view again, so each page is inflated once and reused. The adapter keeps a
	 * reference to the caller's list, so getCount follows that list's size.
	 */
	public class MyPageAdapder extends PagerAdapter {

		public List<View> mListViews;

		public MyPageAdapder(final List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(final View container, final int position,
				final Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(final View arg0) {

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(final View container, final int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(final View arg0, final Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(final Parcelable arg0, final ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(final View arg0) {

		}

	}
}
