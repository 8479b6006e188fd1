/*
 * Draws a touchable map of eleven translucent zones around a point at the bottom centre of the
 * display: a half-ellipse core, then two rings of five 36-degree sectors each. All zone geometry
 * comes from the display size, not from the view size. Each onDraw rebuilds regionList with one
 * Region per zone, in drawing order. The touch listener hit-tests those regions and toggles the
 * matching index in listSection. On the next draw, that list decides each zone's red or grey fill
 * and its ON/OFF label. The whole selection can also be set or read through SetSectionList and
 * GetSectionList.
 */
package my.fun.cam.thinkure;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;

public class SemiCircle extends View  {

	private boolean mSemi;
	private RectF mRectF = new RectF();
	private Paint mPaint = new Paint();
	private int mFullSweep;
	private int mInnerCircleRatio;
	/**
	 * Sectors added through addSector; each call also requests a redraw.
	 */
	private ArrayList<ChartData> mSlices = new ArrayList<ChartData>();
	private float mCurrentAngle;
	TextPaint textPaint;
	RectF legends;
	Paint legendPaint;
	private int legendTop;
	private int legendLeft;
	private int legendRight;
	private int legendBottom;
	private int width;
	private int height;
	
	/**
	 * Index 0 is zone 1, indices 1-5 are the middle ring from left to right, and 6-10 are the
	 * outer ring, so a list index equals the section index kept in listSection and equals the zone
	 * label minus one.
	 */
	ArrayList<Region> regionList = new ArrayList<Region>();
	/**
	 * Indices of zones that are switched on; EnableSection never adds a duplicate, but
	 * SetSectionList copies whatever it is given.
	 */
	ArrayList<Integer> listSection = new ArrayList<Integer>();
	
	public SemiCircle(Context context, AttributeSet attrs) {
		super(context, attrs);

	    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SemiCircle, 0, 0);
		
		try {
			mInnerCircleRatio = a.getInt(0, 0);
            mSemi = a.getBoolean(1, false);
		} finally {
            a.recycle();
        }

		// These fixed values take effect whatever the attributes held, and they must be set before
		// init(), which reads mSemi to pick the sweep.
		mInnerCircleRatio = 85;
		mSemi = true;
		init();
	}
	
	/**
	 * Replaces the selection with the elements of tmpList; it does not request a redraw.
	 */
	public void SetSectionList(ArrayList<Integer> tmpList)
	{
		listSection.clear();
		listSection.addAll(tmpList);
	}
	
	/**
	 * Clears the caller's list, then fills it with the current selection.
	 */
	public void GetSectionList(ArrayList<Integer> tmpList)
	{
		tmpList.clear();
		tmpList.addAll(listSection);
	}
	
	/**
	 * Linear scan that returns 1 if indexSection is present and 0 otherwise; each element unboxes
	 * to int for the comparison.
	 */
	int isSectionEnable(int indexSection)
	{
		int isExist = 0;
		for (int i=0; i<listSection.size(); i++)
		{
			if (listSection.get(i) == indexSection) {
				isExist = 1;
				break;
			}
		}
		
		return isExist;
	}
	
	void EnableSection(int indexSection)
	{
		if (isSectionEnable(indexSection) == 0) {
			listSection.add(indexSection);
		}
	}
	
	/**
	 * Removes only the first matching entry, so a duplicate copied in by SetSectionList survives
	 * one call.
	 */
	void DisableSection(int indexSection)
	{
		for (int i=0; i<listSection.size(); i++)
		{
			if (listSection.get(i) == indexSection) {
				listSection.remove(i);
				break;
			}
		}
	}
	
	private void init() {
		// Android arc angles run clockwise from the positive x axis, so 180 is the leftmost point
		// and 270 the top.
		if(mSemi){
			mFullSweep = 180;
			mCurrentAngle = 180;
		}
		else{
			mFullSweep = 360;
			mCurrentAngle = 270;
		}
		
		textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(25);
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		legendPaint = new Paint();
		setScreenMeasure();

		// Toggle the zone whose region contains the touch point
		setOnTouchListener(new OnTouchListener() {

	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	ValtaBexApplication.MyLog("mlog", "myu", "semicircle onTouch");
	        	float tmpX = event.getX();
	        	float tmpY = event.getY();
	        	ValtaBexApplication.MyLog("mlog", "myu", "semicircle onTouch tmpX tmpY " + tmpX + " " +tmpY);
	        	// regionList stays empty until the first onDraw, so earlier touches change
	        	// nothing; when regions overlap, the first one that contains the point wins.
	        	for (int i=0; i<regionList.size(); i++)
	        	{
	        		Region r = regionList.get(i);
	        		if (r.contains((int)tmpX, (int)tmpY))
	        		{
	        			ValtaBexApplication.MyLog("mlog", "myu", "semicircle onTouch select " + i);
	        			if (isSectionEnable(i) == 0) {
	        				EnableSection(i);
	        			}
	        			else
	        				DisableSection(i); 
	        			postInvalidate();
	        			break;
	        		}
	        	}
	            
	            // Returning false passes the event on to the view's own touch handling.
	            return false;
	        }
	    });		
	}


	private void setScreenMeasure() {    
		WindowManager wm = (WindowManager) getContext()
		        .getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// The display size stored here drives the zone geometry in onDraw and the legend strip,
		// which is 120 pixels tall along the bottom and starts at x = 60.
		width = display.getWidth(); 
		height = display.getHeight(); 
		ValtaBexApplication.MyLog("mlog", "myu", "semicircel width height "+width + " "+height);
		legendTop = height - 120;
		legendLeft = 60;
		legendRight = width;
		legendBottom = height;
		legends = new RectF(legendLeft,legendTop,legendRight,legendBottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// A fresh list each frame keeps hit-testing in step with the shapes just drawn.
		regionList = new ArrayList<Region>();
		canvas.drawColor(0x00000000);
		mPaint.reset();
		mPaint.setAntiAlias(true);
		float midX = Math.min(getWidth() / 2, getHeight() / 2);
		float midY = Math.min(getWidth() / 2, getHeight() / 2);
		
		float radius = (midX <midY)?midX:midY; 
		// Scales the radius by mInnerCircleRatio out of 255: a ratio of 85 with a radius of 300
		// gives 100.
		float innerRadius = ((float) mInnerCircleRatio * radius / 255);
		
		ValtaBexApplication.MyLog("mlog", "myu", "semicircle midX midY radius innerRadius " + midX + " " + midY + " " + radius + " " + innerRadius);
		
		float widthT = width;
		float heightT = 2*height;
		float leftT = height/3*2;
		float topT = height/3*2;
		float rightT = widthT - leftT;
		float bottomT = heightT - topT;
		// Widens every ellipse horizontally by a quarter of the width-height difference, using
		// integer division; a 1280x720 display gives 140.
		float offset = (width-height)/4;
		
		Path path = new Path();

		// Zone 1: inner half-disc
	    path.reset();
	    Random rnd = new Random();
	    int color = Color.argb(40, 0, 0, 0);
	    if (isSectionEnable(0) == 1) {
	    	color = Color.argb(40, 255, 0, 0);
	    }
	    mPaint.setColor(color);
		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);				        
        // For 1280x720, height/3*2 is 480, so this rect is (340, 480, 940, 960): an ellipse
        // centred at (640, 720) with radii of 300 by 240, whose arc from 180 sweeping 180 traces
        // the upper half.
        mRectF.set(0+height/3*2-offset, 0+height/3*2, widthT-height/3*2+offset, heightT-height/3*2);			        
        path.arcTo(mRectF, 180, 180);
        // A 2-pixel oval at the same centre, so the reverse arc adds little beyond the centre
        // point and closing the path yields a filled half-ellipse.
        mRectF.set(widthT/2-1, heightT/2-1, widthT/2+1, heightT/2+1);		        
        path.arcTo(mRectF, 360, -180);		        
        path.close();
        // The clip limits each region to the canvas bounds, so parts of an ellipse outside the
        // canvas cannot be hit.
        Region clip = new Region(0, 0, canvas.getWidth(), canvas.getHeight());		        
        Region regionSensor = new Region();
        regionSensor.setPath(path, clip);
        regionList.add(regionSensor);
        
        canvas.drawPath(path, mPaint);
                
        String tmpOnOff = "OFF";
        if (isSectionEnable(0) == 1) {
        	tmpOnOff = "ON";
        }
        String tmpText = "ZONE 1" + "\n" + tmpOnOff;
        Rect tmpBound = regionSensor.getBounds();
        ValtaBexApplication.MyLog("mlog", "myu", "semicircle tmpBound " + tmpBound.centerX() + " " + tmpBound.centerY());
        // The label is centred on the region's bounding box, not on the shape itself.
        canvas.drawText(tmpText, (float)tmpBound.centerX(), (float)tmpBound.centerY(), textPaint);
		
		
		widthT = width;
		heightT = 2*height;
		leftT = height/3*2;
		topT = height/3*2;
		rightT = widthT - leftT;
		bottomT = heightT - topT;

        // Zones 2-6: middle ring, five 36-degree sectors
        for(int i=0; i<5; i++) {

    	    path = new Path();
    	    path.reset();

    	    rnd = new Random();
    	    color = Color.argb(40, 0, 0, 0);
    	    if (isSectionEnable(i+1) == 1) {
    	    	color = Color.argb(40, 255, 0, 0);
    	    }
    	    mPaint.setColor(color);
            // Outer edge of the middle ring, (100, 240, 1180, 1200) for 1280x720 with radii of 540
            // by 480; its inner edge reuses the zone-1 ellipse through leftT and topT.
            mRectF.set(0+height/3-offset, 0+height/3, widthT-height/3+offset, heightT-height/3);			        
            // Sector i runs from 180+36i to 216+36i along the outer edge, then back along the
            // inner edge in the opposite direction, so the closed path is an annular wedge; i = 0
            // is the leftmost.
            path.arcTo(mRectF, (float)(180+i*36), 36);
    	    mRectF.set(leftT-offset, topT, rightT+offset, bottomT);			        
            path.arcTo(mRectF, (float)(180+i*36+36), -36);		        
            path.close();
            clip = new Region(0, 0, canvas.getWidth(), canvas.getHeight());		        
            regionSensor = new Region();
            regionSensor.setPath(path, clip);
            regionList.add(regionSensor);
            
            canvas.drawPath(path, mPaint);
            
            tmpOnOff = "OFF";
            if (isSectionEnable(i+1) == 1) {
            	tmpOnOff = "ON";
            }
            // Section index i+1 is labelled ZONE i+2.
            tmpText = "ZONE " + (i+1+1) + "\n" + tmpOnOff;
            tmpBound = regionSensor.getBounds();
            ValtaBexApplication.MyLog("mlog", "myu", "semicircle tmpBound " + tmpBound.centerX() + " " + tmpBound.centerY());
            canvas.drawText(tmpText, (float)tmpBound.centerX(), (float)tmpBound.centerY(), textPaint);
        }
        
		// The outer ring's inner edge equals the middle ring's outer ellipse, so the two rings
		// share a border.
		leftT = height/3;
		topT = height/3;
		rightT = widthT - leftT;
		bottomT = heightT - topT;

        // Zones 7-11: outer ring, five 36-degree sectors
        for(int i=0; i<5; i++) {

    	    path = new Path();
    	    path.reset();

    	    rnd = new Random();
    	    color = Color.argb(40, 0, 0, 0);
    	    if (isSectionEnable(i+6) == 1) {
    	    	color = Color.argb(40, 255, 0, 0);
    	    }
    	    mPaint.setColor(color);
            // This ellipse overhangs both display sides by offset and spans twice the display
            // height, so its centre sits on the display's bottom edge.
            mRectF.set(0-offset, 0, widthT+offset, heightT);			        
	        path.arcTo(mRectF, (float)(180+i*36), 36);
    	    mRectF.set(leftT-offset, topT, rightT+offset, bottomT);			        
            path.arcTo(mRectF, (float)(180+i*36+36), -36);		        
            path.close();
            clip = new Region(0, 0, canvas.getWidth(), canvas.getHeight());		        
            regionSensor = new Region();
            regionSensor.setPath(path, clip);
            regionList.add(regionSensor);
            
            canvas.drawPath(path, mPaint);
            
            tmpOnOff = "OFF";
            if (isSectionEnable(i+6) == 1) {
            	tmpOnOff = "ON";
            }
            tmpText = "ZONE " + (i+6+1) + "\r\n" + tmpOnOff;
            tmpBound = regionSensor.getBounds();
            ValtaBexApplication.MyLog("mlog", "myu", "semicircle tmpBound " + tmpBound.centerX() + " " + tmpBound.centerY());
            canvas.drawText(tmpText, (float)tmpBound.centerX(), (float)tmpBound.centerY(), textPaint);
        }
		 
		}
	/**
	 * Lays out legend entries from left to right starting at legendLeft. When the remaining width
	 * is not more than the text width plus 60, it moves up a 60-pixel row and back to x = 60.
	 * legendLeft and legendTop carry over between calls.
	 */
	private void addLabel(ChartData slice, Canvas canvas,int color2) {
		String label=slice.getSectorLabel();
		float text_width=textPaint.measureText(label, 0, label.length());

		if(!((width-legendLeft)>60+text_width)){
			legendTop=legendTop-60;
			legendLeft=60;
		}
		
        addLegends(canvas,color2,legendTop,legendLeft,legendRight,legendBottom,label);
        legendLeft+=(int)text_width+60;
		
	}
	  
	/**
	 * When the sweep equals the whole chart, addArc starts a separate contour; otherwise arcTo
	 * joins the arc to the path's current point.
	 */
	private void createArc(Path path, RectF mRectF, float currentSweep,
			float currentAngle, float f) {
		if(currentSweep==mFullSweep)
		{
			path.addArc(mRectF, currentAngle, f);
			ValtaBexApplication.MyLog("mlog", "myu", "semicircle addArc " + currentAngle + " " +f);
		}
		else
		{
			path.arcTo(mRectF, currentAngle, f);
			ValtaBexApplication.MyLog("mlog", "myu", "semicircle arcTo " + currentAngle + " " +f);
		}
		
	}


	/**
	 * Draws a 30x30 swatch at (left, top) in the given colour and the label 40 pixels to its
	 * right; it also replaces legends with these bounds.
	 */
	private void addLegends(Canvas canvas, int color, int top, int left,
			int right, int bottom, String label) {
		
		legends=new RectF(left, top, right, bottom);
		Rect r = new Rect(left, top, left+30, top+30);
        mPaint.setColor(color);
        canvas.drawRect(r, mPaint); 
		canvas.drawText(label, left+40, top+20, textPaint);


	}

	public void setInnerCircleRatio(int innerCircleRatio) {
		mInnerCircleRatio = innerCircleRatio;
		postInvalidate();
	}
	
	public void addSector(ChartData sector) {
		mSlices.add(sector);
		postInvalidate();
	}

	/**
	 * Width is at least padding plus the suggested minimum; height is the spec size whatever the
	 * mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
		int w = Math.max(minw, MeasureSpec.getSize(widthMeasureSpec));
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

}
