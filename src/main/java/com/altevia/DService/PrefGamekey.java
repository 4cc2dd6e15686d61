/*
 * Shows the game key settings screen from an XML preference resource and reacts to each changed
 * key. It copies the new value into static dInfo fields, may post a toast saying a restart is
 * needed, and reports the change through Utils.sendLog. Every change also asks BackupManager to
 * back up. The show_macro_menu key goes further: it rewrites the keyboard bar menu flags, saves
 * them and sends resetMenu to the service over the DConnection opened in onCreate and destroyed in
 * onDestroy.
 */
package com.altevia.DService;

import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.altevia.ttgamekey.R;

public class PrefGamekey extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	final String TAG = "SDI_dServiceSettings";
	final boolean D = false;
	Context mContext;
    DConnection mDConnection = null;
    
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		// Must exist before any preference change, since the show_macro_menu branch writes through
		// it.
		mDConnection = new DConnection(DPacket.PID_TXT,DService.ADDR_NOTI_CANCEL, this, null);
        mContext = this;
        Log.d(TAG, "PrefGamekey oncreate..");

        addPreferencesFromResource(R.xml.prefs_gamekey);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref.registerOnSharedPreferenceChangeListener(this);

        // If the gamekey_help key is absent, findPreference returns null. The resulting exception
        // is logged and shown as a toast instead of ending onCreate.
        try {
            Preference updatePref = findPreference("gamekey_help");
            updatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference p) 
                {
                	Log.d(TAG, "MSG0_CMD_HELP_GAMEKEY .. ");
                	if(dInfo.mIsPro&D) {
		                LinearLayout llHelp = dInfo.getHelpLayout(mContext, 1);
		                String[] sLabels = null;
		                LinearLayout[] lLayouts = {llHelp};
		                Utils.showDlg(mContext, 1000, lLayouts, 1, sLabels, mHandlerDlg);
                	}else {
	                	String sUrl = "http://www.gamepad-site.example";
	                	if(dInfo.mIsPro) {
	                		sUrl = sUrl+"/#!keyboard/cokm";
	        			}
	                    try {
	                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
	                        startActivity(myIntent);
	                    } catch (ActivityNotFoundException e) {
	                    	Toast.makeText(mContext, "No application can handle this request."
	                                + " Please check your network or website", Toast.LENGTH_LONG).show();
	                    	e.printStackTrace();
	                    }
                	}
                    return true;
                }
            });
        } catch (Exception ex) {
            Log.e("SDI", "findPreference is not found.. " + ex.getMessage());
        	Toast.makeText(mContext, "findPreference is not found.. " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, 
										  String key) {
		  // Marks the default preferences as changed so the backup service includes them in its
		  // next run.
		  BackupManager mBackupManager = new BackupManager(this);
		  mBackupManager.dataChanged();
          Log.d(TAG, "prefGamekey onSharedPreferenceChanged.." + key);
		  Resources res = getResources();
		  // Stays false for keys that set no flag, so the log then reads, for example,
		  // "show_notifiction - false".
		  boolean status = false;
	 	  if(key.equals("gamekey_open_command_vol_on")) {				  
			  dInfo.mIsGamekeyOpenVolOn = sharedPreferences.getBoolean("gamekey_open_command_vol_on", true);
			  status = dInfo.mIsGamekeyOpenVolOn;	
		  }else if(key.equals("gamekey_open_command_circle_on")) {				  
			  dInfo.mIsGamekeyOpenCircleOn = sharedPreferences.getBoolean("gamekey_open_command_circle_on", true);
			  status = dInfo.mIsGamekeyOpenCircleOn;
			  Utils.makeToastPost(mContext, "After restarting APP, it will be applied", Toast.LENGTH_SHORT, Gravity.CENTER);	
		  }else if(key.equals("show_notifiction")) {				  
			  Utils.makeToastPost(mContext, "After restarting APP, it will be applied", Toast.LENGTH_SHORT, Gravity.CENTER);	
		  }else if(key.equals("show_tap_btn_resize_icon")) {		
			  dInfo.mShowTabBtnResizeIcon = sharedPreferences.getBoolean("show_tap_btn_resize_icon", false);
			  status = dInfo.mShowTabBtnResizeIcon;	
			  
		  }else if(key.equals("gamekey_off")) { //enable disable 
			  // The preference is an off switch, so checked (true) gives mIsGamekeyOn false, and
			  // the default false gives true.
			  dInfo.mIsGamekeyOn = !sharedPreferences.getBoolean("gamekey_off", false);

			  status = dInfo.mIsGamekeyOn;
		  }else if(key.equals("show_macro_menu")) {		
			  boolean isShow = sharedPreferences.getBoolean("show_macro_menu", false);
			  // Record, Play and Macros of the keyboard bar follow the value; the flags are saved as
			  // the item chooser saves them, so the next start shows the same rows.
			  int[][] iMenus = dWinMenuMain.ITEM_MENU_PHYSICAL_GAMEKEY;
			  // Column 1 of each row holds a string resource id and column 3 its shown flag. For
			  // example, isShow true sets item[3] to 1 on each of the three macro rows.
			  for (int[] item : iMenus)
				  if (item[1] == R.string.menu_macro_rec | item[1] == R.string.menu_macro_play | item[1] == R.string.menu_macro_open)
					  item[3] = isShow ? 1 : 0;
			  // Physical and on-screen pad modes keep separate saved menus. The stored text is the
			  // flag string built from column 3, followed by that preference's version.
			  String sPrefName = dInfo.mIsInputDevMode ? dInfo.PREF_CHK_PPAD_MENU_MAIN : dInfo.PREF_CHK_MPAD_MENU_MAIN;
			  Utils.SavePref(mContext, Utils.PREF_DEFAULT_FILE, sPrefName, Utils.getItemChecks(iMenus, 3) + dInfo.getPrefVer(sPrefName));
			  // Asks the service to rebuild its menu from the flags just saved.
			  mDConnection.write(DConnection.SERVICE_INSIDE, DPacket.CMD_NORMAL, "resetMenu".getBytes());
		  }
		  Utils.sendLog(mContext, "Settings", key+" - "+status, dInfo.mCountry);
	}

	protected void onResume() {
	    super.onResume();
	    getPreferenceScreen().getSharedPreferences()
	    					 .registerOnSharedPreferenceChangeListener(this);
	}
	
	protected void onPause() {
	    super.onPause();
	    getPreferenceScreen().getSharedPreferences()
	    					 .unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the connection before unregistering the listener and before the Activity tears
		// down.
		mDConnection.destroy(false);
	    getPreferenceManager().getSharedPreferences()
	    					  .unregisterOnSharedPreferenceChangeListener(this);
	    super.onDestroy();
	}

    private final Handler mHandlerDlg = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
    		Bundle bundle = msg.getData();
			int iNo = bundle.getInt("button");
			
			int iType = msg.what;
        }	
	};
}
