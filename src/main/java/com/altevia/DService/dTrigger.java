package com.altevia.DService;

import android.content.Context;
import android.util.Log;

/**
 * Counter of the open command (DService.mTrigger). The menus call reset(0) when a sub menu or
 * game list opens, so a command half given before that does not count.
 */
public class dTrigger {
	private static final String TAG = "SDI_Trigger";

	Context mContext;
	int mCount = 0;

	public dTrigger(Context aContext) {
		mContext = aContext;
	}

	public void reset(int aCount) {
		Log.d(TAG, "reset.." + aCount);
		mCount = aCount;
	}
}
