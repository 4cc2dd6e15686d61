/*
 * Robolectric tests that start Main with a peer paired on the shadow Bluetooth link and check the
 * panel features end to end: the mouse pad's gesture frames, screen images exchanged in 990-byte
 * object chunks, the peer's app icons cached per address, and local favourite apps kept in the
 * database. start() resets the statics that outlive a test, installs two launchable fake apps and
 * launches Main. Tests that talk to the peer then call Peer.connect(). next() polls frames the
 * peer received, and peerSends() writes frames and waits until the service's socket input is
 * drained. objFrames and readApps build and reassemble the chunked object stream, which both
 * directions use.
 */
package com.altevia.DService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.altevia.database.dDatabase;
import com.altevia.ttgamekey.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Mouse pad, remote screen, app panel and favourite apps (O12-O15), each from Main's start with
 * the peer on the shadow Bluetooth link.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
	/**
	 * Fake package names. start() installs them as launchable apps, and the peer's object lists
	 * refer to them.
	 */
	static final String GAME = "com.example.game";
	static final String NOTES = "com.example.notes";

	Application mApp;
	Peer mPeer;

	@Before
	public void start() {
		mApp = RuntimeEnvironment.getApplication();
		// the app keeps its state in statics, which outlive one test's application
		DService.mPairedAddr = null;
		dInfo.mIsRecvScreen = false;
		// and so does the favourites' database (dDBHelper's helpers)
		if (DService.mDMediator != null) DService.mDMediator.delete(dDatabase.ID_MAIN, 0, "id=?", new String[]{"1"});
		// Distinct seeds give the two apps different icon pixels.
		install(GAME, 1);
		install(NOTES, 2);
		Peer.pair();
		OverlayBase.launchMain(dInfo.EXT_DEV_KBD);
		Peer.idle();
	}

	void install(String aPkg, int aSeed) {
		// Registers an activity named after the package plus ".Main" with a MAIN/LAUNCHER filter,
		// so the package counts as a launchable app. It also gets a 24x24 noise icon, which is the
		// width later expected for icons this device sends.
		ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
		ComponentName main = new ComponentName(aPkg, aPkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		pm.setApplicationIcon(aPkg, new BitmapDrawable(mApp.getResources(), image(24, 24, aSeed)));
	}

	/** Noise, so that its PNG takes several 990-byte chunks. */
	static Bitmap image(int aW, int aH, int aSeed) {
		Bitmap bitmap = Bitmap.createBitmap(aW, aH, Bitmap.Config.ARGB_8888);
		// A fixed seed makes the noise repeatable, so that a pixel read back can be compared.
		// OR-ing 0xFF000000 makes every pixel opaque.
		Random random = new Random(aSeed);
		for (int x = 0; x < aW; x++)
			for (int y = 0; y < aH; y++) bitmap.setPixel(x, y, 0xFF000000 | random.nextInt());
		return bitmap;
	}

	/**
	 * The label is the package name too, and the icon is stored as encoded bytes.
	 */
	static App app(String aPkg, Bitmap aIcon) {
		App app = new App();
		app.mPackageName = aPkg;
		app.mLabel = aPkg;
		app.mIcon = Utils.convertBitmapToBytes(aIcon);
		return app;
	}

	/** What the peer sends for aApps: 990-byte PID_OBJ chunks, 2 opening, -1 / -2 ending an object / the last. */
	static byte[] objFrames(App... aApps) {
		// Each object is serialized and cut into 990-byte pieces. Arrays.copyOfRange pads the last
		// piece with zeros, so every frame carries exactly 990 bytes.
		DPacket packet = new DPacket(DPacket.PID_OBJ, DService.ADDR_SERVICE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int a = 0; a < aApps.length; a++) {
			byte[] bObj = Utils.serializeObject(aApps[a]);
			for (int i = 0; i < bObj.length; i += 990) {
				// The end flag wins over the opening flag. For two objects of 2500 and 800 bytes
				// the first gives 2, 0 and -1 (at offsets 0, 990 and 1980), and the second gives
				// one chunk with -2. A first object that fits in one chunk therefore gets no 2.
				byte bCMD = (byte) ((i + 990 >= bObj.length) ? (a == aApps.length - 1 ? -2 : -1) : (a == 0 && i == 0 ? 2 : 0));
				byte[] bFrame = packet.make(DPacket.PID_OBJ, DService.ADDR_SERVICE, bCMD, Arrays.copyOfRange(bObj, i, i + 990));
				out.write(bFrame, 0, bFrame.length);
			}
		}
		return out.toByteArray();
	}

	static byte[] request(int aObjID) {
		// An object request carries one byte, the object id. The tests use 0 for the app list and
		// 1 for the screen.
		return new DPacket(DPacket.PID_OBJ, DService.ADDR_SERVICE).make(DPacket.PID_OBJ, DService.ADDR_SERVICE, DPacket.CMD_OBJ_SEND, new byte[]{(byte) aObjID});
	}

	/** The next frame at the peer, while the service runs; null after aMillis without one. */
	byte[] next(long aMillis) throws Exception {
		// The looper runs before each 10 ms poll, so aMillis 300 allows up to 30 polls.
		for (long i = 0; i < aMillis; i += 10) {
			Peer.idle();
			byte[] bFrame = mPeer.mFrames.poll(10, TimeUnit.MILLISECONDS);
			if (bFrame != null) return bFrame;
		}
		return null;
	}

	/** Sends aFrames as the peer and lets the service take them all in. */
	void peerSends(byte[] aFrames) throws Exception {
		mPeer.write(aFrames);
		// Waits while bytes remain unread on the service's socket, for at most 500 × 10 ms = 5 s.
		// It then idles once more after 50 ms so that the last frame's handling has run.
		InputStream in = dWin.mDService.mBTSocket.getInputStream();
		for (int i = 0; i < 500 && in.available() > 0; i++) {
			Thread.sleep(10);
			Peer.idle();
		}
		Thread.sleep(50);
		Peer.idle();
	}

	/** The objects this device sent, put together as the receiving side does. */
	List<App> readApps() throws Exception {
		List<App> apps = new ArrayList<App>();
		byte[] bBuf = new byte[0];
		// Chunk payloads are appended until a -1 or -2 flag, at which point the buffer is
		// deserialized as one App and cleared. A -2 ends the list, and 5 s without a frame fails
		// the test.
		for (byte[] bFrame = next(5000); bFrame != null; bFrame = next(5000)) {
			assertEquals(DPacket.PID_OBJ, bFrame[0]);
			assertEquals(990, DPacket.getData(bFrame).length);
			bBuf = Utils.CombineBytes(bBuf, DPacket.getData(bFrame));
			byte bCMD = DPacket.getPacketCMD(bFrame);
			if (bCMD == -1 || bCMD == -2) {
				apps.add((App) Utils.deserializeObject(bBuf));
				bBuf = new byte[0];
				if (bCMD == -2) return apps;
			}
		}
		fail("no end marker");
		return apps;
	}

	/**
	 * Values of one column, in the order of the rows.
	 */
	static List<String> pkgs(List<ContentValues> aRows, String aColumn) {
		List<String> list = new ArrayList<String>();
		for (ContentValues row : aRows) list.add(row.getAsString(aColumn));
		return list;
	}

	static List<String> cached(String aAddr) {
		return pkgs(DService.mDMediator.query(dDatabase.ID_ADDR, aAddr, 0), dDatabase.mApp.PKG_NAME);
	}

	/**
	 * Puts one row with a 4x4 icon under aAddr, standing for an earlier link's cache.
	 */
	static void cache(String aAddr, String aPkg) {
		ContentValues row = new ContentValues();
		row.put(dDatabase.mApp.PKG_NAME, aPkg);
		row.put(dDatabase.mApp.LABEL, aPkg);
		row.put(dDatabase.mApp.ICON, Utils.convertBitmapToBytes(image(4, 4, 0)));
		DService.mDMediator.insert(dDatabase.ID_ADDR, aAddr, 0, new ArrayList<ContentValues>(Arrays.asList(row)), 1);
	}

	static void touch(View aView, int aAction, float aX, float aY) {
		long lNow = SystemClock.uptimeMillis();
		// A single-pointer event is dispatched and recycled, and then posted work is run so that
		// frames it queues reach the peer.
		MotionEvent event = MotionEvent.obtain(lNow, lNow, aAction, aX, aY, 0);
		aView.dispatchTouchEvent(event);
		event.recycle();
		Peer.idle();
	}

	static void tap(View aView) {
		touch(aView, MotionEvent.ACTION_DOWN, 1, 1);
		touch(aView, MotionEvent.ACTION_UP, 1, 1);
	}

	static View panel(int aID) {
		return DService.mView_Panel.mView.findViewById(aID);
	}

	static ViewGroup panelIcons() {
		return (ViewGroup) panel(R.id.scrollview_inner_layout_center);
	}

	static int iconWidth(View aIcon) {
		return ((BitmapDrawable) ((ImageView) aIcon).getDrawable()).getBitmap().getWidth();
	}

	static CheckBox checkBox(String aPkg) {
		ListView list = (ListView) DService.mView_FavoriteApp.mView.findViewById(R.id.applist);
		// The row index comes from the favourite view's package list, and the row's third child is
		// its check box.
		int iRow = View_FavoriteApp.mAppNames.indexOf(aPkg);
		return (CheckBox) ((ViewGroup) list.getAdapter().getView(iRow, null, list)).getChildAt(2);
	}

	static void showPanel() {
		DService.setSubViewVisibility(DService.SUB_VIEW_PANEL, View.VISIBLE);
	}

	/** The mouse pad times gestures by the wall clock. */
	static void hold(long aMillis) throws InterruptedException {
		Thread.sleep(aMillis);
	}

	@Test
	public void mousePadFromThePanelSendsItsGesturesAsMouseFrames() throws Exception {
		mPeer = Peer.connect();
		showPanel();
		// A DOWN on menu4 is enough to open the mouse pad.
		touch(panel(R.id.menu4), MotionEvent.ACTION_DOWN, 1, 1);
		View_MousePad pad = DService.mView_MousePad;
		assertEquals(View.VISIBLE, pad.getVisibility());

		tap(pad);
		// A 150-pixel leftward swipe with no MOVE in between. The expected frames report it as 5.
		touch(pad, MotionEvent.ACTION_DOWN, 400, 100);
		touch(pad, MotionEvent.ACTION_UP, 250, 100);
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 120, 96);
		hold(200);
		touch(pad, MotionEvent.ACTION_UP, 120, 96);
		touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
		// Holding past the long-press timeout turns the touch into a press. The two identical
		// moves produce a single 24 frame at (52, 51), and the up releases it with 23.
		hold(ViewConfiguration.getLongPressTimeout() + 100);
		touch(pad, MotionEvent.ACTION_MOVE, 52, 51);
		touch(pad, MotionEvent.ACTION_MOVE, 52, 51);
		touch(pad, MotionEvent.ACTION_UP, 52, 51);

		List<String> frames = new ArrayList<String>();
		// Only mouse command text frames are kept, and 300 ms with no frame ends the collection.
		for (byte[] bFrame = next(300); bFrame != null; bFrame = next(300))
			if (bFrame[0] == DPacket.PID_TXT && DPacket.getPacketCMD(bFrame) == DPacket.CMD_MOUSE)
				frames.add(new String(DPacket.getData(bFrame)));
		// tap, swipe left, move by (20, -4) * 4.5 and a slow release, one long press for the hold and its release
		assertEquals(Arrays.asList("25__0__0", "5__0__0", "1__90__-18", "23__0__0", "24__52__51", "23__0__0"), frames);
	}

	@Test
	public void peerScreenArrivesInChunksAndShowsInTheMousePad() throws Exception {
		mPeer = Peer.connect();
		// Choosing the receive-screen row asks the peer for object 1.
		DService.mMenuCtrl.onTouchUp(null, null, R.string.menu_recv_screen);
		byte[] bAsk = next(5000);
		assertEquals(DPacket.PID_OBJ, bAsk[0]);
		assertEquals(DPacket.CMD_OBJ_SEND, DPacket.getPacketCMD(bAsk));
		assertArrayEquals(new byte[]{1}, DPacket.getData(bAsk));

		Bitmap screen = image(90, 60, 7);
		// The peer's image arrives as an App named "screen" whose icon bytes carry a 90x60
		// picture. It must show unscaled in the touch pad view, with the centre pixel unchanged,
		// and make the pad layer visible.
		peerSends(objFrames(app("screen", screen)));
		Bitmap shown = ((BitmapDrawable) DService.mMultiPad.mTouchPadView.getDrawable()).getBitmap();
		assertEquals(90, shown.getWidth());
		assertEquals(60, shown.getHeight());
		assertEquals(screen.getPixel(45, 30), shown.getPixel(45, 30));
		assertEquals(View.VISIBLE, DService.mMultiPad.mMainLLayout.getVisibility());

		// the other way: this device's screen is captured (through su) to the SD card and sent scaled down
		peerSends(request(1));
		List<App> shots = readApps();
		assertEquals("screen", shots.get(0).mPackageName);
		// The capture is expected as screen.png on the SD card path, as wide as the display, while
		// the copy sent is narrower.
		Bitmap file = BitmapFactory.decodeFile(Utils.GetSDCardPath() + "/screen.png");
		assertEquals(DService.mDWidth, file.getWidth());
		assertTrue(Utils.convertBytesToBitmap(shots.get(0).mIcon).getWidth() < file.getWidth());
	}

	@Test
	public void peerIconsAreFetchedCachedUnderItsAddressShownAndLaunchedThere() throws Exception {
		// from earlier links: a row of the peer's that it no longer has, and another device's cache
		cache(Peer.ADDR, "com.example.old");
		cache("00:00:00:00:00:01", "com.example.other");
		mPeer = Peer.connect();
		showPanel();
		// Opening the peer's panel asks it for object 0, its app list.
		touch(panel(R.id.menu1), MotionEvent.ACTION_DOWN, 1, 1);
		byte[] bAsk = next(5000);
		assertEquals(DPacket.PID_OBJ, bAsk[0]);
		assertEquals(DPacket.CMD_OBJ_SEND, DPacket.getPacketCMD(bAsk));
		assertArrayEquals(new byte[]{0}, DPacket.getData(bAsk));

		// Icons appear in the order sent, at their own widths. The peer's cache is replaced, so
		// the old row goes, while the other address keeps its row.
		peerSends(objFrames(app(GAME, image(30, 30, 3)), app(NOTES, image(20, 20, 4))));
		ViewGroup icons = panelIcons();
		assertEquals(2, icons.getChildCount());
		assertEquals(30, iconWidth(icons.getChildAt(0)));
		assertEquals(20, iconWidth(icons.getChildAt(1)));
		assertEquals(Arrays.asList(GAME, NOTES), cached(Peer.ADDR));
		assertEquals(Arrays.asList("com.example.other"), cached("00:00:00:00:00:01"));
		// a row cached again is updated in place
		ContentValues row = new ContentValues();
		row.put(dDatabase.mApp.PKG_NAME, "com.example.other");
		row.put(dDatabase.mApp.LABEL, "Other");
		DService.mDMediator.insert(dDatabase.ID_ADDR, "00:00:00:00:00:01", 0, new ArrayList<ContentValues>(Arrays.asList(row)), 1);
		assertEquals(Arrays.asList("Other"), pkgs(DService.mDMediator.query(dDatabase.ID_ADDR, "00:00:00:00:00:01", 0), dDatabase.mApp.LABEL));

		// Tapping the second icon asks the peer to execute that package by name.
		tap(icons.getChildAt(1));
		byte[] bRun = next(5000);
		assertEquals(DPacket.PID_TXT, bRun[0]);
		assertEquals(DPacket.CMD_EXECUTE, DPacket.getPacketCMD(bRun));
		assertEquals(NOTES, new String(DPacket.getData(bRun)));

		// a later answer, whose first object takes one chunk (no opening 2), replaces the list
		peerSends(objFrames(app(GAME, image(2, 2, 5))));
		assertEquals(1, panelIcons().getChildCount());
		assertEquals(Arrays.asList(GAME), cached(Peer.ADDR));

		// the empty area switches back to the local panel: with no favourites of its own it shows
		// the peer's cached icons; touched again, it closes the panel
		touch(panel(R.id.transparentbackground), MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(View.VISIBLE, DService.mView_Panel.mView.getVisibility());
		touch(panel(R.id.menu1), MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(1, panelIcons().getChildCount());
		assertEquals(2, iconWidth(panelIcons().getChildAt(0)));
		touch(panel(R.id.transparentbackground), MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(View.INVISIBLE, DService.mView_Panel.mView.getVisibility());
	}

	@Test
	public void checkedAppsAreSavedLoadBackAndLaunchFromThePanel() throws Exception {
		// an adaptive icon, not a bitmap one
		BitmapDrawable layer = new BitmapDrawable(mApp.getResources(), image(48, 48, 2));
		shadowOf(mApp.getPackageManager()).setApplicationIcon(NOTES, new AdaptiveIconDrawable(layer, layer));
		showPanel();
		// start() deleted the saved favourites, so the local panel begins empty.
		assertEquals(0, panelIcons().getChildCount());
		tap(panel(R.id.menu2));
		assertFalse(checkBox(GAME).isChecked());
		tap(checkBox(GAME));
		tap(checkBox(NOTES));
		// menu1 of the chooser stores the checked packages, in list order, in the CODE column and
		// closes the chooser. The panel then shows both apps, including the adaptive-icon one.
		touch(DService.mView_FavoriteApp.mView.findViewById(R.id.menu1), MotionEvent.ACTION_DOWN, 1, 1);
		assertFalse(DService.mView_FavoriteApp.mView.isAttachedToWindow());
		assertEquals(Arrays.asList(GAME, NOTES), pkgs(DService.mDMediator.query(dDatabase.ID_MAIN, 0), dDatabase.mGroup.CODE));
		assertEquals(2, panelIcons().getChildCount());

		// the chooser opens with the saved checks
		tap(panel(R.id.menu2));
		assertTrue(checkBox(GAME).isChecked());
		assertTrue(checkBox(NOTES).isChecked());
		// menu0 leaves the chooser.
		touch(DService.mView_FavoriteApp.mView.findViewById(R.id.menu0), MotionEvent.ACTION_DOWN, 1, 1);

		// A local icon starts that package's launcher activity on this device and hides the panel.
		tap(panelIcons().getChildAt(0));
		assertEquals(GAME, shadowOf(mApp).getNextStartedActivity().getComponent().getPackageName());
		assertEquals(View.INVISIBLE, DService.mView_Panel.mView.getVisibility());

		// a new start of the service, its statics as in a new process, keeps them and shows them
		DService.mView_FavoriteApp = null;
		Robolectric.buildService(DService.class).create();
		assertEquals(Arrays.asList(GAME, NOTES), pkgs(DService.mDMediator.query(dDatabase.ID_MAIN, 0), dDatabase.mGroup.CODE));
		assertEquals(2, panelIcons().getChildCount());
	}

	@Test
	public void peerRequestGetsTheFavouritesOfThisDeviceAsAppObjects() throws Exception {
		// Three rows share ID 1 and differ only in CODE. The third names a package that is not
		// installed.
		ContentValues fav = new ContentValues();
		fav.put(dDatabase.mGroup.ID, 1);
		fav.put(dDatabase.mGroup.CODE, GAME);
		fav.put(dDatabase.mGroup.VALUE1, "");
		fav.put(dDatabase.mGroup.VALUE2, "");
		ContentValues fav2 = new ContentValues(fav);
		fav2.put(dDatabase.mGroup.CODE, NOTES);
		// the last favourite is no longer installed
		ContentValues fav3 = new ContentValues(fav);
		fav3.put(dDatabase.mGroup.CODE, "com.example.removed");
		DService.mDMediator.insert(dDatabase.ID_MAIN, 0, new ArrayList<ContentValues>(Arrays.asList(fav, fav2, fav3)), 0);
		// an adaptive icon, which is no bitmap
		shadowOf(mApp.getPackageManager()).setApplicationIcon(NOTES, new AdaptiveIconDrawable(
				new BitmapDrawable(mApp.getResources(), image(36, 36, 5)), new BitmapDrawable(mApp.getResources(), image(36, 36, 6))));
		mPeer = Peer.connect();

		peerSends(request(0));
		// Only the two installed favourites come back, in insertion order. Both icons are expected
		// 24 pixels wide, even though the NOTES adaptive icon is built from 36-pixel layers.
		List<App> apps = readApps();
		assertEquals(2, apps.size());
		assertEquals(GAME, apps.get(0).mPackageName);
		assertEquals(NOTES, apps.get(1).mPackageName);
		assertEquals(24, Utils.convertBytesToBitmap(apps.get(0).mIcon).getWidth());
		assertEquals(24, Utils.convertBytesToBitmap(apps.get(1).mIcon).getWidth());
	}
}
