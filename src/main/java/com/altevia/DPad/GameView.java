/*
 * A View that fixes its ship, bullet and obstacle sizes and speeds from screen density at
 * construction, and inspects gamepad or joystick motion before passing every event to the base
 * View.
 */
package com.altevia.DPad;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

@TargetApi(12)
public class GameView extends View{

	// The random number generator
	private final Random mRandom;

	// The size of the ship and bullets and the minimum and maximum asteroid size
	private final float mMinObstacleSize, mMaxObstacleSize;
	private final float mShipSize, mBulletSize;

	// The speed of the ship, and the minimum and maximum asteroid speed
	private final float mBaseSpeed;
	private final float mMinObstacleSpeed, mMaxObstacleSpeed;

	private long mLastStepTime;

	/**
	 * Distinct single bits, so several directions fit in one int.
	 */
	private final static int DPAD_STATE_LEFT = 1;    
    private final static int DPAD_STATE_RIGHT = 2;
    private final static int DPAD_STATE_UP = 4;
    private final static int DPAD_STATE_DOWN = 8;
    
    private final static int MAX_OBSTACLES = 12;
	public GameView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		Log.d(TAG, "GameView..");
	
		mRandom = new Random();

		// Compute all the various initial sizes/scales
		float density = getContext().getResources().getDisplayMetrics().density;
		// Everything scales off five density-independent pixels: at density 2.0, dpScale is 10,
		// giving speed and ship 30, bullet 10, obstacles 20 to 120 in size and 30 to 90 in speed.
		float dpScale = density * 5.0f;
		mBaseSpeed = dpScale * 3.0f;
		mShipSize = dpScale * 3.0f;
		mBulletSize = dpScale * 1.0f;
		mMinObstacleSize = dpScale * 2.0f;
		mMaxObstacleSize = dpScale * 12.0f;
		mMinObstacleSpeed = mBaseSpeed;
		mMaxObstacleSpeed = mBaseSpeed * 3.0f;
	}
	private static final String TAG = "SDI_Control";
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
			Log.d(TAG, "onGenericMotionEvent.." + event.getAction());
			int eventSource = event.getSource();
			// Source is a bitmask; only move events carrying every gamepad or joystick source bit
			// enter here.
			if((((eventSource & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||	
					((eventSource & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) && event.getAction() == MotionEvent.ACTION_MOVE){
				event.getDeviceId();
			}
		return  super.onGenericMotionEvent(event);
	}
}
