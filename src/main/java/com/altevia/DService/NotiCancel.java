/*
 * Runs as a started, unbound service. Each start command removes the app's notification and, 500
 * ms later, sends the exit command through a fresh connection, destroys that connection and stops
 * this service.
 */
package com.altevia.DService;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

// Cancels the notification and tells the service to exit.
public class NotiCancel extends Service {

	   DConnection mDConnection = null;
   
	@Override
	public IBinder onBind(Intent intent) {
		// Binding yields no interface, so only startService reaches this class.
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("SDI", "NotiCancel is onStartCommand");
		NotificationManager notimanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notimanager.cancel(dInfo.NOTIFICATION_ID);
		// Each start writes and destroys its own connection, even when a second start comes
		// within the 500 ms.
		final DConnection dConnection = new DConnection(DPacket.PID_TXT,DService.ADDR_NOTI_CANCEL, this, null);
		mDConnection = dConnection;
		Handler rhandler = new Handler();
		rhandler.postDelayed(new Runnable() {
					public void run() {
						dConnection.write(DConnection.SERVICE_INSIDE, DPacket.CMD_NORMAL, dInfo.MSG0_CMD_EXIT.getBytes());
						dConnection.destroy(true);
						stopSelf();
					}
				}, 500);			
          
		// The system does not recreate this service after a kill unless new start intents are
		// pending.
		return START_NOT_STICKY;
	}

	
	@Override
    public void onDestroy() {
        Log.d("SDI", "NotiCancel Service is onDestory..");
        // Removes any foreground notification this service holds before it goes away.
        stopForeground(true);
        super.onDestroy();
    }
}
