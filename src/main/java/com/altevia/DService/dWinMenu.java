/*
 * Runs a floating, draggable menu window holding a horizontal strip of items built from a table
 * whose rows give data type, text resource, icon resource and check flag. The constructor wires
 * one shared touch listener to the items and the background, then builds items, sizes the window
 * and lays out the strip, in that order since the later steps read mScrollItems. The listener
 * turns a release into a call to one of two onTouchUp hooks for subclasses, or, after enough
 * vertical travel, into a drag of the window. A hidden edit field lets the window take keyboard
 * input.
 */
package com.altevia.DService;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.altevia.ttgamekey.R;

public class dWinMenu extends dWin {
    private static final boolean D = true;
    
    private static final String TAG = "SDI_WinMenu";
    public dHScrollView mHScrollView;
	protected int[][] mMenuItems = new int[][]{};
	boolean mWinMenuMoveState = false;
	public DWordComposer mEditTextFocus;
	
	public dWinMenu(Context context, int aType, int[][] aMenuItems, int aPosX, int aPosY, int aWidth, int aHeight) {
		super(context, aType, aPosX, aPosY, aWidth, aHeight);
		Log.d(TAG, "dWinMenu..1");
		// A menu given no items (the main menu) shows the table of dWinMenuMain.getMenuItem.
		mMenuItems = (aMenuItems != null) ? aMenuItems : dWinMenuMain.getMenuItem(mContext);
		
	    mMainLLayout  = (LinearLayout) inflate(mContext, R.layout.win_scroll, null);
	    mInnerLayout  = (LinearLayout) mMainLLayout.findViewById(R.id.scrollview_inner_layout_center);
	    mHScrollView = (dHScrollView)mMainLLayout.findViewById(R.id.scrollview_main);

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// Alpha 150 of 255 gives a semi-transparent black background.
		paint.setAlpha(150);
		mMainLLayout.setBackgroundColor(paint.getColor());
		// Returning true consumes the touch, so while the window is being dragged the scroll view
		// does not scroll as well.
		mHScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View aView, MotionEvent event) {
				int iHScrWidth = mHScrollView.getWidth();
				Log.d(TAG, "width.." + iHScrWidth + " " + mWidthOfScrollItems); 
				
				Log.d(TAG, "mHScrollView Action:" + event.getAction() + "\t X :" + event.getRawX() + "\t Y :" + event.getRawY());				
				if (iHScrWidth > mWidthOfScrollItems & dInfo.mIsMPadMenuMoveOn) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						break;
						case MotionEvent.ACTION_MOVE:
						break;
					}
				}
				return mWinMenuMoveState;
			}
		});
		
		mEditTextFocus =(DWordComposer)mMainLLayout.findViewById(R.id.editTextRemote);
		mEditTextFocus.setFocusable(true);
		mEditTextFocus.setKeyProPreImeListener(mKeyPreImeListener);

		// Layout Init
	    initFrame();
	    // These calls dispatch to subclass overrides before the subclass's own field initializers
	    // have run, so an override called here sees those fields at their default values.
	    setItemTouchListener(mItemTouchListener);
        setItems(mMenuItems);
        setSize();
		setScrollItems(mInnerLayout, mScrollItems, 0, 40);
		
		Log.d(TAG, "dWinMenu..5");
		// VIEW_TAG_MENU is never above 0, so a release on the background goes to the two-argument
		// onTouchUp.
		mMainLLayout.setTag(VIEW_TAG_MENU);
		mMainLLayout.setOnTouchListener(mItemTouchListener);
	}
	
	public View.OnTouchListener mItemTouchListener = new View.OnTouchListener() {	
		@Override
		public boolean onTouch(View aView, MotionEvent event) {
			Log.d(TAG, "TouchListener Action1 :" + event.getAction() + "\t X :" + event.getRawX() + "\t Y :" + event.getRawY());
			
			boolean bConsumed = false;
			int iAction = event.getAction();
			int iViewTag = -1;
			// Every view given this listener needs a tag, since its text is read first; numeric
			// tags name items and any other tag counts as -1.
			Object oTag = aView.getTag();
			String sViewTag = oTag.toString();
			Log.d(TAG, "TouchListener getTag1 :" + sViewTag + "," + dInfo.mIsMPadMenuMoveOn); 
			
			View view = Utils.getViewCasted(aView);
			if (view == null) 
				return bConsumed;
			
            Point curPos = new Point();
            curPos.x     = (int)event.getRawX();
            curPos.y     = (int)event.getRawY();

			switch (iAction) {
			case MotionEvent.ACTION_DOWN:
				view.setPadding(2, 2, 2, 2);
				view.setBackgroundResource(mBgrRscTouchOn);
				
				// Both positions start at the press, so the first move measures its delta from
				// here.
				mFirstPos	   = curPos;
				mLastPos	   = curPos;
	            mWinMenuMoveState  = false;
				mHScrollView.setScrollingEnabled(true);
				bConsumed = true;
				
				break;
			case MotionEvent.ACTION_UP:
				iViewTag = -1;
				if (Utils.isInteger(sViewTag)) {
					iViewTag = Integer.parseInt(sViewTag);
				}
				
				if (mWinMenuMoveState == false) {
					// Only tags above 0 reach the item hook; tag 0, -1 and non-numeric tags go to
					// the two-argument hook, and a release that ended a drag calls neither.
					if (iViewTag > 0) {
						onTouchUp(aView, event, iViewTag);
					} 
					else {
						onTouchUp(aView, event);
					}
				} else {
					mWinMenuMoveState  = false;
				}
				
				mHScrollView.setScrollingEnabled(true);
				
				view.setPadding(0, 0, 0, 0);
				view.setBackgroundResource(mBgrRscTouchOff);
				
				bConsumed = true;
				
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dInfo.mIsMPadMenuMoveOn)
					return true;

	            // The delta is from the previous move, not from the press. Example with mScale 2:
	            // press at y 500, then moves to 508 and 512; 8 px is under the 10 px threshold, 12
	            // px starts the drag and the window moves by the last delta, 4 px.
	            mLastPosPrev = mLastPos;
	            mLastPos     = curPos;
	            int deltaX   = mLastPos.x - mLastPosPrev.x;
	            int deltaY   = mLastPos.y - mLastPosPrev.y;
	            
	    		// Vertical travel from the press above 5 dp starts a drag; with mScale 2 that is 10
	    		// px. Once dragging, every move shifts the window, whatever its size.
	    		if (Math.abs(mLastPos.y - mFirstPos.y) > 5.0f*DService.mScale | mWinMenuMoveState) {
	    			mHScrollView.setScrollingEnabled(false);
	    			mWinMenuMoveState  = true;
	    			mWinParams.x  += deltaX;
	    			mWinParams.y  += deltaY;
	                // The root view of the touched item is the window's own view, so the whole
	                // window moves.
	                mWinManager.updateViewLayout(aView.getRootView(), mWinParams);
	                bConsumed = true;
	    		} 
	    		else {
		            mWinMenuMoveState  = false;
					mHScrollView.setScrollingEnabled(true);
					bConsumed = true;
	    		}
				
				break;
			case MotionEvent.ACTION_CANCEL:
				view.setPadding(0, 0, 0, 0);
				view.setBackgroundResource(mBgrRscTouchOff);
				mWinMenuMoveState = false;
				mHScrollView.setScrollingEnabled(true);
				bConsumed = true;
				break;
			default:
				bConsumed = true;
				break;
			}
			
			return bConsumed;
		}
	};
	
	dHScrollView.dHScrollViewListener mHScrollListener = new dHScrollView.dHScrollViewListener() {		
		@Override
		public void onScrollChanged(dHScrollView scrollView, int x, int y, int oldx, int oldy) {
			int iDeltaX = oldx - x; 
			int iDeltaY = oldy - y; 
			Log.d(TAG, "onScrollChanged  " + iDeltaX + " " + x + " " + oldx + " " + iDeltaY + " " + mWinMenuMoveState);
		}
	};
	
	DWordComposer.IKeyPreIme mKeyPreImeListener = new DWordComposer.IKeyPreIme() {
		@Override
		public void onKeyPreIme(int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Log.d(TAG, "Bar onKeyPreIme = " + keyCode);
			}

			// Back hides the keyboard by making the window unfocusable again, on both press and
			// release.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				hideKeyboard();
			}
		}
	};
	
	void setView() {
		super.setView();

	}
	
	boolean onTouchUp(View aView, MotionEvent event, int iItem) {
		return true;	
	}
	
	boolean onTouchUp(View aView, MotionEvent event) {
		return true;	
	}
	
	void onClose() {
		if (mMainLLayout.getVisibility() == View.VISIBLE)
			mMainLLayout.setVisibility(View.INVISIBLE);
	}
	
	public void onDestory() {
		super.onDestory();
	}
	
	int setItems(int[][] aMenus) {
		mScrollItems.clear();

		for (int i=0; i < aMenus.length; i++) {
			dScrollItem scrItem	= new dScrollItem();
			scrItem.mDataType   = aMenus[i][0];
			scrItem.mTextRscID  = aMenus[i][1];
			scrItem.mIConRscID  = aMenus[i][2];
			scrItem.mCheck      = aMenus[i][3];
			// The title is piece 0 of the string resource split at ':'; the icon resource must be
			// a BitmapDrawable for the cast, and is kept as bytes in mICon.
			scrItem.mTitle      = Utils.getStringAt(getResources().getString(scrItem.mTextRscID), ":", 0);

			Drawable dIcon = getResources().getDrawable(aMenus[i][2]);
			scrItem.mICon  = Utils.convertBitmapToBytes(((BitmapDrawable)dIcon).getBitmap());
			mScrollItems.add(scrItem);
		}
		
		Log.d(TAG, "mItems..init ");
		return mScrollItems.size();
	}
	
	/**
	 * Flags are replaced, not combined, here and in both keyboard methods.
	 */
	public void setWinFlags(int aFlags) {
		mWinParams.flags = aFlags;
		mWinManager.updateViewLayout(mMainLLayout, mWinParams);
	}
	
	public void showKeyboard() {
		// Replacing the flags drops FLAG_NOT_FOCUSABLE, letting the window take focus so the edit
		// field can receive the soft keyboard.
		mWinParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mWinManager.updateViewLayout(mMainLLayout, mWinParams);
		Log.d(TAG, "showKeyboard..");		
		mEditTextFocus.requestFocus();
		Utils.showKeyboard(mContext, mEditTextFocus);	
	}
	
	public void hideKeyboard() {
		mWinParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; 
		mWinManager.updateViewLayout(mMainLLayout, mWinParams);
	}
}
