package com.altevia.DService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;

import com.altevia.ttgamekey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

// O9 the navigation, Bluetooth and button-edit menus, O10 the remote keyboard popup, O11 the
// bar's text box, O16 settings, O18 exit.
@RunWith(RobolectricTestRunner.class)
public class OverlayMenuTest extends OverlayBase {

	// O9: the navigation menu sends keys, the Bluetooth menu connects, asks for discoverability and
	// disconnects, the button-edit menu adds, shows and clears the second layer.
	@Test
	public void navigationBluetoothAndButtonEditMenus() throws Exception {
		Utils.SavePref(mApp, "default", "chk_ppad_menu_main", ALL_ROWS);
		dInfo.mIsMapping = true;
		start(dInfo.EXT_DEV_PHONE);
		dWinMenuMain menu = DService.mMenuCtrl;
		menu.onTouchUp(null, null, R.string.menu_navigation);
		assertEquals(Arrays.asList(R.string.menu_sys_home, R.string.menu_sys_menu, R.string.menu_sys_back, R.string.menu_sys_ok), menuTags(menu.mNaviMenu));
		frames();
		tapMenu(menu.mNaviMenu, R.string.menu_sys_back);
		assertEquals(Arrays.asList(keyFrame(KeyEvent.KEYCODE_BACK, 1), keyFrame(KeyEvent.KEYCODE_BACK, 3)), frames());
		tapMenu(menu.mNaviMenu, R.string.menu_sys_home);
		assertEquals(Arrays.asList(keyFrame(KeyEvent.KEYCODE_HOME, 1), keyFrame(KeyEvent.KEYCODE_HOME, 3)), frames());

		menu.onTouchUp(null, null, R.string.menu_bluetooth);
		assertEquals(Arrays.asList(R.string.menu_connect, R.string.menu_disconnect, R.string.menu_discoverable, R.string.menu_bt_off), menuTags(menu.mBToothMenu));
		tapMenu(menu.mBToothMenu, R.string.menu_discoverable);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(mApp).getNextStartedActivity().getAction());
		tapMenu(menu.mBToothMenu, R.string.menu_connect);
		assertEquals(DeviceListActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, DService.mConnectionMode);
		tapMenu(menu.mBToothMenu, R.string.menu_disconnect);
		assertEquals(0, DService.mConnectionMode);
		assertNull(mSvc.mBTSocket);

		dWinSinglePad pad = padFromMenu(R.string.menu_btn_small);
		tapMenu(menu, R.string.menu_immovable);
		tapMenu(menu, R.string.menu_show_frame);
		dWinMenuNormal edit = menu.mBtnEditMenu;
		assertEquals(Arrays.asList(R.string.menu_close, R.string.menu_btn_edit_first, R.string.menu_btn_edit_second,
				R.string.menu_btn_edit_second_add, R.string.menu_btn_edit_second_clear, R.string.menu_btn_edit_all), menuTags(edit));
		tapMenu(edit, R.string.menu_btn_edit_second_add);
		idleFor(100);
		assertEquals(2, pads().size());
		dWinSinglePad child = pads().get(1);
		assertSame(pad, child.mPairedPad);
		tapMenu(edit, R.string.menu_btn_edit_second);
		assertEquals(View.INVISIBLE, pad.getVisibility());
		assertEquals(View.VISIBLE, child.getVisibility());
		tapMenu(edit, R.string.menu_btn_edit_second_clear);
		assertEquals(Arrays.asList(pad), pads());
	}

	// A popup window opens at once and its Cancel closes it.
	@Test
	public void popupOpensAndCancelCloses() throws Exception {
		start(dInfo.EXT_DEV_KBD);
		DPopup popup = new DPopup(mSvc, DPopup.ID_MESSAGE, DPopup.BTN_OK_CANCEL);
		idle();
		assertTrue(popup.mMainLayout.isAttachedToWindow());
		tap(popup.mMainLayout.findViewById(R.id.btn_cancel));
		assertFalse(popup.mMainLayout.isAttachedToWindow());
	}

	// O10: the keyboard popup asks the peer's keyboard state, sends the typed text with and without
	// Enter, its key pads send keys, and Cancel gives the peer's keyboard back its size.
	@Test
	public void remoteKeyboardPopup() throws Exception {
		Utils.SavePref(mApp, "default", "chk_ppad_menu_main", ALL_ROWS);
		start(dInfo.EXT_DEV_PHONE);
		frames();
		tapMenu(DService.mMenuCtrl, R.string.menu_keyboard);
		dWinPopup popup = mSvc.mPopup;
		assertEquals(Arrays.asList(DPacket.CMD_NORMAL + ":return__ask__ttkStatus"), frames());
		popup.mETextInput.setText("hi there");
		tap(popup.mMainLLayout.findViewById(R.id.btn_3));
		popup.mETextInput.setText("ok");
		tap(popup.mMainLLayout.findViewById(R.id.btn_2));
		dWinSinglePad home = null;
		for (int i = 0; i < popup.mInnerLayout.getChildCount(); i++)
			if (popup.mInnerLayout.getChildAt(i) instanceof dWinSinglePad && "Home".equals(((dWinSinglePad) popup.mInnerLayout.getChildAt(i)).mKeyLabel))
				home = (dWinSinglePad) popup.mInnerLayout.getChildAt(i);
		tap(home.mDisplayView);
		assertEquals(Arrays.asList(DPacket.CMD_KBD_MSG + ":commit__hi there ", DPacket.CMD_KBD_MSG + ":commit__ok ",
				DPacket.CMD_NORMAL + ":00010__onRelea__2", keyFrame(KeyEvent.KEYCODE_HOME, 1), keyFrame(KeyEvent.KEYCODE_HOME, 3)), frames());
		assertTrue(popup.mMainLLayout.isAttachedToWindow());
		tap(popup.mMainLLayout.findViewById(R.id.btn_1));
		assertEquals(Arrays.asList(DPacket.CMD_KBD_MSG + ":setKeyProboardMax"), frames());
		assertFalse(popup.mMainLLayout.isAttachedToWindow());
	}

	// O11: what a keyboard puts into the bar's text box goes to the peer's keyboard.
	@Test
	public void barTextBoxSendsToThePeer() throws Exception {
		start(dInfo.EXT_DEV_KBD);
		frames();
		InputConnection ic = DService.mMenuCtrl.mEditTextFocus.onCreateInputConnection(new EditorInfo());
		ic.setComposingText("he", 1);
		ic.commitText("hello", 1);
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals(Arrays.asList("1:Composing__he__1", "1:Commit__hello__1", "0:00010__onPress__2", "0:00010__onRelea__2",
				"0:-0005__onPress__2", "0:-0005__onRelea__2"), frames());
	}

	// O16: the settings screen opened from the bar stores vibration, which the next start applies
	// to the pads; the settings popup turns the touch point off here and on the peer.
	@Test
	public void settingsScreenAndPopup() throws Exception {
		start(dInfo.EXT_DEV_PHONE);
		tapMenu(DService.mMenuCtrl, R.string.menu_setting);
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(PrefTouchpad.class.getName(), intent.getComponent().getClassName());
		PrefTouchpad prefs = Robolectric.buildActivity(PrefTouchpad.class, intent).setup().get();
		CheckBoxPreference vibrate = (CheckBoxPreference) prefs.findPreference(dInfo.PREF_MPAD_VIBRATE_ON);
		vibrate.setChecked(true);
		new dInfo(mSvc); // the next start reads the settings
		tapMenu(DService.mMenuCtrl, R.string.menu_btn_small);
		tapMenu(DService.mMenuCtrl, R.string.menu_immovable);
		idleFor(100);
		tap(pads().get(0).mDisplayView);
		assertTrue(shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0);

		frames();
		mSvc.showPopup(dWinPopup.ID_CHK_SETTINGS);
		View popup = window(R.id.item_list);
		ListView list = (ListView) popup.findViewById(R.id.item_list);
		android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(1, null, list); // touch point
		tap(row.getChildAt(row.getChildCount() - 1));
		tap(popup.findViewById(R.id.btn_2));
		assertFalse(dInfo.mDisplayTouchPoint);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(dInfo.PREF_MPAD_DISPLAY_TOUCH_POINT, true));
		assertTrue(frames().contains(DPacket.CMD_NORMAL + ":showPointer__0"));
	}

	// O16: the keyboard settings' macro menu switch shows Record, Play and Macros on the bar, now
	// and at the next start.
	@Test
	public void macroMenuSettingShowsTheMacroRows() throws Exception {
		start(dInfo.EXT_DEV_KBD);
		tapMenu(DService.mMenuCtrl, R.string.menu_setting);
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		PrefGamekey prefs = Robolectric.buildActivity(PrefGamekey.class, intent).setup().get();
		idle();
		((CheckBoxPreference) prefs.findPreference("show_macro_menu")).setChecked(true);
		idle();
		List<Integer> macroRows = Arrays.asList(R.string.menu_macro_rec, R.string.menu_macro_play, R.string.menu_macro_open);
		assertTrue(menuTags(DService.mMenuCtrl).containsAll(macroRows));
		resetStatics(); // a new process
		assertTrue(menuTags(nextStartMenuBar()).containsAll(macroRows));
	}

	// O18: Exit in the exit popup (input-device mode) and Exit in touch mode each finish Main and
	// end the service: its windows, the link and the connection state; Main's next start brings up
	// a new service with its bar.
	@Test
	public void exitEndsMainAndTheService() throws Exception {
		start(dInfo.EXT_DEV_KBD);
		BluetoothSocket socket = mSvc.mBTSocket;
		tapMenu(DService.mMenuCtrl, R.string.menu_exit);
		View popup = window(R.id.btn_3);
		assertEquals(mApp.getString(R.string.menu_exit), ((android.widget.TextView) popup.findViewById(R.id.btn_2)).getText().toString());
		tap(popup.findViewById(R.id.btn_2));
		assertServiceEnded(socket);

		DService first = mSvc;
		start(dInfo.EXT_DEV_PHONE);
		assertNotSame(first, mSvc);
		assertTrue(DService.mMenuCtrl.mMainLLayout.isAttachedToWindow());
		mSvc.sendPacket(20, (byte) 0, DService.ADDR_MAIN_ACTIVITY, (byte) 0, "setInputMode".getBytes());
		idle();
		assertFalse(dInfo.mIsInputDevMode);
		socket = mSvc.mBTSocket;
		tapMenu(DService.mMenuCtrl, R.string.menu_exit);
		assertServiceEnded(socket);
	}

	void assertServiceEnded(BluetoothSocket aSocket) {
		assertTrue(mMain.isFinishing());
		mMainCtl.pause().stop().destroy(); // the system's part
		idle();
		assertFalse(aSocket.isConnected());
		assertEquals(DConnection.BT_STATE_CONNECT_NONE, DConnection.getConnectionState());
		View[] windows = {DService.mMenuCtrl.mMainLLayout, DService.mView_MousePad, DService.mView_Panel.mView};
		for (View win : windows) assertFalse(win.isAttachedToWindow());
	}
}
