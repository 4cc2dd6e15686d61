package com.altevia.DService;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.altevia.ttgamekey.R;

/**
 * Settings of the touch pad modes; PrefGamekey is the one of the keyboard mode.
 */
public class PrefTouchpad extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.prefs_touchpad);
	}
}
