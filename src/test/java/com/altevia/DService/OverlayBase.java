package com.altevia.DService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.altevia.ttgamekey.Main;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program as its user does (Main, whose DConnection brings up DService), connects the
 * peer on the shadow Bluetooth link, and drives the overlay's views with touches.
 */
public abstract class OverlayBase {
	static final int[][][] MENUS = {dWinMenuMain.ITEM_MENU, dWinMenuMain.ITEM_MENU_PHYSICAL_GAMEKEY, dWinMenuMain.ITEM_MENU_PHYSICAL_GAMEPAD};
	static final int[][][] MENU_CHECKS = new int[3][][];
	static {
		for (int m = 0; m < 3; m++) {
			MENU_CHECKS[m] = new int[MENUS[m].length][];
			for (int i = 0; i < MENUS[m].length; i++) MENU_CHECKS[m][i] = MENUS[m][i].clone();
		}
	}

	/** Every row of the touch menu on (the stored choice of popup 9 in input-device mode). */
	static final String ALL_ROWS = "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,8";

	Application mApp;
	DService mSvc;
	ActivityController<Main> mMainCtl;
	Main mMain;
	Peer mPeer;

	@Before
	public void resetStatics() {
		// the app keeps its state in statics, which outlive one test's application
		for (int m = 0; m < 3; m++)
			for (int i = 0; i < MENUS[m].length; i++) MENUS[m][i][3] = MENU_CHECKS[m][i][3];
		dInfo.DIR_DEFAULT_FILE = "";
		dInfo.mIsInputDevMode = true;
		dInfo.mIsBtnMovable = true;
		dInfo.mIsMapping = false;
		dInfo.mIsPurchase = false;
		dInfo.mIsRecvScreen = false;
		dWinSinglePad.mSelectedTag = 0;
		mApp = RuntimeEnvironment.getApplication();
	}

	/** Main's start, where the user chooses the external device aExtDev; DService comes up. */
	static ActivityController<Main> launchMain(int aExtDev) {
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(aExtDev);
		idle();
		return main;
	}

	/** Main's start with aExtDev, and the peer linked. */
	void start(int aExtDev) throws Exception {
		Peer.pair();
		mMainCtl = launchMain(aExtDev);
		mMain = mMainCtl.get();
		// Main is the task in front
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = mMain.getComponentName();
		shadowOf((android.app.ActivityManager) mApp.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
		idle();
		mSvc = dWin.mDService;
		mPeer = Peer.connect();
	}

	/** The menu bar as the service's next start makes it, from the stored settings. */
	dWinMenuMain nextStartMenuBar() {
		new dInfo(mSvc);
		DService.mMenuCtrl = new dWinMenuMain(mSvc, dWin.TYPE_SCROLL_BAR, 0, 0, -1, Utils.DpToPix(mSvc, 55));
		return DService.mMenuCtrl;
	}

	static List<dWinSinglePad> pads() {
		return DService.mMultiPad.mGProfile.mBtnList;
	}

	static dWinSinglePad lastPad() {
		return pads().get(pads().size() - 1);
	}

	/** The pad that the menu bar's row aRscID adds. */
	static dWinSinglePad padFromMenu(int aRscID) {
		tapMenu(DService.mMenuCtrl, aRscID);
		idleFor(100);
		return lastPad();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long aMillis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(aMillis));
	}

	static void touch(View aView, int aAction, float aX, float aY) {
		long lNow = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(lNow, lNow, aAction, aX, aY, 0);
		aView.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View aView) {
		touch(aView, MotionEvent.ACTION_DOWN, 5, 5);
		touch(aView, MotionEvent.ACTION_UP, 5, 5);
		idle();
	}

	/** The menu bar's row of a string resource, or null when the bar does not show it. */
	static View menuItem(dWinMenu aMenu, int aRscID) {
		ViewGroup inner = aMenu.mInnerLayout;
		for (int i = 0; i < inner.getChildCount(); i++)
			if (Integer.valueOf(aRscID).equals(inner.getChildAt(i).getTag())) return inner.getChildAt(i);
		return null;
	}

	static void tapMenu(dWinMenu aMenu, int aRscID) {
		View item = menuItem(aMenu, aRscID);
		assertNotNull("menu item " + aRscID, item);
		tap(item);
	}

	static List<Integer> menuTags(dWinMenu aMenu) {
		List<Integer> tags = new ArrayList<Integer>();
		for (int i = 0; i < aMenu.mInnerLayout.getChildCount(); i++) tags.add((Integer) aMenu.mInnerLayout.getChildAt(i).getTag());
		return tags;
	}

	/** The overlay windows on screen that hold a view of id aID. */
	View window(int aID) {
		idle();
		WindowManager wm = (WindowManager) mSvc.getSystemService(android.content.Context.WINDOW_SERVICE);
		View found = null;
		for (View root : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews())
			if (root.findViewById(aID) != null && root.isAttachedToWindow()) found = root;
		return found;
	}

	/** Every frame the peer got so far, as "cmd:data". */
	List<String> frames() throws Exception {
		idle();
		List<String> list = new ArrayList<String>();
		byte[] bFrame;
		while ((bFrame = mPeer.mFrames.poll(300, TimeUnit.MILLISECONDS)) != null)
			list.add(DPacket.getPacketCMD(bFrame) + ":" + new String(DPacket.getData(bFrame)));
		return list;
	}

	static String touchFrame(int aIdx, int aAction, int aX, int aY) {
		return DPacket.CMD_TOUCH + ":" + aIdx + "__" + aAction + "__" + aX + "__" + aY + "__" + DService.mDWidth + "__" + DService.mDHeight + "__";
	}

	static String keyFrame(int aCode, int aAction) {
		return DPacket.CMD_KBD_KEYCODE + ":" + aCode + "__" + aAction + "__";
	}
}
