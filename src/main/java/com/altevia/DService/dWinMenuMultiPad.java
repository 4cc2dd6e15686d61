/*
 * Offers a fixed menu of eleven entries, all of data type 2 with the settings icon and check flag
 * 1, named by string resources for profile, directional pad, button size, screen and system key
 * actions, and forwards each item release to the multi pad.
 */
package com.altevia.DService;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.altevia.ttgamekey.R;

public class dWinMenuMultiPad extends dWinMenu {
    private static final boolean D = true;
    
    private static final String TAG = "SDI_View_WinDPad";
   
    private static final int[][] ITEM_MENU = {
        {2, R.string.menu_kpad_profile_default,     R.drawable.app_icon_settings, 1},
        {2, R.string.menu_key_dpad_left,            R.drawable.app_icon_settings, 1},
        {2, R.string.menu_tch_dpad_left,            R.drawable.app_icon_settings, 1},
        {2, R.string.menu_tch_dpad_right,           R.drawable.app_icon_settings, 1},
        {2, R.string.menu_btn_small,                R.drawable.app_icon_settings, 1},
        {2, R.string.menu_btn_large,                R.drawable.app_icon_settings, 1},
        {2, R.string.menu_recv_screen,              R.drawable.app_icon_settings, 1},
        {2, R.string.menu_sys_home,                 R.drawable.app_icon_settings, 1},
        {2, R.string.menu_sys_menu,                 R.drawable.app_icon_settings, 1},
        {2, R.string.menu_sys_back,                 R.drawable.app_icon_settings, 1},
        {2, R.string.menu_sys_ok,                   R.drawable.app_icon_settings, 1},
    };

	public dWinMenuMultiPad(Context context, int aType, int aPosX, int aPosY, int aWidth, int aHeight) {
		super(context, aType, dWinMenuMultiPad.ITEM_MENU, aPosX, aPosY, aWidth, aHeight);
	}
	
	@Override
	boolean onTouchUp(View aView, MotionEvent event, int aItem) {
		mDService.mMultiPad.onTouchUp(aItem);
		return true;
	}
}
