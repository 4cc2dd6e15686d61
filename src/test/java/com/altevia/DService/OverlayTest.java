/*
 * Robolectric tests that drive the service's overlay windows with simulated touches and menu taps,
 * then compare the menu bar's rows, window positions, the pad list and the frames that reached the
 * peer against expected values. Each test calls start(mode) for a device mode and then acts on the
 * static controllers held by DService, mainly mMenuCtrl and mMultiPad. frames() returns what the
 * peer received. A bare frames() call is used as a drain before the steps under test, so setup
 * traffic is left out of the comparison. cx and cy give a pad's centre in its parent's
 * coordinates, which is where button and D-pad touch frames are expected to land.
 */
package com.altevia.DService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.altevia.ttgamekey.Main;
import com.altevia.ttgamekey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// O1-O5: the menu bar, the multi pad's touch surface, adding pads, pads in play and in edit.
@RunWith(RobolectricTestRunner.class)
public class OverlayTest extends OverlayBase {

	/**
	 * Left edge plus half the width, with the position truncated to int. For a pad at x 40.7 and
	 * width 81 this gives 40 + 40 = 80.
	 */
	static int cx(dWinSinglePad aPad) {
		return (int) aPad.getX() + aPad.getWidth() / 2;
	}

	/**
	 * Same rule on the y axis: the top edge plus half the height.
	 */
	static int cy(dWinSinglePad aPad) {
		return (int) aPad.getY() + aPad.getHeight() / 2;
	}

	// O1: the rows follow the device mode; a drag moves the bar without a tap; the chooser's
	// choice is saved and shown again at the next start.
	@Test
	public void menuBarRowsDragAndChooser() throws Exception {
		// In keyboard mode the bar must hold exactly these five rows in this order, since the
		// lists are compared element by element.
		start(dInfo.EXT_DEV_KBD);
		assertEquals(Arrays.asList(R.string.menu_exit, R.string.menu_profile_open, R.string.menu_profile_save,
				R.string.menu_setting, R.string.menu_close), menuTags(DService.mMenuCtrl));

		dWinMenuMain menu = DService.mMenuCtrl;
		View exit = menuItem(menu, R.string.menu_exit);
		// The finger goes from y 100 to y 150, a net 50 pixels. The bar's window y must grow by
		// exactly that, and the UP must not count as a tap on the exit row.
		int iY = menu.mWinParams.y;
		touch(exit, MotionEvent.ACTION_DOWN, 5, 100);
		touch(exit, MotionEvent.ACTION_MOVE, 5, 130);
		touch(exit, MotionEvent.ACTION_MOVE, 5, 150);
		touch(exit, MotionEvent.ACTION_UP, 5, 150);
		assertEquals(iY + 50, menu.mWinParams.y);
		assertNull(window(R.id.btn_3)); // no exit popup

		// Saving phone mode and restarting must rebuild the bar with the touch rows. The back
		// button row is not among its default rows, which the next assertion relies on.
		Utils.SavePref(mApp, "default", dInfo.PREF_EXT_DEVICE, dInfo.EXT_DEV_PHONE);
		nextStartMenuBar();
		assertTrue(menuTags(DService.mMenuCtrl).contains(R.string.menu_tch_dpad_left));
		assertFalse(menuTags(DService.mMenuCtrl).contains(R.string.menu_btn_back));
		// The plus row opens the chooser popup. Its list is searched by string resource id, so the
		// test does not depend on row order.
		tapMenu(DService.mMenuCtrl, R.string.menu_item_plus);
		View popup = window(R.id.item_list);
		android.widget.ListView list = (android.widget.ListView) popup.findViewById(R.id.item_list);
		int iBack = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((dScrollItem) list.getAdapter().getItem(i)).mTextRscID == R.string.menu_btn_back) iBack = i;
		// The row built for the back entry has its check box as the last child. Ticking it and
		// confirming with btn_2 must add the back row to the running bar.
		android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(iBack, null, list);
		tap(row.getChildAt(row.getChildCount() - 1)); // its check box
		tap(popup.findViewById(R.id.btn_2));
		assertTrue(menuTags(DService.mMenuCtrl).contains(R.string.menu_btn_back));

		// A second restart shows that the choice was stored in the preferences, not only changed
		// in memory.
		nextStartMenuBar();
		assertTrue(menuTags(DService.mMenuCtrl).contains(R.string.menu_btn_back));
	}

	// O1: a slow drag, each step under the drag threshold, still moves the bar.
	@Test
	public void menuBarSlowDrag() throws Exception {
		start(dInfo.EXT_DEV_KBD);
		dWinMenuMain menu = DService.mMenuCtrl;
		View exit = menuItem(menu, R.string.menu_exit);
		// iStep is 4 in device-scaled pixels. The expected shift is three steps, not four: with
		// mScale 2, iStep is 8, the finger travels 32 pixels and the bar moves 24.
		int iY = menu.mWinParams.y, iStep = (int) (4 * DService.mScale);
		touch(exit, MotionEvent.ACTION_DOWN, 5, 100);
		for (int i = 1; i <= 4; i++) touch(exit, MotionEvent.ACTION_MOVE, 5, 100 + i * iStep);
		touch(exit, MotionEvent.ACTION_UP, 5, 100 + 4 * iStep);
		assertEquals(iY + 3 * iStep, menu.mWinParams.y);
		assertNull(window(R.id.btn_3)); // no exit popup
	}

	// O1: the device mode chosen at Main's start picks the bar, and the next start offers it again.
	@Test
	public void deviceModeChosenAtMainsStart() throws Exception {
		start(dInfo.EXT_DEV_PHONE);
		List<Integer> touchBar = new ArrayList<Integer>();
		// Rows whose column 3 is 1 form the touch bar, in table order. Column 1 holds the string
		// id that menuTags reports.
		for (int[] row : dWinMenuMain.ITEM_MENU) if (row[3] == 1) touchBar.add(row[1]);
		assertEquals(touchBar, menuTags(DService.mMenuCtrl));
		// The service is exited and Main destroyed, so that the next buildActivity is a fresh
		// start that shows the device chooser.
		mSvc.onServiceMessage(dInfo.MSG0_CMD_EXIT);
		mMainCtl.destroy();

		Robolectric.buildActivity(Main.class).setup();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser's checked item is the mode used last, phone. Item positions equal the mode
		// constants, so clickOnItem(EXT_DEV_KBD) picks keyboard mode.
		assertEquals(dInfo.EXT_DEV_PHONE, choice.getListView().getCheckedItemPosition());
		shadowOf(choice).clickOnItem(dInfo.EXT_DEV_KBD);
		idle();
		assertEquals(Arrays.asList(R.string.menu_exit, R.string.menu_profile_open, R.string.menu_profile_save,
				R.string.menu_setting, R.string.menu_close), menuTags(DService.mMenuCtrl));
	}

	// O2: two fingers on the touch surface reach the peer as touch slots 8 and 9.
	@Test
	public void touchSurfaceSendsTwoFingers() throws Exception {
		start(dInfo.EXT_DEV_PHONE);
		View surface = DService.mMultiPad.mTouchPadView;
		long lNow = android.os.SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = 10;
		coords[0].y = 20;
		coords[1].x = 100;
		coords[1].y = 200;
		// With a pointer count of 1, obtain reads only the first entry of props and coords. The
		// later events pass 2 so that both fingers are reported.
		surface.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// Pointer index 1, shifted into the action bits, marks the second finger going down.
		surface.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// Only pointer 1 moves, from x 100 to x 110, so the MOVE is expected to yield a single
		// frame, for slot 9.
		coords[1].x = 110;
		surface.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// Pointer 0 maps to slot 8 and pointer 1 to slot 9, with 1, 2 and 3 paired with down, move
		// and up. The lifted finger reports its last point (110, 200), and the final up reports
		// the first finger's (10, 20).
		assertEquals(Arrays.asList(touchFrame(8, 1, 10, 20), touchFrame(9, 1, 100, 200), touchFrame(9, 2, 110, 200),
				touchFrame(9, 3, 110, 200), touchFrame(8, 3, 10, 20)), frames());
	}

	// O3: the menu adds the touch D-pads, the buttons, the mouse pad pad and the key pads.
	@Test
	public void menuAddsPads() throws Exception {
		// Saving ALL_ROWS makes every row of the touch bar appear, including those that are off by
		// default.
		Utils.SavePref(mApp, "default", "chk_ppad_menu_main", ALL_ROWS);
		start(dInfo.EXT_DEV_PHONE);
		// The pad layer stays invisible until the first pad is added.
		assertEquals(View.INVISIBLE, DService.mMultiPad.mMainLLayout.getVisibility());
		int[] rows = {R.string.menu_tch_dpad_left, R.string.menu_tch_dpad_right, R.string.menu_btn_small,
				R.string.menu_btn_large, R.string.menu_mouse_pad, R.string.menu_btn_back};
		// Six taps give nine pads. Each of the first five rows adds one touch pad with key code
		// -1. The back row adds four key pads (type 3) for volume down, volume up, home and back.
		for (int row : rows) tapMenu(DService.mMenuCtrl, row);
		// Advances the clock by 100 ms so that work posted by the taps has run before the pads are
		// inspected.
		idleFor(100);
		assertEquals(View.VISIBLE, DService.mMultiPad.mMainLLayout.getVisibility());
		List<dWinSinglePad> pads = DService.mMultiPad.mGProfile.mBtnList;
		int[] types = new int[pads.size()];
		String[] codes = new String[pads.size()];
		for (int i = 0; i < pads.size(); i++) {
			types[i] = pads.get(i).mWinType;
			codes[i] = pads.get(i).mKeyCode;
			assertSame(DService.mMultiPad.mInnerLayout, pads.get(i).getParent());
		}
		assertArrayEquals(new int[] {4, 4, 5, 5, 6, 3, 3, 3, 3}, types);
		assertEquals(Arrays.asList("-1", "-1", "-1", "-1", "-1", "" + KeyEvent.KEYCODE_VOLUME_DOWN, "" + KeyEvent.KEYCODE_VOLUME_UP,
				"" + KeyEvent.KEYCODE_HOME, "" + KeyEvent.KEYCODE_BACK), Arrays.asList(codes));
		assertEquals(dWinMultiPad.PIDX_DPAD_RIGHT, pads.get(1).mPointerIndex);
		// The large button is expected to be 80 dp wide, converted to pixels for this display.
		assertEquals(Utils.DpToPix(mApp, 80), pads.get(3).getWidth());
		// Adding pads also sends a checkRooting command frame to the peer.
		assertTrue(frames().contains(DPacket.CMD_NORMAL + ":checkRooting"));
	}

	// O4: in play (immovable), key pads send key down/up, a button touch down/up at its centre,
	// a D-pad down/move/up with its pointer index, a child at the centre of its parent.
	@Test
	public void padsInPlay() throws Exception {
		Utils.SavePref(mApp, "default", "chk_ppad_menu_main", ALL_ROWS);
		// Layer mode gives buttons an add-child handle. It is set before start so that the pads
		// are created with it.
		dInfo.mIsMapping = true; // the layer (parent/child) mode
		start(dInfo.EXT_DEV_PHONE);
		dWinSinglePad button = padFromMenu(R.string.menu_btn_small);
		dWinSinglePad dpad = padFromMenu(R.string.menu_tch_dpad_left);
		dWinSinglePad back = padFromMenu(R.string.menu_btn_back);
		// The add-child handle creates a TYPE_TCH_BUTTON_CHILD pad paired with this button.
		// frames() then drops the traffic from setup.
		tap(button.mViewAddChild);
		idleFor(100);
		dWinSinglePad child = lastPad();
		assertEquals(dWin.TYPE_TCH_BUTTON_CHILD, child.mWinType);
		assertSame(button, child.mPairedPad);
		frames();

		// The immovable row clears mIsBtnMovable, which puts the pads in play mode.
		tapMenu(DService.mMenuCtrl, R.string.menu_immovable);
		assertFalse(dInfo.mIsBtnMovable);
		tap(back.mDisplayView);
		tap(child.mDisplayView);
		touch(dpad.mDisplayView, MotionEvent.ACTION_DOWN, dpad.getWidth() / 2, dpad.getHeight() / 2);
		touch(dpad.mDisplayView, MotionEvent.ACTION_MOVE, dpad.getWidth() / 2 + 30, dpad.getHeight() / 2 - 10);
		touch(dpad.mDisplayView, MotionEvent.ACTION_UP, dpad.getWidth() / 2 + 30, dpad.getHeight() / 2 - 10);
		// The back key pad sends a key frame with 1 and then 3. Tapping the child sends a touch at
		// its parent's centre under slot 3. The D-pad uses slot 1 and shifts the centre by the
		// finger's offset, giving (cx + 30, cy - 10).
		assertEquals(Arrays.asList(keyFrame(KeyEvent.KEYCODE_BACK, 1), keyFrame(KeyEvent.KEYCODE_BACK, 3),
				touchFrame(3, 1, cx(button), cy(button)), touchFrame(3, 3, cx(button), cy(button)),
				touchFrame(1, 1, cx(dpad), cy(dpad)), touchFrame(1, 2, cx(dpad) + 30, cy(dpad) - 10),
				touchFrame(1, 3, cx(dpad) + 30, cy(dpad) - 10)), frames());
	}

	// O5: in edit (show frame), the body moves a pad, the handle resizes it, close removes it,
	// and a touch sends nothing.
	@Test
	public void padsInEdit() throws Exception {
		start(dInfo.EXT_DEV_PHONE);
		dWinSinglePad pad = padFromMenu(R.string.menu_btn_large);
		// After both taps the pads must be movable again and show their close handle, which is
		// edit mode.
		tapMenu(DService.mMenuCtrl, R.string.menu_immovable);
		tapMenu(DService.mMenuCtrl, R.string.menu_show_frame);
		assertTrue(dInfo.mIsBtnMovable);
		assertEquals(View.VISIBLE, pad.mViewClose.getVisibility());
		frames();

		// Dragging the body from (10, 10) to (30, 25) must move the pad 20 pixels along x. The 0.5
		// tolerance covers float rounding.
		float fX = pad.getX();
		touch(pad.mDisplayView, MotionEvent.ACTION_DOWN, 10, 10);
		touch(pad.mDisplayView, MotionEvent.ACTION_MOVE, 30, 25);
		touch(pad.mDisplayView, MotionEvent.ACTION_UP, 30, 25);
		assertEquals(fX + 20, pad.getX(), 0.5);
		// A drag of (15, 15) on the resize handle must widen the window parameters by exactly 15.
		int iW = pad.mWinParams.width;
		touch(pad.mViewResize, MotionEvent.ACTION_DOWN, 0, 0);
		touch(pad.mViewResize, MotionEvent.ACTION_MOVE, 15, 15);
		touch(pad.mViewResize, MotionEvent.ACTION_UP, 15, 15);
		assertEquals(iW + 15, pad.mWinParams.width);
		// Edit-mode touches must send nothing to the peer.
		assertTrue(frames().isEmpty());

		// Close must remove the pad both from the profile's list and from the view tree.
		tap(pad.mViewClose);
		assertFalse(DService.mMultiPad.mGProfile.mBtnList.contains(pad));
		assertNull(pad.getParent());
	}

	// O5: the frame's menu handle edits a button's label and key code (popup 15), of that button
	// only, and a D-pad's type; the setting handle edits its stick (popup_joystick) with its
	// coverage, and in play the held view D-pad keeps moving by the stick's scale every offset time.
	@Test
	public void padLabelCodeTypeStickAndMoveLoop() throws Exception {
		start(dInfo.EXT_DEV_PHONE);
		dWinSinglePad button = padFromMenu(R.string.menu_btn_small);
		dWinSinglePad other = padFromMenu(R.string.menu_btn_small);
		// The menu handle of a touch button opens the key popup. A label and code 62 turn this
		// button into a TYPE_KEY_BUTTON, while the second button keeps code -1 and an empty label.
		tap(button.mViewMove);
		View popup = window(R.id.et_key_code);
		((EditText) popup.findViewById(R.id.et_key_label)).setText("Fire");
		((EditText) popup.findViewById(R.id.et_key_code)).setText("62");
		tap(popup.findViewById(R.id.btn_2));
		assertEquals(dWin.TYPE_KEY_BUTTON, button.mWinType);
		assertEquals("62", button.mKeyCode);
		assertEquals("Fire", button.mTViewLabel.getText().toString());
		assertEquals("-1", other.mKeyCode);
		assertEquals("", other.mTViewLabel.getText().toString());

		dWinSinglePad dpad = padFromMenu(R.string.menu_tch_dpad_left);
		tap(dpad.mViewMove);
		// On a D-pad the same handle opens a list dialog instead, and item 2 selects
		// TCH_DPAD_TYPE_VIEW_WHOLE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals(dWin.TCH_DPAD_TYPE_VIEW_WHOLE, dpad.mTchDPadType);
		// The sensitivity handle opens the stick dialog. seekBar1 sets mOffsetScale, seekBar3 sets
		// mOffsetTime and the second radio child sets coverage 1, all applied by the positive
		// button.
		tap(dpad.mViewSensitive);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(5);
		((SeekBar) dialog.findViewById(R.id.seekBar3)).setProgress(20);
		((ViewGroup) dialog.findViewById(R.id.radioGrp_coverage)).getChildAt(1).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(5, dpad.mStick.mOffsetScale);
		assertEquals(20, dpad.mStick.mOffsetTime);
		assertEquals(1, dpad.mStick.mCoverage);

		tapMenu(DService.mMenuCtrl, R.string.menu_immovable);
		frames();
		int iX = dpad.getWidth() / 2, iY = dpad.getHeight() / 2;
		// The finger rests 20 pixels right of centre for 60 ms. The expected frames step x by 10
		// each time to x + 30, past the finger, and the up repeats the last point.
		touch(dpad.mDisplayView, MotionEvent.ACTION_DOWN, iX, iY);
		touch(dpad.mDisplayView, MotionEvent.ACTION_MOVE, iX + 20, iY);
		idleFor(60);
		touch(dpad.mDisplayView, MotionEvent.ACTION_UP, iX + 20, iY);
		idleFor(60);
		int x = cx(dpad), y = cy(dpad);
		assertEquals(Arrays.asList(touchFrame(1, 1, x, y), touchFrame(1, 2, x + 10, y), touchFrame(1, 2, x + 20, y),
				touchFrame(1, 2, x + 30, y), touchFrame(1, 3, x + 30, y)), frames());
	}
}
