/*
 * Draws a line between the center of each touch D-pad or button pad and its paired pad, with a
 * small circle at each end. mSinglePads must be set and setLineColor called before the first draw,
 * since onDraw uses both. The Rect constructor also prepares an offscreen bitmap, canvas and path
 * for lineTo, and onDetachedFromWindow recycles that bitmap.
 */
package com.altevia.DService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class dDrawLine extends View {
	private final String TAG = "SDI_DrawLine";
	private final boolean D = true;
	private Path path;  // 선(패스) 자체. 그리기 위한 정보들을 담고 있다.
	private Paint paint = null; // 선을 그리기 위한 팬
	private Canvas canvas = null;
	private Bitmap bitmap = null;
    public List<dWinSinglePad> mSinglePads;
    
	public dDrawLine(Context context) {
		super(context);
	}
	
	public dDrawLine(Context context, Rect aWinRect) {
		this(context);

		if ( bitmap != null ) {
			bitmap.recycle();
		}
		bitmap = null;
		
		bitmap = Bitmap.createBitmap(aWinRect.width(), aWinRect.height(),
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		path = new Path();
	}
	
	@Override
	protected void onDetachedFromWindow() {
        if ( D ) Log.d(TAG, "onDetachedFromWindow..");
        
    	if ( bitmap != null ) {
    		bitmap.recycle();
    	}
    	bitmap = null;
    	
    	super.onDetachedFromWindow();
    }
  
	@Override
	public void onDraw(Canvas canvas) {

    	if ( bitmap != null ) {

    	}
		
    	// Only TCH_DPAD or TCH_BUTTON pads with a paired pad get a line. Each center is the
    	// position plus half the window size, e.g. x 100 and width 80 give 140.
    	for (dWinSinglePad sp : mSinglePads ) {
    		if ( ( sp.mWinType == dWin.TYPE_TCH_DPAD ) | ( sp.mWinType == dWin.TYPE_TCH_BUTTON ) ) {
    			if ( sp.mPairedPad != null ) {
    	    		float startX = sp.getX() + (sp.mWinParams.width / 2);
    	    		float startY = sp.getY() + (sp.mWinParams.height / 2);
    	    		float stopX = sp.mPairedPad.getX() + (sp.mPairedPad.mWinParams.width / 2);
    	    		float stopY = sp.mPairedPad.getY() + (sp.mPairedPad.mWinParams.height / 2);
    	    		
    	    		// setColor with an opaque rgb value replaces the alpha 250 from setLineColor,
    	    		// while stroke width, antialiasing and style stay.
    	    		paint.setColor(Color.rgb(135, 135, 184));
    	    		canvas.drawLine(startX, startY, stopX, stopY, paint);
    	    		
    	    		// The start circle keeps the line color and the paired end is green, both with
    	    		// radius 4 scaled by DService.mScale.
    	    		canvas.drawCircle(startX, startY, (4 * DService.mScale), paint);
    	    		paint.setColor(Color.rgb(0, 190, 0));
    	    		canvas.drawCircle(stopX, stopY, (4 * DService.mScale), paint);
    			}
    		}
    	}
    }
	
	/**
	 * Draws into the offscreen bitmap, not the view's canvas, and needs the Rect constructor and
	 * setLineColor to have run first.
	 */
	public void lineTo(int aStartX, int aStartY, int aEndX, int aEndY) {
		path.reset();
		path.moveTo(aStartX, aStartY);
		path.lineTo(aEndX, aEndY);
		
		canvas.drawPath(path, paint);
		
		invalidate();
	}
	/**
	 * Replaces the whole Paint, so any earlier settings are discarded; the stroke is 4 px and
	 * antialiased.
	 */
	public void setLineColor(int  aColor) {
		paint = new Paint(); // 선을 그리기 위한 팬
		paint.setColor(aColor);
		paint.setAlpha(250);
		paint.setDither(true);
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
	}
	
	float oldX, oldY;
	
	// 터치 좌표만 읽고 이벤트는 소비하지 않는다.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	event.getX();
    	event.getY();
    	
        if ( D ) Log.d(TAG, "onTouchEvent..");
    	
    	// Returning false on ACTION_DOWN means the rest of the gesture goes to other views.
    	return false;
    }
}
