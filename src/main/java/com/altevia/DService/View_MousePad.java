/*
 * Turns touches on a bottom-centred overlay pad into mouse commands for DService. onTouchEvent
 * keeps the gesture's origin, last position and down time in fields. When the finger lifts it
 * chooses between swipe, tap and release, and while one finger moves it sends relative moves or a
 * long press. Each command goes out through sendMousePos as text of the form action__x__y, wrapped
 * in a DService packet. Long-press and release commands are queued to a Handler, so they are sent
 * only after the current touch event returns.
 */
package com.altevia.DService;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.altevia.ttgamekey.R;

public class View_MousePad extends View {

	private final String TAG = "SDI_View_Mouse";
	private final boolean D = true;

	/**
	 * These codes become the first field of the text sent by sendMousePos, written in decimal;
	 * CMD_SWIPE_LEFT appears as 5.
	 */
	public static final byte CMD_MOVE					= 0x01;
	public static final byte CMD_LEFT_DOWN				= 0x02;
	public static final byte CMD_LEFT_CLICK				= 0x03;
	public static final byte CMD_RIGHT_CLICK			= 0x04;
	public static final byte CMD_SWIPE_LEFT				= 0x05;
	public static final byte CMD_SWIPE_RIGHT			= 0x06;
	
	public static final byte CMD_TOUCH_DOWN				= 0x0A;
	public static final byte CMD_TOUCH_UP				= 0x0B;
	public static final byte CMD_TOUCH_MOVE				= 0x0C;
	public static final byte CMD_POINT1_DOWN			= 0x15;
	public static final byte CMD_POINT1_MOVE			= 0x16;
	public static final byte CMD_POINT1_UP				= 0x17;
	public static final byte CMD_POINT1_LONG_PRESS		= 0x18;
	public static final byte CMD_POINT1_TAP				= 0x19;

	static final int VIEW_TAG_Trigger	= -1;
	
    Context mContext;
    /**
     * Read once when the class loads, and LONGPRESS_TIMEOUT is the hold time compared against the
     * time since touch down.
     */
    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    
    DService mDService;
    /**
     * Gesture state kept between calls of onTouchEvent; the four flags are cleared on ACTION_UP.
     */
    boolean multiEvent;
    boolean strayedOrigin;
    boolean dragging;
    boolean longPressed;
    long mPoint1_DownTime = 0;
    float originX;
    float originY;
    float lastX;
    float lastY;

    float lastScrollY;

    /**
     * Message codes for mHandler, which are separate from the CMD_ bytes sent over the connection.
     */
    private static final int POINT1_DOWN				= 1;
    private static final int POINT1_UP					= 2;
    private static final int POINT1_MOVE				= 3;
    private static final int POINT1_LONG_PRESS			= 4;
    private static final int POINT1_TAP					= 5;
   
    
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the view. A
     * LONG_PRESS reads lastX and lastY when it is handled, which can be after later MOVE events
     * have changed them.
     */
    private final Handler mHandler = new Handler() {
        String sMsg;
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {                	
                case POINT1_LONG_PRESS:
                	if (D) Log.d(TAG, "*** handleMessage get a LONG_PRESS");
                	sendMousePos(CMD_POINT1_LONG_PRESS, (int)lastX, (int)lastY);
                    break;
                case POINT1_TAP:
                	if (D) Log.d(TAG, "handleMessage get a TAP");
                    break;
                case POINT1_UP:
                	if (D) Log.d(TAG, "handleMessage get a Up");
                	sendMousePos(CMD_POINT1_UP, 0, 0);
                    break;
                case POINT1_MOVE:
                	if (D) Log.d(TAG, "handleMessage get a Move");
                	break;

                default:
                    throw new RuntimeException("Unknown message " + msg); //never
            }
        }
    };
    	
	public View_MousePad(Context context) {
		super(context);
		mContext = context;
		mDService = (DService) context;
		this.setBackgroundResource(R.drawable.btn_stone_background);
		this.setTag(VIEW_TAG_Trigger);
		
		// The pad is 800 by 300 scaled by DService.mScale, so 1600 by 600 at 2.0.
		// FLAG_NOT_FOCUSABLE sends key input to other windows while the pad still receives
		// touches.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams((int)(800 * DService.mScale),
				(int)(300 * DService.mScale),
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
				PixelFormat.TRANSLUCENT);
		
		params.gravity = Gravity.CENTER | Gravity.BOTTOM;
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);			
		
		// The pad is added hidden, so it takes no touches until it is made visible.
		setVisibility(View.INVISIBLE);
		wm.addView(this, params);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	void sendMousePos(byte aMouseAction, int iX, int iY)
	{
		// The byte and int values join as decimal text; CMD_MOVE with 18 and -9 gives 1__18__-9.
		String sData = aMouseAction + "__" + iX + "__" + iY;
		if (D) Log.d(TAG, "sendMousePos : Action " + aMouseAction + ", XY = " + iX + " " + iY);			
		
		byte[] bCMD					= {DPacket.CMD_MOUSE};
		// The text is wrapped as a PID_TXT packet addressed to ADDR_SERVICE with CMD_MOUSE as its
		// command byte, then sent on SERVICE_OUTSIDE.
		byte[] bPacket 				= mDService.mDPacket.make(DPacket.PID_TXT, DService.ADDR_SERVICE,  bCMD, sData.getBytes());
		mDService.sendPacket(DConnection.SERVICE_OUTSIDE, bPacket);
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	
        int action = event.getAction();
        if (D)Log.d(TAG, "onTouchEvent iAction :" + action + " " + event.getX() + " " + event.getY());
        
        // Measured before the switch, so on ACTION_DOWN it still refers to the previous touch; on
        // MOVE and UP it is the time since this touch began.
        long lDownTimeOffset = System.currentTimeMillis() - mPoint1_DownTime;
        
        if( event.getPointerCount() > 1){
			multiEvent = true;
		}
        
        // Uses lastX and lastY from the previous event, before this event updates them, and once
        // either flag is set it stays set until ACTION_UP.
        if(!strayedOrigin && !dragging && event.getAction()!=MotionEvent.ACTION_DOWN){
        	
        	if(originX - lastX > 2f || originX - lastX < -2f || originY - lastY > 2f || originY - lastY < -2f){
        		
        			strayedOrigin = true;
        	}

        	if(System.currentTimeMillis() - mPoint1_DownTime > 500){
        			dragging = true;
        	}
        	
        }

        // getAction is not masked, so down and up events of a second pointer match none of these
        // cases; only the pointer count shows a second finger.
        switch(event.getAction()){
        	case MotionEvent.ACTION_DOWN:
        		lastX = event.getX();
           		lastY = event.getY();
           		originX = lastX;
           		originY = lastY;
           		mPoint1_DownTime = System.currentTimeMillis();
        		break;
        	case MotionEvent.ACTION_UP:
        		float xOffset = event.getX() - originX;
        		float yOffset = event.getY() - originY;
        		
				if (D)Log.d(TAG, "ACTION_UP : xOffset " + xOffset + ", Time " + lDownTimeOffset);

        		

        		// A short touch is a swipe or a tap depending on horizontal travel
        		if(lDownTimeOffset < 150){
        			// For example, a touch lifted 120 ms after down with xOffset -150 sends
        			// CMD_SWIPE_LEFT, and with xOffset 40 it sends CMD_POINT1_TAP. A touch of 150
        			// ms or longer instead queues POINT1_UP, which sends CMD_POINT1_UP with 0, 0.
        			if(xOffset<-100){
        				sendMousePos(CMD_SWIPE_LEFT, 0, 0);
        			}else if(xOffset>100){
        				sendMousePos(CMD_SWIPE_RIGHT, 0, 0);
        			}else{
        				sendMousePos(CMD_POINT1_TAP, 0, 0);
              		}
        		}else{
        			mHandler.sendEmptyMessage(POINT1_UP);
        		}
        		
        		multiEvent = false;
        		dragging = false;
        		strayedOrigin = false;
        		longPressed = false;
        		
        		break;
        	
        	case MotionEvent.ACTION_MOVE:
        		// Deltas are taken from the previous event, so each CMD_MOVE carries relative
        		// movement and not an absolute position.
        		float xOffset2 = event.getX() - lastX;
        		float yOffset2 = event.getY() - lastY;

        		lastX = event.getX();
           		lastY = event.getY();

           		int iLongPressOffset = 10;
        		// Each delta is scaled by 5 * 0.9 = 4.5 and truncated, so a move of 4 px right and
        		// 2 px up sends CMD_MOVE 18, -9.
        		float fSensitivity = (float)0.9;
        		
        		if(event.getPointerCount() == 1){
        			// Staying within 10 px of the origin on both axes counts as holding. Past the
        			// long-press timeout, the first such MOVE queues the hold's one long press.
        			if(Math.abs(lastX - originX) < iLongPressOffset & Math.abs(lastY- originY)< iLongPressOffset){
        				if(lDownTimeOffset > LONGPRESS_TIMEOUT & !longPressed){
        					longPressed = true;
        					mHandler.sendEmptyMessage(POINT1_LONG_PRESS);
        				}

        			}else{
        				// Reached only once the finger is 10 px or more from the origin on some
        				// axis, so small wobbles near the start point send no movement.
        				sendMousePos(CMD_MOVE, (int)(xOffset2*5*fSensitivity), (int)(yOffset2*5*fSensitivity));
        			}
        		}else{
        			// With two or more fingers only lastScrollY is tracked, and 0 means unset. The
        			// first move records the current y, a jump of more than 20 px either way
        			// rebases it, and this branch sends nothing.
        			if(lastScrollY == 0){
	        			lastScrollY = lastY;
	        			break;
	        		}
	        		
	        		if(lastScrollY - lastY > 20f){
	        			lastScrollY = lastY;
	        			break;
	        		}
        			
	        		if(lastScrollY - lastY < -20f){
	        			lastScrollY = lastY;
	        			break;
	        		}

	        		
        		}
				break;
        }
        
        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }
}
