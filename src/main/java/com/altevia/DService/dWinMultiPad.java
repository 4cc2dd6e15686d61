/*
 * Runs an overlay window with a full-size touch surface and any number of single pads
 * (dWinSinglePad) on top of it. The surface passes up to two fingers to DService as touch events.
 * Pads live in mGProfile.mBtnList, a list shared with the link-line view mDrawLine, and in
 * mBtnHash. That map is keyed by key code in input-device mode and by tag id otherwise. Layouts
 * and macros are saved and read as text files of comma-separated key=value pairs. Loading has two
 * steps in order: openGProfile parses a file into a fresh GameProf, then showButtons adds those
 * pads to the layout and relinks pairs; openProfile calls both.
 */
package com.altevia.DService;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.altevia.DPad.DPadView;
import com.altevia.ttgamekey.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Uses the layouts, window params and context inherited from dWin; initButton fills mMainLLayout
 * and mInnerLayout before anything else touches them.
 */
public class dWinMultiPad extends dWin {
	private static final String TAG = "SDI_MultiPad";
	
	private static final boolean D = false;
	/**
	 * chkPads does its check only for work id 0, which is this value.
	 */
	public static final int CHK_PRESS_BTN = 0;
	
	public static final byte CMD_MOVE = 1;
	public static final byte CMD_LEFT_DOWN = 2;
	public static final byte CMD_LEFT_CLICK = 3;
	public static final byte CMD_RIGHT_CLICK = 4;
	public static final byte CMD_SWIPE_LEFT = 5;
	public static final byte CMD_SWIPE_RIGHT = 6;
	public static final byte CMD_TOUCH_DOWN = 10;
	public static final byte CMD_TOUCH_UP = 11;
	public static final byte CMD_TOUCH_MOVE = 12;
	
	public static final byte LEFT_PAD = 1;
	public static final byte RIGHT_PAD = 2;
	public static final byte MOUSE_MOVE = 6;
	
	static final int OBJ_KEY_DPAD_LEFT = 0;
	static final int OBJ_KEY_BUTTON = 1;
	static final int OBJ_TCH_DPAD_LEFT = 5;	
	static final int OBJ_TCH_DPAD_RIGHT = 6;
	static final int OBJ_TCH_BUTTON_SMALL = 7;
	static final int OBJ_TCH_BUTTON_MEDIUM = 8;
	static final int OBJ_TCH_BUTTON_LARGE = 9;
	
	public static final byte PIDX_MOUSE = 0;
	public static final byte PIDX_DPAD_LEFT = 1;
	public static final byte PIDX_DPAD_RIGHT = 2;

	public static final byte PIDX_BTN_NORMAL = 3;
	public static final byte PIDX_BTN_L1 = 4;
	public static final byte PIDX_BTN_R1 = 5;
	public static final byte PIDX_BTN_L2 = 6;
	public static final byte PIDX_BTN_R2 = 7;
	
	/**
	 * The touch listener adds a pointer id to this base, so pointer ids 0 and 1 are sent as 8 and
	 * 9; an action pointer whose index would pass PIDX_TOUCH_SECOND is not consumed.
	 */
	public static final byte PIDX_TOUCH_FIRST = 8;
	public static final byte PIDX_TOUCH_SECOND = 9;
		
	public static final byte TOUCH_NONE = -1;
	public static final byte TOUCH_POINT1 = 0;
	public static final byte TOUCH_POINT2 = 1;
	public static final byte TOUCH_POINT3 = 2;
	public static final byte TOUCH_POINT4 = 3;
	public static final byte TOUCH_POINT5 = 4;
	public static final byte TOUCH_POINT6 = 5;
	public static final byte TOUCH_POINT7 = 6;
	public static final byte TOUCH_POINT8 = 7;
	public static final byte TOUCH_POINT9 = 8;
	public static final byte TOUCH_POINT10 = 9;
	
	public static final byte TOUCH_LONG_PRESS = 5;
	/**
	 * The touch listener passes TOUCH_DOWN, TOUCH_MOVE and TOUCH_UP as the action argument of
	 * DService.sendTouchEvent.
	 */
	public static final byte TOUCH_DOWN = 1;
	public static final byte TOUCH_MOVE = 2;
	public static final byte TOUCH_UP = 3;
	public static final byte TOUCH_TAP = 4;
	
	/**
	 * Touch pads created from the menu carry "-1" as their key code string.
	 */
	public static final String KEYCODE_NONE = "-1";
	public static final String mKeyCodeDelimiter = "-";
	
	DService mDService;
	ImageView mTouchPadView;
	/**
	 * One params object is reused for every addView in this class; its width and height are
	 * overwritten just before each add.
	 */
	ViewGroup.LayoutParams mMarginlParms;
		
	ImageView[] mImgView = new ImageView[2];
	DPadView[] mDPadView = new DPadView[2];
		
	/**
	 * Pixel sizes are fixed from DService.mScale when the window is built; with a scale of 1.5, 32
	 * becomes 48 and 200 becomes 300.
	 */
	final int MOVE_WIDTH = (int) (32 * DService.mScale);
	final int MOVE_HEIGHT = (int) (32 * DService.mScale);
	final int DPAD_WIDTH = (int) (200 * DService.mScale);
	final int DPAD_HEIGHT = (int) (200 * DService.mScale);
	
	/**
	 * In input-device mode the key is the pad's key code string parsed as an integer, so that
	 * string must be numeric or Integer.valueOf throws. Otherwise the key is the tag id. A second
	 * pad with the same key replaces the first in the map.
	 */
	HashMap<Integer, dWinSinglePad> mBtnHash = new HashMap<Integer, dWinSinglePad>();
	
	LinearLayout.LayoutParams mLinearParms;
	RelativeLayout.LayoutParams mRelativeParms;
	int mPointerIndex = 0;
	/**
	 * Root of external storage; the default profile path in openGProfile is built under it.
	 */
	String mSavePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * Replaced by a new GameProf each time a profile file reaches start=package, so code that
	 * holds its list, such as mDrawLine, must be pointed at the new list.
	 */
	GameProf mGProfile = new GameProf();
	
	/**
	 * Separates attributes on profile lines and the four fields of a macro event line.
	 */
	final String mAttrDelimiter = ",";
	dDrawLine mDrawLine;
	/**
	 * Set by showButtons to the name of the profile whose pads it just placed.
	 */
	String mPrevProfName = null; 
	
	
	//for scrolling
	float mFirstX, mFirstY;
	float mLastX, mLastY;
	
	float lastScrollY;
	long mMouseDownTime = 0;
	long mMouseMovePrevTime = 0;
	
	/**
	 * Last sent position per pointer id, so a move is only sent when the integer coordinates
	 * change; an up resets the entry to (0, 0).
	 */
	Point[] mTouchPoint = {new Point(), new Point(), new Point()};
	
	public dWinMultiPad(Context aContext, int aType, int aPosX, int aPosY,
			int aWidth, int aHeight) {
		super(aContext, aType, aPosX, aPosY, aWidth, aHeight);

		// Builds the layouts and touch surface first, since every later step here adds to or
		// colours them.
		initButton();
		initFrame();
		mViewMove.setVisibility(View.INVISIBLE);
		// read background image
		String sDefaultFileName = Utils.getFileFullName(dInfo.getFileDir(aContext), dInfo.DIR_COMMON + dInfo.FILE_BASIC_BTN);		
		String sFullFileName = Utils.getPref(aContext, "default", 
				"mpad_default_button_img", sDefaultFileName);
		//for edit_mapping button images
		String editBtnFile = "";
		// In mapping mode the edit image is btn_910.png in the mpad buttons directory; otherwise
		// it is the basic button file there.
		if(dInfo.mIsMapping)
			editBtnFile = "/btn_910.png";
		else
			editBtnFile = dInfo.FILE_BASIC_BTN;	
		mEditBtnImgFile1 = 
				Utils.getFileFullName(dInfo.getFileDir(aContext), dInfo.DIR_MPAD_BUTTONS + editBtnFile);
		mEditBtnImgFile2 = 
				Utils.getFileFullName(dInfo.getFileDir(aContext), dInfo.DIR_MPAD_BUTTONS + editBtnFile);
		// If the mapping image file is missing, or mapping mode is off, both edit images fall back
		// to the normal button image.
		if(!Utils.isFileExist(mEditBtnImgFile1) | !dInfo.mIsMapping) {
			mEditBtnImgFile1 = sFullFileName;
			mEditBtnImgFile2 = sFullFileName;
		}
		mBtnImgOff = dInfo.getBitmap(aContext, sFullFileName); 
		
		//create draw line to show multi touch line
		if(mWinParams.width > 0 & mWinParams.height > 0) {
			Rect rect = new Rect(0, 0, mWinParams.width, mWinParams.height);
			mDrawLine = new dDrawLine(mContext, rect);
			mInnerLayout.addView(mDrawLine);
			if(mDrawLine != null) {
				mDrawLine.setLineColor(Color.rgb(135, 135, 184));
				mDrawLine.mSinglePads = mGProfile.mBtnList;
				//초기 관리화면에서는 edit 버튼이 없으므로  skip
				if(!dInfo.mIsMapping) {
					mDrawLine.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		// Input-device mode gets a translucent background and loads nothing. Otherwise the
		// background is opaque black and the "sample" profile is opened 200 ms later through a
		// Handler on the calling thread, after the constructor has returned.
		if(dInfo.mIsInputDevMode) {
			mMainLLayout.setBackgroundColor(0x33000000);
		}
		else {
			mMainLLayout.setBackgroundColor(0xFF000000);
			new Handler().postDelayed(new Runnable() { 
			    public void run() {
					openProfile("sample");
			    }
			 }, 200);
			
		}
	}

	/**
	 * Creates mMainLLayout and mInnerLayout and adds the full-size touch pad view first, so every
	 * pad added later sits above it. The window stays invisible until a pad is added or
	 * setMousePadImg shows it.
	 */
	void initButton() {
		mDService = (DService) mContext;
		mMainLLayout = (LinearLayout) inflate(mContext, R.layout.win, null);
		mInnerLayout = (FrameLayout)mMainLLayout.findViewById(R.id.frame_layout);

		mTouchPadView = new ImageView(mContext);
		mTouchPadView.setOnTouchListener(mViewTouchListener);
		mTouchPadView.setTag(VIEW_TAG_TOUCH_PAD);
		mMainLLayout.setVisibility(View.INVISIBLE);
		
		mMarginlParms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mInnerLayout.addView(mTouchPadView, mMarginlParms);
		// The d-pad size becomes the params' default; each addPad overwrites width and height
		// again before its own add.
		mMarginlParms.width = DPAD_WIDTH;
		mMarginlParms.height = DPAD_HEIGHT;
	}
		
	public dWinSinglePad addPad(int aType, int aPointerIndex
			, String aKeyCode, int aPosX, int aPosY, int aWidth, int aHeight,
				String aKeyLabel) {
		// Direction key codes are zero for pads made this way; only the single key code is set.
		dWinSinglePad singlePad = new dWinSinglePad(mContext, aType, aPointerIndex, aKeyCode,
				0,0,0,0, aPosX, aPosY, aWidth, aHeight, aKeyLabel);
		// The identity hash code becomes the tag id that pairing, getPadByTag and saved profiles
		// use.
		singlePad.mTagID = singlePad.hashCode();
		singlePad.setX(singlePad.mWinParams.x);
		singlePad.setY(singlePad.mWinParams.y);
		// Passes 0, the value of View.VISIBLE, for the pad's frame.
		singlePad.setVisibilityFrame(0);
		
		mMarginlParms.width = aWidth;
		mMarginlParms.height = aHeight;
		mInnerLayout.addView(singlePad, mMarginlParms);
		// Brought to front so the pad sits above the touch surface and earlier pads and gets
		// touches first.
		singlePad.bringToFront();
		
		mGProfile.mBtnList.add(singlePad);
		// Any added pad makes the window visible, since initButton leaves it invisible.
		setVisibility(View.VISIBLE);
		if(dInfo.mIsInputDevMode)
			mBtnHash.put(Integer.valueOf(singlePad.mKeyCode), singlePad);
		else
			mBtnHash.put(singlePad.mTagID, singlePad);
				
		return singlePad;
	}
	
	public dWinSinglePad addPad(int aType, int aPointerIndex
			, int aKeyCode, int aPosX, int aPosY, int aWidth, int aHeight,
				String aKeyLabel) {
		// Converts the key code to its decimal string, e.g. 29 becomes "29", then uses the string
		// overload.
		String sKeyCode = Integer.toString(aKeyCode);
		return addPad(aType, aPointerIndex, sKeyCode, aPosX, aPosY, aWidth, aHeight, aKeyLabel);
	}
	
	/**
	 * Places an existing pad, such as one read by openGProfile or built by a caller, at its stored
	 * window position.
	 */
	public void addPad(dWinSinglePad aBtn) {
		aBtn.setX(aBtn.mWinParams.x);
		aBtn.setY(aBtn.mWinParams.y);
		mMarginlParms.width = aBtn.mWinWidth;
		
		// Pads in the d-pad group get a square box whose side is their width.
		if(Utils.isContains(aBtn.mWinType, dWin.GRP_DPAD))
			mMarginlParms.height = aBtn.mWinWidth; 
		else
			mMarginlParms.height = aBtn.mWinHeight;
				  
		mInnerLayout.addView(aBtn, mMarginlParms);		
		aBtn.bringToFront();
		
		// openGProfile has already listed the pads that showButtons adds.
		if(!mGProfile.mBtnList.contains(aBtn))
			mGProfile.mBtnList.add(aBtn);
		setVisibility(View.VISIBLE);
		if(dInfo.mIsInputDevMode)
			mBtnHash.put(Integer.valueOf(aBtn.mKeyCode), aBtn);
		else
			mBtnHash.put(aBtn.mTagID, aBtn);
	}
	
	
	/**
	 * With more than this many pointers down, every touch event is left unconsumed, including
	 * moves of the first two fingers.
	 */
	int mMaxPointerCount = 2;
	View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Splits the packed action. For a second finger going down, getAction() is 0x0105: the
			// mask gives 5 (ACTION_POINTER_DOWN) and the index bits shifted right by 8 give 1.
			int iAct = event.getAction() & MotionEvent.ACTION_MASK;
			int iPointIdx = event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK;
			iPointIdx = iPointIdx >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int iPointID = event.getPointerId(iPointIdx);			
			// Pointer id 0 is sent as 8 and id 1 as 9.
			int iSendPointIdx = iPointID + PIDX_TOUCH_FIRST;
			boolean bConsumed = true;
			int iPointCnt = event.getPointerCount();
			// Returning false here leaves the event to the view's own handling.
			if(iSendPointIdx > PIDX_TOUCH_SECOND | iPointCnt > mMaxPointerCount) {
				//skip, 2개의 멀티터치만 허용함.
				bConsumed = false;
			}
			else {
				switch(iAct) {
					case MotionEvent.ACTION_POINTER_DOWN:
					case MotionEvent.ACTION_DOWN:
						// A down stores the integer position for this pointer id and sends it as
						// TOUCH_DOWN.
						mTouchPoint[iPointID].x = (int) event.getX(iPointIdx);
						mTouchPoint[iPointID].y = (int) event.getY(iPointIdx);
						
			          	mDService.sendTouchEvent(iSendPointIdx, TOUCH_DOWN, mTouchPoint[iPointID].x, mTouchPoint[iPointID].y);			          
						break;
						
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
			          	// An up or cancel sends the last stored position for the pointer, not the
			          	// event's, then clears the entry.
			          	mDService.sendTouchEvent(iSendPointIdx, dWinMultiPad.TOUCH_UP, 
			          			mTouchPoint[iPointID].x, mTouchPoint[iPointID].y);						
						//initialize			          	
						mTouchPoint[iPointID].x = 0;						
						mTouchPoint[iPointID].y = 0;						
						break;
					
					// ACTION_MOVE carries every pointer and no index bits, so each pointer is
					// checked and only those whose integer position changed are sent as
					// TOUCH_MOVE.
					case MotionEvent.ACTION_MOVE:
						for(int i = 0; i < iPointCnt; i++) {
							iPointIdx = i;
							iPointID = event.getPointerId(iPointIdx);
							int iCurX = (int) event.getX(iPointIdx);
							int iCurY = (int) event.getY(iPointIdx);
							//Sometimes, when the pointer count grows, a pointer id can exceed the tracked points.
							try {
								if(!mTouchPoint[iPointID].equals(iCurX, iCurY)) {
									mTouchPoint[iPointID].x = (int) event.getX(iPointIdx);
									mTouchPoint[iPointID].y = (int) event.getY(iPointIdx);
									iSendPointIdx = iPointID + PIDX_TOUCH_FIRST;
					          		mDService.sendTouchEvent(iSendPointIdx, dWinMultiPad.TOUCH_MOVE, 
				          			mTouchPoint[iPointID].x, mTouchPoint[iPointID].y);									
								}
							} catch (Exception e) {
								Utils.sendLog(mContext,
										"Error", "dWinMultiPad " + e.getMessage(), dInfo.mSdkInt + ", " + dInfo.mBrand);
							}
						}
						break;
				}
			}
			return bConsumed;
		}
	};
	
	/**
	 * Handles a menu item by its string resource id, adding preset pads or changing screen-receive
	 * state, and always returns true.
	 */
	public boolean onTouchUp(int iItem){
		int iHalfNegWidth = -DService.mDWidth / (int)(2 * DService.mScale);
		switch(iItem) {
			// Each test page has 9 rows of 15 buttons, or 135 codes, so the second page starts at
			// 135 and covers codes 135 to 269.
			case R.string.menu_btn_Key_test1:
				setTestKeyPro(0);
				break;
			case R.string.menu_btn_Key_test2:
				setTestKeyPro(135);
				break;
			case R.string.menu_key_dpad_left: 
			{
				// Builds a key d-pad with the four arrow key codes, then six 60 by 60 key buttons
				// in two rows of three; these sizes skip the dp conversion the touch pads below
				// use.
				dWinSinglePad keyDPad = new dWinSinglePad(mContext, TYPE_KEY_DPAD, -1, "0"
						, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN, 0 
						, Utils.BpToPix(mContext, 1, 500), 160, 160, "" +
							"Key");
				addPad(keyDPad);
				addPad(TYPE_KEY_BUTTON, -1, String.valueOf(KeyEvent.KEYCODE_BUTTON_A), Utils.BpToPix(mContext, 0, 600),
						Utils.BpToPix(mContext, 1, 500), 60, 60, "ABCD");
				addPad(TYPE_KEY_BUTTON, -1, String.valueOf(KeyEvent.KEYCODE_BUTTON_B), Utils.BpToPix(mContext, 0, 700),
						Utils.BpToPix(mContext, 1, 500), 60, 60, "B");
				addPad(TYPE_KEY_BUTTON, -1, String.valueOf(KeyEvent.KEYCODE_BUTTON_C), Utils.BpToPix(mContext, 0, 800),
						Utils.BpToPix(mContext, 1, 500), 60, 60, "CCC");
				addPad(TYPE_KEY_BUTTON, -1, String.valueOf(KeyEvent.KEYCODE_BUTTON_X), Utils.BpToPix(mContext, 0, 600),
						Utils.BpToPix(mContext, 1, 700), 60, 60, "X");
				addPad(TYPE_KEY_BUTTON, -1, String.valueOf(KeyEvent.KEYCODE_BUTTON_Y), Utils.BpToPix(mContext, 0, 700),
						Utils.BpToPix(mContext, 1, 700), 60, 60, "Y");
				addPad(TYPE_KEY_BUTTON, -1, String.valueOf(KeyEvent.KEYCODE_BUTTON_Z), Utils.BpToPix(mContext, 0, 800),
						Utils.BpToPix(mContext, 1, 700), 60, 60, "Z");
				break;
			}
			case R.string.menu_kpad_profile_default: {
				// An empty name loads the default file from g_profile under external storage into
				// mGProfile only; showButtons is not called here, and a dWinGameList window is
				// opened.
				openGProfile(""); //default profile
				new dWinGameList(mContext, TYPE_SCROLL_BAR, 0, 100, Utils.DpToPix(mContext, 300), Utils.DpToPix(mContext, 100));
				break;
			}
			case R.string.menu_tch_dpad_left:
				addPad(TYPE_TCH_DPAD, PIDX_DPAD_LEFT, "-1", Utils.BpToPix(mContext, 0, 0)
						, Utils.BpToPix(mContext, 1, 500), Utils.DpToPix(mContext, 160), 
						Utils.DpToPix(mContext, 160), "");				
				break;
			case R.string.menu_tch_dpad_right:
				// Places the right d-pad 170 scaled pixels from the right edge; with a width of
				// 1920 and scale 2 that is x = 1580.
				addPad(TYPE_TCH_DPAD, PIDX_DPAD_RIGHT, "-1"
						, DService.mDWidth - (int)(170 * DService.mScale),
						Utils.BpToPix(mContext, 1, 500), Utils.DpToPix(mContext, 160), 
						Utils.DpToPix(mContext, 160), "");
				break;
			case R.string.menu_btn_small:
				addPad(TYPE_TCH_BUTTON, PIDX_BTN_NORMAL, "-1", Utils.BpToPix(mContext, 0, 500),
					Utils.BpToPix(mContext, 1, 500), Utils.DpToPix(mContext, 50), 
					Utils.DpToPix(mContext, 50), "");				
				break;
			case R.string.menu_btn_large:
				addPad(TYPE_TCH_BUTTON, PIDX_BTN_NORMAL, "-1", Utils.BpToPix(mContext, 0, 600),
					Utils.BpToPix(mContext, 1, 500), Utils.DpToPix(mContext, 80), 
					Utils.DpToPix(mContext, 80), "");				
				break;
			case R.string.menu_recv_screen: {
				Log.d(TAG, "TouchListener mConnectionMode :" + DService.mConnectionMode);
				// A second press while receiving turns receiving off. With mConnectionMode 0 a
				// dialog offers to connect, and its result arrives in mHandlerDlg. Any other mode
				// shows a wait toast and sends an object packet holding one byte, 1.
				if(dInfo.mIsRecvScreen)
					setRecvScreenTextOn(false);
				else if (DService.mConnectionMode == 0){
					String sTitle = getResources().getString(R.string.menu_connect);
					String sMsg = getResources().getString(R.string.menu_popup_msg_exit);
					String sLabelBtn1 = getResources().getString(R.string.menu_connect);
					Utils.showDlg(mContext, DLG_ID_CHECK_CONNECT, sTitle, sMsg, mHandlerDlg, 2, sLabelBtn1, "");				
				}
				else { //1:USB or 2:BLUETOOTH						
					String sMsg = mContext.getResources().getString(R.string.recv_scr_wait_msg);
					Utils.makeToastPost(mContext, sMsg, Toast.LENGTH_LONG, 0);
			           	mDService.sendPacket(DConnection.SERVICE_OUTSIDE, DPacket.PID_OBJ, DService.ADDR_SERVICE, DPacket.CMD_OBJ_SEND, new byte[] {(byte) 1});						
				}
				break;
			}

			case R.string.menu_mouse_pad:
				// Sends the same "checkRooting" text packet that openProfile sends, then adds the
				// mouse pad.
				mDService.sendPacket(DConnection.SERVICE_OUTSIDE, DPacket.PID_TXT, DService.ADDR_SERVICE, DPacket.CMD_NORMAL, "checkRooting".getBytes());
				addPad(TYPE_MOUSE_PAD, PIDX_MOUSE, "-1", Utils.BpToPix(mContext, 0, 300),
						Utils.BpToPix(mContext, 1, 400), Utils.DpToPix(mContext, 160), 
						Utils.DpToPix(mContext, 160), "Mouse");				
				break;
			case R.string.menu_btn_clear:
				trimPads(true);
				break;
			case R.string.menu_btn_back:
			{
				// Four 60 dp key buttons in one row with a 60 dp step, each placed 60 dp down; at
				// a density of 2 they start at x, x+120, x+240 and x+360 pixels.
				int iGap = Utils.DpToPix(mContext, 60);
				int iWidth = Utils.DpToPix(mContext, 60);
				int iStartX = Utils.BpToPix(mContext, 0, 300);
				
				addPad(TYPE_KEY_BUTTON, -1, KeyEvent.KEYCODE_VOLUME_DOWN, iStartX + iGap * 0,
						iWidth, iWidth, iWidth, "V-DOWN");				
				addPad(TYPE_KEY_BUTTON, -1, KeyEvent.KEYCODE_VOLUME_UP, iStartX + iGap * 1, 
						iWidth, iWidth, iWidth, "V-UP");				
				addPad(TYPE_KEY_BUTTON, -1, KeyEvent.KEYCODE_HOME, iStartX + iGap * 2,
						iWidth, iWidth, iWidth, "Home");				
				addPad(TYPE_KEY_BUTTON, -1, KeyEvent.KEYCODE_BACK, iStartX + iGap * 3,
						iWidth, iWidth, iWidth, "Back");
				break;
			}
		}
		return true;
	}

	  /**
	   * Normal pad image, reloaded by setBtnImg; the two edit image paths are picked in the
	   * constructor and used while pads are movable.
	   */
	  Bitmap mBtnImgOff;
		String mEditBtnImgFile1;
		String mEditBtnImgFile2;
	  /**
	   * Reloads the normal image from the given file, then restyles every live pad for either
	   * place mode or play mode.
	   */
	  public void setBtnImg(String aFileFullName) {
		  	mBtnImgOff = dInfo.getBitmap(mContext, aFileFullName);
		  	Bitmap bitmapEdit1 = null;
		  	Bitmap bitmapEdit2 = null;  //two kind of buttons
		  	
		  	// In place mode both parent and child groups get the same edit image, and the link
		  	// lines show only in mapping mode.
		  	if (dInfo.mIsBtnMovable) {
		  		bitmapEdit1 = dInfo.getBitmap(mContext, mEditBtnImgFile1);
		  		bitmapEdit2 = bitmapEdit1;
		  		if(dInfo.mIsMapping) mDrawLine.setVisibility(View.VISIBLE);
		  	} else {
		  		mDrawLine.setVisibility(View.INVISIBLE);			  		
		  	}

		  	
		  	for (dWinSinglePad pad : mGProfile.mBtnList) {
		  		if(pad.mIsDestroy) continue;  //skip destroyed child pad
		  		
		  		// In place mode every live pad is shown: d-pad/button parents and children with
		  		// the edit image, all others with the normal image.
		  		if(dInfo.mIsBtnMovable) { //for button place mode
		  			pad.setVisibility(View.VISIBLE);
					if(Utils.isContains(pad.mWinType, dWin.GRP_TCH_DPAD_BTN)) {
						pad.setBtnImg(bitmapEdit1, bitmapEdit1);
					}
					else if(Utils.isContains(pad.mWinType, dWin.GRP_TCH_DPAD_BTN_CHILD)) {
						pad.setBtnImg(bitmapEdit2, bitmapEdit2);
					}
					else {
						pad.setBtnImg(mBtnImgOff, mBtnImgOff);
					}
		  		} 
		  		else {
					// In play mode, unpaired pads and child pads are shown with the normal image;
					// parent pads that have a pair stay hidden so their child takes the touches.
					if(pad.mPairedPad == null | Utils.isContains(pad.mWinType, dWin.GRP_TCH_DPAD_BTN_CHILD)) {
						pad.setVisibility(View.VISIBLE);
						pad.setBtnImg(mBtnImgOff, mBtnImgOff);
					} else {
						pad.setVisibility(View.INVISIBLE);
					}
		  		}
		  	}		  	
	  }

	  
	  /**
	   * Changes which pads show for one edit menu item. first shows non-child pads and their
	   * frames and hides children. second shows only children. second_add asks each parent to add
	   * a child. second_clear closes children. all shows every pad.
	   */
	  public void editPads(int aMenuRscID) {
			
		  	int iCnt = mGProfile.mBtnList.size();
		  	// The count is taken before the walk, which runs from the end, so pads appended during
		  	// the walk lie past the start and are not visited.
		  	for (int i = iCnt - 1; i >= 0; i--) {
		  		dWinSinglePad pad = mGProfile.mBtnList.get(i);
				if(aMenuRscID == R.string.menu_btn_edit_first) {
					if(Utils.isContains(pad.mWinType, dWin.GRP_TCH_DPAD_BTN_CHILD)) {
						pad.setVisibility(View.INVISIBLE);
					} else {
						pad.setVisibility(View.VISIBLE);
						pad.setVisibilityFrame(0);
					}
				}
				else if(aMenuRscID == R.string.menu_btn_edit_second) {
					if(Utils.isContains(pad.mWinType, dWin.GRP_TCH_DPAD_BTN_CHILD)) {
						pad.setVisibility(View.VISIBLE);
					} else {
						pad.setVisibility(View.INVISIBLE);
					}
				}
				else if(aMenuRscID == R.string.menu_btn_edit_second_add) {
					if(Utils.isContains(pad.mWinType, dWin.GRP_TCH_DPAD_BTN)) {
						pad.addPadChild();
						pad.setVisibilityFrame(View.INVISIBLE);
					}
					pad.setVisibility(View.VISIBLE);
				}
				else if(aMenuRscID == R.string.menu_btn_edit_second_clear) {
					if(Utils.isContains(pad.mWinType, dWin.GRP_TCH_DPAD_BTN_CHILD)) {
						pad.onClose();
					}
				}
				else if(aMenuRscID == R.string.menu_btn_edit_all) {
					pad.setVisibility(View.VISIBLE);
				}
			  }
	  }
	
	  /**
	   * Clears every pad and lays out a grid of 135 key buttons starting at aStartCode.
	   */
	  void setTestKeyPro(int aStartCode) {
			trimPads(true);
			
			int iColumCnt = 15;
			int iRowCnt =  9;
			int iWidth = 35;
			int iWidthDp = Utils.DpToPix(mContext, iWidth);
			
			for(int i = 0; i < iRowCnt; i++)
				for(int j = 0; j < iColumCnt; j++) {
					// Code = start + column + 15 × row. For start 0, row 1, column 3 gives 18,
					// with x input (int)(105 × 1.9) = 199 and y input (int)(35 × 3.1) = 108 to
					// BpToPix.
					int iCode = aStartCode + j + (i * iColumCnt); 
					// The label is the number followed by the character with that code, e.g. 65
					// gives "65A".
					addPad(TYPE_KEY_BUTTON, PIDX_BTN_NORMAL, iCode,
							Utils.BpToPix(mContext, 0, (int) ((j * iWidth) * 1.9)),
							Utils.BpToPix(mContext, 1, (int)((i * iWidth) * 3.1)), iWidthDp,
							iWidthDp, (String.valueOf(iCode)) + String.valueOf((char)iCode));
			    }
		}
	  
	  /**
	   * Returns 1 when aWorkID is 0 and some live pad has mAction DOWN, POINTER_DOWN or MOVE. Any
	   * other aWorkID always gives 0.
	   */
	  public int chkPads(int aWorkID) {
		  int iResult = 0;
			
		  	int iCnt = mGProfile.mBtnList.size();
		  	for (int i = iCnt - 1; i >= 0; i--) {
		  		dWinSinglePad pad = mGProfile.mBtnList.get(i);
		  		if(aWorkID == 0 & pad.mIsDestroy == false) { //destroyed pads are not checked
		  			if(pad.mAction == MotionEvent.ACTION_DOWN |
		  				pad.mAction == MotionEvent.ACTION_POINTER_DOWN	| 
		  				pad.mAction == MotionEvent.ACTION_MOVE ) {
		  				iResult = 1; //found an active pad..
		  				break;
		  			}
		  		}
			  }
		  	return iResult;
	  }

	  /**
	   * With aIsAll true every pad is removed; with false only pads marked destroyed. Each is
	   * taken out of the layout, the list and the hash.
	   */
	  public void trimPads(boolean aIsAll) {
		  int iCnt = mGProfile.mBtnList.size();
		  	// Walking from the end keeps removals from shifting the indices still to be visited.
		  	for (int i = iCnt - 1; i >= 0; i--) {
		  		dWinSinglePad pad = mGProfile.mBtnList.get(i);
		  		if (pad.mIsDestroy | aIsAll) {
			  		mInnerLayout.removeView(pad);
			  		mGProfile.mBtnList.remove(pad);
			  		if(dInfo.mIsInputDevMode) mBtnHash.remove(Integer.valueOf(pad.mKeyCode));
					else mBtnHash.remove(pad.mTagID);
		  		}
			  }
	  }

	  public void stopPadMoving() {
		  int iCnt = mGProfile.mBtnList.size();
		  	for (int i = iCnt - 1; i >= 0; i--) {			
		  		dWinSinglePad pad = mGProfile.mBtnList.get(i);
		  		// Only pads whose mDPadMove exists and reports mRunThread get the new action
		  		// value; the rest are left unchanged.
		  		if(pad.mDPadMove != null && pad.mDPadMove.mRunThread)
		  			pad.mDPadMove.mThreadAction = 3;
		  	}
	  }

	  /**
	   * Looks up by key code in input-device mode and by tag id otherwise; returns null when no
	   * pad has that key.
	   */
	  public dWinSinglePad getPad(int aKey) {
		return mBtnHash.get(aKey);
	}
	  
	  /**
	   * Scans the list from the end, so if two pads share a tag id the later one is returned;
	   * destroyed pads are not skipped, and null means no match.
	   */
	  public dWinSinglePad getPadByTag(int aTagID) {
		  int iCnt = mGProfile.mBtnList.size();
		  	for (int i = iCnt - 1; i >= 0; i--) {			
		  		dWinSinglePad pad = mGProfile.mBtnList.get(i);
		  		if(pad.mTagID == aTagID)
		  			return pad;
		  	}
		  	return null;
	  }
	  
	  /**
	   * The child's type is the parent's plus 3, and it shares the parent's pointer index. It is
	   * moved 15 dp up and left and grown 15 dp, so its right and bottom edges match the parent's.
	   * At density 2 a parent at (100, 200), 160 square, gives a child at (70, 170), 190 square.
	   */
	  public dWinSinglePad addPadChild(dWinSinglePad aParentPad) {
		  int iIncSize = Utils.DpToPix(mContext, 15);
		  
		  dWinSinglePad childPad = addPad(aParentPad.mWinType + 3, aParentPad.mPointerIndex, "-1"
				  , (int)aParentPad.getX() - iIncSize, 
				  (int)aParentPad.getY() - iIncSize, aParentPad.mWinWidth + iIncSize,
					  aParentPad.mWinHeight + iIncSize, "");
		  
		  // Only the child points to its parent here.
		  childPad.mPairedPad = aParentPad;
		  DService.mMultiPad.mDrawLine.invalidate();
		  
		  return childPad;
	  }

	  /**
	   * Drops destroyed pads, then writes one header line and one line per pad to <title>.prof in
	   * the profile directory; nothing is written when no pads remain.
	   */
	  public void saveGProfile(String sTitle) {
		  String sEnter = System.getProperty("line.separator");
		  
		  trimPads(false);  //delete never used pads
		  if (mGProfile.mBtnList.size() > 0) {
				String sProfile = "start=package, " + "profile=" + sTitle + ","  ;

				try {
					PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
					// If the package lookup fails, versionCode is left out of the header.
					sProfile += "versionCode=" + pkgInfo.versionCode	+ ",";
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The orientation value is later compared by openGProfile, which refuses a file
				// saved in another orientation.
				sProfile += "orientation=" + mContext.getResources().getConfiguration().orientation + ",";
				
				sProfile += sEnter;
	  		
		  		for(dWinSinglePad pad : mGProfile.mBtnList) {
					sProfile += "start=button,";
					sProfile += "win_type=" + pad.mWinType + ",";
					sProfile += "dpad_type=" + pad.mTchDPadType + ",";
					sProfile += "keyBtn_type=" + pad.mKeyBtnType + ",";
					sProfile += "tag_id=" + pad.mTagID + ",";
					if(pad.mMacro != null)
						sProfile += "macro_file=" + pad.mMacro.mFile + ",";
					// 0 marks a pad without a pair, which showButtons also reads as no pair.
					if(pad.mPairedPad != null)
						sProfile += "tag_id_paired=" + pad.mPairedPad.mTagID + ",";
					else						
						sProfile += "tag_id_paired=" + 0 + ",";

					sProfile += "key_code=" + pad.mKeyCode + ",";
					if(!Utils.isEmpty(pad.mKeyLabel)) 
						sProfile += "key_label=" + pad.mKeyLabel.replace(sEnter, "__") + ",";
					sProfile += "pointer_idx=" + pad.mPointerIndex + ",";
					// Positions and sizes are stored in thousandths of the display; a pad at x 480
					// on a 1920-wide display is saved as 250.
					sProfile += "posX=" + (int) ((pad.mView.getX() / DService.mDWidth) * 1000) + ",";
					sProfile += "posY=" + (int) ((pad.mView.getY() / DService.mDHeight) * 1000) + ",";
					sProfile += "width=" + (int) (((float)pad.mView.getWidth() / DService.mDWidth) * 1000) + ",";
					sProfile += "height=" + (int) (((float)pad.mView.getHeight() / DService.mDHeight) * 1000) + ",";
					
					// Stick settings are only written when the pad has a stick; a stick with mLR 0
					// also sends a usage log with locale, SDK level, brand and model.
					if(pad.mStick != null) {
						if(pad.mStick.mLR == 0) {
							Utils.sendLog(mContext, "Save-" + pad.mStick.mExtDev, sTitle, 
									getResources().getConfiguration().locale.getCountry() + " " + android.os.Build.VERSION.SDK_INT + " " + Build.BRAND + " " + Build.MODEL);
						}
						
						sProfile += "stick_extDev=" + pad.mStick.mExtDev + ",";
						sProfile += "stick_type=" + pad.mStick.mType + ",";
						sProfile += "stick_lr=" + pad.mStick.mLR + ",";
						sProfile += "stick_direction=" + pad.mStick.mDirection + ",";
						sProfile += "stick_repeat=" + pad.mStick.mRepeat + ",";
						sProfile += "stick_coverage=" + pad.mStick.mCoverage + ",";
						sProfile += "stick_offsetScale=" + pad.mStick.mOffsetScale + ",";
						sProfile += "stick_offsetScaleInc=" + pad.mStick.mOffsetScaleInc + ",";
						sProfile += "stick_offsetTime=" + pad.mStick.mOffsetTime + ",";
						sProfile += "stick_offsetTimeDec=" + pad.mStick.mOffsetTimeDec + ",";
					}
					sProfile += "key_up=" + pad.mKeyUp + ",";
					sProfile += "key_down=" + pad.mKeyDown + ",";
					sProfile += "key_left=" + pad.mKeyLeft + ",";
					sProfile += "key_right=" + pad.mKeyRight + ",";
					sProfile += "end=button" + sEnter;
		  		}
		  		
				sProfile += "end=package";
				String sSavePath = Utils.getFileFullName(dInfo.getFileDir(mContext)
						, dInfo.getProfDir() + "/" + sTitle + ".prof");
				Utils.SaveStringToFile(sProfile, sSavePath);
		  }		  
	}
	
	void openGProfile(String aFile) {
		String sGProfileDefault = mSavePath + "/g_profile/default.txt"; //default.txt
		
		// aFile is opened as given, as a full path (openProfile passes the complete .prof path);
		// an empty name opens the default profile.
		String sProFileName = Utils.isEmpty(aFile) ? sGProfileDefault : aFile;
		// A missing file returns here, before trimPads, so the pads already shown are kept.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(sProFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "Error File.." + sProFileName);
			return;
		}
		BufferedReader buffreader = new BufferedReader(new InputStreamReader(fis));
		String line, sData, sVarName,  sVarValue;
		String[] sLineData, sVarData;
		
		dWinSinglePad btn = new dWinSinglePad(mContext);
		int iMaxX = DService.mDWidth;
		int iMaxY = DService.mDHeight;
		if(Utils.isPortrait(mContext)) {
			iMaxX = DService.mDWidth;
			iMaxY = DService.mDHeight;
			} else {
			iMaxY = DService.mDHeight;
			iMaxX = DService.mDWidth;
		}
		// Every current pad is removed before parsing, so a readable file always replaces the
		// layout.
		trimPads(true); //open GProfile
		
		try {
			while ((line = buffreader.readLine()) != null) {
				sLineData = line.split(mAttrDelimiter);
				int idx = 0;
				int iLen = sLineData.length;
				for (idx = 0, iLen = sLineData.length; idx < iLen; idx++) {
					sData = sLineData[idx];
					// Only the first two pieces of a split count, so in "a=b=c" the value is "b".
					sVarData = sData.split("=");
					if(sVarData.length < 2) break; //skip the rest of the line
					sVarName = sVarData[0].trim();
					sVarValue = sVarData[1].trim();
					//package 
					if(sVarValue.equalsIgnoreCase("package")) {
						if(sVarName.equalsIgnoreCase("start")) {
							// start=package replaces mGProfile with a fresh GameProf, whose list
							// the link lines then draw.
							mGProfile = new GameProf();
							if(mDrawLine != null) mDrawLine.mSinglePads = mGProfile.mBtnList;
						} else if(sVarName.equalsIgnoreCase("end")) {
							//skip
						}						
					} else if(mGProfile == null) {
						//no profile to fill
					} else if(sVarName.equalsIgnoreCase("profile")) {
						mGProfile.mName = sVarValue;
					} else if(sVarName.equalsIgnoreCase("versionCode")) {
						mGProfile.mVersionCode = Integer.parseInt(sVarValue);
					} else if(sVarName.equalsIgnoreCase("orientation")) {
						mGProfile.mOrientation = Integer.parseInt(sVarValue);
						// The header line holds the orientation, so a mismatch stops the read with
						// an empty mGProfile. A file saved in landscape (2) and opened in portrait
						// (1) shows the dialog and loads no pads.
						if(mGProfile.mOrientation != mContext.getResources().getConfiguration().orientation) {
							String sTitle = getResources().getString(R.string.popup_title_orientation_check);
							String sMsg = getResources().getString(R.string.popup_msg_orientation_portrait);
							if(mGProfile.mOrientation == Configuration.ORIENTATION_PORTRAIT)
								sMsg = getResources().getString(R.string.popup_msg_orientation_portrait);
							else
								sMsg = getResources().getString(R.string.popup_msg_orientation_landscape);
							Utils.showDlg(mContext, -1, sTitle, sMsg, mHandlerDlg, 1, "OK", "", "");
							buffreader.close();
							return;
						}
					} else if(sVarName.equalsIgnoreCase("img_url")) {
						mGProfile.mImgUrl = sVarValue;
					} else if(sVarName.equalsIgnoreCase("market_url")) {
						mGProfile.mMarketUrl = sVarValue;
					} else if(sVarName.equalsIgnoreCase("pkg_id")) {
						mGProfile.mPkgID = sVarValue;
					} else if(sVarName.equalsIgnoreCase("pkg_title")) {
						mGProfile.mPkgTitle = sVarValue;
					}
					// button 
					if(sVarValue.equalsIgnoreCase("button")) {
						if(sVarName.equalsIgnoreCase("start")) {
							// Each start=button begins a blank pad with its own stick; the fields
							// that follow on the line fill it.
							btn = new dWinSinglePad(mContext);
							btn.mStick = new dStick();
						} else if(sVarName.equalsIgnoreCase("end")) {
							// end=button copies the filled pad into a new one and loads its macro
							// file from the macro directory. The copy is only listed here;
							// showButtons puts it on screen.
							dWinSinglePad realBtn = new dWinSinglePad(mContext, btn);
							if(btn.mMacro != null) {
								String sGProfile = Utils.getFileFullName(dInfo.getFileDir(mContext)
										, dInfo.getProfDir(dWinPopup.ID_MACRO_OPEN) + "/" + btn.mMacro.mFile + ".prof");
								realBtn.mMacro = DService.mMultiPad.openMacro(sGProfile, false);								
							}
							mGProfile.mBtnList.add(realBtn);
						}
					} else if(btn == null) {
						//no button to fill
					} else if(sVarName.equalsIgnoreCase("win_type")) {
						btn.mWinType = Integer.parseInt(sVarValue);
					} else if(sVarName.equalsIgnoreCase("dpad_type")) {
						btn.mTchDPadType = Integer.parseInt(sVarValue);
					} else if(sVarName.equalsIgnoreCase("keyBtn_type")) {
						btn.mKeyBtnType = Integer.parseInt(sVarValue);
					} else if(sVarName.equalsIgnoreCase("tag_id")) {
						btn.mTagID = Integer.parseInt(sVarValue);
					} else if(sVarName.equalsIgnoreCase("tag_id_paired")) {
						btn.mPairedTagID = Integer.parseInt(sVarValue);
					} else if(sVarName.equalsIgnoreCase("macro_file")) {
						btn.mMacro = new DMacro();
						btn.mMacro.mFile = sVarValue;
					} else if(sVarName.equalsIgnoreCase("key_code")) {
						btn.mKeyCode = sVarValue;
					} else if(sVarName.equalsIgnoreCase("key_label")) {
						btn.mKeyLabel = sVarValue.replace("__", System.getProperty("line.separator"));
					} else if(sVarName.equalsIgnoreCase("pointer_idx")) {
						btn.mPointerIndex = Integer.parseInt(sVarValue);
					} else if(sVarName.equalsIgnoreCase("posX")) {
						// The stored thousandths go through Utils.BpToPix with 0 for posX and
						// width and 1 for posY and height.
						btn.mWinPosX = Utils.BpToPix(mContext, 0, Integer.parseInt(sVarValue));
					} else if(sVarName.equalsIgnoreCase("posY")) {
						btn.mWinPosY = Utils.BpToPix(mContext, 1, Integer.parseInt(sVarValue));
					}
					
					else if(sVarName.equalsIgnoreCase("width")) {
						btn.mWinWidth = Utils.BpToPix(mContext, 0, Integer.parseInt(sVarValue));
					} 
					//아래에서 처리해야 스틱타입을 미리 알게되므로..
					else if(sVarName.equalsIgnoreCase("height")) {
						btn.mWinHeight = Utils.BpToPix(mContext, 1, Integer.parseInt(sVarValue));
						// if automaticly set circle type...
						if(btn.mWinType == TYPE_TCH_DPAD & btn.mTchDPadType != TCH_DPAD_TYPE_VIEW_WHOLE & 
								btn.mTchDPadType != TCH_DPAD_TYPE_VIEW_LOCAL) {
							btn.mWinHeight = btn.mWinWidth;
						}
					}
					else if(sVarName.equalsIgnoreCase("stick_extDev")) {
						btn.mStick.mExtDev = Integer.parseInt(sVarValue);
					} 
					else if(sVarName.equalsIgnoreCase("stick_type")) {
						btn.mStick.mType = Integer.parseInt(sVarValue);
					} 
					else if(sVarName.equalsIgnoreCase("stick_lr")) {
						btn.mStick.mLR = Integer.parseInt(sVarValue);
						// As on save, a stick with mLR 0 sends a usage log.
						if(btn.mStick.mLR == 0) {
							Utils.sendLog(mContext, "Open-" + btn.mStick.mExtDev, mGProfile.mName, 
									getResources().getConfiguration().locale.getCountry() + " " + android.os.Build.VERSION.SDK_INT + " " + Build.BRAND + " " + Build.MODEL);
						}
					}
					else if(sVarName.equalsIgnoreCase("stick_direction")) {
						btn.mStick.mDirection = Integer.parseInt(sVarValue);
					} 
					else if(sVarName.equalsIgnoreCase("stick_repeat")) {
						btn.mStick.mRepeat = Integer.parseInt(sVarValue);
					}
					else if(sVarName.equalsIgnoreCase("stick_coverage")) {
						btn.mStick.mCoverage = Integer.parseInt(sVarValue);
					} 
					else if(sVarName.equalsIgnoreCase("stick_offsetScale")) {
						btn.mStick.mOffsetScale = Integer.parseInt(sVarValue);
					} 
					else if(sVarName.equalsIgnoreCase("stick_offsetScaleInc")) {
						btn.mStick.mOffsetScaleInc = Integer.parseInt(sVarValue);
					} 
					else if(sVarName.equalsIgnoreCase("stick_offsetTime")) {
						btn.mStick.mOffsetTime = Integer.parseInt(sVarValue);
					} 					
					else if(sVarName.equalsIgnoreCase("stick_offsetTimeDec")) {
						btn.mStick.mOffsetTimeDec = Integer.parseInt(sVarValue);
					}
				else if(sVarName.equalsIgnoreCase("key_up")) {
					btn.mKeyUp = Integer.parseInt(sVarValue);
				} 
				else if(sVarName.equalsIgnoreCase("key_down")) {
					btn.mKeyDown = Integer.parseInt(sVarValue);
				} 
				else if(sVarName.equalsIgnoreCase("key_left")) {
					btn.mKeyLeft = Integer.parseInt(sVarValue);
				} 
				else if(sVarName.equalsIgnoreCase("key_right")) {
					btn.mKeyRight = Integer.parseInt(sVarValue);
				}
					
				}
			}
			buffreader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}			  
	}
	
	/**
	 * Writes each event as "type,code,value,interval" plus a line break; type 1, code 30, value 1,
	 * interval 120 gives "1,30,1,120". An empty event list gives an empty string.
	 */
	String eventToString(DMacro aMacro) {
		String sEnter = System.getProperty("line.separator");
		String sMacro = "";
		for(dEvent event : aMacro.mEventList) {
			sMacro +=  event.mType + mAttrDelimiter + event.mCode + mAttrDelimiter 
					+ event.mValue + mAttrDelimiter + event.mTimeInterval;
			sMacro += sEnter;
		}
		return sMacro;
	}
	
	/**
	 * Writes a header line with the macro name, package name, version code, orientation, repeat
	 * and interval, then the event lines, to <mFile>.prof in the macro directory. A macro with no
	 * events is not saved.
	 */
	public void saveMacro(DMacro aMacro) {
		String sEnter = System.getProperty("line.separator");
		String sMacro = eventToString(aMacro);
		  if(sMacro.length() > 0) {
				String sProfile = "start=package, " + "profile=" + aMacro.mFile + ",";	  		
				sProfile += "package_id=" + Utils.getPackageName(mContext, 1) + mAttrDelimiter;

				try {
					PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
					sProfile += "versionCode=" + pkgInfo.versionCode	+ mAttrDelimiter;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				sProfile += "orientation=" + mContext.getResources().getConfiguration().orientation + mAttrDelimiter;
				sProfile += "mcr_repeat=" + aMacro.mRepeat + mAttrDelimiter;
				sProfile += "mcr_interval=" + aMacro.mInterval + mAttrDelimiter;
				
				sProfile += sEnter;
				sProfile += sMacro;
	  			  		
				sProfile += "end=package";
				String sSavePath = Utils.getFileFullName(dInfo.getFileDir(mContext)
						, dInfo.getProfDir(dWinPopup.ID_MACRO_OPEN) + "/" + aMacro.mFile + ".prof");
				Utils.SaveStringToFile(sProfile, sSavePath);
		  }
	}
	
	/**
	 * Reads a macro file written by saveMacro; returns null only when the file cannot be opened.
	 */
	DMacro openMacro(String aFile, boolean isHeader) {
		String sProFileName = aFile;
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(sProFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "Error File.." + sProFileName);
			return null;
		}
		BufferedReader buffreader = new BufferedReader(new InputStreamReader(fis));
		String line, sData, sVarName,  sVarValue;
		String[] sLineData, sVarData;
		
		DMacro macro = new DMacro();
		
		try {
			int iLineCnt = 0;
			while ((line = buffreader.readLine()) != null) {
				sLineData = line.split(mAttrDelimiter);
				int iLen = sLineData.length;
				// Only the first line is read as the header. With isHeader true the read stops
				// once mcr_interval is parsed; saveMacro writes that after mcr_repeat, so both are
				// set and no events are read.
				if(iLineCnt == 0) {
					for (String sLineData2 : sLineData) {
						sData = sLineData2;
						sVarData = sData.split("=");
						if(sVarData.length < 2) break;
						sVarName = sVarData[0].trim();
						sVarValue = sVarData[1].trim();
												
						if(sVarName.equalsIgnoreCase("profile")) {
							macro.mFile = sVarValue;
						} else if(sVarName.equalsIgnoreCase("mcr_repeat")) {
							macro.mRepeat = Integer.parseInt(sVarValue);
						} else if(sVarName.equalsIgnoreCase("mcr_interval")) {
							macro.mInterval = Integer.parseInt(sVarValue);
							if(isHeader) {
								buffreader.close();
								return macro;
							}
						}
					}
				} else if(!line.contains("=") & sLineData.length == 4) {
					dEvent event= new dEvent();
					event.mType = Integer.parseInt(sLineData[0]);
					event.mCode = Integer.parseInt(sLineData[1]);
					event.mValue = Integer.parseInt(sLineData[2]);
					event.mTimeInterval = Long.parseLong(sLineData[3]);					
					macro.mEventList.add(event);
				}
				iLineCnt += 1;
			}
			buffreader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}			  
		return macro;
	}
	
	/**
	 * Opens a dialog with two sliders, repeat 0 to 20 and interval 0 to 100, built from the
	 * joystick popup layout with its other rows hidden.
	 */
	public void setRptInterval(final String aProfileName, final DMacro aMacro) {
		 AlertDialog.Builder popDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		  LinearLayout viewLayout = (LinearLayout) inflate(mContext,
				  R.layout.popup_joystick, null);

		  final TextView item1   = (TextView) viewLayout.findViewById(R.id.txtItem1);
		  final TextView item2   = (TextView) viewLayout.findViewById(R.id.txtItem2);
		  final TextView item3   = (TextView) viewLayout.findViewById(R.id.txtItem3);
		  final TextView item4   = (TextView) viewLayout.findViewById(R.id.txtItem4);

		  final String itemText1 = getResources().getString(R.string.macro_repeat);
		  final String itemText4 = getResources().getString(R.string.macro_interval);
		  
		  item1.setText(itemText1 + " : " + String.format("%2d", aMacro.mRepeat));
		  item4.setText(itemText4 + " : " + String.format("%2d", aMacro.mInterval) + "");
		  
		  item1.setTextColor(Color.BLACK);
		  item4.setTextColor(Color.BLACK);
		  
		  popDialog.setView(viewLayout);

		  final SeekBar seek1 = (SeekBar) viewLayout.findViewById(R.id.seekBar1);
		  SeekBar seek2 = (SeekBar) viewLayout.findViewById(R.id.seekBar2);
		  SeekBar seek3 = (SeekBar) viewLayout.findViewById(R.id.seekBar3);
		  seek1.setMax(20);
		  seek1.setProgress(aMacro.mRepeat);  //mRepeat

		  seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
		   @Override
		   public void onStopTrackingTouch(SeekBar seekBar)
		   {
		   }
		   
		   @Override
		   public void onStartTrackingTouch(SeekBar arg0) {
		   }		   
		   @Override
		   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			   // Slider moves write straight into aMacro, so Cancel closes the dialog without
			   // undoing them.
			   aMacro.mRepeat = progress;
			   item1.setText(itemText1 + " : " + String.format("%2d", progress));
		    }
		  });

		  SeekBar seek4 = (SeekBar) viewLayout.findViewById(R.id.seekBar4);
		  seek4.setMax(100);
		  seek4.setProgress(aMacro.mInterval); 

		  seek4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
		   @Override
		   public void onStopTrackingTouch(SeekBar seekBar)
		   {
		   }
		   
		   @Override
		   public void onStartTrackingTouch(SeekBar arg0) {
		   }		   
		   @Override
		   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			   aMacro.mInterval = progress;
			   item4.setText(itemText4 + " : " + String.format("%2d", progress));
		    }
		  });

		  RadioGroup rGrp = (RadioGroup) viewLayout.findViewById(R.id.radioGrp_coverage);

		  popDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
			   
			   // With a profile path, that macro file is reread into the mouse cursor, given the
			   // new repeat and interval, saved and then played through the menu controller;
			   // otherwise aMacro itself is saved.
			   if(aProfileName != null) {
				   DService.mMouseCursor.mMacro = openMacro(aProfileName, false);
				   DService.mMouseCursor.mMacro.mRepeat = aMacro.mRepeat;
				   DService.mMouseCursor.mMacro.mInterval = aMacro.mInterval;
				   saveMacro(DService.mMouseCursor.mMacro);
		           dialog.dismiss();		           
				   DService.mMenuCtrl.onTouchUp(null, null, R.string.menu_macro_play);
			   } else {
				   saveMacro(aMacro);
				   dialog.dismiss();
			   }
		   }
		  });
		  
		  popDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {                
				  dialog.dismiss();
			  }
			});

		  item2.setVisibility(View.GONE);
		  item3.setVisibility(View.GONE);
		  seek2.setVisibility(View.GONE);
		  seek3.setVisibility(View.GONE);
		  rGrp.setVisibility(View.GONE);
		  
		  TextView myView = new TextView(mContext);
	      myView.setText(getResources().getString(R.string.popup_title_repeat_interval));
	      myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	      myView.setTextColor(Color.DKGRAY);
	      myView.setGravity(Gravity.CENTER);
	      myView.setHeight(Utils.DpToPix(mContext, 40));
		  
		  popDialog.setCustomTitle(myView);
		  AlertDialog alert = popDialog.create();
		  // mContext is the service (initButton casts it to DService), so the dialog is shown as a
		  // system alert window.
		  alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		  alert.show();
	}

	
	 void RemoteExecPKG(int aItemIdx, String aModeCheck) {
		  // Joins package id, profile name and mode with "__"; "com.example.game", "race" and "1"
		  // give "com.example.game__race__1", sent as an execute command.
		  String sPkgInfo = mGProfile.mPkgID + "__" + mGProfile.mName + "__" + aModeCheck;				  
		    byte[] bPacket = mDService.mDPacket.make(DPacket.PID_TXT, DService.ADDR_SERVICE, DPacket.CMD_EXECUTE, sPkgInfo.getBytes());
	        mDService.sendPacket(DConnection.SERVICE_OUTSIDE, bPacket);
	}

	 /**
	  * Puts the loaded pads on screen and relinks pairs. A pad with a saved tag_id_paired is
	  * joined both ways with the pad that getPadByTag returns, if the profile still holds it. In
	  * input-device mode the pads become movable and their frames are shown.
	  */
	 void showButtons(int aItemIdx) {
		
		 GameProf gProfile = mGProfile;
		  if(gProfile != null) {
			  List<dWinSinglePad> dBtns = gProfile.mBtnList;
			  int iCnt = dBtns.size();
			  
			  if(iCnt > 0) {
				  mPrevProfName = gProfile.mName;
				  // addPad puts each listed pad in the layout and the hash; its contains check
				  // keeps the list from growing while this loop reads it.
				  for (int i = 0; i < iCnt; i++) 
					  addPad(mGProfile.mBtnList.get(i));
				  for(int i = 0; i < iCnt; i ++) {
					  dWinSinglePad dBtn = dBtns.get(i);
					  dWinSinglePad pad = mGProfile.mBtnList.get(i);
					  // Tag ids are hash codes, so any value but 0 (no pair) is a pair. The pair
					  // is looked up by tag id, which getPad does only outside input-device mode.
					  if(dBtn.mTagID == pad.mTagID & dBtn.mPairedTagID != 0
							  & pad.mPairedPad == null) {
						  dWinSinglePad pairedPad = getPadByTag(dBtn.mPairedTagID);
						  pad.mPairedPad = pairedPad;
						  if(pairedPad != null) pairedPad.mPairedPad = pad;
					  }
				  }
				  
				  if(dInfo.mIsInputDevMode) {
					  dInfo.mIsBtnMovable = true;
					  DService.mMultiPad.setVisibilityFrame(View.VISIBLE);
				  }
			  }
		  }
	}
	@Override
	public void setVisibility(int aVisible) {
		Log.d(TAG, "MulitPad Visible.. " + aVisible);
		super.setVisibility(aVisible);
	}
	
	/**
	 * Applies the frame visibility to every listed pad, destroyed ones included, and leaves this
	 * window's own frame alone.
	 */
	@Override
	public void setVisibilityFrame(int aVisible) {
		for (dWinSinglePad pad : mGProfile.mBtnList) {
			pad.setVisibilityFrame(aVisible);
		}
	}
	
	public void onConfigChanged(Configuration newConfig) {
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged.. ");
	}
	
	/**
	 * Shows a received screen image on the touch surface, then makes the window visible and marks
	 * screen receiving on.
	 */
	public void setMousePadImg(Drawable aRecvImg) {
		int iWidth = aRecvImg.getIntrinsicWidth();
		int iHeight = aRecvImg.getIntrinsicHeight();
		Log.d(TAG, "setMousePadImg .. " + iWidth + "," + iHeight);
		// Images at least as wide as tall are stretched to fill the view. Taller ones are turned
		// 90 degrees counter-clockwise first, so a 720 by 1280 image becomes 1280 by 720.
		if(iWidth >= iHeight) { //as landscape
			mTouchPadView.setScaleType(ImageView.ScaleType.FIT_XY); 
			mTouchPadView.setImageDrawable(aRecvImg);			
		} else {
			Bitmap myImg = Utils.DrawableToBitmap(aRecvImg);
			Matrix matrix = new Matrix();
	        matrix.postRotate(-90);
	        Bitmap rotated = 
	            Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), 
	                            myImg.getHeight(), matrix, true);

	        mTouchPadView.setImageBitmap(rotated);
	        
		}
		if(mMainLLayout.getVisibility() == View.INVISIBLE)
			mMainLLayout.setVisibility(View.VISIBLE);
		
		setRecvScreenTextOn(true);
	}
	
	/**
	 * Sets dInfo.mIsRecvScreen and styles the menu row's title, which is the row's second child.
	 * If the menu row for menu_recv_screen is not found, nothing changes.
	 */
	void setRecvScreenTextOn(boolean aOn) {
		TextView tvTitle = null;
		LinearLayout childLayout = null;
		childLayout = Utils.getChildLayoutAt(DService.mMenuCtrl.mInnerLayout, R.string.menu_recv_screen);
		if(childLayout != null) {
			if(childLayout.getChildCount() > 1)
				tvTitle = (TextView)childLayout.getChildAt(1);
			if(tvTitle != null & aOn) {	
				//Recv Screen Mode : no touch event for drawing
				dInfo.mIsRecvScreen = true;
				tvTitle.setTextColor(Color.GREEN);
				tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD); 					
			}
			else {
				// Turning off also paints the touch surface black, clearing the last received
				// image.
				dInfo.mIsRecvScreen = false;				
				tvTitle.setTextColor(Color.WHITE);
				mTouchPadView.setImageResource(android.R.color.black);
				tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.NORMAL); 					
			}
		}			
	}
	
	void sendMousePos(byte aMouseAction, float aX, float aY) {
		// Sends "0__action__x__y__width__height__", with a trailing separator and coordinates cut
		// to integers; action 1 at (100.7, 200.2) on 1920 by 1080 gives
		// "0__1__100__200__1920__1080__".
		String sData = "0" + "__" + aMouseAction + "__"
				+ (int)aX + "__" + (int)aY + "__"
				+ DService.mDWidth + "__" + DService.mDHeight + "__"
				;
		byte[] bCMD = {DPacket.CMD_TOUCH};
		byte[] bPacket = mDService.mDPacket.make(DPacket.PID_TXT, DService.ADDR_SERVICE, bCMD, sData.getBytes());
        mDService.sendPacket(DConnection.SERVICE_OUTSIDE, bPacket);
	}

	/**
	 * Builds <profile dir>/<name>.prof, parses it, then places its pads. Outside input-device mode
	 * it also sends the "checkRooting" text packet.
	 */
	void openProfile(String sPFileName) {
		String sGProfile = Utils.getFileFullName(dInfo.getFileDir(mContext)
				, dInfo.getProfDir() + "/" + sPFileName + ".prof");
		openGProfile(sGProfile);
		showButtons(0);
		if(!dInfo.mIsInputDevMode) { 
			mDService.sendPacket(DConnection.SERVICE_OUTSIDE, DPacket.PID_TXT, DService.ADDR_SERVICE, DPacket.CMD_NORMAL, "checkRooting".getBytes());
		}
	}	
	
	@Override
	public void onDestory() {
		super.onDestory();
		// The touch surface is removed along with the pads, so this window cannot be reused after
		// this call.
		mInnerLayout.removeAllViews();  //화면에 추가된 모든 뷰 제거
		mGProfile.mBtnList.clear();	//모든 화면에서 정의한 필드 정리
		mBtnHash.clear();	
	}
	
	final int DLG_ID_CHECK_CONNECT = 0;
	  // for handling messages from popup, toast, etc..
	  private final Handler mHandlerDlg = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int iValue = msg.getData().getInt("button");
				switch (msg.what) {
				case DLG_ID_CHECK_CONNECT:
					if (iValue == Utils.DLG_SELECT_BTN1) {
						Utils.execPKG(mContext, DeviceListActivity.class);
					}
					break;
				}
			}
		};	
		
		/**
		 * Holds one loaded or edited layout. Name, version code and orientation come from the
		 * header line, while the image, market and package fields are only set by loading.
		 * mBtnList is the same list mDrawLine draws.
		 */
		class GameProf {
			List<dWinSinglePad> mBtnList = new ArrayList<dWinSinglePad>(); 
			String mImgUrl;
			String mMarketUrl;
			String mPkgID;
			String mPkgTitle;
			String mName;
			int mVersionCode;
			int mOrientation;
		}
}
