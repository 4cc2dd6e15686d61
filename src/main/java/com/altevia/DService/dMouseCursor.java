package com.altevia.DService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * Touch macro recorder and player of the service (DService.mMouseCursor).
 * startTouchRec() records every touch the service sends to the peer (DService.sendTouchEvent
 * hands them to recTouch) into a new mMacro; playMacro() sends a macro's touches again with their
 * recorded gaps, mRepeat times (0: until stopped) with mInterval * 100 ms between the rounds.
 * mRunRecThread is true while recording or playing; clearing it stops either.
 */
public class dMouseCursor {
	private static final String TAG = "SDI_MouseCursor";

	Context mContext;
	DService mDService;
	public DMacro mMacro = new DMacro();
	public boolean mRunRecThread = false;
	boolean mIsRec = false;
	long mRecPrevTime = 0;

	DMacro mPlayMacro;
	int mPlayIdx = 0;
	int mPlayRound = 0;
	Handler mHandler = new Handler(Looper.getMainLooper());

	public dMouseCursor(Context aContext) {
		mContext = aContext;
		mDService = (DService) aContext;
	}

	public void startTouchRec() {
		Log.d(TAG, "startTouchRec..");
		mHandler.removeCallbacks(mPlayStep);
		mMacro = new DMacro();
		mRecPrevTime = 0;
		mIsRec = true;
		mRunRecThread = true;
	}

	/**
	 * One touch as sent to the peer: the action is the type, the pointer index the code, x and y
	 * share the value (x in the high, y in the low 16 bits), and the gap to the previous touch is
	 * the interval.
	 */
	public void recTouch(int aPointIdx, byte aAction, int aX, int aY) {
		if (!(mIsRec & mRunRecThread)) return;
		long lNow = SystemClock.uptimeMillis();
		dEvent event = new dEvent();
		event.mType = aAction;
		event.mCode = aPointIdx;
		event.mValue = (aX << 16) | (aY & 0xFFFF);
		event.mTimeInterval = (mRecPrevTime == 0) ? 0 : lNow - mRecPrevTime;
		mRecPrevTime = lNow;
		mMacro.mEventList.add(event);
	}

	public void playMacro(DMacro aMacro) {
		if (aMacro == null || aMacro.mEventList.size() == 0) {
			Log.d(TAG, "playMacro.. no events");
			return;
		}
		Log.d(TAG, "playMacro.." + aMacro.mFile + " " + aMacro.mRepeat + " " + aMacro.mInterval);
		mHandler.removeCallbacks(mPlayStep);
		mIsRec = false;
		mRunRecThread = true;
		mPlayMacro = aMacro;
		mPlayIdx = 0;
		mPlayRound = 0;
		mHandler.postDelayed(mPlayStep, aMacro.mEventList.get(0).mTimeInterval);
	}

	Runnable mPlayStep = new Runnable() {
		@Override
		public void run() {
			if (!mRunRecThread | mPlayMacro == null) return;
			DMacro macro = mPlayMacro;
			dEvent event = macro.mEventList.get(mPlayIdx);
			mDService.sendTouchEvent(event.mCode, (byte) event.mType, event.mValue >> 16, (short) (event.mValue & 0xFFFF));

			mPlayIdx += 1;
			long lDelay;
			if (mPlayIdx < macro.mEventList.size()) {
				lDelay = macro.mEventList.get(mPlayIdx).mTimeInterval;
			} else {
				mPlayIdx = 0;
				mPlayRound += 1;
				if (macro.mRepeat > 0 & mPlayRound >= macro.mRepeat) {
					mRunRecThread = false;
					return;
				}
				lDelay = macro.mInterval * 100L + macro.mEventList.get(0).mTimeInterval;
			}
			mHandler.postDelayed(this, lDelay);
		}
	};
}
