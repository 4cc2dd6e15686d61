/*
 * Shows a small overlay popup in its own window above other apps. Its content comes from an
 * inflated ok/cancel layout and depends on the popup ID given to the constructor. Construction
 * inflates the layout and adds the window at once. One touch listener handles the OK and Cancel
 * buttons, which it tells apart by their negative view tags, and a shared key listener handles the
 * back key. For the disconnect popup the context must be the DService; OK asks it to disconnect
 * Bluetooth, and Cancel sends it a keyboard packet first. mIsViewExisted records whether the
 * window is currently attached.
 */
package com.altevia.DService;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altevia.ttgamekey.R;

public class DPopup extends LinearLayout {

	private static final String TAG = "SDI_View_PopupMsg";
	private static final boolean D = true;

	public static final int ID_MESSAGE         	= 0;
	public static final int ID_SAVE_PROFILE    	= 1;
	public static final int ID_OPEN_PROFILE    	= 2;
	public static final int ID_SYMBOLS1         = 2;
	public static final int ID_SYMBOLS2         = 3;
	
	public static final int POPUP_DISCONNECT    = 1;
	
	public static final int BTN_OK_CANCEL		= 2;
	
	public static final String APP_SETTINGS 	= "com.android.settings";
	public static final String APP_LAUNCHER 	= "com.android.launcher";
	
	
	static final int BTN_OK = 1; 

	/**
	 * Buttons carry negative tags so the touch listener can separate them from non-negative tags,
	 * which it ignores.
	 */
	static final int VIEW_TAG_CANCEL = 	-20;
	static final int VIEW_TAG_OK = 		-21;	
	static final int VIEW_TAG_Menu22 = 	-22;
	static final int VIEW_TAG_Menu23 = 	-23;

	Context mContext;
	DService mDService;
	
	int mPopupID ;
	int mBtnCnt;
	
	
	ListView apkList;
	PackageManager packageManager;

	WindowManager mWinManager;
	WindowManager.LayoutParams mParams;
	
	ViewGroup mMainLayout;
	ViewGroup  mChildLayout;
	ViewGroup.LayoutParams mMainLayouParms;
	
	
	
	EditText mTextInput;

	public DPopup(Context context, final int aPopupID, final int aBtnCnt) {
		super(context);
		
		mContext = context;
		// mDService is set only for the disconnect popup and stays null otherwise; every later use
		// of it is guarded by the same popup ID check.
		if(aPopupID == POPUP_DISCONNECT)
			mDService = (DService) context;
		
		mPopupID = aPopupID;
		mBtnCnt = aBtnCnt;
		
		// Building a DPopup therefore puts it on screen straight away, and the constructor must
		// run on a thread with a Looper because setView creates Handlers.
		setView();
	}

	void setView() {
		// The layout is inflated with no parent, and this inflated layout, not the DPopup itself,
		// is what gets added to the window below.
		mMainLayout = (LinearLayout) inflate(mContext, R.layout.popup_ok_cancel, null);
		
		ImageButton imgCancel = (ImageButton) mMainLayout.findViewById(R.id.btn_cancel);
		ImageButton imgOk = (ImageButton) mMainLayout.findViewById(R.id.ok); 
		EditText eTextCancel = (EditText) mMainLayout.findViewById(R.id.eText_cancel); 
		
		TextView tViewMsg = (TextView) mMainLayout.findViewById(R.id.tView_msg);
		mTextInput = (EditText) mMainLayout.findViewById(R.id.eText_input);
		
		ScrollView scrList = (ScrollView) mMainLayout.findViewById(R.id.scroll_profile);
		
		imgCancel.setOnTouchListener(mViewTouchListener);
		imgOk.setOnTouchListener(mViewTouchListener);
		
		imgCancel.setTag(VIEW_TAG_CANCEL);
		imgOk.setTag(VIEW_TAG_OK);
		
		// Focusing the hidden cancel field lets back-key events reach mOnKeyListener for every
		// popup type, including those without a visible input field.
		eTextCancel.setFocusable(true);
		eTextCancel.requestFocus();
		
		eTextCancel.setOnKeyListener(mOnKeyListener);
		
		if(mPopupID == ID_MESSAGE) {
			String sMsg = getResources().getString(R.string.dservice_dlg_disconnect);
			tViewMsg.setText(sMsg);
		}
		
		if(mPopupID == POPUP_DISCONNECT) {
			mTextInput.setVisibility(View.VISIBLE);
			mTextInput.setFocusable(true);
			mTextInput.requestFocus();
			mTextInput.setOnKeyListener(mOnKeyListener);

			// The keyboard request runs 500 ms later on this thread's looper, after setView has
			// finished adding the window.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Utils.showKeyboard(mContext, mTextInput);
				}
			}, 500L);
		}
		else if(mPopupID == ID_OPEN_PROFILE) {
			scrList.setVisibility(View.VISIBLE);
		}
		
		// Size and offset scale with DService.mScale; for example, at a scale of 2.0 the window is
		// 600 by 260 pixels, placed 20 pixels below the top.
		mParams = new WindowManager.LayoutParams(
				(int)(300*DService.mScale),
				(int)(130*DService.mScale),
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				PixelFormat.TRANSLUCENT); 
		
		mParams.gravity = Gravity.TOP;
		mParams.y =  (int) (10 * DService.mScale);
		
		
		mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mWinManager.addView(mMainLayout, mParams);
				
		// This flag lets removeView skip the WindowManager call once the window has been taken
		// down.
		mIsViewExisted = true;
	}

	
	
	LinearLayout getEditTextLayout() {
		LinearLayout mainLayout = new LinearLayout(mContext);
		LinearLayout subLayout = new LinearLayout(mContext);
		subLayout.setOrientation(LinearLayout.VERTICAL);
		
		ViewGroup.LayoutParams layoutParamsSub = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		EditText eText = new EditText(mContext);
		
		mainLayout.setGravity(Gravity.CENTER);
		subLayout.setGravity(Gravity.CENTER);
		eText.setGravity(Gravity.CENTER);
		
		eText.setHint("Remote input test..");
		eText.setOnKeyListener(mOnKeyListener);

		subLayout.addView(eText, layoutParamsSub);
		mainLayout.addView(subLayout, layoutParamsSub);


		eText.setFocusable(true);
		eText.requestFocus();
 	
		// Relies on setView having already set mParams and mWinManager. The delayed update
		// replaces all window flags with FLAG_KEEP_SCREEN_ON alone.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mParams.flags =  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				mWinManager.updateViewLayout(mMainLayout, mParams);
			}
		}, 500L);
		
		return mainLayout;
	}
	
	View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Every key event except a back-key press returns true and is consumed. The back press
			// removes the window and returns false.
			boolean isEnter = true;
			Log.d(TAG, "eTextInput :" + keyCode);
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dismiss();
					isEnter = false;
				}
			}
			return isEnter;
		}
	};

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d(TAG, "onLayout start..2");
	}

	
	private boolean isSystemPackage(PackageInfo pkgInfo) {
		return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ?
				true : false;
	}

	
	public void removeView(){
		// The single ampersand evaluates both operands, which changes nothing here because both
		// are plain fields. Unlike dismiss, this does not reset mIsViewExisted.
		if(mMainLayout != null & mIsViewExisted) {
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(mMainLayout);
		}
	}
	
	
	/**
	 * Unlike removeView, this does not check mIsViewExisted before removing the window.
	 */
	void dismiss( ) {
		if(mMainLayout != null) {
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(mMainLayout);
			mIsViewExisted = false;
		}	
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches on the DPopup itself are always consumed; the buttons are handled by
		// mViewTouchListener.
		return true;
	}


	boolean mIsViewExisted = false;

	View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			boolean isNeedReturn = false;
			byte[] bPacket;	
			
			Log.d(TAG, "TouchListener Action1 :" + event.getActionMasked() + 
					   "\t X :" + event.getRawX() + "\t Y :" + event.getRawY());

			int iAction = event.getActionMasked();	
			// Tags were stored as Integers in setView, so the string form such as "-20" parses
			// back to the same value.
			String sViewTag = v.getTag().toString();
			
			int iViewTag = Integer.parseInt(sViewTag);
			Log.d(TAG, "TouchListener getTag1 :" + iViewTag);
			
			if(iViewTag == VIEW_TAG_CANCEL) {
				// Both buttons react on press, not on release, so the window is gone before
				// ACTION_UP arrives.
				if(iAction == MotionEvent.ACTION_DOWN) {
					
					// ask the service to restore the maximized keyboard
					if(mPopupID == POPUP_DISCONNECT) {
						// The command name is sent as the packet payload through DPacket.make
						// before the window is removed.
						bPacket = mDService.mDPacket.make(DPacket.CMD_KBD_MSG, 
								"setKeyProboardMax".getBytes());
						mDService.sendPacket(DConnection.SERVICE_INSIDE, bPacket);
					}

					if(mMainLayout != null){
						WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
						wm.removeView(mMainLayout);
						
						mIsViewExisted = false;
					}
				}
			}
			
			else if(iViewTag == VIEW_TAG_OK) {
				if(iAction == MotionEvent.ACTION_DOWN) {
					if(mPopupID == POPUP_DISCONNECT) {
						
						mDService.BTDisconnect();
					}
					Log.d(TAG, "VIEW_TAG_OK..1..mDService.BTDisconnect() ");
					
					// dismiss removes the window even when the popup is not the disconnect one.
					DPopup.this.dismiss();
				}
			}
			
			
			else if(iViewTag >= 0) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
				}			    
			}
	
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return isNeedReturn;
		}
	};
	
}
