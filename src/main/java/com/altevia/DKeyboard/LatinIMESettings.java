/*
 * A settings screen that loads the prefs_feedback preference layout and listens for changes to its
 * shared preferences, telling the backup service after each change. Clicking pref_ctrl_item
 * reaches the running input method through KeyboardSwitcher.sInstance, builds its candidate view
 * if there is none, then opens the bar item editor. The listener is registered in onCreate and
 * onResume and removed in onPause and onDestroy. Back finishes the activity, and onDestroy moves
 * the task to the back.
 */
package com.altevia.DKeyboard;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.altevia.DService.Utils;
import com.altevia.ttgamekey.R;

public class LatinIMESettings extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
	final String TAG = "SDI_LatinIMESettings";
	final boolean debug = true;
    static final String PREF_SETTINGS_KEY = "settings_key";
    
    Context mContext = null; 
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
    	mContext = this;
    	Log.d(TAG,"LatinIMESettings oncreate..");
    	
        addPreferencesFromResource(R.xml.prefs_feedback);
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("prefs_feedback", Context.MODE_PRIVATE);
        pref.edit();
      
        Preference prefCtrlItem = findPreference("pref_ctrl_item");
        
        prefCtrlItem.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener()
				{
        			@Override
					public boolean onPreferenceClick(Preference preference)
        			{
        		    // Any exception, including a null sInstance or input method, is caught and
        		    // logged through Utils.sendLog, and the click still returns true.
        		    try {
        				LatinIME lIme = KeyboardSwitcher.sInstance.mInputMethodService;
        				// The candidate view may not exist yet, so it is built first; the editor
        				// is opened only if building it succeeded.
        				if(lIme.mCandidateView == null) 
        				{
        					lIme.initCandidateView();
        					lIme.hideWindow();
        				}
        				if(lIme.mCandidateView != null) {
        					// Open the candidate bar item editor
        					lIme.mCandidateView.editBarItem(CandidateView.MODE_EDIT_BAR_ITEM);
        				}
        		    } 
        		    catch(Exception e) {
        		    	Utils.sendLog(mContext, "Error","LatinIMESettings pref_ctrl_item Error..");
        		    }
    		    
        				Log.d(TAG,"LatinIMESettings input..");
        				return true;
        			}
				}
				);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Back finishes; onDestroy then unregisters the listener and moves the task back. The
    	// event still reaches the superclass.
    	if (event.getKeyCode() ==  KeyEvent.KEYCODE_BACK) {
    		if (debug) Log.d(TAG,"dispatchKeyEvent.." +event.getKeyCode() );
    		finish();
    	} 
    	return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning false leaves key-down events unhandled here; Back is handled in
    	// dispatchKeyEvent.
    	return false;
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    	// Every preference change calls dataChanged(), so the backup service knows the settings
    	// need backing up again.
    	BackupManager bm = new BackupManager(this);
    	bm.dataChanged();
    	Log.d(TAG,"LatinIMESettings onSharedPreferenceChanged.." + key );
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    	// Sends the whole task, not just this screen, behind other apps.
    	moveTaskToBack(true);
        super.onDestroy();
    }
}
