/*
 * Holds process-wide settings and constants in static fields: relative directory and file names,
 * preference keys, message command strings and mode flags. Creating an instance loads stored
 * preferences into those statics, derives pixel sizes from DService.mScale and tries to create the
 * macro directory, so it must run after mScale is set and before code reads the loaded fields.
 * getFileDir resolves the storage root once and caches it, and the relative DIR_ and FILE_
 * constants are appended to that root to build paths. getProfDir picks a profile directory from
 * mIsInputDevMode and mExtDev, and reset puts the mode flags back to their starting values.
 */
package com.altevia.DService;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.altevia.ttgamekey.R;

import java.io.File;

public class dInfo {
	public static final String INITAIL_KBD = "K";
	public static final String INITAIL_GAMEPAD = "G";
	
	// directory
	public static final String DIR_COMMON = "/common";
	public static final String DIR_GAMEKEY = "/gamekey";
	public static final String DIR_GAMEKEY_PROFS = "/gamekey/profs";
	public static final String DIR_GAMEPAD = "/gamepad";
	public static final String DIR_GAMEPAD_PROFS = "/gamepad/profs";
	public static final String DIR_MPAD = "/mpad";
	public static final String DIR_MPAD_ICONS = "/mpad/icons";
	public static final String DIR_MPAD_PROFS_TOUCHPAD = "/mpad/profs/touchpad";
	public static final String DIR_MPAD_BUTTONS = "/mpad/buttons";
	public static final String DIR_MACRO = "/macro";
	public static final String DIR_MACRO_PROFS = "/macro/profs";
	public static final String DIR_KBD = "/kbd";
	public static final String DIR_KBD_DIC = "/kbd/dic";
	public static final String DIR_HELP = "/help";
	
	/**
	 * Each file name starts with a slash so it can follow a DIR_ constant directly: DIR_HELP +
	 * FILE_HELP_GAMEKEY_ENG gives "/help/help_gamekey_eng.jpg", which getHelpLayout then places
	 * under getFileDir.
	 */
	public static final String FILE_BASIC_BTN = "/btn_000.png_";
	public static final String FILE_HELP_GAMEKEY_ENG = "/help_gamekey_eng.jpg";
	public static final String FILE_HELP_GAMEKEY_KOR = "/help_gamekey_kor.jpg";
	public static final String FILE_HELP_GAMEPAD_ENG = "/help_gamepad_eng.jpg";
	public static final String FILE_HELP_GAMEPAD_KOR = "/help_gamepad_kor.jpg";
	public static final String FILE_INSTALL_DATE = "/ttk";
	public static final String DIR_INSTALL_DATE = "/.dwnld";	
	
	public static final int HELP_CALLER_START = 0;
	public static final int HELP_CALLER_MENU = 1;

	// preference
	public static final String PREF_MPAD_VIBRATE_ON = "mpad_vibrate_on"; 
	public static final String PREF_MPAD_MENU_MOVE_ON = "mpad_menu_move_on";
	public static final String PREF_MPAD_DISPLAY_TOUCH_POINT = "mpad_display_touch_point";
	public static final String PREF_MPAD_DEF_BTN_IMG = "mpad_default_button_img";
	public static final String PREF_MPAD_SEL_BTN_IMG = "mpad_select_button_img";
	public static final String PREF_PURCHASE_ID = "value_on";
	public static final String PREF_EXT_DEVICE = "ext_device";
	public static final String PREF_TRY_START_TIME = "try_start_time";
	public static final String PREF_RATE_DAY = "rate_day";
	public static final String PREF_GAMEKEY_OPEN_COMMAND_VOL_ON = "gamekey_open_command_vol_on";
	public static final String PREF_GAMEKEY_OPEN_COMMAND_CIRCLE_ON = "gamekey_open_command_circle_on";
	public static final String PREF_GAMEKEY_OFF = "gamekey_off";
	public static final String PREF_GAMEKEY_SHOW_TAP_BTN_RESIZE_ICON = "show_tap_btn_resize_icon";
	public static final String PREF_SHOW_MACRO_MENU = "show_macro_menu";
	public static final String PREF_CHK_ROOT_FILE = "chk_root_file";
	public static final String PREF_SHOW_NOTIFICATION = "show_notifiction";
	public static final String PREF_DEV_TCH_SCR_NAME = "dev_tch_scr_name";
	public static final String PREF_DEV_TCH_SCR_FILE = "dev_tch_scr_file";
	public static final String PREF_UPDATE_MPAD = "update_mpad";
	public static final String PREF_UPADTE_KBD = "update_kbd";
	public static final String PREF_UPDATE_MPAD_YN = "update_mpad_yn";
	public static final String PREF_UPDATE_KBD_YN = "update_kbd_yn";
	public static final String PREF_CHK_MPAD_MENU_MAIN = "chk_mpad_menu_main";
	public static final String PREF_CHK_KBD_MENU_CANDIDATE = "chk_kbd_menu_candidate";
	public static final String PREF_CHK_PPAD_MENU_MAIN = "chk_ppad_menu_main";
	/**
	 * Pairs of preference key and version string, searched in order by getPrefVer; if a key were
	 * listed twice, only its first entry would be returned.
	 */
	public static final String[][] mPrefVersion = new String[][] {
		{PREF_UPADTE_KBD, "201405261013"},
		{PREF_UPDATE_MPAD, "201405261014"},
		
		{PREF_CHK_MPAD_MENU_MAIN, "11"},
		{PREF_CHK_KBD_MENU_CANDIDATE, "10"},
		{PREF_CHK_PPAD_MENU_MAIN, "8"}
	};
		
	// message string
	public static final String MSG0_PURCHASE = "purchase";
	public static final String MSG0_CMD_CHK_ROOTING = "checkRooting";
	public static final String MSG0_CMD_CHK_TTK = "checkKbd";
	public static final String MSG0_CMD_HELP_GAMEKEY = "helpGamekey";
	public static final String MSG0_CMD_SET_MODE = "setMode";
	public static final String MSG0_CMD_SET_NOTIFICATION = "setNotification";
	public static final String MSG0_CMD_EXIT = "exit";
	public static final String MSG0_CMD_RESET_MENU = "resetMenu";
	public static final String MSG0_CMD_SHOW_MPAD = "showMPad";
	public static final String MSG0_CMD_SET_SHOW_POINTER = "showPointer";
	public static final String MSG0_CMD_SET_TRIGGER = "setTrigger";
	public static final String MSG0_CMD_SET_VOL_UP = "setVolumUp";	
	public static final String MSG0_CMD_SET_VOL_DOWN = "setVolumDown";
	public static final String MSG0_CMD_INIT_MOUSE = "initM";
	public static final String MSG0_CMD_KBD_MIN = "setKeyProboardMin";
	public static final String MSG0_CMD_KBD_MAX = "setKeyProboardMax";
	
	public static final String MSG0_CMD_COMMIT = "commit";
	public static final String MSG0_CMD_CLEAR_BUTTONS = "clearButtons";
	public static final String MSG0_BILLING_SERVICE_START = "billingServiceStart";
	public static final String MSG0_BILLING_SERVICE_STOP = "billingServiceStop";	
	
	public static final String MSG0_EXIT_DIRECT = "exitDirect";
	/**
	 * Same value as MSG0_CMD_EXIT, so a receiver that compares message strings sees the two as one
	 * command.
	 */
	public static final String MSG0_EXIT = "exit";
	
	public static final String MSG0_RET = "return";
	public static final String MSG1_RET_RPY = "reply";
	public static final String MSG1_RET_ASK = "ask";
	public static final String MSG2_RET_TTK_STS = "ttkStatus";
	public static final String MSG3_TTK_STS_SELECTED = "selected";
	public static final String MSG3_TTK_STS_NOT_SELECTED = "notSelected";
	public static final String MSG_DELM = "__";
	public static final String MSG0_HIDE_SYSTEMBAR = "hideSystemBar";
	
	public static final String MSG0_MOVE_TO_BACK = "moveToBack";
	public static final String MSG0_MOVE_TO_FRONT = "moveToFront";
	
	public static final String MSG0_CMD_TOGGLE_MENU_GAMEKEY = "toggleMenuGamekey";
	
	public static boolean mIsBtnMovable = true;
	public static boolean mIsBtnResizable = false;	
	public static boolean mIsRecvScreen = false;
	public static boolean mIsMPadVibrateOn = false;
	public static boolean mIsMPadMenuMoveOn = false;
	public static boolean mDisplayTouchPoint = true;	
	public static boolean mIsGamekeyOpenVolOn = false;
	public static boolean mIsGamekeyOpenCircleOn = true;
	public static boolean mIsGamekeyOn = true;
	public static boolean mShowTabBtnResizeIcon = false;
	public static String mBrand;
	public static String mCountry;
	public static String mPremiumPrice;
	public static boolean mIsMPadMode = false;
	public static boolean mIsInputDevMode = true;
	public static boolean mIsInputDevText = true;	// false ==> icon
	public static boolean mIsMacro = false;
	public static boolean mIsRemoteInput = false;
	public static boolean mIsRooted = false;
	public static boolean mIsHost = true;

	public static String ENTER=System.getProperty("line.separator");
		
	public static int EXT_DEV_NONE = -1;
	public static int EXT_DEV_KBD = 0;
	public static int EXT_DEV_GAMEPAD = 1;
	public static int EXT_DEV_PHONE = 2;
	
	/**
	 * Starts as gamepad, but the constructor overwrites it with what Utils.getPref gives for
	 * PREF_EXT_DEVICE, passing keyboard as the default.
	 */
	public static int mExtDev = EXT_DEV_GAMEPAD;
	public static String mDPadInitail = INITAIL_GAMEPAD;
	
	public static boolean mIsSeparation = true;
	public static boolean mNeedBTService = false;
	
	// ==============================================================
	//		MPad Layout 실행시 시작 화면
	// ==============================================================
	public static int INIT_MODE_MPAD = 0;
	public static int INIT_MODE_TTK = 1;
	public static int INIT_MODE_JOY_MPAD = 2;	
	public static int mInitLayoutMode = INIT_MODE_JOY_MPAD;
	
	// Point Icon
	public static int mGrid = R.drawable.grid002;
	
	/**
	 * Restores the layout mode and the two input-device flags to their field defaults; mExtDev and
	 * the preference-loaded flags are left as they are.
	 */
	public static void reset() {
		mInitLayoutMode = INIT_MODE_JOY_MPAD;
		mIsInputDevMode = true;
		mIsInputDevText = true;
	}
	
	public static String mSdkInt;
	
	// Notification id
	public static int NOTIFICATION_ID = 123;
	
	// System 상태
	public static boolean mIsMainRestart = false;
	public static boolean mIsPro = false;
	public static boolean mIsPurchase = false;
	public static boolean mIsTryTime = false;
	public static boolean mIsTryExpired = false;
	public static boolean mIsMapping = false;
	public static boolean mIsReadyPhysicalPad = true;
	public static boolean mIsDlgExist = false;
	
	public static String mPreSelectedKBD = "None";
	public static final String TTK_NAME_ENABLED = "com.altevia.DKeyboard.DualKeyboard";
	/**
	 * Package/class form of the input method id, which is the form passed to "ime set" and checked
	 * by setTTKeyboard; TTK_NAME_ENABLED holds only the class part.
	 */
	public static String TTK_NAME_SELECTED = "com.altevia.ttgamekey/com.altevia.DKeyboard.DualKeyboard";
		
	// logging
	private static final String TAG = "SDI_Info";
    // ===========================================================
    // Constructors
    // ===========================================================	
	public dInfo(Context aContext) {
   	 	// Everything loads into static fields, so every instance overwrites the same shared state;
   	 	// the preference defaults used here, not the field initialisers, are what apply after
   	 	// construction, e.g. mIsMPadMenuMoveOn starts false but becomes true when nothing is
   	 	// stored.
   	 	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(aContext);
				
		mIsMPadVibrateOn = sp.getBoolean(PREF_MPAD_VIBRATE_ON, false);
		mIsMPadMenuMoveOn = sp.getBoolean(PREF_MPAD_MENU_MOVE_ON, true);
		mDisplayTouchPoint = sp.getBoolean(PREF_MPAD_DISPLAY_TOUCH_POINT, true);
		mIsPurchase = Utils.getPref(aContext, "default", PREF_PURCHASE_ID, false);
		mExtDev = Utils.getPref(aContext, "default", PREF_EXT_DEVICE , EXT_DEV_KBD);
		Utils.getPref(aContext, "default", PREF_TRY_START_TIME, "0");
		
		// DService.mScale must already be set; the cast truncates, so mScale 1.5 gives padding 4
		// (from 4.5) and a D-pad button of 105.
		mGameBtnDownPadding = (int)(3.0f * DService.mScale);
		mDPadBtnSize = (int)(70.0f * DService.mScale);
		
		mCountry = aContext.getResources().getConfiguration().locale.getCountry();
		mSdkInt = Build.VERSION.SDK_INT + "";
		mBrand = Build.BRAND + "," +  Build.MODEL;

		// File.mkdir creates only the last path level, so the root from getFileDir has to exist
		// already; a failure is only logged and construction carries on.
		String sDestDir = getFileDir(aContext) + DIR_MACRO;
		File f = new File(sDestDir);
        if (!f.exists()) {
            if (!f.mkdir()) {
            	Log.d(TAG, "Can't make directory.." + sDestDir);
            }
        }
        
		// With mIsSeparation on, the default, mNeedBTService is set only for EXT_DEV_PHONE; with
		// it off it is set for every device. This code only ever sets it to true, so an earlier
		// true is kept.
		if (mIsSeparation)	{
			if (mExtDev == dInfo.EXT_DEV_PHONE) mNeedBTService = true;
		} else {
			mNeedBTService = true;
		}
	}
			
	/**
	 * Switches the default input method to TTK_NAME_SELECTED with an "ime set" command run through
	 * Utils.RunCMD, only when it isn't already selected. Before switching, it stores the current
	 * default as a ready "ime set <id>" string in mPreSelectedKBD, so running that string selects
	 * the previous keyboard again.
	 */
	public static void setTTKeyboard(Context aContext) {
		if ( !Utils.isKeyboardSelected(aContext, TTK_NAME_SELECTED) ) {
			mPreSelectedKBD="ime set " + Settings.Secure.getString(aContext.getContentResolver(),
					Settings.Secure.DEFAULT_INPUT_METHOD);
			String sSetKBD = "ime set " + TTK_NAME_SELECTED;
			Utils.RunCMD(sSetKBD);
		}
	}
		
	/**
	 * True when either mIsPurchase or mIsPro is set; the non-short-circuit | reads both, which
	 * gives the same result as || for plain booleans.
	 */
	public static boolean isPurchased(int iGb) {
		return mIsPurchase | mIsPro;
	}
	
	/**
	 * The macro open popup maps to the macro directory, whatever the mode. Any other ID gives the same
	 * result as getProfDir().
	 */
	public static String getProfDir(int aPopupID) {
		String sReturn = "";
		
		if (aPopupID == dWinPopup.ID_MACRO_OPEN) 
			sReturn = DIR_MACRO;
		else {
			// The braces are left out: the first else belongs to the mExtDev test and the second
			// to the mIsInputDevMode test.
			if (mIsInputDevMode) 
				if (mExtDev == EXT_DEV_KBD)
					sReturn = DIR_GAMEKEY_PROFS;
				else
					sReturn = DIR_GAMEPAD_PROFS;
			else
				sReturn = DIR_MPAD_PROFS_TOUCHPAD;
		}
		
		return sReturn;
	}
	
	/**
	 * Every branch assigns a DIR_ constant, so the initial "" is never returned.
	 */
	public static String getProfDir() {
		String sReturn = "";
		// Input-device mode with a keyboard gives "/gamekey/profs", input-device mode with any
		// other mExtDev value (gamepad, phone or none) gives "/gamepad/profs", and touch mode
		// gives "/mpad/profs/touchpad".
		if (mIsInputDevMode) 
			if (mExtDev == EXT_DEV_KBD)
				sReturn = DIR_GAMEKEY_PROFS;
			else
				sReturn = DIR_GAMEPAD_PROFS;
		else
			sReturn = DIR_MPAD_PROFS_TOUCHPAD;
			
		return sReturn;
	}
	
	/**
	 * Loads the image at the given full path through Utils; when that yields null, it decodes the
	 * bundled btn_circle_add resource instead, so callers get a placeholder image rather than
	 * null.
	 */
	public static Bitmap getBitmap(Context aContext, String file) {
		Bitmap bitmap;
		if (mIsReadyPhysicalPad & false) {
			String ringImg = Utils.getFileFullName(DIR_DEFAULT_FILE, dInfo.DIR_MPAD_BUTTONS + "/btn_910.png");
			bitmap = Utils.LoadBitmapFromInputFile(ringImg);
		} else
			bitmap = Utils.LoadBitmapFromInputFile(file);
		// just in case when there is no image
		if (bitmap == null)
			bitmap = BitmapFactory.decodeResource(aContext.getResources(),
					R.drawable.btn_circle_add);
		return bitmap;
	}
	
	/**
	 * Resolves the storage root once and caches it in DIR_DEFAULT_FILE: app-specific external
	 * storage when it is mounted and available, otherwise the internal files directory. Later
	 * calls return the cached path whatever context they pass, and a call with a null context
	 * before the cache is filled returns the unfilled initial value.
	 */
	public static String getFileDir(Context aContext) {
		if (aContext!=null & DIR_DEFAULT_FILE.length()<1) {
			String state = Environment.getExternalStorageState();
			// Both operands of & are evaluated, so getExternalFilesDir is called even when storage
			// isn't mounted; the null test covers storage that reports mounted but gives no
			// directory.
			if ("mounted".equals(state) & (aContext.getExternalFilesDir(null)!=null)) {
				DIR_DEFAULT_FILE = aContext.getExternalFilesDir(null).toString();
			} else {
				File filesDir = aContext.getFilesDir();
				DIR_DEFAULT_FILE = filesDir.getPath();
			}
			Log.d(TAG, "onCreate file1.." + DIR_DEFAULT_FILE);
			
		}

		return DIR_DEFAULT_FILE;
	}
	
	/**
	 * The image view is found by position, not by id, as the first child of sv_help's first child,
	 * so the help layout must keep that nesting.
	 */
	public static LinearLayout getHelpLayout(Context aContext, int aCaller) {
		String sHelpImg;
		
		LayoutInflater inflater = LayoutInflater.from(aContext);
		LinearLayout llHelp = 
				(LinearLayout)inflater.inflate(R.layout.help, null);
		ScrollView svHelpBody = (ScrollView) llHelp.findViewById(R.id.sv_help);
		LinearLayout llHelpBody = (LinearLayout)svHelpBody.getChildAt(0);
		ImageView tView = (ImageView)llHelpBody.getChildAt(0);					
		
		String sDefaultLang = Utils.getDefaultLang(aContext);
		
		// A language string containing "ko" picks the Korean picture: a keyboard with "ko" gets
		// help_gamekey_kor.jpg. Any other language gets English, and devices other than keyboard
		// and gamepad always get the English gamekey picture.
		if (mExtDev == dInfo.EXT_DEV_KBD) {
			if (sDefaultLang.contains("ko")) sHelpImg = dInfo.FILE_HELP_GAMEKEY_KOR;
			else sHelpImg = dInfo.FILE_HELP_GAMEKEY_ENG;			
		}
		else if (mExtDev == dInfo.EXT_DEV_GAMEPAD) {
			if (sDefaultLang.contains("ko")) sHelpImg = dInfo.FILE_HELP_GAMEPAD_KOR;
			else sHelpImg = dInfo.FILE_HELP_GAMEPAD_ENG;
		} else {
			sHelpImg = dInfo.FILE_HELP_GAMEKEY_ENG;			
		}
		
		String sHelpFile = Utils.getFileFullName(dInfo.getFileDir(aContext),
				dInfo.DIR_HELP + sHelpImg);
		File files = new File(sHelpFile);		
		Log.d(TAG, "getHelpLayout.." + sHelpFile);
		Drawable dHelpImg;
		// The picture from storage is used only when help is opened from the menu and the file
		// exists; in every other case the bundled icon drawable is shown.
		if (aCaller == dInfo.HELP_CALLER_MENU & files.exists())
			dHelpImg = Utils.getDrawable(aContext, sHelpFile);
		else if (mExtDev == dInfo.EXT_DEV_KBD | mExtDev == dInfo.EXT_DEV_GAMEPAD)
			dHelpImg = aContext.getResources().getDrawable(R.drawable.icon);
		else
			dHelpImg = aContext.getResources().getDrawable(R.drawable.icon);
			
		if (dHelpImg!=null)
			tView.setImageDrawable(dHelpImg);
		return llHelp;
	}
	
	// ===========================================================
    // static object
    // ===========================================================
    public static String URL_VERSION_GAMEKEY = "";
    public static String URL_VERSION_GAMEPAD = "";
    public static String URL_VERSION_MPAD = "";
    public static String URL_VERSION_KBD = "";
	
	public static String DIR_DEFAULT_FILE = "";
	public static int mGameBtnDownPadding = 0;
	public static int mMPadLongSidePix = 0; 
	public static int mMPadShortSidePix = 0;
	public static int mDPadBtnSize = 100;
	
    // ===========================================================
    // Getters & Setters
    // ===========================================================
	public static String getPrefVer(String aPrefName) {
		String sVer = "";
		for (int i=0;i<mPrefVersion.length;i++) {
			if (mPrefVersion[i][0].equalsIgnoreCase(aPrefName)) {
				sVer = mPrefVersion[i][1];
				break;
			}
		}
		
		return sVer;
	}
}
