package com.altevia.DService;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altevia.ttgamekey.R;

/**
 * One pad of the multi pad (dWinMultiPad) or of the remote keyboard popup.
 * Play mode (dInfo.mIsBtnMovable false): key pads (2, 3) send key down/up, touch pads (4, 5, 7, 8)
 * send touch down/move/up with their pointer index at the pad's centre (a child, 7 or 8, at the
 * centre of the pad it is paired with), the mouse pad (6) drives DService.mView_MousePad, and a pad
 * with a macro plays it on release.
 * Edit mode (dInfo.mIsBtnMovable true): the body moves the pad and the frame resizes, closes, adds a
 * child, edits label and key code (popup 15), the D-pad type, the stick or the pad's macro.
 */
public class dWinSinglePad extends dWin {
	private static final String TAG = "SDI_SinglePad";

	/** Hash key (dWinMultiPad.mBtnHash) of the pad the macro popup attaches to, 0: the mouse cursor. */
	public static int mSelectedTag = 0;

	String mKeyCode = dWinMultiPad.KEYCODE_NONE;
	String mKeyLabel = "";
	int mPointerIndex = -1;
	int mKeyLeft, mKeyRight, mKeyUp, mKeyDown;
	int mPairedTagID = 0;
	dWinSinglePad mPairedPad;
	dStick mStick;
	DMacro mMacro;
	DPadMove mDPadMove;
	/** Last MotionEvent action on the pad; 0, 2 and 5 mean it is held (dWinMultiPad.chkPads). */
	int mAction = MotionEvent.ACTION_UP;

	ImageView mDisplayView;
	Bitmap mBtnImgOff, mBtnImgOn;

	Point mTouchPos = new Point();
	int mKeyDirs = 0;

	static final int[] GRP_TCH_DPAD_ALL = {TYPE_TCH_DPAD, TYPE_TCH_DPAD_CHILD};
	static final int[] GRP_TCH_BTN_ALL = {TYPE_TCH_BUTTON, TYPE_TCH_BUTTON_CHILD};

	/** Holder of a profile's button values while openGProfile reads them; no view is made. */
	public dWinSinglePad(Context aContext) {
		super(aContext, TYPE_KEY_BUTTON, 0, 0, 0, 0);
	}

	/** Builds the pad that aBtn describes (openGProfile). */
	public dWinSinglePad(Context aContext, dWinSinglePad aBtn) {
		this(aContext, aBtn.mWinType, aBtn.mPointerIndex, aBtn.mKeyCode,
				aBtn.mKeyLeft, aBtn.mKeyRight, aBtn.mKeyUp, aBtn.mKeyDown,
				aBtn.mWinPosX, aBtn.mWinPosY, aBtn.mWinWidth, aBtn.mWinHeight, aBtn.mKeyLabel);
		mTagID = aBtn.mTagID;
		mPairedTagID = aBtn.mPairedTagID;
		mTchDPadType = aBtn.mTchDPadType;
		mKeyBtnType = aBtn.mKeyBtnType;
		mMacro = aBtn.mMacro;
		if (Utils.isContains(mWinType, GRP_TCH_DPAD_ALL) & aBtn.mStick != null)
			mStick = aBtn.mStick;
		mIsSquare = isSquareType();
	}

	public dWinSinglePad(Context aContext, int aType, int aPointerIndex, String aKeyCode,
			int aKeyLeft, int aKeyRight, int aKeyUp, int aKeyDown,
			int aPosX, int aPosY, int aWidth, int aHeight, String aKeyLabel) {
		super(aContext, aType, aPosX, aPosY, aWidth, aHeight);
		mPointerIndex = aPointerIndex;
		mKeyCode = aKeyCode;
		mKeyLeft = aKeyLeft;
		mKeyRight = aKeyRight;
		mKeyUp = aKeyUp;
		mKeyDown = aKeyDown;
		mKeyLabel = Utils.nvl(aKeyLabel);
		mIsSquare = isSquareType();
		if (Utils.isContains(mWinType, GRP_TCH_DPAD_ALL))
			mStick = new dStick(dInfo.mExtDev, mTchDPadType, getStickLR());

		initFrame();

		mDisplayView = new ImageView(mContext);
		mDisplayView.setScaleType(ImageView.ScaleType.FIT_XY);
		mDisplayView.setTag(VIEW_TAG_MENU_BTN);
		mDisplayView.setOnTouchListener(mMainLayoutTouchListener);
		mInnerLayout.addView(mDisplayView, 0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Bitmap bitmap = (DService.mMultiPad != null) ? DService.mMultiPad.mBtnImgOff : null;
		if (bitmap == null)
			bitmap = dInfo.getBitmap(mContext, Utils.getFileFullName(dInfo.getFileDir(mContext), dInfo.DIR_COMMON + dInfo.FILE_BASIC_BTN));
		setBtnImg(bitmap, bitmap);

		mTViewLabel.setText(mKeyLabel);
		mTViewLabel.setTextColor(Color.WHITE);
	}

	boolean isSquareType() {
		return Utils.isContains(mWinType, GRP_DPAD) & mTchDPadType != TCH_DPAD_TYPE_VIEW_WHOLE
				& mTchDPadType != TCH_DPAD_TYPE_VIEW_LOCAL;
	}

	int getStickLR() {
		if (mPointerIndex == dWinMultiPad.PIDX_DPAD_LEFT) return dStick.LR_LEFT;
		if (mPointerIndex == dWinMultiPad.PIDX_DPAD_RIGHT) return dStick.LR_RIGHT;
		return dStick.LR_CENTER;
	}

	/** The key of the pad in dWinMultiPad.mBtnHash. */
	int getHashKey() {
		if (dInfo.mIsInputDevMode) {
			try {
				return Integer.valueOf(mKeyCode);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return mTagID;
	}

	public void setBtnImg(Bitmap aImgOff, Bitmap aImgOn) {
		mBtnImgOff = aImgOff;
		mBtnImgOn = aImgOn;
		if (mDisplayView != null & aImgOff != null)
			mDisplayView.setImageBitmap(aImgOff);
	}

	public void setKeyLabel(String aLabel) {
		mKeyLabel = Utils.nvl(aLabel);
		if (mTViewLabel != null) mTViewLabel.setText(mKeyLabel);
	}

	public void setKeyCode(String aKeyCode) {
		mKeyCode = aKeyCode;
	}

	/** Edit mode: besides dWin's frame, the menu handle (label/type) and the setting handle. */
	@Override
	public void setVisibilityFrame(int aVisible) {
		super.setVisibilityFrame(aVisible);
		if (mViewMove == null) return;
		if (mWinType != TYPE_MOUSE_PAD)
			mViewMove.setVisibility(aVisible);
		if (Utils.isContains(mWinType, GRP_TCH_DPAD_BTN_ALL) & mViewSensitive != null) {
			boolean isDispOff = (mWinType == TYPE_TCH_DPAD) & ((mTchDPadType == TCH_DPAD_TYPE_POINTING) | (mTchDPadType == TCH_DPAD_TYPE_DRAGGING));
			mViewSensitive.setVisibility(isDispOff ? View.INVISIBLE : aVisible);
		}
	}

	/** The body moves the pad only in edit mode. */
	@Override
	public boolean onFrameLayoutTouch(View aView, MotionEvent aEvent, int aAction, int aViewTag) {
		if (aViewTag == VIEW_TAG_MENU_BTN & !dInfo.mIsBtnMovable)
			return true;
		return super.onFrameLayoutTouch(aView, aEvent, aAction, aViewTag);
	}

	/** After a resize by the frame. */
	@Override
	void setView() {
		mWinWidth = mWinParams.width;
		mWinHeight = mWinParams.height;
	}

	@Override
	void addPadChild() {
		if (DService.mMultiPad != null)
			DService.mMultiPad.addPadChild(this);
	}

	/**
	 * VIEW_TAG_MENU: label and key code of a button (popup 15), the type of a touch D-pad.
	 * VIEW_TAG_SENSITIVE: the stick of a touch D-pad, the macro of a touch button (popup 5).
	 */
	@Override
	public void openSubMenu(int aValue) {
		setTag(getHashKey());
		// pads may share a key (several "-1" codes): the popups look their caller up under it
		DService.mMultiPad.mBtnHash.put(getHashKey(), this);
		if (aValue == VIEW_TAG_MENU) {
			if (Utils.isContains(mWinType, GRP_TCH_DPAD_ALL)) {
				showDPadTypeDlg();
			} else if (mWinType == TYPE_KEY_BUTTON | Utils.isContains(mWinType, GRP_TCH_BTN_ALL)) {
				dWinPopup editPopup = new dWinPopup(mContext, dWinPopup.ID_EDIT_BUTTON, dWinPopup.BTN_CNT_2, TYPE_WIN_IMAGE, 0, 50, 300, 150);
				editPopup.setSizeOfPerMilli(250, 30, 500, 350, 2);
				editPopup.setSinglePadInfo(this);
			}
		} else if (aValue == VIEW_TAG_SENSITIVE) {
			if (Utils.isContains(mWinType, GRP_TCH_DPAD_ALL)) {
				showStickDlg();
			} else {
				mSelectedTag = getHashKey();
				mDService.mPopup = new dWinPopup(mContext, dWinPopup.ID_MACRO_OPEN, dWinPopup.BTN_CNT_3, TYPE_WIN_IMAGE,
						Utils.BpToPix(mContext, 0, 300), Utils.BpToPix(mContext, 1, 100),
						Utils.BpToPix(mContext, 0, 400), Utils.BpToPix(mContext, 1, 800));
			}
		}
	}

	String[] getDPadTypeLabels() {
		if (getExtDev() == dInfo.EXT_DEV_GAMEPAD)
			return new String[] {dStick.LABEL_POINTING, dStick.LABEL_VIEW_WHOLE, dStick.LABEL_VIEW_LOCAL, dStick.LABEL_MOUSE};
		return new String[] {dStick.LABEL_POINTING, dStick.LABEL_DRAGGING, dStick.LABEL_VIEW_WHOLE, dStick.LABEL_VIEW_LOCAL, dStick.LABEL_MOUSE};
	}

	void showDPadTypeDlg() {
		String[] sLabels = getDPadTypeLabels();
		String[] sArgs = new String[3 + sLabels.length];
		sArgs[0] = "";
		sArgs[1] = "";
		sArgs[2] = "";
		System.arraycopy(sLabels, 0, sArgs, 3, sLabels.length);
		int iChecked = Math.max(0, getTchDpadType(mTchDPadType, false));
		String sTitle = getResources().getString(R.string.menu_tch_dpad_left);
		Utils.showDlg(mContext, DLG_ID_TCH_DPAD_TYPE, sTitle, String.valueOf(iChecked), mHandlerDlg, 2, sArgs);
	}

	/** aValue is the position in the type list; the dialog's buttons (101..107) change nothing. */
	@Override
	public void setDPadType(int aValue) {
		String[] sLabels = getDPadTypeLabels();
		if (aValue < 0 | aValue >= sLabels.length) return;
		mTchDPadType = getTchDpadType(aValue, true);
		mStick = new dStick(getExtDev(), mTchDPadType, getStickLR());
		mIsSquare = isSquareType();
		setKeyLabel(sLabels[aValue]);
		setVisibilityFrame(View.VISIBLE);
	}

	/** Stick settings on popup_joystick: offset scale, its increase, offset time, its decrease, coverage. */
	void showStickDlg() {
		if (mStick == null) mStick = new dStick(getExtDev(), mTchDPadType, getStickLR());
		final dStick stick = mStick;
		AlertDialog.Builder popDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		LinearLayout viewLayout = (LinearLayout) inflate(mContext, R.layout.popup_joystick, null);
		final TextView[] items = {(TextView) viewLayout.findViewById(R.id.txtItem1), (TextView) viewLayout.findViewById(R.id.txtItem2),
				(TextView) viewLayout.findViewById(R.id.txtItem3), (TextView) viewLayout.findViewById(R.id.txtItem4)};
		SeekBar[] seeks = {(SeekBar) viewLayout.findViewById(R.id.seekBar1), (SeekBar) viewLayout.findViewById(R.id.seekBar2),
				(SeekBar) viewLayout.findViewById(R.id.seekBar3), (SeekBar) viewLayout.findViewById(R.id.seekBar4)};
		final String[] sNames = {"Scale", "Scale +", "Time", "Time -"};
		final int[] iValues = {stick.mOffsetScale, stick.mOffsetScaleInc, stick.mOffsetTime, stick.mOffsetTimeDec};
		for (int i = 0; i < 4; i++) {
			final int idx = i;
			items[i].setText(sNames[i] + " : " + iValues[i]);
			items[i].setTextColor(Color.BLACK);
			seeks[i].setMax(i == 2 ? 100 : dStick.MAX_OFFSET_SCALE);
			seeks[i].setProgress(iValues[i]);
			seeks[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar aSeekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar aSeekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar aSeekBar, int aProgress, boolean aFromUser) {
					iValues[idx] = aProgress;
					items[idx].setText(sNames[idx] + " : " + aProgress);
				}
			});
		}
		final RadioGroup rGrp = (RadioGroup) viewLayout.findViewById(R.id.radioGrp_coverage);
		if (stick.mCoverage >= 0 & stick.mCoverage < rGrp.getChildCount())
			rGrp.check(rGrp.getChildAt(stick.mCoverage).getId());
		popDialog.setView(viewLayout);
		popDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface aDialog, int aWhich) {
				stick.mOffsetScale = iValues[0];
				stick.mOffsetScaleInc = iValues[1];
				stick.mOffsetTime = iValues[2];
				stick.mOffsetTimeDec = iValues[3];
				int iChecked = rGrp.indexOfChild(rGrp.findViewById(rGrp.getCheckedRadioButtonId()));
				if (iChecked >= 0) stick.mCoverage = iChecked;
				aDialog.dismiss();
			}
		});
		popDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface aDialog, int aWhich) {
				aDialog.dismiss();
			}
		});
		AlertDialog alert = popDialog.create();
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}

	// ========================================================================
	// play
	// ========================================================================

	@Override
	boolean onMainLayoutTouch(View aView, MotionEvent aEvent, int aAction, int aTag) {
		if (aTag != VIEW_TAG_MENU_BTN) return true;
		int iAct = aEvent.getActionMasked();
		if (iAct == MotionEvent.ACTION_POINTER_DOWN | iAct == MotionEvent.ACTION_POINTER_UP) return true;
		mAction = iAct;
		if (dInfo.mIsBtnMovable) return true;

		boolean isDown = (iAct == MotionEvent.ACTION_DOWN);
		boolean isUp = (iAct == MotionEvent.ACTION_UP) | (iAct == MotionEvent.ACTION_CANCEL);
		if (isDown | isUp) showPressed(isDown);

		boolean hasMacro = (mMacro != null) && (mMacro.mEventList.size() > 0);
		if (hasMacro) {
			if (isUp & DService.mMouseCursor != null)
				DService.mMouseCursor.playMacro(mMacro);
			return true;
		}

		if (mWinType == TYPE_KEY_BUTTON) {
			if (isDown) sendKey(mKeyCode, dWinMultiPad.TOUCH_DOWN);
			else if (isUp) sendKey(mKeyCode, dWinMultiPad.TOUCH_UP);
		} else if (mWinType == TYPE_KEY_DPAD) {
			onKeyDPad(aEvent, isUp);
		} else if (Utils.isContains(mWinType, GRP_TCH_BTN_ALL)) {
			Point target = getTarget();
			if (isDown) sendTouch(dWinMultiPad.TOUCH_DOWN, target.x, target.y);
			else if (isUp) sendTouch(dWinMultiPad.TOUCH_UP, target.x, target.y);
		} else if (mWinType == TYPE_MOUSE_PAD | (Utils.isContains(mWinType, GRP_TCH_DPAD_ALL) & mTchDPadType == TCH_DPAD_TYPE_MOUSE)) {
			if (DService.mView_MousePad != null) DService.mView_MousePad.onTouchEvent(aEvent);
		} else if (Utils.isContains(mWinType, GRP_TCH_DPAD_ALL)) {
			onTouchDPad(aEvent, iAct, isDown, isUp);
		}
		return true;
	}

	void showPressed(boolean aPressed) {
		if (aPressed & dInfo.mIsMPadVibrateOn) Utils.vibrate(mContext, 30);
		if (!dInfo.mDisplayTouchPoint) return;
		int iPadding = aPressed ? dInfo.mGameBtnDownPadding : 0;
		mDisplayView.setPadding(iPadding, iPadding, iPadding, iPadding);
		Bitmap bitmap = aPressed ? mBtnImgOn : mBtnImgOff;
		if (bitmap != null) mDisplayView.setImageBitmap(bitmap);
	}

	void sendKey(String aKeyCode, byte aAction) {
		int iCode;
		try {
			iCode = Integer.parseInt(aKeyCode);
		} catch (NumberFormatException e) {
			return;
		}
		if (iCode >= 0) sendKey(iCode, aAction);
	}

	void sendKey(int aKeyCode, byte aAction) {
		Log.d(TAG, "sendKey.." + aKeyCode + " " + aAction);
		mDService.sendKeyEvent(aKeyCode, aAction);
	}

	void sendTouch(byte aAction, int aX, int aY) {
		Log.d(TAG, "sendTouch.." + mPointerIndex + " " + aAction + " " + aX + "," + aY);
		mTouchPos.set(aX, aY);
		mDService.sendTouchEvent(mPointerIndex, aAction, aX, aY);
	}

	int getPadWidth() {
		return getWidth() > 0 ? getWidth() : mWinParams.width;
	}

	int getPadHeight() {
		return getHeight() > 0 ? getHeight() : mWinParams.height;
	}

	/** Centre of the pad on the multi pad; a child's target is the centre of the pad it is paired with. */
	Point getTarget() {
		dWinSinglePad pad = this;
		if (Utils.isContains(mWinType, GRP_TCH_DPAD_BTN_CHILD) & mPairedPad != null)
			pad = mPairedPad;
		return new Point((int) pad.getX() + pad.getPadWidth() / 2, (int) pad.getY() + pad.getPadHeight() / 2);
	}

	static final int DIR_LEFT = 1, DIR_RIGHT = 2, DIR_UP = 4, DIR_DOWN = 8;

	/** Eight directions: a side counts past a sixth of the pad, the minor axis only past half the major one. */
	void onKeyDPad(MotionEvent aEvent, boolean aIsUp) {
		int iDirs = 0;
		if (!aIsUp) {
			float dx = aEvent.getX() - getPadWidth() / 2f;
			float dy = aEvent.getY() - getPadHeight() / 2f;
			float fDead = Math.min(getPadWidth(), getPadHeight()) / 6f;
			if (Math.abs(dx) > fDead & Math.abs(dx) * 2 >= Math.abs(dy)) iDirs |= (dx < 0) ? DIR_LEFT : DIR_RIGHT;
			if (Math.abs(dy) > fDead & Math.abs(dy) * 2 >= Math.abs(dx)) iDirs |= (dy < 0) ? DIR_UP : DIR_DOWN;
		}
		int[] iDirBits = {DIR_LEFT, DIR_RIGHT, DIR_UP, DIR_DOWN};
		int[] iCodes = {mKeyLeft, mKeyRight, mKeyUp, mKeyDown};
		for (int i = 0; i < 4; i++) {
			boolean wasOn = (mKeyDirs & iDirBits[i]) != 0;
			boolean isOn = (iDirs & iDirBits[i]) != 0;
			if (wasOn & !isOn) sendKey(iCodes[i], dWinMultiPad.TOUCH_UP);
			else if (!wasOn & isOn) sendKey(iCodes[i], dWinMultiPad.TOUCH_DOWN);
		}
		mKeyDirs = iDirs;
	}

	/**
	 * Touch D-pad: down at the target, then the finger's offset from the pad centre moves the
	 * touch (dragging scales it by the stick's offset scale / MAX_OFFSET_SCALE). The view types keep
	 * moving while the finger is held off centre (DPadMove).
	 */
	void onTouchDPad(MotionEvent aEvent, int aAct, boolean aIsDown, boolean aIsUp) {
		Point target = getTarget();
		int dx = (int) (aEvent.getX() - getPadWidth() / 2f);
		int dy = (int) (aEvent.getY() - getPadHeight() / 2f);
		boolean isView = (mTchDPadType == TCH_DPAD_TYPE_VIEW_WHOLE) | (mTchDPadType == TCH_DPAD_TYPE_VIEW_LOCAL);

		if (aIsDown) {
			sendTouch(dWinMultiPad.TOUCH_DOWN, target.x, target.y);
			if (isView) {
				if (mDPadMove != null) mDPadMove.stop();
				mDPadMove = new DPadMove(target);
				mDPadMove.setOffset(dx, dy);
				mDPadMove.start();
			}
		} else if (aIsUp) {
			if (mDPadMove != null) mDPadMove.stop();
			sendTouch(dWinMultiPad.TOUCH_UP, mTouchPos.x, mTouchPos.y);
		} else if (aAct == MotionEvent.ACTION_MOVE) {
			if (isView) {
				if (mDPadMove != null) mDPadMove.setOffset(dx, dy);
			} else {
				float fScale = 1f;
				if (mTchDPadType == TCH_DPAD_TYPE_DRAGGING & mStick != null)
					fScale = (float) mStick.mOffsetScale / dStick.MAX_OFFSET_SCALE;
				int iX = target.x + (int) (dx * fScale);
				int iY = target.y + (int) (dy * fScale);
				if (iX != mTouchPos.x | iY != mTouchPos.y)
					sendTouch(dWinMultiPad.TOUCH_MOVE, iX, iY);
			}
		}
	}

	/**
	 * D-pad move loop of the view types, run on the main looper every mOffsetTime ms (at least
	 * 10): the touch moves by the finger's offset * mOffsetScale / MAX_OFFSET_SCALE; past the
	 * coverage (the pad for VIEW_LOCAL, a quarter of the display for VIEW_WHOLE) it is lifted and put
	 * down at the target again. mThreadAction 3 stops it (dWinMultiPad.stopPadMoving).
	 */
	class DPadMove implements Runnable {
		boolean mRunThread = false;
		int mThreadAction = 0;
		int mOffsetX, mOffsetY;
		Point mStart;
		float mPosX, mPosY;
		Handler mHandler = new Handler(Looper.getMainLooper());

		DPadMove(Point aStart) {
			mStart = aStart;
			mPosX = aStart.x;
			mPosY = aStart.y;
		}

		void setOffset(int aX, int aY) {
			mOffsetX = aX;
			mOffsetY = aY;
			mThreadAction = 2;
		}

		void start() {
			mRunThread = true;
			mThreadAction = 1;
			mHandler.postDelayed(this, getDelay());
		}

		void stop() {
			mThreadAction = 3;
			mRunThread = false;
			mHandler.removeCallbacks(this);
		}

		long getDelay() {
			return Math.max(10, (mStick != null) ? mStick.mOffsetTime : 0);
		}

		@Override
		public void run() {
			if (!mRunThread | mThreadAction == 3) {
				mRunThread = false;
				return;
			}
			float fScale = (mStick != null ? Math.max(1, mStick.mOffsetScale) : 1) / (float) dStick.MAX_OFFSET_SCALE;
			mPosX += mOffsetX * fScale;
			mPosY += mOffsetY * fScale;
			int iLimit = (mTchDPadType == TCH_DPAD_TYPE_VIEW_LOCAL) ? getPadWidth() : Math.min(DService.mDWidth, DService.mDHeight) / 4;
			if (Math.abs(mPosX - mStart.x) > iLimit | Math.abs(mPosY - mStart.y) > iLimit) {
				sendTouch(dWinMultiPad.TOUCH_UP, mTouchPos.x, mTouchPos.y);
				mPosX = mStart.x;
				mPosY = mStart.y;
				sendTouch(dWinMultiPad.TOUCH_DOWN, mStart.x, mStart.y);
			} else if ((int) mPosX != mTouchPos.x | (int) mPosY != mTouchPos.y) {
				sendTouch(dWinMultiPad.TOUCH_MOVE, (int) mPosX, (int) mPosY);
			}
			mHandler.postDelayed(this, getDelay());
		}
	}

	@Override
	public void onDestory() {
		if (mDPadMove != null) mDPadMove.stop();
		super.onDestory();
	}
}
