// Stand-in for the ad service's banner view (not the real ads library): a plain empty view with
// only the members Help calls. loadAd reaches no ad server and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private static final String TAG = "SDI_AdView";

	public AdView(Context aContext) {
		super(aContext);
	}

	public AdView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public void loadAd(AdRequest aAdRequest) {
		Log.d(TAG, "loadAd.. no ad service, the banner stays empty");
	}
}
