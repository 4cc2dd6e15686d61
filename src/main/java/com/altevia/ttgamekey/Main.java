package com.altevia.ttgamekey;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.vending.billing.BillingStandIn;
import com.altevia.DService.DConnection;
import com.altevia.DService.DPacket;
import com.altevia.DService.DService;
import com.altevia.DService.Utils;
import com.altevia.DService.dInfo;

/**
 * Launcher activity. It starts DService through its DConnection and acts on the words that the
 * service's windows send to ADDR_MAIN_ACTIVITY.
 */
public class Main extends Activity
{
	private final static String TAG = "SDI_main";
	String ITEM_ID = "premium7";
	DConnection mDConnection = null;

	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if	( msg.what == DConnection.MESSAGE_READ )
				onMessage( new String( DPacket.getData( (byte[]) msg.obj ) ) );
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mDConnection = new DConnection( (byte) 0, DService.ADDR_MAIN_ACTIVITY, this, mHandler );
	}

	void onMessage( String aMsg )
	{
		Log.d( TAG, "onMessage.." + aMsg );
		if	( aMsg.equals( dInfo.MSG0_EXIT ) )
		{
			mDConnection.destroy( true );
			finish();
		}
		else if	( aMsg.equals( "setFinish" ) )
		{
			finish();
		}
		else if	( aMsg.equals( "setInputMode" ) )
		{
			// the multipad layer works outside input-device mode, in landscape
			dInfo.mIsInputDevMode = false;
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}
		else if	( aMsg.equals( dInfo.MSG0_BILLING_SERVICE_START ) )
		{
			dInfo.mIsPurchase = BillingStandIn.isPurchased( this, ITEM_ID );
			Utils.SavePref( this, "default", dInfo.PREF_PURCHASE_ID, dInfo.mIsPurchase );
		}
	}

	@Override
	protected void onDestroy()
	{
		mDConnection.destroy( false );
		super.onDestroy();
	}
}
