package com.altevia.ttgamekey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
		// The device mode that dInfo reads (its index is the EXT_DEV_ value); the service starts
		// once it is chosen, and the last choice comes checked.
		String[] sModes = { getString( R.string.menu_keyboard ), getString( R.string.main_game_pad ), getString( R.string.main_touch_mpad ) };
		new AlertDialog.Builder( this ).setTitle( R.string.select_device )
			.setSingleChoiceItems( sModes, Utils.getPref( this, "default", dInfo.PREF_EXT_DEVICE, dInfo.EXT_DEV_KBD ), new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface aDialog, int aMode )
				{
					aDialog.dismiss();
					Utils.SavePref( Main.this, "default", dInfo.PREF_EXT_DEVICE, aMode );
					mDConnection = new DConnection( (byte) 0, DService.ADDR_MAIN_ACTIVITY, Main.this, mHandler );
				}
			} ).show();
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
		if	( mDConnection != null )
			mDConnection.destroy( false );
		super.onDestroy();
	}
}
