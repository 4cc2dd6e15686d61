package com.altevia.DService;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.altevia.ttgamekey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// O6 profiles, O7 macros, O8 game lists and button themes.
@RunWith(RobolectricTestRunner.class)
public class ProfileMacroTest extends OverlayBase {

	/** A row of a list popup: its title (aChild 0) or its check box (the last child). */
	View listRow(View aPopup, String aTitle, boolean aCheckBox) {
		ListView list = (ListView) aPopup.findViewById(R.id.item_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (aTitle.equals(((dScrollItem) list.getAdapter().getItem(i)).mTitle)) {
				ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
				return row.getChildAt(aCheckBox ? row.getChildCount() - 1 : 0);
			}
		fail("no row " + aTitle);
		return null;
	}

	void saveAs(int aMenuRow, String aName) {
		DService.mMenuCtrl.onTouchUp(null, null, aMenuRow);
		View popup = window(R.id.eText_input);
		((EditText) popup.findViewById(R.id.eText_input)).setText(aName);
		tap(popup.findViewById(R.id.btn_2));
	}

	static void assertSamePads(List<int[]> aExpected, List<dWinSinglePad> aPads) {
		assertEquals(aExpected.size(), aPads.size());
		for (int i = 0; i < aPads.size(); i++) {
			dWinSinglePad pad = aPads.get(i);
			int[] e = aExpected.get(i);
			assertArrayEquals(Arrays.copyOf(e, 2), new int[] {pad.mWinType, pad.mPointerIndex});
			assertEquals(e[2], pad.getX(), 2);
			assertEquals(e[3], pad.getY(), 2);
			assertEquals(e[4], pad.getWidth(), 2);
		}
	}

	// O6: a profile (a button with its child and a D-pad) is saved under a name, an empty name is
	// refused, the profile opens to the same pads and pairs, and it is deleted from the open list.
	@Test
	public void profileSaveOpenDelete() throws Exception {
		Utils.SavePref(mApp, "default", "chk_ppad_menu_main", ALL_ROWS);
		dInfo.mIsMapping = true;
		start(dInfo.EXT_DEV_PHONE);
		tapMenu(DService.mMenuCtrl, R.string.menu_btn_small);
		tapMenu(DService.mMenuCtrl, R.string.menu_tch_dpad_right);
		idleFor(100);
		dWinSinglePad button = pads().get(0);
		tap(button.mViewAddChild);
		idleFor(100);
		List<int[]> saved = new ArrayList<int[]>();
		for (dWinSinglePad pad : pads())
			saved.add(new int[] {pad.mWinType, pad.mPointerIndex, (int) pad.getX(), (int) pad.getY(), pad.getWidth()});

		File dir = new File(dInfo.getFileDir(mApp) + dInfo.getProfDir());
		saveAs(R.string.menu_profile_save, "");
		assertTrue(dir.list() == null || dir.list().length == 0);
		saveAs(R.string.menu_profile_save, "race.one");
		assertTrue(new File(dir, "raceone.prof").exists());

		tap(button.mViewClose);
		assertEquals(2, pads().size());
		tapMenu(DService.mMenuCtrl, R.string.menu_profile_open);
		tap(listRow(window(R.id.item_list), "raceone", false));
		idleFor(100);
		assertNull(window(R.id.item_list));
		assertSamePads(saved, pads());
		assertSame(DService.mMultiPad.mDrawLine.mSinglePads, pads());
		dWinSinglePad parent = pads().get(0), child = pads().get(2);
		assertSame(parent, child.mPairedPad);
		assertSame(child, parent.mPairedPad);
		tapMenu(DService.mMenuCtrl, R.string.menu_immovable);
		assertEquals(View.INVISIBLE, parent.getVisibility()); // its child plays for it
		assertEquals(View.VISIBLE, child.getVisibility());
		DService.mMultiPad.editPads(R.string.menu_btn_edit_second_clear); // the saved button keeps its pair's tag
		saveAs(R.string.menu_profile_save, "raceone");
		tapMenu(DService.mMenuCtrl, R.string.menu_profile_open);
		tap(listRow(window(R.id.item_list), "raceone", false));
		idleFor(100);
		assertEquals(2, pads().size());
		assertNull(pads().get(0).mPairedPad);

		tapMenu(DService.mMenuCtrl, R.string.menu_profile_open);
		View popup = window(R.id.item_list);
		tap(listRow(popup, "raceone", true));
		tap(popup.findViewById(R.id.btn_2));
		assertFalse(new File(dir, "raceone.prof").exists());
	}

	// O7: touches recorded from the menu are saved as a macro, opened with a repeat of 2 and played
	// back to the same packets twice; attached to a button, that button (not another) plays it.
	@Test
	public void macroRecordSaveOpenPlay() throws Exception {
		Utils.SavePref(mApp, "default", "chk_ppad_menu_main", "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,8");
		start(dInfo.EXT_DEV_KBD);
		dWinMenuMain menu = DService.mMenuCtrl;
		tapMenu(menu, R.string.menu_macro_rec);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		idleFor(600);
		View surface = DService.mMultiPad.mTouchPadView;
		touch(surface, android.view.MotionEvent.ACTION_DOWN, 10, 20);
		idleFor(50);
		touch(surface, android.view.MotionEvent.ACTION_MOVE, 30, 40);
		idleFor(70);
		touch(surface, android.view.MotionEvent.ACTION_UP, 30, 40);
		List<String> recorded = frames();
		assertEquals(3, recorded.size());
		mSvc.toggleGamekeyMenu();
		tapMenu(menu, R.string.menu_macro_play); // stops the recording
		assertFalse(DService.mMouseCursor.mRunRecThread);
		saveAs(R.string.menu_macro_save, "m1");
		assertTrue(new File(dInfo.getFileDir(mApp) + dInfo.DIR_MACRO + "/m1.prof").exists());

		tapMenu(menu, R.string.menu_macro_open);
		tap(listRow(window(R.id.item_list), "m1", false));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(3000);
		List<String> twice = new ArrayList<String>(recorded);
		twice.addAll(recorded);
		assertEquals(twice, frames());
		assertFalse(DService.mMouseCursor.mRunRecThread);

		mSvc.toggleGamekeyMenu();
		menu.onTouchUp(null, null, R.string.menu_macro_btn_add);
		idleFor(100);
		dWinSinglePad pad = lastPad();
		menu.onTouchUp(null, null, R.string.menu_macro_btn_add);
		idleFor(100);
		tap(pad.mViewSensitive);
		tap(listRow(window(R.id.item_list), "m1", false));
		assertEquals("m1", pad.mMacro.mFile);
		assertNull(lastPad().mMacro);
		assertEquals(0, dWinSinglePad.mSelectedTag);
		tapMenu(menu, R.string.menu_immovable);
		tap(pad.mDisplayView);
		idleFor(3000);
		assertEquals(twice, frames());
	}

	static void writePng(File aFile) throws Exception {
		aFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(aFile);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	// O8: the touch game list shows the game of its profile file; a tap shows its pads and starts it
	// on the peer. A button theme is not applied unpaid (Main is asked to start billing, whose
	// stand-in answers unpaid); paid, it is.
	@Test
	public void gameListAndPurchaseGatedTheme() throws Exception {
		Utils.SavePref(mApp, "default", "chk_ppad_menu_main", ALL_ROWS);
		start(dInfo.EXT_DEV_PHONE);
		String sDir = dInfo.getFileDir(mApp);
		int iOrient = mApp.getResources().getConfiguration().orientation;
		String sButton = "start=button,win_type=5,dpad_type=-1,keyBtn_type=0,tag_id=%d,tag_id_paired=0,key_code=-1,pointer_idx=3,posX=%d,posY=500,width=150,height=100,end=button\n";
		Utils.SaveStringToFile("start=package, profile=race,pkg_id=com.example.race,pkg_title=Race,versionCode=1,orientation=" + iOrient + ",\n"
				+ String.format(sButton, 11, 100) + String.format(sButton, 12, 600) + "end=package", Utils.getFileFullName(sDir, "/mpad/default_tch_gprofs.txt"));
		dWinMenuMain menu = DService.mMenuCtrl;
		tapMenu(menu, R.string.menu_tch_game_list);
		dWinGameList list = menu.mTouchGameList;
		List<String> titles = new ArrayList<String>();
		for (dScrollItem item : list.mScrollItems) titles.add(item.mTitle);
		assertEquals(Arrays.asList("Race", "Add", "Close"), titles);
		frames();
		tap(list.mInnerLayout.getChildAt(0));
		assertEquals(2, pads().size());
		assertSame(DService.mMultiPad.mInnerLayout, pads().get(1).getParent());
		assertEquals(Arrays.asList(DPacket.CMD_EXECUTE + ":com.example.race__race__checkRooting"), frames());

		File image = new File(sDir + "/mpad/buttons/btn_red.png");
		writePng(image);
		tapMenu(menu, R.string.menu_game_btn_img_list);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).contains(dInfo.PREF_PURCHASE_ID)); // Main asked billing
		assertFalse(dInfo.mIsPurchase);
		dWinGameList themes = menu.mMPadBtnList;
		assertEquals(image.getPath(), themes.mScrollItems.get(0).mTitle);
		tap(themes.mInnerLayout.getChildAt(0));
		assertEquals(0, themes.mInnerLayout.getChildAt(0).getPaddingTop()); // not left pressed
		assertNull(Utils.getPref(mApp, "default", dInfo.PREF_MPAD_DEF_BTN_IMG, (String) null));

		dInfo.mIsPurchase = true;
		tap(themes.mInnerLayout.getChildAt(0));
		assertEquals(image.getPath(), Utils.getPref(mApp, "default", dInfo.PREF_MPAD_DEF_BTN_IMG, (String) null));
		assertFalse(dInfo.mIsBtnMovable);
		tapMenu(menu, R.string.menu_tch_game_list); // closed by the theme list, it opens again
		assertTrue(menu.mTouchGameList.mMainLLayout.isAttachedToWindow());
	}

	// O6 from the keyboard bar: a profile opens onto the pad layer, which shows; Clear removes its
	// pads and Delete (popup 8) its file. The saved row choice keeps its last row (Unlink).
	@Test
	public void keyboardBarOpenClearDelete() throws Exception {
		Utils.SavePref(mApp, "default", "chk_ppad_menu_main", "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,8");
		start(dInfo.EXT_DEV_KBD);
		dWinMenuMain menu = DService.mMenuCtrl;
		assertNotNull(menuItem(menu, R.string.menu_unlink));
		File prof = new File(dInfo.getFileDir(mApp) + dInfo.getProfDir() + "/race.prof");
		prof.getParentFile().mkdirs();
		Utils.SaveStringToFile("start=package,profile=race,\nstart=button,win_type=5,dpad_type=-1,keyBtn_type=0,tag_id=11,tag_id_paired=0,"
				+ "key_code=-1,pointer_idx=3,posX=100,posY=500,width=150,height=100,end=button\nend=package", prof.getPath());
		assertEquals(View.INVISIBLE, DService.mMultiPad.mMainLLayout.getVisibility());
		tapMenu(menu, R.string.menu_profile_open);
		tap(listRow(window(R.id.item_list), "race", false));
		idleFor(100);
		assertEquals(1, pads().size());
		assertEquals(View.VISIBLE, DService.mMultiPad.mMainLLayout.getVisibility());
		tapMenu(menu, R.string.menu_btn_clear);
		assertTrue(pads().isEmpty());
		tapMenu(menu, R.string.menu_profile_delete);
		View popup = window(R.id.item_list);
		tap(listRow(popup, "race", true));
		tap(popup.findViewById(R.id.btn_2));
		assertFalse(prof.exists());
	}
}
