/*
 * Opens a connection to the service on creation. Half a second later it sends the menu-toggle
 * command, moves the task to the back and finishes. onDestroy releases the connection if one was
 * made.
 */
package com.altevia.DService;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

// Asks the service to toggle the game key menu, then closes itself.
public class NotiActivity extends Activity {
	DConnection mDConnection = null;
	private NotificationManager mNotiManager;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Log.d("SDI", "onCreate  NotiActivity start..");

		mDConnection = new DConnection(DPacket.PID_TXT,
				DService.ADDR_NOTI_CANCEL, this, null);

		Handler rhandler = new Handler();
		// The write and close run 500 ms after onCreate, on the looper of the thread that created
		// the Handler.
		rhandler.postDelayed(new Runnable() {

			public void run() {
				mDConnection.write(DConnection.SERVICE_INSIDE, DPacket.CMD_NORMAL, dInfo.MSG0_CMD_TOGGLE_MENU_GAMEKEY.getBytes());
				moveTaskToBack(true);
				onDestroy();
				finish();
			}
		}, 500);
		
		Handler rhandler2 = new Handler();
		rhandler2.postDelayed(new Runnable() {
			public void run() {
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDConnection != null) {
			mDConnection.destroy(false);
		}
	}

}
