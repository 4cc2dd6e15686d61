/*
 * Handles a broadcast by writing one debug log line; it keeps no state and starts no work.
 */
package com.altevia.DService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// Alarm receiver; only logs the broadcast.
public class Receiever extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent i) {
        Log.d("SDI_key", "Alarm onReceive..");
    }
}
