/*
 * Shows a help screen whose four text buttons are all driven by one shared touch listener, plus a
 * banner ad at the bottom. The listener highlights a button on press and records where the finger
 * went down and where it last moved. On release it restores the look and, if the finger did not
 * drift vertically, passes the button id to onAction. onAction opens a web page, opens the store
 * listing, or closes the screen. The lifecycle overrides only log and call the superclass.
 */
package com.altevia.ttgamekey;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.altevia.DService.DConnection;
import com.altevia.DService.DService;
import com.altevia.DService.Utils;
import com.altevia.DService.dInfo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Help extends Activity
{
	private final static boolean D = false;
	private final static String TAG = "SDI_main";
	
	Context mContext = null;
    public static boolean mIsCallerRemote = false;
	String mPayID = null;
	
	static final String PREF_SHORT_CUT	= "short_cut";
	static int mState							= -1;
	
	// stage
	final int STATE_KBD_SELECT		= 0;
   	final int STATE_REMOTE_SELECT	= 1;
   	final int STATE_REMOTE_INPUT	= 2;
   	final int STATE_REMOTE_DISCONNECT	= 3;
   	
   	public EditText mEditTextTest = null;
   	public EditText mEditTextFocus = null;

	int mStateFinish				= 0;
	
   	float mScale 					= 1;

	String mBase64EncodedPublicKey;
	private LinearLayout mLLTextRemote;
	LinearLayout mLayoutJoyMPad;
	LinearLayout mLayoutKbd;
	LinearLayout mLayoutTouchPad;
	private NotificationManager mNotiManager;
	String ITEM_ID					= "premium7";
	String ITEM_ID_TEST				= "premium3";
	private BluetoothAdapter mBluetoothAdapter = null;
	DConnection mDConnection		= null;
	byte[] bNull					= { 0 };
	final int LAYOUT_ID_KEYBOARD	= 1;
	final int LAYOUT_ID_REMOTE		= 2;
	final String PREF_DON_SHOW_ME	= "don_show_me";
	int mLayoutID					= 5;
	boolean mIsExitByRootNotPermission = false;
	/**
	 * Screen positions of the press and of the latest move, so a scroll can be told apart from a
	 * tap on release.
	 */
	Point mFirstPos					= new Point();
	Point mLastPos					= new Point();
	
	// Highlights the pressed button and runs its action when the finger is lifted without scrolling
	View.OnTouchListener mViewTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch( View aView, MotionEvent event )
		{
			int iAction = event.getAction();
			Point curPos = new Point();
			curPos.x = (int) event.getRawX();
			curPos.y = (int) event.getRawY();
			
			// If no view comes back, returning false leaves the event unconsumed.
			View view = Utils.getViewCasted( aView );
			if	( view == null )
			{
				return false;
			}
			
			int iViewID = view.getId();
			if	( iAction == MotionEvent.ACTION_DOWN )
			{
				if	( (iViewID == R.id.tv_rate) | (iViewID == R.id.tv_help) )
				{
					view.setBackgroundResource( R.drawable.btn_keyboard_key_dark_active_holo );
				}
				// The padding scales with the display: at an mScale of 2 it is 10 pixels on each
				// side, and release sets it back to zero.
				int iPadding = (int) (5.0F * DService.mScale);
				view.setPadding( iPadding, iPadding, iPadding, iPadding );
				// Both fields point at the same Point here; ACTION_MOVE replaces only mLastPos
				// with a new object, so mFirstPos keeps the press point.
				mFirstPos = curPos;
				mLastPos = curPos;
			}
			else if	( iAction == MotionEvent.ACTION_MOVE )
			{
				mLastPos = curPos;
			}
			else if	( iAction == MotionEvent.ACTION_UP )
			{
				view.setPadding( 0, 0, 0, 0 );
				if	( (iViewID == R.id.tv_rate) | (iViewID == R.id.tv_help) )
				{
					view.setBackgroundResource( R.drawable.btn_keyboard_key_light_pressed_holo );
				}
				else
				{
					view.setBackgroundColor( Color.TRANSPARENT );
				}
				// Only vertical drift counts, against a limit of 10 scaled pixels: at an mScale of
				// 2 the limit is 20, so moving 15 pixels still fires the action and moving 25 does
				// not.
				if	( Math.abs( mFirstPos.y - mLastPos.y ) < 10.0F * DService.mScale )
				{
					onAction( iViewID );
				}
			}
			// Consuming every event, DOWN included, is what lets this view go on to receive the
			// MOVE and UP that follow.
			return true;
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		mContext = this;

		setContentView(R.layout.main_help);
		for ( int iBtnID : new int[] { R.id.tv_help, R.id.tv_rate, R.id.tv_main, R.id.tv_exit } )
			findViewById( iBtnID ).setOnTouchListener( mViewTouchListener );
		
		try {
			AdView ad = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			ad.loadAd(adRequest);
		}
		catch	(NoClassDefFoundError e) {
			Log.d(TAG, "AdView NoClassDefFoundError..");
		}
    }
	
	void onAction( int aBtnID )
	{
		if	( aBtnID == R.id.tv_help )
		{
			String sUrl = "http://www.example-vendor.example";
			// Pro users are sent to a different page on the same site.
			if	( dInfo.mIsPro )
			{
				sUrl = "http://www.example-vendor.example/#!keyboard/cokm";
			}
			try
			{
				Intent myIntent = new Intent( Intent.ACTION_VIEW, 
											Uri.parse( sUrl ) );
				startActivity( myIntent );
				
			} 
			catch ( ActivityNotFoundException e )
			{
				Toast.makeText( mContext, "No application can handle this request."
					+ " Please check your network or website", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			// The log is sent whether or not the page opened.
			Utils.sendLog( mContext, "About Help", dInfo.mSdkInt + ","
				+ dInfo.mBrand, dInfo.mCountry );
		}
		else if	( (aBtnID == R.id.tv_main) | (aBtnID == R.id.tv_exit) )
		{
			// Main and exit do the same thing: onBackPressed calls exit, which finishes this
			// activity.
			onBackPressed();
		}
		else if	( aBtnID == R.id.tv_rate )
		{
			Utils.sendLog( mContext, "About Rate app", dInfo.mSdkInt + ","
				+ dInfo.mBrand, dInfo.mCountry );
			
			// Opens the store listing for this app's package name.
			Utils.execMarket( this, "com.altevia.ttgamekey" );
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// No result is handled; the codes are only logged.
		Log.d( TAG, "requestCode, resultCode.." + requestCode + "," + resultCode );
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		Log.d( TAG, "onRestart.." + dInfo.mIsMainRestart );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		Log.d( TAG, "onStart.." );
	}
	
	@Override
	public void onResume()
	{
		Log.d( TAG, "onResume.." + dInfo.mIsInputDevMode );
		super.onResume();
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	  super.onSaveInstanceState (outState);
	}

	@Override
	protected void onStop()
	{
		Log.d( TAG, "onStop" );
		super.onStop();
	}
	  
	@Override
	protected void onPostResume()
	{
		Log.d( TAG, "onPostResume" );
		super.onPostResume();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Log.d( TAG, "onRestoreInstanceState" );
	  super.onRestoreInstanceState( savedInstanceState );
	}
	
	@Override
	protected void onDestroy()
	{
		Log.d( TAG, "onDestroy.." );
		
		super.onDestroy();
	}
	
	void exit()
	{
    	finish();
	}
	
	@Override
	public void onBackPressed()
	{
		exit();
	}
}
