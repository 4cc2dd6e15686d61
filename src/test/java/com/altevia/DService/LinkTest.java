/*
 * Runs the app end to end under Robolectric with a Peer on the shadow Bluetooth link. start()
 * pairs the Peer, launches Main choosing the keyboard device so DService comes up, and idles the
 * main looper. The tests then reach the running service through statics such as dWin.mDService and
 * DService.mMenuCtrl. They check where frames go: to the peer, to DConnection clients registered
 * under an address, to the service itself, or to Main. They also check the device list, package
 * launch and notification actions.
 */
package com.altevia.DService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.altevia.ttgamekey.Main;
import com.altevia.ttgamekey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Start and link jobs S1-S5, each from Main's start with the peer on the shadow Bluetooth link.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	/**
	 * Kept so tests can check whether Main is finishing.
	 */
	ActivityController<Main> mMain;
	/**
	 * Payloads that mClientHandler received, in arrival order; tests index into it.
	 */
	final List<byte[]> mReceived = new ArrayList<byte[]>();
	/**
	 * Bound to the main looper, so it only receives messages when the looper is idled. Only
	 * MESSAGE_READ frames are recorded.
	 */
	final Handler mClientHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == DConnection.MESSAGE_READ) mReceived.add((byte[]) msg.obj);
		}
	};

	/**
	 * Pairing comes before Main is launched, and the final idle runs the work the launch posted to
	 * the main looper.
	 */
	void start() {
		Peer.pair();
		mMain = OverlayBase.launchMain(dInfo.EXT_DEV_KBD);
		Peer.idle();
	}

	/**
	 * The frame's payload, decoded with the platform default charset.
	 */
	static String text(byte[] aFrame) {
		return new String(DPacket.getData(aFrame));
	}

	@Test
	public void launchShowsTheMenuBar() {
		start();
		assertNotNull(DService.mMenuCtrl);
		assertTrue(DService.mMenuCtrl.mMainLLayout.isAttachedToWindow());
		assertTrue(DService.mMenuCtrl.mInnerLayout.getChildCount() > 0);
		assertNotNull(DService.mMultiPad);
		assertTrue(dInfo.mMPadLongSidePix > 0);
	}

	@Test
	public void deviceListTapConnectsAndPadKeysReachThePeer() throws Exception {
		start();
		// another paired device of the same name, listed after the peer
		BluetoothDevice twin = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CD");
		shadowOf(twin).setName(Peer.NAME);
		// LinkedHashSet keeps the peer first in iteration order, so it is row 0.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(Peer.pair(), twin)));
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		Peer.idle();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		assertEquals(Peer.NAME, paired.getAdapter().getItem(0));
		View row = paired.getAdapter().getView(0, null, paired);
		paired.performItemClick(row, 0, 0);
		// The Peer is made from the service after the click, so it uses the socket the tap opened.
		Peer peer = new Peer(dWin.mDService);
		assertEquals(Peer.ADDR, DService.mPairedAddr);
		assertEquals(DConnection.BT_STATE_CONNECT_OUT, DConnection.getState(DConnection.INFO_MODE_BTService));
		assertEquals(2, DConnection.getState(DConnection.INFO_MODE_DService));

		// A back key with action 1 must reach the peer as CMD_KBD_KEYCODE with data
		// "code__action__".
		dWin.mDService.sendKeyEvent(KeyEvent.KEYCODE_BACK, 1);
		byte[] frame = peer.read();
		assertEquals(DPacket.CMD_KBD_KEYCODE, DPacket.getPacketCMD(frame));
		assertEquals(KeyEvent.KEYCODE_BACK + "__1__", text(frame));

		// A disconnect request written through the binder resets the connection mode to 0 and the
		// Bluetooth state to none.
		dWin.mDService.mBinder.writeV2(DConnection.SERVICE_BT_DISCONNECT, dWin.mDService.mDPacket.make(new byte[]{0}));
		assertEquals(0, DService.mConnectionMode);
		assertEquals(DConnection.BT_STATE_CONNECT_NONE, DConnection.getState(DConnection.INFO_MODE_BTService));
	}

	@Test
	public void insideWritesReachTheClientRegisteredUnderTheTarget() {
		start();
		byte[] addr = {0, 0, 0, 9};
		Context app = RuntimeEnvironment.getApplication();
		// This client records frames. The second client has no handler and only sends, to addr.
		DConnection client = new DConnection((byte) 0, addr, app, mClientHandler);
		DConnection other = new DConnection((byte) 0, new byte[]{0, 0, 0, 8}, app, null);
		Peer.idle();
		// Registration happens through the service binding, so it is visible only after idling.
		assertTrue(dWin.mDService.isBindApp(addr));

		// A SERVICE_INSIDE write is routed inside the service to the client registered under the
		// target address.
		other.write(DConnection.SERVICE_INSIDE, addr, "hello".getBytes());
		Peer.idle();
		assertEquals(1, mReceived.size());
		assertEquals("hello", text(mReceived.get(0)));

		// the service process dies and the binding brings it back: writes go on
		ComponentName name = new ComponentName(app, DService.class);
		// Disconnects and reconnects with the same binder. The write after it must still arrive,
		// taking the count to 2.
		other.mConnection.onServiceDisconnected(name);
		other.mConnection.onServiceConnected(name, dWin.mDService.mBinder);
		other.write(DConnection.SERVICE_INSIDE, addr, "again".getBytes());
		Peer.idle();
		assertEquals(2, mReceived.size());

		// a client named by its class writes to itself
		DConnection named = new DConnection("Writer", app, mClientHandler);
		Peer.idle();
		// With no target given, the write returns to the writer's own handler, as the third frame.
		named.write(DConnection.SERVICE_INSIDE, "self".getBytes());
		Peer.idle();
		assertEquals("self", text(mReceived.get(2)));

		// Unregisters the client, so the service no longer reports addr as bound.
		client.destroy(false);
		Peer.idle();
		assertFalse(dWin.mDService.isBindApp(addr));
	}

	@Test
	public void peerFramesReachTheirClientOrTheService() throws Exception {
		start();
		Peer peer = Peer.connect();
		byte[] addr = {0, 0, 0, 9};
		new DConnection((byte) 0, addr, RuntimeEnvironment.getApplication(), mClientHandler);
		Peer.idle();
		DPacket packet = new DPacket((byte) 0, addr);
		// a stray byte before the frame is skipped
		peer.write(Utils.CombineBytes(new byte[]{9}, packet.make("to client".getBytes())));
		assertEquals(1, mReceived.size());
		assertEquals("to client", text(mReceived.get(0)));
		// a length of 0 sends the whole data
		assertArrayEquals(packet.make(DPacket.CMD_POPUP, "whole".getBytes()), packet.make(DPacket.CMD_POPUP, "whole".getBytes(), 0));

		// the peer asks whether our keyboard is selected; it is not
		peer.write(packet.make((byte) 0, DService.ADDR_SERVICE, (byte) 0, "return__ask__ttkStatus".getBytes()));
		assertNotNull(peer.readText("return__reply__ttkStatus__notSelected"));

		// no root here (the su stand-in refuses) and our keyboard is not selected
		peer.write(packet.make((byte) 0, DService.ADDR_SERVICE, (byte) 0, "checkRooting".getBytes()));
		assertEquals(dWinPopup.ID_CHK_ROOTING, dWin.mDService.mPopup.mPopupID);
		peer.write(packet.make((byte) 0, DService.ADDR_SERVICE, (byte) 0, "checkKbd".getBytes()));
		assertEquals(dWinPopup.ID_CHK_TTK_SEL, dWin.mDService.mPopup.mPopupID);

		int visible = DService.mMenuCtrl.getVisibility();
		peer.write(packet.make((byte) 0, DService.ADDR_SERVICE, (byte) 0, "toggleMenuGamekey".getBytes()));
		// Each toggle flips the bar's visibility.
		assertNotEquals(visible, DService.mMenuCtrl.getVisibility());

		peer.write(packet.make((byte) 0, DService.ADDR_SERVICE, (byte) 0, "showPointer__0".getBytes()));
		assertFalse(dInfo.mDisplayTouchPoint);

		peer.write(packet.make((byte) 0, DService.ADDR_SERVICE, (byte) 0, "exit".getBytes()));
		// Exit sets connection mode -1 and destroys the menu bar.
		assertEquals(-1, DService.mConnectionMode);
		assertTrue(DService.mMenuCtrl.mIsDestroy);
	}

	@Test
	public void mainActsOnTheWordsSentToIt() {
		start();
		DService service = dWin.mDService;
		// Frames addressed to ADDR_MAIN_ACTIVITY are handled by Main rather than sent to the peer.
		service.sendPacket(20, (byte) 0, DService.ADDR_MAIN_ACTIVITY, (byte) 0, "billingServiceStart".getBytes());
		Peer.idle();
		assertFalse(dInfo.mIsPurchase);
		// The default is true, so a false result means false was stored.
		assertFalse(Utils.getPref(service, "default", dInfo.PREF_PURCHASE_ID, true));

		service.sendPacket(20, (byte) 0, DService.ADDR_MAIN_ACTIVITY, (byte) 0, "setFinish".getBytes());
		Peer.idle();
		assertTrue(mMain.get().isFinishing());
	}

	@Test
	public void executeStartsTheNamedPackage() throws Exception {
		start();
		// another app installed on this device
		Application app = RuntimeEnvironment.getApplication();
		// Registering a launcher activity lets the package manager resolve a launch intent for the
		// package.
		ComponentName game = new ComponentName("com.example.game", "com.example.game.Play");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

		Peer peer = Peer.connect();
		DPacket packet = new DPacket((byte) 0, DService.ADDR_SERVICE);
		// The first "__" field of the data names the package. The activity started must be that
		// package's launcher.
		peer.write(packet.make((byte) 0, DService.ADDR_SERVICE, DPacket.CMD_EXECUTE, "com.example.game__x__checkKbd".getBytes()));
		assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void notificationTogglesTheMenuAndExits() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Set before start so the service posts its notification.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(dInfo.PREF_SHOW_NOTIFICATION, true).commit();
		start();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti = shadowOf(nm).getNotification(dInfo.NOTIFICATION_ID);
		assertNotNull(noti);

		// Action 0 carries the menu toggle and action 1 carries exit; getSavedIntent returns the
		// intent inside each PendingIntent.
		Intent menu = shadowOf(noti.actions[0].actionIntent).getSavedIntent();
		int visible = DService.mMenuCtrl.getVisibility();
		Robolectric.buildActivity(NotiActivity.class, menu).setup();
		Thread.sleep(10);
		// Advances the looper clock so work posted with a delay also runs.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertNotEquals(visible, DService.mMenuCtrl.getVisibility());

		Intent exit = shadowOf(noti.actions[1].actionIntent).getSavedIntent();
		Robolectric.buildService(NotiCancel.class, exit).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertNull(shadowOf(nm).getNotification(dInfo.NOTIFICATION_ID));
		assertTrue(DService.mMenuCtrl.mIsDestroy);
		assertTrue(mMain.get().isFinishing()); // Main unbinds, so the service ends with its windows
		// The mouse pad window is removed along with the bar.
		assertFalse(DService.mView_MousePad.isAttachedToWindow());
	}
}
