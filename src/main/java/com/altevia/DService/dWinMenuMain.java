/*
 * Builds the main floating menu bar of the overlay service and handles taps on its items.
 * getMenuItem picks one of three static item tables by attached device type. The constructor
 * copies per-item flags from a versioned, comma-separated preference into mMenuItems. onTouchUp
 * switches on the tapped item's string resource id to launch activities, open popups, send text
 * packets through the service or open sub-windows, closing the others first through
 * clearPrevSubMenu. The movable flag in dInfo and the frame visibility are shared by enableMenu,
 * setImmovableOfPads and the show-frame and immovable items, and onDestory tears everything down,
 * the service included.
 */
package com.altevia.DService;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altevia.ttgamekey.Help;
import com.altevia.ttgamekey.Main;
import com.altevia.ttgamekey.R;

public class dWinMenuMain extends dWinMenu {

	final private static boolean D = false;
	final private static String TAG = "SDI_WinMenuMain";

	final static private int	 ICON_MousePad	= 2;
	final static private int	 ICON_Connection = 0;
	/**
	 * Each row holds four ints: a fixed 2, the item's string resource, its drawable and a 0/1 flag
	 * in column 3, which the constructor can overwrite from preferences. The switch in onTouchUp
	 * matches these string ids.
	 */
	static public int[][] ITEM_MENU =
			{{ 2, R.string.menu_exit				, R.drawable.menu_exit			,  1 },
			 { 2, R.string.menu_connect				, R.drawable.menu_bt			,  0 },
			 { 2, R.string.menu_key_game_list		, R.drawable.menu_joystick		,  0 },
			 { 2, R.string.menu_tch_game_list		, R.drawable.menu_joystick_root ,  0 },
			 { 2, R.string.menu_profile_open		, R.drawable.menu_file_open		,  1 },
			 { 2, R.string.menu_profile_save		, R.drawable.menu_file_save		,  1 },
			 { 2, R.string.menu_tch_dpad_left		, R.drawable.menu_tch_pad_left	,  1 },
			 { 2, R.string.menu_tch_dpad_right		, R.drawable.menu_tch_pad_right	,  0 },
			 { 2, R.string.menu_btn_small			, R.drawable.btn_circle_add		,  1 },
			 { 2, R.string.menu_btn_large			, R.drawable.btn_circle_add		,  1 },
			 { 2, R.string.menu_btn_back			, R.drawable.menu_home			,  0 },
			 { 2, R.string.menu_game_btn_img_list	, R.drawable.menu_btn_theme		,  0 },
			 { 2, R.string.menu_mouse_pad			, R.drawable.menu_mouse			,  1 },
			 { 2, R.string.menu_show_frame			, R.drawable.menu_show_frame	,  1 },
			 { 2, R.string.menu_immovable			, R.drawable.menu_btn_immovable_off ,  1 },
			 { 2, R.string.menu_btn_clear			, R.drawable.menu_btn_clear		,  0 },
			 { 2, R.string.menu_recv_screen			, R.drawable.menu_recv_screen	,  0 },
			 { 2, R.string.menu_keyboard			, R.drawable.menu_keyboard		,  0 },
			 { 2, R.string.menu_setting				, R.drawable.menu_dservice_settings,  1 },
			 { 2, R.string.menu_item_plus			, R.drawable.menu_item_plus_mpad ,  1 },
			 };
	/**
	 * Same row layout as ITEM_MENU; getMenuItem returns this table when dInfo.mExtDev is
	 * EXT_DEV_KBD.
	 */
	static public int[][] ITEM_MENU_PHYSICAL_GAMEKEY =
			{{ 2, R.string.menu_exit				, R.drawable.menu_exit			   ,  1 },
			 { 2, R.string.menu_profile_open		, R.drawable.menu_file_open		   ,  1 },
			 { 2, R.string.menu_profile_save		, R.drawable.menu_file_save		   ,  1 },
			 { 2, R.string.menu_profile_delete		, R.drawable.menu_file_delete	   ,  0 },
			 { 2, R.string.menu_show_frame			, R.drawable.menu_show_frame	   ,  0 },
			 { 2, R.string.menu_immovable			, R.drawable.menu_btn_immovable_off ,  0 },
			 { 2, R.string.menu_setting				, R.drawable.menu_dservice_settings,  1 },
			 { 2, R.string.menu_macro_rec			, R.drawable.menu_record		   ,  0 },
			 { 2, R.string.menu_macro_play			, R.drawable.menu_play			   ,  0 },
			 { 2, R.string.menu_macro_open			, R.drawable.menu_macro_open		   ,  0 },
			 { 2, R.string.menu_sys_home			, R.drawable.ic_home		  		   ,  0 },
			 { 2, R.string.menu_help				, R.drawable.menu_info			   ,  0 },
			 { 2, R.string.menu_close				, R.drawable.menu_close_circle	   ,  1 },
			 { 2, R.string.menu_btn_clear			, R.drawable.menu_btn_clear			,  0 },
			 { 2, R.string.menu_unlink				, R.drawable.menu_text				,  0 },
			 };
	/**
	 * Same row layout as ITEM_MENU; getMenuItem returns this table when dInfo.mExtDev is
	 * EXT_DEV_GAMEPAD.
	 */
	static public int[][] ITEM_MENU_PHYSICAL_GAMEPAD =
			{{ 2, R.string.menu_exit				, R.drawable.menu_exit			   ,  1 },
			 { 2, R.string.menu_profile_open		, R.drawable.menu_file_open		   ,  1 },
			 { 2, R.string.menu_profile_save		, R.drawable.menu_file_save		   ,  1 },
			 { 2, R.string.menu_profile_delete		, R.drawable.menu_file_delete	   ,  0 },
			 { 2, R.string.menu_show_frame			, R.drawable.menu_show_frame	   ,  0 },
			 { 2, R.string.menu_immovable			, R.drawable.menu_btn_immovable_off ,  0 },
			 { 2, R.string.menu_btn_clear			, R.drawable.menu_btn_clear		   ,  0 },
			 { 2, R.string.menu_unlink				, R.drawable.menu_text			   ,  0 },
			 { 2, R.string.menu_help				, R.drawable.menu_info			   ,  0 },
			 { 2, R.string.menu_setting				, R.drawable.menu_dservice_settings ,  1 },
			 { 2, R.string.menu_close				, R.drawable.menu_close_mpad	   ,  1 },
			 };

	/**
	 * Each row is a label, a preference key and "1". As an instance field initializer this runs
	 * after the superclass constructor returns, so getResources() must already work at that point.
	 */
	public String[][] ITEM_SETTINGS_CHECK =
			{{ getResources().getString(R.string.pref_main_vibrate_on)			  , "mpad_vibrate_on"		  , "1" },
			 { getResources().getString(R.string.title_display_touch_point)		  , "mpad_display_touch_point", "1" },
			};

	/**
	 * Sub-windows opened from menu items. Each is created on first use and released in onDestory.
	 */
	dWinMenuNormal mBToothMenu;
	dWinMenuNormal mNaviMenu;
	dWinMenuMultiPad mMultiPadMenu;
	dWinMenuNormal mBtnEditMenu;

	dWinGameList mKeyGameList;
	dWinGameList mMPadBtnList;
	dWinGameList mTouchGameList;

	private final Handler mHandlerDlg = new Handler() {
		public void handleMessage(Message msg) {
			int n = msg.getData().getInt("button");
			int what = msg.what;
		}
	};

//#####################################################################################

	public dWinMenuMain(Context aContext, int aId, int aPosX, int aPosY, int aWidth, int aHeight) {
		super(aContext, aId, null, aPosX, aPosY, aWidth, aHeight);

		// Input-device mode and multi-pad mode keep separate flag lists under different keys.
		String sCheckedMenuPrefName = dInfo.mIsInputDevMode ? "chk_ppad_menu_main" : "chk_mpad_menu_main" ;
		String[] sItemChecked = PreferenceManager.getDefaultSharedPreferences(mContext).getString(sCheckedMenuPrefName, "").split(",");
		String sPrefVer = dInfo.getPrefVer(sCheckedMenuPrefName);
		// The stored list is used only when its last field equals dInfo's version for that key;
		// otherwise the table's own flags stay. For example "1,0,1,V" with V matching sets column
		// 3 of items 0, 1 and 2 to 1, 0 and 1, and fields beyond the table length are skipped by
		// the bounds check.
		if ( sItemChecked[sItemChecked.length-1].equals(sPrefVer) ) {
			// Every field but the last (the version) is an item flag. A non-numeric field makes
			// Integer.parseInt throw here.
			for (int i = 0; i < sItemChecked.length-1; i++) {
				if ( mMenuItems.length > i ) mMenuItems[i][3] = Integer.parseInt(sItemChecked[i]);
			}
		}
		setItems(mMenuItems);
		// The bar's text box writes to the peer's keyboard through a connection of its own.
		mEditTextFocus.setConnection(new DConnection((byte) 0, DService.ADDR_SERVICE, mContext, null));

		// LinearLayout is created after all setting.
		setScrollItems(mInnerLayout, mScrollItems, 0, 40);
	}

	/**
	 * Keyboard is tested first, then gamepad; any other device value gets the touch menu.
	 */
	static int[][] getMenuItem(Context aContext) {
		return dInfo.mExtDev == dInfo.EXT_DEV_KBD ?
				ITEM_MENU_PHYSICAL_GAMEKEY : dInfo.mExtDev == dInfo.EXT_DEV_GAMEPAD ?
						ITEM_MENU_PHYSICAL_GAMEPAD : ITEM_MENU;
	}

	/**
	 * Open sub-windows follow the bar's visibility. mNaviMenu and mBToothMenu are not included.
	 */
	public void setVisibility(int aVisible) {
		super.setVisibility(aVisible);
		if ( mMultiPadMenu != null ) mMultiPadMenu.setVisibility(aVisible);
		if ( mKeyGameList  != null ) mKeyGameList .setVisibility(aVisible);
		if ( mTouchGameList != null ) mTouchGameList.setVisibility(aVisible);
		if ( mMPadBtnList  != null ) mMPadBtnList .setVisibility(aVisible);
		if ( mBtnEditMenu  != null ) mBtnEditMenu .setVisibility(aVisible);
	}

	/**
	 * The main activity is launched only when the package name from Utils.getPackageName does not
	 * contain "dKey"; the input-mode request is sent to it either way.
	 */
	void setMultiPadLayer() {
		if ( Utils.getPackageName(mContext, 1).contains("dKey")==false )
			Utils.execPKG(mContext, Main.class);
		mDService.sendPacket(DConnection.SERVICE_INSIDE, DPacket.PID_TXT, DService.ADDR_MAIN_ACTIVITY, DPacket.CMD_NORMAL, "setInputMode".getBytes());
		if ( mMultiPadMenu == null ) {
			mMultiPadMenu = new dWinMenuMultiPad(mContext, TYPE_SCROLL_BAR, 0, 50, 300, 45);
			mMultiPadMenu.setVisibility(View.INVISIBLE);
		}
		// Because setVisibility is overridden, this also shows the mMultiPadMenu created hidden
		// just above, along with any other open sub-window.
		setVisibility(View.VISIBLE);
	}

	@Override
	boolean onTouchUp(View v, MotionEvent ev, int aTouchID) {
		// retVal is never changed, so every tap is reported as handled.
		boolean retVal = true;

		final String sEN = "en";
		// The item's text is fetched in English, and only the part before the first ":" is logged
		// with dInfo.mDPadInitail and the country.
		String sMsg = Utils.getString(mContext, aTouchID, sEN);
		Utils.sendLog(mContext, "Menu", Utils.getStringAt(sMsg, ":", 0) + " " + dInfo.mDPadInitail, dInfo.mCountry);
		switch( aTouchID ) {
		// ICON_Connection is 0, not a resource id. The bar layout, the mouse pad and the keyboard
		// are hidden before the device list opens.
		case ICON_Connection :
			mMainLLayout.setVisibility(View.INVISIBLE);
			DService.mView_MousePad.setVisibility(View.INVISIBLE);
			hideKeyboard();
			Utils.execPKG(mContext, DeviceListActivity.class);
			break;
		case R.string.menu_exit :
			// In input-device mode exit goes through popup 24. Otherwise, when the main activity is
			// bound, it is asked to exit and the overlay ends with it; when it is not, only the
			// D-pad is hidden.
			if ( dInfo.mIsInputDevMode ) {
				mDService.showPopup(DService.POPUP_EXIT);
			} else {
				if ( mDService.isBindApp(DService.ADDR_MAIN_ACTIVITY) ) {
					mDService.sendPacket(DConnection.SERVICE_INSIDE, DPacket.PID_TXT, DService.ADDR_MAIN_ACTIVITY, DPacket.CMD_NORMAL, "exit".getBytes());
					onDestory();
				} else {
					DService.setDPadVisibility(View.INVISIBLE);
				}
			}
			break;
		case R.string.menu_connect :
			Utils.execPKG(mContext, DeviceListActivity.class);
			break;
		case R.string.menu_bluetooth :
			// The window is placed 50 × DService.mScale pixels from the top; with a scale of 2
			// that is y = 100.
			mBToothMenu = new dWinMenuNormal(mContext, dWinMenuNormal.WORK_ID_BLUETOOTH, TYPE_SCROLL_BAR, 0, (int)(50*DService.mScale), LayoutParams.MATCH_PARENT, 50);
			break;
		case R.string.menu_navigation :
			mNaviMenu = new dWinMenuNormal(mContext, dWinMenuNormal.WORK_ID_NAVIGATION, TYPE_SCROLL_BAR, 0, (int)(50*DService.mScale), LayoutParams.MATCH_PARENT, 50);
			break;
		case R.string.menu_multi_pad :
			clearPrevSubMenu(aTouchID);
			mDService.sendPacket(DConnection.SERVICE_OUTSIDE, DPacket.PID_TXT, DService.ADDR_SERVICE, DPacket.CMD_NORMAL, "checkRooting".getBytes());
			if ( DService.isNull(mKeyGameList) == false ) mKeyGameList .onDestory();
			// The window is created hidden, and every tap, the first included, then goes through
			// setToggleVisibility.
			if ( DService.isNull(mMultiPadMenu) ) {
				mMultiPadMenu = new dWinMenuMultiPad(mContext, TYPE_SCROLL_BAR, 0, Utils.DpToPix(mContext, 50), LayoutParams.MATCH_PARENT, Utils.DpToPix(mContext, 50));
				mMultiPadMenu.setVisibility(View.INVISIBLE);
			}
			mMultiPadMenu.setToggleVisibility();
			break;
		case R.string.menu_setting :
			// The d-pad is hidden before the settings screen opens; keyboard devices get
			// PrefGamekey, all others PrefTouchpad.
			DService.setDPadVisibility(View.INVISIBLE);
			if ( dInfo.mExtDev == dInfo.EXT_DEV_KBD )
				Utils.execPKG(mContext, PrefGamekey.class);
			else
				Utils.execPKG(mContext, PrefTouchpad.class);
			break;
		case R.string.menu_item_plus :
			mDService.mMultiPad.setVisibility(View.VISIBLE);

			// Throughout this switch BpToPix gets axis 0 for x and widths and axis 1 for y and
			// heights.
			int iWidth = Utils.BpToPix(mContext, 0, 600);
			// This popup is not kept in a field; its size is then set again through
			// setSizeOfPerMilli.
			dWinPopup win = new dWinPopup(mContext,
										  dWinPopup.ID_CHK_MENU_MAIN,
										  dWinPopup.BTN_CNT_2, TYPE_WIN_IMAGE, 0, 50, iWidth, 300);
			win.setSizeOfPerMilli(200, 100, 600, 800, 2);
			break;
		case R.string.menu_keyboard :
			mDService.mPopup = new dWinPopup(mContext,
											 dWinPopup.ID_SEND_MSG,
											 dWinPopup.BTN_CNT_3, TYPE_WIN_IMAGE, 0, 0, Utils.BpToPix(mContext, 0, 1000), Utils.BpToPix(mContext, 1, 350));
			// The status request is sent only when the service's connection mode is non-zero.
			if ( (mDService.mConnectionMode != 0) ) {
				sMsg = "return__ask__ttkStatus";
				mDService.sendPacket(DConnection.SERVICE_OUTSIDE, DPacket.PID_TXT, DService.ADDR_SERVICE, DPacket.CMD_NORMAL, sMsg.getBytes());
			}
			break;
		case R.string.menu_profile_open :
		case R.string.menu_macro_open :
		case R.string.menu_profile_delete :
			{
				int x = 0;
				int y = 0;
				int w = 0;
				int h = 0;
				// A square screen, where width equals height, takes the portrait values. In
				// landscape the box is 400 wide and 800 tall at (300, 100) before BpToPix converts
				// it.
				if ( DService.mDWidth > DService.mDHeight ) { // LandScape
					x = 300;
					y = 100;
					w = 400;
					h = 800;
				} else { // Portrait
					x = 100;
					y = 250;
					w = 800;
					h = 500;
				}
				// Macro open uses popup 5, profile open 7 and profile delete 8 (Cancel and
				// Delete only).
				int iPopupID = (aTouchID==R.string.menu_macro_open ? dWinPopup.ID_MACRO_OPEN : aTouchID==R.string.menu_profile_delete ? dWinPopup.ID_PROFILE_DELETE : dWinPopup.ID_PROFILE_OPEN);
				// Profile delete gets two buttons; macro open and profile open get three.
				mDService.mPopup = new dWinPopup(mContext, iPopupID, (iPopupID == dWinPopup.ID_PROFILE_DELETE ? dWinPopup.BTN_CNT_2 : dWinPopup.BTN_CNT_3), TYPE_WIN_IMAGE,
											  Utils.BpToPix(mContext, 0, x), Utils.BpToPix(mContext, 1, y),
											  Utils.BpToPix(mContext, 0, w), Utils.BpToPix(mContext, 1, h));
			}
			break;
		case R.string.menu_profile_save :
		case R.string.menu_macro_save :
			{
				int x = 0;
				int y = 0;
				int w = 0;
				int h = 0;
				// As above, a square screen counts as portrait; landscape gives a 400 by 330 box
				// at (300, 50).
				if ( DService.mDWidth > DService.mDHeight ) { // LandScape
					x = 300;
					y = 50;
					w = 400;
					h = 330;
				} else { // Portrait
					x = 100;
					y = 100;
					w = 800;
					h = 200;
				}
				// Macro save uses popup 4 and profile save uses 6.
				int iPopupID = (aTouchID==R.string.menu_macro_save ? dWinPopup.ID_MACRO_SAVE : dWinPopup.ID_PROFILE_SAVE);
				mDService.mPopup = new dWinPopup(mContext, iPopupID, dWinPopup.BTN_CNT_2, TYPE_WIN_IMAGE,
											  Utils.BpToPix(mContext, 0, x), Utils.BpToPix(mContext, 1, y),
											  Utils.BpToPix(mContext, 0, w), Utils.BpToPix(mContext, 1, h));
			}
			break;
		case R.string.menu_game_btn_img_list :
			clearPrevSubMenu(aTouchID);
			// The first tap creates the list and later taps toggle it, so the list is filled only
			// when the result is visible.
			if ( DService.isNull(mMPadBtnList) ) {
				mMPadBtnList = new dWinGameList(mContext, TYPE_SCROLL_BAR, 0, Utils.DpToPix(mContext, 55), LayoutParams.MATCH_PARENT, Utils.DpToPix(mContext, 70));
			} else {
				mMPadBtnList.setToggleVisibility();
			}
			if ( mMPadBtnList.getVisibility() == View.VISIBLE ) {
				mMPadBtnList.mGamePadMode = dWinGameList.MODE_BUTTON_IMG;
				mMPadBtnList.show("");
				if ( DService.mTrigger != null ) DService.mTrigger.reset(0);
			}
			// Both flags are read with non-short-circuit &; billing starts only when neither
			// purchase nor pro is set, and after 500 ms the runnable checks the purchase flag
			// again and loads the purchase title and message strings.
			if ( (!dInfo.mIsPurchase) & (!dInfo.mIsPro) ) {
				mDService.sendPacket(20, (byte)0, DService.ADDR_MAIN_ACTIVITY, (byte)0, new String("billingServiceStart").getBytes());
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if ( dInfo.mIsPurchase == false ) {
							String TITLE = getResources().getString(R.string.popup_title_purchase_thema);
							String MESSAGE = getResources().getString(R.string.popup_msg_purchase_thema);
						}
					}
				}, 500);
			}
			break;
		case R.string.menu_show_frame :
			// Tapping show frame while buttons are movable switches to the immovable state;
			// otherwise show frame is enabled, which sets the movable flag. Only the enabling call
			// of each pair changes state, the disabling call just recolors.
			if ( dInfo.mIsBtnMovable ) {
				enableMenu(R.string.menu_immovable, true);
				enableMenu(aTouchID, false);
			} else {
				enableMenu(R.string.menu_immovable, false);
				enableMenu(aTouchID, true);
				// The edit bar opens only when none exists and dInfo.mIsMapping is set, and other
				// sub-windows are closed before it is created.
				if (DService.isNull(mBtnEditMenu) & dInfo.mIsMapping) {
					clearPrevSubMenu(aTouchID);
					mBtnEditMenu = new dWinMenuNormal(mContext, dWinMenuNormal.WORK_ID_BTN_EDIT, TYPE_SCROLL_BAR, 0, Utils.DpToPix(mContext, 55), LayoutParams.MATCH_PARENT, Utils.DpToPix(mContext, 50));
					if ( DService.mTrigger != null ) DService.mTrigger.reset(0);
				}
			}
			break;
		case R.string.menu_immovable :
			// Since the id is not show frame, this also closes the button edit bar.
			clearPrevSubMenu(aTouchID);
			// Each tap flips between the two states: movable leads to immovable and the reverse.
			if ( dInfo.mIsBtnMovable ) {
				enableMenu(R.string.menu_show_frame, false);
				enableMenu(aTouchID, true);
			} else {
				enableMenu(R.string.menu_show_frame, true);
				enableMenu(aTouchID, false);
			}
			break;
		case R.string.menu_help :
			mDService.toggleGamekeyMenu();
			Intent intent = new Intent(mContext, Help.class);
			// FLAG_ACTIVITY_NEW_TASK is required by startActivity when the context is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mContext.startActivity(intent);
			break;
		case R.string.menu_hide :
			Utils.execPKG(mContext, Utils.APP_LAUNCHER);
			break;
		case R.string.menu_close :
			mDService.toggleGamekeyMenu();
			break;
		case R.string.menu_key_game_list :
			clearPrevSubMenu(aTouchID);
			if ( DService.isNull(mKeyGameList) ) {
				mKeyGameList = new dWinGameList(mContext, TYPE_SCROLL_BAR, 0, Utils.DpToPix(mContext, 55), LayoutParams.MATCH_PARENT, Utils.DpToPix(mContext, 70));
			} else {
				mKeyGameList.setToggleVisibility();
			}
			if ( mKeyGameList.getVisibility() == View.VISIBLE ) {
				mDService.sendPacket(DConnection.SERVICE_OUTSIDE, DPacket.PID_TXT, DService.ADDR_SERVICE, DPacket.CMD_NORMAL, "checkKbd".getBytes());
				mKeyGameList.mGamePadMode = dWinGameList.MODE_KEY_PAD;
				mKeyGameList.show(Utils.getFileFullName(dInfo.getFileDir(mContext), "/mpad/default_key_gprofs.txt"));
				if ( DService.mTrigger != null ) DService.mTrigger.reset(0);
			}
			break;
		case R.string.menu_tch_game_list :
			clearPrevSubMenu(aTouchID);
			if ( DService.isNull(mTouchGameList) ) {
				mTouchGameList = new dWinGameList(mContext, TYPE_SCROLL_BAR, 0, Utils.DpToPix(mContext, 55), LayoutParams.MATCH_PARENT, Utils.DpToPix(mContext, 70));
			} else {
				mTouchGameList.setToggleVisibility();
			}
			if ( mTouchGameList.getVisibility() == View.VISIBLE ) {
				mDService.sendPacket(DConnection.SERVICE_OUTSIDE, DPacket.PID_TXT, DService.ADDR_SERVICE, DPacket.CMD_NORMAL, "checkRooting".getBytes());
				mTouchGameList.mGamePadMode = dWinGameList.MODE_TCH_PAD;
				mTouchGameList.show(Utils.getFileFullName(dInfo.getFileDir(mContext), "/mpad/default_tch_gprofs.txt"));
				if ( DService.mTrigger != null ) DService.mTrigger.reset(0);
			}
			break;
		case R.string.menu_sys_home :
			DService.setDPadVisibility(View.INVISIBLE);
			Utils.execPKG(mContext, Main.class);
			break;
		case R.string.menu_macro_play :
			if ( mDService.mMouseCursor.mRunRecThread ) { // while(true) Looping ==> Stoping
				mDService.mMouseCursor.mRunRecThread = false;
			} else {
				// The menu is toggled away first and playback begins 1000 ms later.
				mDService.toggleGamekeyMenu();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mDService.mMouseCursor.playMacro(mDService.mMouseCursor.mMacro);
					}
				}, 1000);
			}
			break;
		case R.string.menu_macro_btn_add :
			// Adds a normal button pad with id "-1" at BpToPix position (500, 500), 50 dp on each
			// side.
			mDService.mMultiPad.addPad(TYPE_TCH_BUTTON, dWinMultiPad.PIDX_BTN_NORMAL, "-1",
										Utils.BpToPix(mContext, 0, 500), Utils.BpToPix(mContext, 1, 500),
										Utils.DpToPix(mContext, 50), Utils.DpToPix(mContext, 50), "");
			break;
		case R.string.menu_macro_rec :
			// After the menu is toggled away, recording starts at 500 ms while the "Record Start"
			// toast shows at 1000 ms, so recording begins before that toast appears.
			mDService.toggleGamekeyMenu();
			Utils.showToast(mContext, "Record Ready .. 1", 500);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Utils.showToast(mContext, "Record Start.. Ok", 500);
				}
			}, 1000);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if ( DService.mMouseCursor != null ) DService.mMouseCursor.startTouchRec();
				}
			}, 500);
			break;
		default :
			// Any id no case matches is forwarded to the service's multi pad.
			mDService.mMultiPad.onTouchUp(aTouchID);
		}
		return retVal;
	}

	/**
	 * Closes every open sub-window except the one tied to aTouchID. The fields keep their
	 * references, and the branches above test them with DService.isNull before creating or
	 * toggling a window.
	 */
	void clearPrevSubMenu(int aTouchID) {
		if ( (aTouchID != R.string.menu_multi_pad) & (DService.isNull(mMultiPadMenu)==false) ) mMultiPadMenu.onDestory();
		if ( (aTouchID != R.string.menu_key_game_list) & (DService.isNull(mKeyGameList )==false) ) mKeyGameList .onDestory();
		if ( (aTouchID != R.string.menu_tch_game_list) & (DService.isNull(mTouchGameList )==false) ) mTouchGameList.onDestory();
		if ( (aTouchID != R.string.menu_game_btn_img_list) & (DService.isNull(mMPadBtnList )==false) ) mMPadBtnList.onDestory();
		if ( (aTouchID != R.string.menu_show_frame) & (DService.isNull(mBtnEditMenu )==false) ) mBtnEditMenu .onDestory();
	}

	void toggleFrameVisibilityOfWins() {
	}

	public void enableMenu(int aRscId, boolean aEnableItem) {
		// Rows are found by string resource id; the row's first child is the icon and the second
		// the label. A row missing from the current table leaves everything unchanged.
		LinearLayout layout = Utils.getChildLayoutAt(mInnerLayout, aRscId);
		if ( layout == null ) return;
		ImageView iv = (ImageView) layout.getChildAt(0);
		TextView  tv = (TextView)  layout.getChildAt(1);
		// Enabled labels turn green and bold, disabled ones white and normal.
		if ( aEnableItem ) {
			tv.setTextColor(Color.GREEN);
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		} else {
			tv.setTextColor(Color.WHITE);
			tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
		}
		// State changes only on enable: immovable clears mIsBtnMovable and hides frames, show
		// frame sets it and shows them. Any enabled item then reloads the button image from the
		// "mpad_default_button_img" preference, defaulting to the common basic button file.
		if ( aEnableItem ) {
			if ( aRscId == R.string.menu_immovable ) {
				dInfo.mIsBtnMovable = false;
				mDService.mMultiPad.setVisibilityFrame(View.INVISIBLE);
			} else if ( aRscId == R.string.menu_show_frame ) {
				dInfo.mIsBtnMovable = true;
				mDService.mMultiPad.setVisibilityFrame(View.VISIBLE);
			}

			String sDefaultFileName = Utils.getFileFullName(dInfo.getFileDir(mContext), dInfo.DIR_COMMON + dInfo.FILE_BASIC_BTN);
			String sFullFileName = Utils.getPref(mContext, "default", "mpad_default_button_img", sDefaultFileName);
			mDService.mMultiPad.setBtnImg(sFullFileName);
		}
	}

	// If aImmove is true then dInfo.mIsBtnMovable becomes false,
	// if aImmove is false then dInfo.mIsBtnMovable becomes true.
	public void setImmovableOfPads(boolean aImmove) {
		// Releasing pads that are already movable returns at once, so the label keeps its color.
		if ( !aImmove & dInfo.mIsBtnMovable ) return;
		LinearLayout layout=Utils.getChildLayoutAt(mInnerLayout, R.string.menu_immovable);
		// Unlike enableMenu, this touches neither the frame visibility nor the show-frame row. For
		// example aImmove true turns the label green and bold and leaves mIsBtnMovable false.
		if ( layout == null ) return;
		ImageView iv = (ImageView) layout.getChildAt(0);
		TextView  tv = (TextView)  layout.getChildAt(1);
		if ( aImmove ) {
			aImmove = false;
			tv.setTextColor(Color.GREEN);
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		} else {
			aImmove = true;
			tv.setTextColor(Color.WHITE);
			tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
		}
		dInfo.mIsBtnMovable = aImmove;
	}

	@Override
	public void onDestory() {
		// The superclass is torn down first, then the bar is marked destroyed.
		super.onDestory();
		mIsDestroy = true;

		// The service's multi pad is destroyed and its reference on the service cleared, so later
		// reads of mDService.mMultiPad get null.
		if ( mDService.mMultiPad != null ) {
			mDService.mMultiPad.setVisibility(View.INVISIBLE);
			mDService.mMultiPad.onDestory();
			mDService.mMultiPad = null;
		}
		// Each sub-window is hidden, destroyed and nulled in turn; the navigation and bluetooth
		// menus below are only hidden and dropped.
		if ( mKeyGameList != null ) {
			mKeyGameList.setVisibility(View.INVISIBLE);
			mKeyGameList.onDestory();
			mKeyGameList = null;
		}
		if ( mTouchGameList != null ) {
			mTouchGameList.setVisibility(View.INVISIBLE);
			mTouchGameList.onDestory();
			mTouchGameList = null;
		}
		if ( mMPadBtnList != null ) {
			mMPadBtnList.setVisibility(View.INVISIBLE);
			mMPadBtnList.onDestory();
			mMPadBtnList = null;
		}
		if ( mMultiPadMenu != null ) {
			mMultiPadMenu.setVisibility(View.INVISIBLE);
			mMultiPadMenu.onDestory();
			mMultiPadMenu = null;
		}
		if ( mBtnEditMenu != null ) {
			mBtnEditMenu.setVisibility(View.INVISIBLE);
			mBtnEditMenu.onDestory();
			mBtnEditMenu = null;
		}
		if ( mNaviMenu != null ) {
			mNaviMenu.setVisibility(View.INVISIBLE);
			mNaviMenu = null;
		}
		if ( mBToothMenu != null ) {
			mBToothMenu.setVisibility(View.INVISIBLE);
			mBToothMenu = null;
		}
		// Destroying the main menu also releases the bar's own connection, resets the connection
		// mode to -1 and stops the service.
		mEditTextFocus.mDConnection.destroy(false);
		if ( mDService != null ) {
			mDService.setConnectionMode(-1);
			mDService.stopSelf();
		}
	}

}
