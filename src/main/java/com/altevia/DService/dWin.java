/*
 * A movable, resizable overlay panel built on a FrameLayout. It inflates a frame with move,
 * resize, close, sensitivity and add-child handles around an inner layout. Scroll-bar and image
 * types are attached as their own window through the WindowManager; other types are added as a
 * child view and positioned with setX/setY. The constructor only records type, position and size,
 * so initFrame must run next to inflate, wire and attach the frame. Handle touches flow from
 * mMainLayoutTouchListener into onMainLayoutTouch and onFrameLayoutTouch, which edit mWinParams
 * and push it to the window or the view. The empty hooks (setView, onMainLayoutTouch, openSubMenu,
 * setDPadType, addPadChild, setItems, onResize) do nothing in this class.
 */
package com.altevia.DService;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altevia.ttgamekey.R;

import java.util.ArrayList;
import java.util.List;

public class dWin extends FrameLayout {
	private final String TAG = "SDI_Win";
	private final boolean D = true;

	final int[] GRP_WIN_SERVICE = {TYPE_SCROLL_BAR, TYPE_WIN_IMAGE}; // added to the window manager instead of the parent view
	final int[] GRP_MOVE_VISIBLE = {TYPE_KEY_DPAD, TYPE_TCH_DPAD, TYPE_MOUSE_PAD};
	final static int[] GRP_DPAD = {dWin.TYPE_KEY_DPAD, dWin.TYPE_TCH_DPAD, dWin.TYPE_TCH_DPAD_CHILD};
	/**
	 * Set in the constructor from GRP_WIN_SERVICE. It decides whether geometry changes go to
	 * WindowManager.updateViewLayout or to this view's own LayoutParams and X/Y, and whether
	 * onDestory removes a window.
	 */
	boolean mIsGrpWinService = false;

	final public static int TYPE_SCROLL_BAR = 0;
	final public static int TYPE_WIN_IMAGE = 1;
	final public static int TYPE_KEY_DPAD = 2;
	final public static int TYPE_KEY_BUTTON = 3;
	final public static int TYPE_TCH_DPAD = 4;
	final public static int TYPE_TCH_BUTTON = 5;
	final public static int TYPE_MOUSE_PAD = 6;
	final public static int TYPE_TCH_DPAD_CHILD = 7;
	final public static int TYPE_TCH_BUTTON_CHILD = 8;
	final public static int[] GRP_TCH_DPAD_BTN = {TYPE_TCH_DPAD ,TYPE_TCH_BUTTON};
	final public static int[] GRP_TCH_DPAD_BTN_CHILD = {TYPE_TCH_DPAD_CHILD ,TYPE_TCH_BUTTON_CHILD};
	final public static int[] GRP_TCH_DPAD_BTN_ALL = {TYPE_TCH_DPAD ,TYPE_TCH_BUTTON, TYPE_TCH_DPAD_CHILD ,TYPE_TCH_BUTTON_CHILD}; //Touchable Game buttons	

	final public static int ITEM_SRC_ID_NONE = 0;
	final public static int ITEM_SRC_ID_LOCAL = 1;
	final public static int ITEM_SRC_ID_REMOTE = 2;
	final public static int ITEM_SRC_ID_RESIZE = 3;

	/**
	 * Negative integers stored as view tags on the frame handles. The touch listener parses them
	 * back from the tag's string form. onFrameLayoutTouch reacts only to the close, menu,
	 * menu-button, sensitive, resize and add-child tags.
	 */
	final int VIEW_TAG_MENU = -11;
	final public int VIEW_TAG_MENU_BTN = -12;

	final int VIEW_TAG_CLOSE = -13;
	final int VIEW_TAG_RESIZE = -14;
	final int VIEW_TAG_ADD_CHILD = -15;
	final int VIEW_TAG_SENSITIVE = -16;
	final int VIEW_TAG_MOUSE_PAD = -19;
	final int VIEW_TAG_TOUCH_PAD = -20;

	final public static int KEY_BTN_TYPE_NONE = -1;
	final public static int KEY_BTN_TYPE_NORMAL = 0;
	final public static int KEY_BTN_TYPE_MOVING = 1;
	final public static int KEY_BTN_TYPE_MACRO = 2;
	final public static int TCH_DPAD_TYPE_NONE = -1;
	final public static int TCH_DPAD_TYPE_POINTING = 0;
	final public static int TCH_DPAD_TYPE_DRAGGING = 1;
	final public static int TCH_DPAD_TYPE_VIEW_WHOLE = 2;
	final public static int TCH_DPAD_TYPE_VIEW_LOCAL = 3;
	final public static int TCH_DPAD_TYPE_MOUSE = 4;

	final String mKeyCmd = "command";
	final String mKeyICon = "icon";
	final int DLG_ID_TCH_DPAD_TYPE = 0;
	ArrayList<ContentValues> mItemContents = new ArrayList<ContentValues>();
	int mCurrentItemSrc = ITEM_SRC_ID_NONE;

	byte[] mDServiceID = {0, 0, 0, 0};
	int mTagID = 0;
	public int mWinType = 0;
	int mWinPosX = 0;
	int mWinPosY = 0;
	int mWinWidth = 0;
	int mWinHeight = 0;

	ViewGroup mInnerLayout = null;
	boolean mIsSquare = false;
	boolean mIsResize = false;
	boolean mIsFrameEnable = true;
	public boolean mIsMove = true;
	public boolean mIsDestroy = false;
	int mCallerID = 0;
	public int mTchDPadType = TCH_DPAD_TYPE_NONE;
	public int mKeyBtnType = KEY_BTN_TYPE_NONE;

	/**
	 * Raw screen coordinates from touch events. mFirstPos is the DOWN point and mLastPos the
	 * latest sample, while mLastPosPrev is the sample before it. MOVE uses the step between
	 * consecutive samples; UP uses the total from first to last.
	 */
	Point mFirstPos = new Point();
	Point mLastPos = new Point();
	Point mLastPosPrev = new Point();

	public LinearLayout mMainLLayout;
	public WindowManager mWinManager;
	public WindowManager.LayoutParams mWinParams;
	ViewGroup.LayoutParams mMainLayouParms;
	ViewGroup.LayoutParams mInLayouParms;
	public ImageView mViewClose, mViewMove, mViewResize, mViewSensitive;
	View mViewAddChild;	

	public View mView;
	TextView mTViewLabel;

	public int TITLE_TEXT_SIZE, TITLE_VIEW_HEIGHT;

	/**
	 * Views without a tag are ignored. A tag whose text is not an integer makes parseInt throw
	 * NumberFormatException. Returning true consumes DOWN, so the MOVE and UP events of the same
	 * gesture reach this listener too.
	 */
	View.OnTouchListener mMainLayoutTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View aView, MotionEvent event) {
			Log.d(TAG, "TouchListener Action1 :" + event.getAction() + "\t X :" + event.getRawX() + "\t Y :" + event.getRawY());

			int iAction = event.getAction();
			if(aView.getTag() == null)
				return false;

			String sViewTag = aView.getTag().toString();
			int aViewTag = Integer.parseInt(sViewTag);
			Log.d(TAG, "TouchListener getTag1 :" + aViewTag);

			onMainLayoutTouch(aView, event, iAction, aViewTag);
			onFrameLayoutTouch(aView, event, iAction, aViewTag);
			return true;
		}
	};

	/**
	 * Any tag other than the six frame-handle tags returns true without doing anything, so only
	 * the handles move, resize, close or open menus.
	 */
	public boolean onFrameLayoutTouch(View aView, MotionEvent aEvent, int aAction, int aViewTag) {
		Log.d(TAG, "TouchListener getTag0 :" + aAction + "," + aViewTag);
		if(aViewTag !=VIEW_TAG_CLOSE && aViewTag !=VIEW_TAG_MENU && aViewTag !=VIEW_TAG_MENU_BTN && aViewTag !=VIEW_TAG_SENSITIVE && aViewTag !=VIEW_TAG_RESIZE && aViewTag !=VIEW_TAG_ADD_CHILD)  
		return true;

		Point curPos = new Point();
		curPos.x = (int) aEvent.getRawX();
		curPos.y = (int) aEvent.getRawY();

		int deltaX = 0;
		int deltaY = 0;

		switch (aAction) {
			case MotionEvent.ACTION_DOWN:					
				// A new Point is created for every event, so storing the same reference in both
				// fields does not let later samples overwrite them.
				mFirstPos = curPos;
				mLastPos = curPos;

				// Raises this panel above its siblings when a handle is pressed; mouse pads stay
				// in their stacking order.
				if(mWinType != TYPE_MOUSE_PAD)
					mView.bringToFront();
				break;

			case MotionEvent.ACTION_MOVE:
				mLastPosPrev = mLastPos;

				mLastPos = curPos;
				// The delta is per sample, so the window follows the finger step by step. For
				// example, previous (100,200) and current (112,195) give deltaX 12 and deltaY -5,
				// and mWinParams.x grows by 12.
				deltaX = mLastPos.x - mLastPosPrev.x;
				deltaY = mLastPos.y - mLastPosPrev.y;

				// moving by the menu tag is disabled; only the menu button moves the window
				if (aViewTag == VIEW_TAG_MENU_BTN | aViewTag == VIEW_TAG_MENU & false) {
					// With the resize handle hidden and input-device mode off, the drag is
					// consumed but the window does not move.
					if (mViewResize.getVisibility() == View.INVISIBLE && !dInfo.mIsInputDevMode)
						return true;

					mWinParams.x += deltaX;
					mWinParams.y += deltaY;						
					// Asks the shared multi-pad's line view to redraw after the position changes.
					DService.mMultiPad.mDrawLine.invalidate();
				} 
				else if (aViewTag == VIEW_TAG_RESIZE) { 
					int iMoveGrid = 1;
					// Minimum edge length of 40 scaled units; with mScale 2.0 that is 80 px.
					int iWinMinSize = (int) (40.0F * DService.mScale);
					// With a grid of 1, any nonzero movement on either axis passes this check.
					if (Math.abs(deltaX) >= iMoveGrid | Math.abs(deltaY) >= iMoveGrid) {
						// Square windows take the larger signed delta on both axes. For example,
						// (6,-2) becomes (6,6) and (-4,3) becomes (3,3).
						if (mIsSquare)
							if (deltaX > deltaY)
								deltaY = deltaX;
							else
								deltaX = deltaY;

						mWinParams.width += deltaX;
						mWinParams.height += deltaY;

						// The size is clamped to the minimum, and break leaves the switch before
						// the push below. The clamped size is applied only by a later MOVE that
						// passes both checks. Width is tested first, so the height check is
						// skipped on that sample.
						if (mWinParams.width < iWinMinSize) {
							mWinParams.width = iWinMinSize;
							mLastPosPrev = mLastPos;
							break;
						} else if (mWinParams.height < iWinMinSize) {
							mWinParams.height = iWinMinSize;
							mLastPosPrev = mLastPos;
							break;
						} else {
							Log.d(TAG, "ACTION_MOVE setView Prev..");
							// Scroll bars rebuild their item row against the new height; other
							// types redraw through the setView hook.
							if (mWinType == TYPE_SCROLL_BAR)
								setScrollItems(mInnerLayout, mScrollItems, 0, 40);
								else
								setView();
						}
					}
				}

				if (mIsGrpWinService)  
					mWinManager.updateViewLayout(mMainLLayout, mWinParams);
				else {
					// Child-view panels carry their size as FrameLayout params and their position
					// through setX/setY instead of window parameters.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWinParams.width, mWinParams.height);
					mView.setLayoutParams(params);
					mView.setX(mWinParams.x);
					mView.setY(mWinParams.y);
					DService.mMultiPad.mDrawLine.invalidate();
				}
				break;

			case MotionEvent.ACTION_UP: 
				// Total displacement from DOWN to UP.
				deltaX = mLastPos.x - mFirstPos.x;
				deltaY = mLastPos.y - mFirstPos.y;

				// Sensitivity and menu handles open the submenu on lift, however far the finger
				// moved.
				if (aViewTag == VIEW_TAG_SENSITIVE | aViewTag == VIEW_TAG_MENU)   {
					openSubMenu(aViewTag);
				} else if (aViewTag == VIEW_TAG_MENU & false)  { // disabled
					if (mWinType == TYPE_KEY_BUTTON | mWinType == TYPE_TCH_BUTTON)  {
						dWinPopup savePopup = new dWinPopup(mContext, dWinPopup.ID_EDIT_BUTTON, dWinPopup.BTN_CNT_2, TYPE_WIN_IMAGE, 0, 50, 300, 150); 
						savePopup.setSizeOfPerMilli(250, 30, 500, 350, 2);
						savePopup.setSinglePadInfo((dWinSinglePad) this);
					}
					else if (Math.abs(deltaX) < 10 & Math.abs(deltaY) < 10) {
						if (mViewResize.getVisibility() == View.INVISIBLE) {
							mViewResize.setVisibility(View.VISIBLE);
							mViewClose.setVisibility(View.VISIBLE);
						} else {
							mViewResize.setVisibility(View.INVISIBLE);
							mViewClose.setVisibility(View.INVISIBLE);
						}
					}
				} else if (aViewTag == VIEW_TAG_CLOSE) {
					Log.d(TAG, "onClose..");
					// Hides and tears down this panel, then asks the line view to redraw without
					// it.
					onClose();
					DService.mMultiPad.mDrawLine.invalidate();
				} else if (aViewTag == VIEW_TAG_ADD_CHILD) {
					Log.d(TAG, "onClose..");
					addPadChild();

				}

				break;

			default:
				break;
		}

		return true;
	}

	int mBgrRscTouchOn;
	int mBgrRscTouchOff;

	/**
	 * The Context must be a DService, or the cast throws ClassCastException. mDService is static,
	 * so the last constructed panel sets it for every instance. A touch dpad gets the pointing
	 * type only when the external device is a keyboard or gamepad, and otherwise stays NONE. Touch
	 * buttons start as normal key buttons.
	 */
	public dWin(Context aContext, int aType, int aPosX, int aPosY, int aWidth, int aHeight) {
		super(aContext);
		mContext = aContext;
		mDService = (DService) aContext;
		mView = this;
		mWinType = aType;

		if(mWinType == TYPE_TCH_DPAD)  {
			boolean isKeyMode = (dInfo.mExtDev == dInfo.EXT_DEV_KBD) | (dInfo.mExtDev == dInfo.EXT_DEV_GAMEPAD);
			if(isKeyMode){ 
				mTchDPadType = TCH_DPAD_TYPE_POINTING;
			}
		}
		else if (mWinType == TYPE_TCH_BUTTON)
		mKeyBtnType = KEY_BTN_TYPE_NORMAL;

		if (Utils.isContains(mWinType, GRP_WIN_SERVICE))
		mIsGrpWinService = true;
		else
		mIsGrpWinService = false;

		mWinPosX = aPosX;
		mWinPosY = aPosY;
		mWinWidth = aWidth;
		mWinHeight = aHeight;

		// Swaps display dimensions in portrait unless input-device mode is on. With mDWidth 1920
		// and mDHeight 1080 in portrait, iDWidth becomes 1080 and iDHeight 1920.
		int iDHeight = DService.mDHeight;
		int iDWidth = DService.mDWidth;
		if (Utils.isPortrait(mContext) & !dInfo.mIsInputDevMode) {
			iDHeight = DService.mDWidth;
			iDWidth = DService.mDHeight;
		}

		// A width or height of -1 means the full (possibly swapped) display extent.
		if (aWidth == -1)
		mWinWidth = iDWidth;

		if (aHeight == -1)
		mWinHeight = iDHeight;

		mBgrRscTouchOn = R.drawable.btn_rect_bgr_off; 
		// setScrollItems passes 0 to setBackgroundResource for text items, which clears their
		// background.
		mBgrRscTouchOff = 0;
	}

	/**
	 * Reuses mMainLLayout and mInnerLayout if they are already set, and otherwise inflates the
	 * dpad or the generic frame layout. It must run before setVisibility, setSizeOfPerMilli,
	 * setScrollItems or touch handling, because they use the views and mWinParams created here.
	 */
	void initFrame() {
		if(mMainLLayout == null ) 
		{
			if (Utils.isContains(mWinType, GRP_DPAD))  
			mMainLLayout = (LinearLayout) inflate(mContext, R.layout.win_dpad, null);
			else
			mMainLLayout = (LinearLayout) inflate(mContext, R.layout.win, null);
		}

		if(mInnerLayout == null )
		mInnerLayout = (LinearLayout) mMainLLayout.findViewById(R.id.scrollview_inner_layout_center);

		mViewClose =  (ImageView) mMainLLayout.findViewById(R.id.img_close);
		mViewMove =   (ImageView) mMainLLayout.findViewById(R.id.img_move);
		mViewResize = (ImageView) mMainLLayout.findViewById(R.id.img_resize);
		mViewSensitive = (ImageView) mMainLLayout.findViewById(R.id.img_sensitivity);
		mViewAddChild = mMainLLayout.findViewById(R.id.img_add);
		mTViewLabel = (TextView) mMainLLayout.findViewById(R.id.text_label);

		// The close, move and resize handles get the shared listener for every type. The add-child
		// and sensitivity handles get it only for touch dpads and buttons, below.
		mViewClose.setOnTouchListener(mMainLayoutTouchListener);
		mViewMove.setOnTouchListener(mMainLayoutTouchListener);
		mViewResize.setOnTouchListener(mMainLayoutTouchListener);

		mViewMove.setTag(VIEW_TAG_MENU);
		mViewResize.setTag(VIEW_TAG_RESIZE);
		mViewClose.setTag(VIEW_TAG_CLOSE);

		// All handles start hidden; setVisibilityFrame shows them later.
		mViewMove.setVisibility(View.INVISIBLE);
		mViewResize.setVisibility(View.INVISIBLE);
		mViewClose.setVisibility(View.INVISIBLE);
		if(mViewAddChild != null)
		mViewAddChild.setVisibility(View.INVISIBLE);

		if(Utils.isContains(mWinType, GRP_TCH_DPAD_BTN))   {
			mViewAddChild.setVisibility(View.INVISIBLE);
			mViewAddChild.setOnTouchListener(mMainLayoutTouchListener);
			mViewAddChild.setTag(VIEW_TAG_ADD_CHILD);

			mViewSensitive.setBackgroundResource(R.drawable.btn_sensitivity);
			mViewSensitive.getBackground().setAlpha(150);

			mViewSensitive.setVisibility(View.INVISIBLE);
			mViewSensitive.setOnTouchListener(mMainLayoutTouchListener);
			mViewSensitive.setTag(VIEW_TAG_SENSITIVE);
		}

		if(Utils.isContains(mWinType, GRP_DPAD))  {
			mInnerLayout.setBackgroundResource(R.drawable.dpad_bgr);
			mInnerLayout.setAlpha(1f);
		}

		// A not-focusable TYPE_PHONE overlay, so it does not take key focus. The zero size is
		// replaced from mWinWidth/mWinHeight a few lines below.
		mWinParams = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// Image windows with a nonzero x position use TYPE_SYSTEM_ALERT instead.
		if((mWinType == TYPE_WIN_IMAGE) & (mWinPosX == 0 ? false : true))
		mWinParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

		mWinParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mWinParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWinParams.x = mWinPosX;
		mWinParams.y = mWinPosY;
		mWinParams.width = mWinWidth;
		mWinParams.height = mWinHeight;

		// The window is locked to landscape unless input-device mode is on.
		if(!dInfo.mIsInputDevMode)
		mWinParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;  

		if(mIsGrpWinService) { 
			mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			mWinManager.addView(mMainLLayout, mWinParams);
		}
		else {
			mMainLayouParms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ViewGroup viewGroup = (ViewGroup) mView;
			viewGroup.addView(mMainLLayout, 0, mMainLayouParms);

			// new Handler() binds to the calling thread's looper, so initFrame must run on a
			// looper thread. This view's size is set from mWinParams 20 ms later rather than
			// immediately.
			new Handler().postDelayed(new Runnable()  {
				@Override
				public void run() {
					mView.setLayoutParams(new FrameLayout.LayoutParams(mWinParams.width, mWinParams.height));
				}
			}, 20);
		}
	}

	/**
	 * Static, so it is shared by all panels and reassigned by each constructor.
	 */
	static DService mDService;

	/**
	 * Hook called after each resize step for non-scroll-bar types; empty here.
	 */
	void setView() {
	}

	/**
	 * Positions and sizes the window in thousandths of the display. With a width of 1920, aPosX
	 * 250 gives x 480 and aWidth 500 gives width 960. Mode 2 swaps the dimensions in portrait. It
	 * calls mWinManager.updateViewLayout, so initFrame must have run, and mWinManager is set there
	 * only for window-service types.
	 */
	void setSizeOfPerMilli(int aPosX, int aPosY, int aWidth, int aHeight, int aMode) {
		int iHeight = DService.mDHeight;
		int iWidth = DService.mDWidth;

		if(aMode == 2 && Utils.isPortrait(mContext)) {
			iHeight = DService.mDWidth;
			iWidth = DService.mDHeight;
		}

		mWinParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWinParams.x = aPosX * iWidth / 1000;
		mWinParams.y = aPosY * iHeight / 1000;
		mWinParams.width = aWidth * iWidth / 1000;
		mWinParams.height = aHeight * iHeight / 1000;
		mWinWidth = mWinParams.width;
		mWinHeight = mWinParams.height;

		mWinManager.updateViewLayout(mMainLLayout, mWinParams);
	}

	/**
	 * Tablets scale heights by 1.5, gaps by 2 and titles by 3. With mScale 2 on a tablet,
	 * ICON_SIZE is 81, BAR_HEIGHT is 108 and X_GAP is 64. TEXT_SIZE is static, so this changes it
	 * for every panel. mPaint is created only here, so setSize must run before setScrollItems
	 * measures text.
	 */
	void setSize() {
		double dHeightRate = 1;
		double dGapRate = 1;
		double dTitleRate = 1;

		if (DService.mIsTablet) {
			dHeightRate = 1.5;
			dGapRate = 2.0;
			dTitleRate = 3;
		}

		TEXT_SIZE = (int) (15 * dHeightRate);
		ICON_SIZE = (int) (27 * DService.mScale * dHeightRate);
		ICON_SIZE_POPUP_DP = (int) (35 * dHeightRate); 
		ICON_SIZE_POPUP = (int) (ICON_SIZE_POPUP_DP * DService.mScale); 
		BAR_HEIGHT_DP = (int) (36 * dHeightRate); 
		BAR_HEIGHT = (int) (BAR_HEIGHT_DP * DService.mScale); 
		X_GAP = (int) (16 * DService.mScale * dGapRate); 

		TITLE_TEXT_SIZE = (int) (DService.mScale * (7) * dTitleRate);
		TITLE_VIEW_HEIGHT = (int) (DService.mScale * 40 * dTitleRate);

		mPaint = new Paint();
		mPaint.setTextSize(TEXT_SIZE * DService.mScale);
	}

	/**
	 * Also applies the visibility to the inflated frame, which in window-service mode is not a
	 * child of this view. Requires initFrame to have run.
	 */
	@Override
	public void setVisibility(int aVisible) {
		Log.d(TAG, "setVisibility Visible.. " + aVisible);
		super.setVisibility(aVisible);
		mMainLLayout.setVisibility(aVisible);
	}

	public void enableFrame(boolean aEnable) {
		mIsFrameEnable = aEnable;
	}

	/**
	 * Outside input-device mode only close and resize are affected. In input-device mode, touch
	 * dpads and buttons also get their move, resize and sensitivity handles set, with per-type
	 * exceptions below.
	 */
	public void setVisibilityFrame(int aVisible) {
		mViewClose.setVisibility(aVisible);
		if (!dInfo.mIsInputDevMode)
		mViewResize.setVisibility(aVisible);
		else if(dInfo.mIsInputDevMode) {
			if (mWinType == TYPE_TCH_DPAD) {
				mViewMove.setVisibility(aVisible);
				mViewResize.setVisibility(aVisible);
				mViewSensitive.setVisibility(aVisible);

				// Pointing and dragging dpads keep the sensitivity handle hidden whatever aVisible
				// is.
				boolean isDispOff = (mTchDPadType == TCH_DPAD_TYPE_POINTING) | (mTchDPadType == TCH_DPAD_TYPE_DRAGGING);
				if(isDispOff)
				mViewSensitive.setVisibility(View.INVISIBLE);
			} else if (mWinType == TYPE_TCH_BUTTON) {
				mViewMove.setVisibility(aVisible);
				mViewResize.setVisibility(aVisible);

				// Buttons hide resize unless they are the moving type or
				// dInfo.mShowTabBtnResizeIcon is set.
				boolean isHideResize = (mKeyBtnType != KEY_BTN_TYPE_MOVING) & (!dInfo.mShowTabBtnResizeIcon);
				if(isHideResize)
				mViewResize.setVisibility(View.INVISIBLE);
			} 
		}

		if (Utils.isContains(mWinType, GRP_TCH_DPAD_BTN)) {
			// The add-child handle changes only while mapping; otherwise it keeps its current
			// visibility.
			if(dInfo.mIsMapping)
			mViewAddChild.setVisibility(aVisible);
		}
	}

	public void setCallerID(int aCallerID) {
		mCallerID = aCallerID;
	}

	/**
	 * Toggles through the overridden setVisibility, so the inflated frame follows too.
	 */
	public void setToggleVisibility() {
		if (mView.getVisibility() == View.VISIBLE)
		setVisibility(View.INVISIBLE);
		else
		setVisibility(View.VISIBLE);
	}

	void onResize() {
	}

	/**
	 * Hides the frame if it is visible, then tears everything down.
	 */
	void onClose() {
		if(mMainLLayout.getVisibility() == View.VISIBLE)
			mMainLLayout.setVisibility(View.INVISIBLE);
		onDestory();
	}

	/**
	 * Empties the inner layout, the frame and this view. The mIsDestroy guard removes the window
	 * from the WindowManager at most once, since removing a view that is no longer attached makes
	 * the WindowManager throw. It then asks the shared multi-pad to trim its pads.
	 */
	public void onDestory() {
		mInnerLayout.removeAllViews();
		mInnerLayout.setVisibility(View.INVISIBLE);
		
		mMainLLayout.removeAllViews();
		removeAllViews();
		
		if(!mIsDestroy & mIsGrpWinService)  {
			WindowManager manager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			manager.removeView(mMainLLayout);
		}
		
		mMainLLayout.setVisibility(View.INVISIBLE);
		mIsDestroy = true;
		
		if(DService.mMultiPad != null)
			DService.mMultiPad.trimPads(false);
	}

	/**
	 * Hook run before frame handling on every tagged touch; its return value is ignored by the
	 * listener.
	 */
	boolean onMainLayoutTouch(View aView, MotionEvent aEvent, int aAction, int aTag) {
		return true;
	}

	/**
	 * Rebuilds the row of checked items inside aScrollViewInner and sums their widths into
	 * mWidthOfScrollItems. Before the first layout, getHeight is 0, so the height falls back to
	 * the window height minus 3 scaled units. For example, 120 and mScale 2 give 114. That yields
	 * icon-with-text parts of 114*13/20 = 74 and 114*7/20 = 39 px.
	 */
	void setScrollItems(ViewGroup aScrollViewInner, List<dScrollItem> aItems, int aItemGroupID, int iHeightDP) {
		aScrollViewInner.removeAllViews();

		int iHeight = aScrollViewInner.getHeight();
		if (iHeight == 0)
		iHeight = mWinParams.height - (int) (3 * DService.mScale);
		ViewGroup.LayoutParams lParms = new ViewGroup.LayoutParams( iHeight, iHeight);
		ViewGroup.LayoutParams lParmsICon = new ViewGroup.LayoutParams(iHeight, iHeight);
		ViewGroup.LayoutParams lParmsText = new ViewGroup.LayoutParams(200, iHeight - 4);

		ViewGroup.LayoutParams lParmsIConUpper = new ViewGroup.LayoutParams(iHeight - 2, iHeight * 13/20);
		ViewGroup.LayoutParams lParmsTextLower = new ViewGroup.LayoutParams(iHeight - 2, iHeight * 7/20);

		mWidthOfScrollItems = 0;

		int iSize = 0;
		if(aItems != null)
		iSize = aItems.size();

		Log.d(TAG, "setScrollICons aItemGroupID, iItemSize.." + aItemGroupID + ", " + iSize);

		int iGap = (int) (16 * DService.mScale);
		int iItem = 0;
		for (iItem = 0; iItem < iSize; iItem++)
		{
			dScrollItem barItem = aItems.get(iItem);
			// Items whose mCheck is not 1 are skipped and add no width.
			if (barItem.mCheck == 1) {
				// data type 0: text, 1: icon, 2: icon with text
				if (barItem.mDataType == dScrollItem.TYPE_TEXT) {
					CharSequence sWord = getResources().getString(barItem.mTextRscID);

					TextView tvWord = new TextView(mContext);
					// The tag holds the string resource id, which is how mItemTouchListener can
					// tell the items apart.
					tvWord.setTag(barItem.mTextRscID);
					tvWord.setOnTouchListener(mItemTouchListener);
					tvWord.setText(sWord);
					tvWord.setTextSize(TEXT_SIZE);
					tvWord.setTextColor(Color.WHITE);
					tvWord.setBackgroundResource(mBgrRscTouchOff);
					tvWord.setGravity(Gravity.CENTER);

					float textWidth = mPaint.measureText(sWord, 0, sWord.length());
					// Width is the measured text plus 16 scaled units, but never below
					// mMinTouchableWidth. A measure of 50.7 with mScale 2 gives 50 + 32 = 82.
					int wordWidth = Math.max(mMinTouchableWidth, (int) textWidth + iGap);

					lParmsText.width = wordWidth;
					mWidthOfScrollItems += lParmsText.width;

					aScrollViewInner.addView(tvWord, lParmsText);
				} else if (barItem.mDataType == dScrollItem.TYPE_ICON | barItem.mDataType == dScrollItem.TYPE_ICON_TEXT) {

					LinearLayout lLayout = new LinearLayout(mContext);
					lLayout.setOrientation(LinearLayout.VERTICAL);

					lLayout.setOnTouchListener(mItemTouchListener);
					lLayout.setTag(barItem.mTextRscID);

					ImageView img = new ImageView(mContext);
					byte[] bIcon = barItem.mICon;
					img.setImageDrawable(new BitmapDrawable(mContext.getResources(), Utils.convertBytesToBitmap(bIcon)));

					// The small-menu-button icon gets 5 scaled units of padding on each side.
					if(barItem.mTextRscID == R.string.menu_btn_small) {
						int iPadding = (int)(5 * DService.mScale);
						img.setPadding(iPadding, iPadding, iPadding, iPadding);
					}

					TextView tvWord = new TextView(mContext);

					tvWord.setText(barItem.mTitle);
					tvWord.setTextSize(TEXT_SIZE_MIN);
					tvWord.setTextColor(Color.WHITE);
					tvWord.setGravity(Gravity.CENTER);
					tvWord.setSelected(true);

					if(barItem.mDataType == dScrollItem.TYPE_ICON) {
						lLayout.addView(img, lParmsICon);
					} else {
						lLayout.addView(img, lParmsIConUpper);
						lLayout.addView(tvWord, lParmsTextLower);
					}

					// Each icon item adds iHeight-2 to the running width.
					mWidthOfScrollItems += lParmsIConUpper.width;

					aScrollViewInner.addView(lLayout, lParms);
				}
			}
		}
	}

	int mMinTouchableWidth = 20;
	/**
	 * These initializers read DService.mScale when the panel is constructed; setSize recomputes
	 * them with tablet factors.
	 */
	int ICON_SIZE = (int) (27 * DService.mScale);
	int ICON_SIZE_POPUP, ICON_SIZE_POPUP_DP;
	int TEXT_SIZE_MIN = 10;
	int BAR_HEIGHT_DP = 36;
	int BAR_HEIGHT = (int) (DService.mScale * BAR_HEIGHT_DP);
	int X_GAP = (int) (16 * DService.mScale);
	public static int TEXT_SIZE = 15;

	protected Paint mPaint = null;

	List<dScrollItem> mScrollItems = new ArrayList<dScrollItem>();

	View.OnTouchListener mItemTouchListener;
	
	int mWidthOfScrollItems = 0;

	void setItemTouchListener(View.OnTouchListener aItemTouchListener) {
		mItemTouchListener = aItemTouchListener;
	}

	/**
	 * Returns gamepad when the label's first character matches dInfo.INITAIL_GAMEPAD ignoring
	 * case. An empty label or any other first character gives keyboard.
	 */
	int getExtDev() {
		int eExtDev = dInfo.EXT_DEV_KBD;
		String sLabel = (String)mTViewLabel.getText();
		if(sLabel.length() >= 1) {
			String sLabel2 = sLabel.substring(0,1);
			if(sLabel2.equalsIgnoreCase(dInfo.INITAIL_GAMEPAD))
			eExtDev = dInfo.EXT_DEV_GAMEPAD;
		}

		return eExtDev;
	}
	
	/**
	 * For gamepad-labelled panels, positive types shift by one: up when aIsReal is true, down when
	 * false. For example, 2 real gives 3 and 3 not real gives 2. Zero, negative values and
	 * keyboard panels pass through unchanged.
	 */
	int getTchDpadType(int aTchDpadType, boolean aIsReal) {
		int iType = aTchDpadType;
		boolean isGamePad = (getExtDev() == dInfo.EXT_DEV_GAMEPAD);
		if(isGamePad) {
			if(aTchDpadType > 0) {
				if(aIsReal)
					iType = aTchDpadType + 1;
				else
					iType = aTchDpadType - 1;
			}
		}
		return iType;
	}

	int setItems(int[][] aMenus) {
		return 0;
	}

	public void openSubMenu(int aValue) {}
	public void setDPadType(int aValue) {} 

	void addPadChild() {
	}

	Context mContext;

	/**
	 * Reads the "button" int from the message data, which is 0 if absent, and applies it as the
	 * dpad type for DLG_ID_TCH_DPAD_TYPE messages; other message ids are ignored.
	 */
	final Handler mHandlerDlg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int iValue = msg.getData().getInt("button");

			switch (msg.what) {
				case DLG_ID_TCH_DPAD_TYPE:					
					setDPadType(iValue);
					break;
			}
		}
	};
}
