/*
 * Builds a list row in code: a checkbox with an image to its right inside a RelativeLayout, then a
 * vertical column with a 19sp name and a 14sp single-line scrolling info text. The getImage,
 * getFileName, getInfo and getCheckedBox methods set values on those views. isCheck attaches a
 * listener that writes the checkbox state into the caller's map under the given position.
 */
package my.fun.cam.thinkure;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

public class DialogItemView extends LinearLayout{
	/**
	 * This id is given to the checkbox so the image can be placed RIGHT_OF it; it must be unique
	 * among the RelativeLayout's children.
	 */
	private final int CHECKBOX = 1;
	CheckBox deleteCheckBox;
	ImageView img;
	TextView name;
	TextView info;
	public DialogItemView(Context context) {
		super(context);
		initialView(context);
	}
	private void initialView(Context context){
		RelativeLayout aRelativeLayout = new  RelativeLayout(context);
		aRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(aRelativeLayout);
		// 1 is the value of Gravity.CENTER_HORIZONTAL.
		aRelativeLayout.setGravity(1);
		
		deleteCheckBox = new CheckBox(context);
		deleteCheckBox.setId(CHECKBOX);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// -1 is the value of RelativeLayout.TRUE, which a rule without an anchor needs.
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
		// These LinearLayout params are replaced, because addView with lp1 sets the child's layout
		// params.
		deleteCheckBox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// A non-focusable checkbox does not take focus, so row clicks in a list still reach the
		// row.
		deleteCheckBox.setFocusable(false);
		aRelativeLayout.addView(deleteCheckBox,lp1);
		
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.RIGHT_OF,CHECKBOX);
		img = new ImageView(context);
		img.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		aRelativeLayout.addView(img,lp2);
		
		LinearLayout mLinerLayout = new LinearLayout(context);
		mLinerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mLinerLayout);
		
		RelativeLayout mRelativeLayout = new RelativeLayout(context);
		mRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(mRelativeLayout);
		
		mLinerLayout.setOrientation(VERTICAL);
		name = new TextView(context);
		name.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		name.setTextSize(19);
		info = new TextView(context);
		info.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		info.setTextSize(14);
		
		// Marquee scrolling needs one line, focus and TruncateAt.MARQUEE all at once; a repeat
		// limit of -1 scrolls forever.
		info.setSingleLine();
		info.setMarqueeRepeatLimit(-1);
		info.setFocusable(true);
		info.setFocusableInTouchMode(true);
		info.setHorizontallyScrolling(true);
		info.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		mLinerLayout.addView(name);
		mLinerLayout.addView(info);
	}
	/**
	 * Sets the image's background rather than its source.
	 */
	public void getImage(int image){
		img.setBackgroundResource(image);
		
	}
	public void getFileName(String fileName){
		name.setText(fileName);
	}
	public void getInfo(String text){
		info.setText(text);
	}
	public void getCheckedBox(boolean checked){
		deleteCheckBox.setChecked(checked);	
	}
	/**
	 * Each call replaces the earlier listener, so a reused view records into the map under the
	 * position of the latest call. The result is always true.
	 */
	public boolean isCheck(final Map<Integer, Boolean> map,final int position){
		deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					map.put(position, true);
				}else{
					map.put(position, false);
				}
			}
		});
		return true;
	}
}
