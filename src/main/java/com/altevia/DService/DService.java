/*
 * Runs as a sticky service that sets up the display metrics and the shared windows in onCreate,
 * and hands out a binder through which clients register under a 4-byte address and send packets.
 * Packets for the paired device are written to the Bluetooth stream; packets for inside are routed
 * by their target field to a registered client or to onServicePacket. Bluetooth work runs on
 * daemon threads: one waits on a server socket, one connects out, and once a socket is up a read
 * thread frames packets and posts them to the main looper for routing. When the link is lost, the
 * socket is closed and a new listen is posted. Many static fields serve as state shared with the
 * windows and other classes.
 */
package com.altevia.DService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.altevia.database.dDBMediator;
import com.altevia.ttgamekey.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * The service behind the overlay. It is the Context of every window, carries the packets of its
 * clients (DConnection) between them and to the paired device over Bluetooth (RFCOMM), and acts
 * on the packets addressed to itself.
 */
public class DService extends Service {
	private static final String TAG = "SDI_DService";

	// 4-byte addresses (DPacket.TAR_LEN) of the service and its clients
	public static final byte[] ADDR_SERVICE = {0, 0, 0, 0};
	public static final byte[] ADDR_KBD = {0, 0, 0, 1};
	public static final byte[] ADDR_MAIN_ACTIVITY = {0, 0, 0, 2};
	public static final byte[] ADDR_NOTI_CANCEL = {0, 0, 0, 3};

	// sub views of setSubViewVisibility
	public static final int SUB_VIEW_MOUSE_PAD = 2;
	public static final int SUB_VIEW_PANEL = 3;

	// popup id that showPopup maps to the exit popup of the main menu
	public static final int POPUP_EXIT = 24;

	/**
	 * Both ends of the RFCOMM link must use this service record UUID. The server socket registers
	 * it and the outgoing socket looks it up.
	 */
	static final UUID BT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Name of the service record. It is also the name passed to DConnection.setConnectionState.
	 */
	static final String BT_NAME = "DualService";

	/**
	 * Read by field initializers of the windows before the service exists, so it starts at 1.
	 */
	public static float mScale = 1.0f;
	/**
	 * Display size in pixels, taken from the default display in onCreate.
	 */
	public static int mDWidth = 0;
	public static int mDHeight = 0;
	public static boolean mIsTablet = false;
	/**
	 * 0: not connected, 1: connected (local panel), 2: connected (remote panel), -1: service ends.
	 */
	public static int mConnectionMode = 0;
	public static int mPro_id = 0;
	/** The root shell (su) that DTransfer runs screencap through; a stand-in (stubs/). */
	public static RootRuntime mRuntime = new RootRuntime();
	public static String mPairedAddr = null;
	public static dDBMediator mDMediator;
	public static dWinMultiPad mMultiPad;
	public static dWinMenuMain mMenuCtrl;
	public static View_MousePad mView_MousePad;
	public static View_Panel mView_Panel;
	public static View_FavoriteApp mView_FavoriteApp;
	public static dMouseCursor mMouseCursor;
	public static dTrigger mTrigger;

	/**
	 * Packet builder shared by every call of the five-argument sendPacket.
	 */
	public DPacket mDPacket;
	public dWinPopup mPopup;
	DTransfer mDTransfer;

	/**
	 * Registered clients by their address.
	 */
	final HashMap<String, IWriteClient> mClients = new HashMap<String, IWriteClient>();
	/**
	 * Handler on the main looper. The Bluetooth threads post through it, so route and BTListen run
	 * on the main thread and not on the reader threads.
	 */
	Handler mHandler;

	BluetoothAdapter mBtAdapter;
	/**
	 * mBTSocket is non-null only while a link is up. BTListen does nothing while it or the server
	 * socket is set.
	 */
	BluetoothSocket mBTSocket;
	BluetoothServerSocket mBTServerSocket;
	/**
	 * Output stream of the current socket. sendPacket copies it into a local first, so BTClose
	 * setting it to null cannot null the reference in the middle of a write.
	 */
	OutputStream mBTOut;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created first because onBTLost and the read thread post to it.
		mHandler = new Handler(Looper.getMainLooper());
		mConnectionMode = 0;

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		mDWidth = size.x;
		mDHeight = size.y;
		// density is the dp-to-pixel factor, for example 2.0 on a 320 dpi screen.
		mScale = getResources().getDisplayMetrics().density;
		mIsTablet = Utils.isTablet(this);
		// Utils.BpToPix reads these two, so every pad size depends on them.
		dInfo.mMPadLongSidePix = Math.max(mDWidth, mDHeight);
		dInfo.mMPadShortSidePix = Math.min(mDWidth, mDHeight);

		// Built before the database, the transfer and the windows below. The instance itself is
		// not kept.
		new dInfo(this);
		mDPacket = new DPacket(DPacket.PID_TXT, ADDR_SERVICE);
		mDMediator = new dDBMediator(this);
		mDTransfer = new DTransfer(this);
		mMouseCursor = new dMouseCursor(this);
		mTrigger = new dTrigger(this);

		mMultiPad = new dWinMultiPad(this, dWin.TYPE_WIN_IMAGE, 0, 0, -1, -1);
		mMenuCtrl = new dWinMenuMain(this, dWin.TYPE_SCROLL_BAR, 0, 0, -1, Utils.DpToPix(this, 55));
		mView_MousePad = new View_MousePad(this);
		mView_FavoriteApp = new View_FavoriteApp(this);
		mView_Panel = new View_Panel(this);

		// The notification appears only when the preference turns it on; it is off by default.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(dInfo.PREF_SHOW_NOTIFICATION, false))
			showNotification();

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// Begins waiting for an incoming link at once. BTListen returns without doing anything
		// when there is no adapter or Bluetooth is off.
		BTListen();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// the windows that the bar's onDestory leaves
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.removeView(mView_MousePad);
		wm.removeView(mView_Panel.mView);
		mView_FavoriteApp.removeView();
		// BTClose drops the link and resets the state. closeServerSocket then ends any pending
		// accept, whose thread only logs the resulting IOException.
		BTClose();
		closeServerSocket();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(dInfo.NOTIFICATION_ID);
		super.onDestroy();
	}

	/**
	 * Ongoing notification. Tapping it or its first action opens NotiActivity; the second action
	 * starts the NotiCancel service.
	 */
	void showNotification() {
		PendingIntent piMenu = PendingIntent.getActivity(this, 0,
				new Intent(this, NotiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent piExit = PendingIntent.getService(this, 0, new Intent(this, NotiCancel.class), PendingIntent.FLAG_IMMUTABLE);
		Notification noti = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.english_ime_name_ttk))
				.setContentIntent(piMenu)
				.addAction(R.drawable.menu_show_frame, getString(R.string.menu_close), piMenu)
				.addAction(R.drawable.menu_exit, getString(R.string.menu_exit), piExit)
				.setOngoing(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(dInfo.NOTIFICATION_ID, noti);
	}

	// ===========================================================
	// Binder
	// ===========================================================
	final IWriteService.Stub mBinder = new IWriteService.Stub() {
		// Unknown IDs return -1. The adapter state is 1 only when an adapter exists and is
		// enabled.
		public int getState(int aStateID) {
			if (aStateID == DConnection.INFO_MODE_DService)
				return mConnectionMode;
			else if (aStateID == DConnection.INFO_MODE_BTService)
				return DConnection.getConnectionState();
			else if (aStateID == DConnection.INFO_BTAdapter_ENABLED)
				return (mBtAdapter != null && mBtAdapter.isEnabled()) ? 1 : 0;
			return -1;
		}

		public void write(String aPacket) {
			// The string's bytes go to the paired device unchanged and are never routed locally.
			sendPacket(DConnection.SERVICE_OUTSIDE, aPacket.getBytes());
		}

		public void writeV2(final int aServiceID, final byte[] aPacket) {
			// The three link IDs carry no routable packet; for SERVICE_BT_CONNECT the packet's
			// data is the remote device address. Any other ID goes to sendPacket, which drops IDs
			// other than SERVICE_OUTSIDE and SERVICE_INSIDE.
			switch (aServiceID) {
			case DConnection.SERVICE_BT_DISCONNECT:
				BTDisconnect();
				break;
			case DConnection.SERVICE_BT_INIT:
				BTListen();
				break;
			case DConnection.SERVICE_BT_CONNECT:
				BTConnect(new String(DPacket.getData(aPacket)));
				break;
			default:
				sendPacket(aServiceID, aPacket);
			}
		}

		public void registerCallback(IWriteClient aClient, byte[] aAppID) {
			synchronized (mClients) {
				// Keyed by Arrays.toString of the address, so {0, 0, 0, 1} becomes "[0, 0, 0, 1]".
				// This is needed because a byte array key would compare by identity. A second
				// registration under the same address replaces the first.
				mClients.put(Arrays.toString(aAppID), aClient);
			}
		}

		public void unregisterCallback(IWriteClient aClient) {
			synchronized (mClients) {
				// Removes only the first mapping that holds this client.
				mClients.values().remove(aClient);
			}
		}
	};

	// ===========================================================
	// Packets
	// ===========================================================
	/**
	 * SERVICE_OUTSIDE goes to the paired device, SERVICE_INSIDE to the service or the client
	 * registered under the packet's target.
	 */
	public void sendPacket(int aServiceID, byte[] aPacket) {
		if (aServiceID == DConnection.SERVICE_OUTSIDE) {
			OutputStream out = mBTOut;
			if (out == null) return;
			try {
				// Writes are serialized on the stream, so packets sent from binder threads and the
				// main thread don't interleave on the link.
				synchronized (out) {
					out.write(aPacket);
					out.flush();
				}
			} catch (IOException e) {
				Log.d(TAG, "BT write fail.. " + e.toString());
				// A failed write counts as a lost link: the socket is closed and listening starts
				// again.
				onBTLost();
			}
		} else if (aServiceID == DConnection.SERVICE_INSIDE) {
			// Any other service ID is dropped without notice.
			route(aPacket);
		}
	}

	public void sendPacket(int aServiceID, byte aPID, byte[] aTarget, byte aCMD, byte[] aMsg) {
		sendPacket(aServiceID, mDPacket.make(aPID, aTarget, aCMD, aMsg));
	}

	public void sendText(byte[] aTarget, int aServiceID, byte aCMD, String aMsg) {
		sendPacket(aServiceID, DPacket.PID_TXT, aTarget, aCMD, aMsg.getBytes());
	}

	public void sendMessage(byte[] aPacket) {
		sendPacket(DConnection.SERVICE_OUTSIDE, aPacket);
	}

	/**
	 * aAction is 1 (down) or 3 (up), as dWinMultiPad.TOUCH_DOWN and TOUCH_UP.
	 */
	public void sendKeyEvent(int aKeyCode, int aAction) {
		// For key code 66 going down, the text is 66, MSG_DELM, 1, MSG_DELM. It always goes to the
		// paired device, addressed to its service.
		String sData = aKeyCode + dInfo.MSG_DELM + aAction + dInfo.MSG_DELM;
		sendPacket(DConnection.SERVICE_OUTSIDE, DPacket.PID_TXT, ADDR_SERVICE, DPacket.CMD_KBD_KEYCODE, sData.getBytes());
	}

	/**
	 * Same payload as dWinMultiPad.sendMousePos: index, action, x, y, display width and height.
	 */
	public void sendTouchEvent(int aPointIdx, byte aAction, int aX, int aY) {
		// The local cursor, when there is one, records the touch before the touch is sent.
		if (mMouseCursor != null) mMouseCursor.recTouch(aPointIdx, aAction, aX, aY);
		String sData = aPointIdx + dInfo.MSG_DELM + aAction + dInfo.MSG_DELM + aX + dInfo.MSG_DELM + aY
				+ dInfo.MSG_DELM + mDWidth + dInfo.MSG_DELM + mDHeight + dInfo.MSG_DELM;
		sendPacket(DConnection.SERVICE_OUTSIDE, DPacket.PID_TXT, ADDR_SERVICE, DPacket.CMD_TOUCH, sData.getBytes());
	}

	/**
	 * The target field of a packet; its offset and length follow the packet ID.
	 */
	static byte[] getTarget(byte[] aPacket) {
		// The packet ID indexes the DPacket length tables, so it must be from 0 to PACKET_CNT - 1.
		// route checks this before calling.
		int iPID = aPacket[0];
		// If the ID, start and direction fields were each 1 byte long, the target would start at
		// byte 3.
		int iPos = DPacket.PID_LEN[iPID] + DPacket.STX_LEN[iPID] + DPacket.DIR_LEN[iPID];
		return Utils.SubBytes(aPacket, iPos, iPos + DPacket.TAR_LEN[iPID]);
	}

	public boolean isBindApp(byte[] aAddr) {
		synchronized (mClients) {
			return mClients.containsKey(Arrays.toString(aAddr));
		}
	}

	void route(byte[] aPacket) {
		// Rejects empty packets and IDs outside the length tables. A byte above 127 reads as
		// negative and is rejected too.
		if (aPacket == null || aPacket.length < 1 || aPacket[0] < 0 || aPacket[0] >= DPacket.PACKET_CNT) return;
		byte[] bTarget = getTarget(aPacket);
		IWriteClient client;
		synchronized (mClients) {
			// The lookup is done under the lock, but the client is called outside it, so a slow
			// client does not hold up registration.
			client = mClients.get(Arrays.toString(bTarget));
		}
		// the clients under ADDR_NOTI_CANCEL have no handler: their words are the service's
		if (Arrays.equals(bTarget, ADDR_SERVICE) || Arrays.equals(bTarget, ADDR_NOTI_CANCEL)) {
			onServicePacket(aPacket);
			return;
		}
		// Packets for an address nobody registered are dropped.
		if (client == null) return;
		try {
			client.write(aPacket);
		} catch (RemoteException e) {
			// A failing client is only logged and stays registered.
			Log.d(TAG, "client write fail.. " + e.toString());
		}
	}

	/**
	 * Packets addressed to the service itself.
	 */
	void onServicePacket(byte[] aPacket) {
		byte bCMD = DPacket.getPacketCMD(aPacket);
		byte[] bData = DPacket.getData(aPacket);
		// CMD_OBJ_SEND goes to sendObj and any other object command goes to recvObj. The data is
		// not parsed here.
		if (aPacket[0] == DPacket.PID_OBJ) {
			if (bCMD == DPacket.CMD_OBJ_SEND)
				mDTransfer.sendObj(bData);
			else
				mDTransfer.recvObj(bCMD, bData);
			return;
		}
		// Text payloads are decoded with the platform charset.
		String sMsg = new String(bData);
		if (bCMD == DPacket.CMD_EXECUTE) {
			// Only the first field of the message is used, as the package to start.
			Utils.execPKG(this, sMsg.split(dInfo.MSG_DELM)[0]);
			return;
		}
		// touch, mouse and key packets are input for this device, which this program doesn't inject
		if (bCMD != DPacket.CMD_NORMAL) return;
		onServiceMessage(sMsg);
	}

	void onServiceMessage(String aMsg) {
		Log.d(TAG, "onServiceMessage.. " + aMsg);
		String[] sWords = aMsg.split(dInfo.MSG_DELM);
		// The first field picks the command. Later fields are read only after checking that the
		// array is long enough.
		String sCmd = sWords[0];
		if (sCmd.equals(dInfo.MSG0_CMD_EXIT)) {
			// Main's binding would keep the service alive, so it exits too
			sendText(ADDR_MAIN_ACTIVITY, DConnection.SERVICE_INSIDE, DPacket.CMD_NORMAL, dInfo.MSG0_EXIT);
			// Exit goes through the menu bar's teardown when there is one; otherwise the service
			// stops itself directly.
			if (mMenuCtrl != null) mMenuCtrl.onDestory();
			else stopSelf();
		} else if (sCmd.equals(dInfo.MSG0_CMD_RESET_MENU)) {
			// Rebuilds the items and the scrolling row from the lists the menu already holds.
			mMenuCtrl.setItems(mMenuCtrl.mMenuItems);
			mMenuCtrl.setScrollItems(mMenuCtrl.mInnerLayout, mMenuCtrl.mScrollItems, 0, 40);
		} else if (sCmd.equals(dInfo.MSG0_CMD_TOGGLE_MENU_GAMEKEY)) {
			toggleGamekeyMenu();
		} else if (sCmd.equals(dInfo.MSG0_CMD_CHK_ROOTING)) {
			if (!Utils.isRootAvailable()) showPopup(dWinPopup.ID_CHK_ROOTING);
		} else if (sCmd.equals(dInfo.MSG0_CMD_CHK_TTK)) {
			if (!Utils.isKeyboardSelected(this, dInfo.TTK_NAME_SELECTED)) showPopup(dWinPopup.ID_CHK_TTK_SEL);
		} else if (sCmd.equals(dInfo.MSG0_CMD_SET_SHOW_POINTER) && sWords.length > 1) {
			// Any value other than "1" turns the touch point display off.
			dInfo.mDisplayTouchPoint = sWords[1].equals("1");
		} else if (sCmd.equals(dInfo.MSG0_RET) && sWords.length > 2 && sWords[2].equals(dInfo.MSG2_RET_TTK_STS)) {
			if (sWords[1].equals(dInfo.MSG1_RET_ASK)) {
				String sStatus = Utils.isKeyboardSelected(this, dInfo.TTK_NAME_SELECTED) ?
						dInfo.MSG3_TTK_STS_SELECTED : dInfo.MSG3_TTK_STS_NOT_SELECTED;
				// The answer goes over Bluetooth to the peer that asked. It repeats the request's
				// fields with the reply marker in place of the ask marker and adds this device's
				// keyboard status.
				sendText(ADDR_SERVICE, DConnection.SERVICE_OUTSIDE, DPacket.CMD_NORMAL, dInfo.MSG0_RET + dInfo.MSG_DELM
						+ dInfo.MSG1_RET_RPY + dInfo.MSG_DELM + dInfo.MSG2_RET_TTK_STS + dInfo.MSG_DELM + sStatus);
			} else if (sWords.length > 3 && sWords[3].equals(dInfo.MSG3_TTK_STS_NOT_SELECTED)) {
				// When the peer reports that its keyboard is not selected, a warning popup is
				// shown here.
				showPopup(dWinPopup.ID_MSG_RMT_TTK_CHK);
			}
		}
	}

	// ===========================================================
	// Windows
	// ===========================================================
	/**
	 * A window that is destroyed counts as gone.
	 */
	public static boolean isNull(Object aObject) {
		// An object that is not a dWin counts as gone only when it is null.
		return aObject == null || (aObject instanceof dWin && ((dWin) aObject).mIsDestroy);
	}

	/**
	 * Shows or hides the menu bar and the multi pad together; either one may be missing.
	 */
	public static void setDPadVisibility(int aVisible) {
		if (mMenuCtrl != null) mMenuCtrl.setVisibility(aVisible);
		if (mMultiPad != null) mMultiPad.setVisibility(aVisible);
	}

	public static void setSubViewVisibility(int aViewID, int aVisible) {
		// Other view IDs are ignored. The panel goes through setVisibilityInner, not the View
		// method.
		if (aViewID == SUB_VIEW_MOUSE_PAD && mView_MousePad != null)
			mView_MousePad.setVisibility(aVisible);
		else if (aViewID == SUB_VIEW_PANEL && mView_Panel != null)
			mView_Panel.setVisibilityInner(aVisible);
	}

	public void toggleGamekeyMenu() {
		if (mMenuCtrl != null) mMenuCtrl.setToggleVisibility();
	}

	public void showPopup(int aPopupID) {
		// POPUP_EXIT maps to the main menu's exit popup, which alone gets three buttons; every
		// other ID gets two.
		int iPopupID = (aPopupID == POPUP_EXIT) ? dWinPopup.ID_MSG_EXIT_MAIN_MENU : aPopupID;
		int iBtnCnt = (iPopupID == dWinPopup.ID_MSG_EXIT_MAIN_MENU) ? dWinPopup.BTN_CNT_3 : dWinPopup.BTN_CNT_2;
		// Each call replaces mPopup with a new window. The four bounds are in BpToPix units,
		// converted separately for each axis.
		mPopup = new dWinPopup(this, iPopupID, iBtnCnt, dWin.TYPE_WIN_IMAGE,
				Utils.BpToPix(this, Utils.AXIS_X, 250), Utils.BpToPix(this, Utils.AXIS_Y, 300),
				Utils.BpToPix(this, Utils.AXIS_X, 500), Utils.BpToPix(this, Utils.AXIS_Y, 400));
	}

	public void setConnectionMode(int aMode) {
		mConnectionMode = aMode;
	}

	// ===========================================================
	// Bluetooth
	// ===========================================================
	/**
	 * Waits for the paired device to connect, unless a link is up.
	 */
	void BTListen() {
		// Listening needs an enabled adapter and no open socket or server socket, so repeated
		// calls while waiting or connected do nothing.
		if (mBtAdapter == null || !mBtAdapter.isEnabled() || mBTSocket != null || mBTServerSocket != null) return;
		try {
			// If registering the record fails, nothing waits for a link until BTListen is called
			// again.
			mBTServerSocket = mBtAdapter.listenUsingRfcommWithServiceRecord(BT_NAME, BT_UUID);
		} catch (IOException e) {
			Log.d(TAG, "listen fail.. " + e.toString());
			return;
		}
		// The thread keeps its own reference, so clearing mBTServerSocket does not touch the
		// pending accept; closing the socket ends that accept with an IOException.
		final BluetoothServerSocket server = mBTServerSocket;
		Thread acceptThread = new Thread() {
			public void run() {
				try {
					BluetoothSocket socket = server.accept();
					// Only the first incoming device is accepted, and onBTConnected then closes
					// the server socket.
					onBTConnected(socket, socket.getRemoteDevice(), DConnection.BT_STATE_CONNECT_IN);
				} catch (IOException e) {
					Log.d(TAG, "accept end.. " + e.toString());
				}
			}
		};
		// A daemon thread does not keep the process alive.
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	void BTConnect(String aAddress) {
		if (mBtAdapter == null) return;
		// Any current link is dropped before connecting. A waiting server socket stays open until
		// onBTConnected closes it.
		BTClose();
		final BluetoothDevice device = mBtAdapter.getRemoteDevice(aAddress);
		Thread connectThread = new Thread() {
			public void run() {
				// Discovery slows down a connect, so it is cancelled first.
				mBtAdapter.cancelDiscovery();
				try {
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BT_UUID);
					socket.connect();
					onBTConnected(socket, device, DConnection.BT_STATE_CONNECT_OUT);
				} catch (IOException e) {
					// A failed connect is only logged.
					Log.d(TAG, "connect fail.. " + e.toString());
				}
			}
		};
		connectThread.setDaemon(true);
		connectThread.start();
	}

	/**
	 * Synchronized with BTClose so that the socket, the stream and the state change together. Mode
	 * 2 is the remote-panel connected mode.
	 */
	synchronized void onBTConnected(final BluetoothSocket aSocket, BluetoothDevice aDevice, int aState) throws IOException {
		closeServerSocket();
		mBTSocket = aSocket;
		mBTOut = aSocket.getOutputStream();
		mPairedAddr = aDevice.getAddress();
		mConnectionMode = 2;
		DConnection.setConnectionState(BT_NAME, aState);
		Thread readThread = new Thread() {
			public void run() {
				try {
					// The read thread loops until a read fails, which happens once the socket
					// closes.
					DataInputStream in = new DataInputStream(aSocket.getInputStream());
					while (true) {
						final byte[] bPacket = readPacket(in);
						if (bPacket != null)
							mHandler.post(new Runnable() {
								public void run() {
									route(bPacket);
								}
							});
					}
				} catch (IOException e) {
					Log.d(TAG, "BT read end.. " + e.toString());
				}
				// A socket that BTClose closed, or that a newer link replaced, ends quietly. Only
				// a failed read on the live socket starts the lost-link path.
				if (mBTSocket == aSocket) onBTLost();
			}
		};
		readThread.setDaemon(true);
		readThread.start();
	}

	/**
	 * Reads one DPacket frame: the header of its packet ID, the 4-digit size, the data and the
	 * tail. A byte that is no packet ID is skipped, and null is returned for it.
	 */
	static byte[] readPacket(DataInputStream aIn) throws IOException {
		// An ID at or above PACKET_CNT uses up just that one byte, and the next call starts at the
		// following byte, so the reader finds the frame again one byte at a time.
		int iPID = aIn.readUnsignedByte();
		if (iPID >= DPacket.PACKET_CNT) return null;
		// The header is everything up to and including the size field. Its first byte is the ID
		// already read.
		byte[] bHead = new byte[DPacket.mLen_Bef_SIZ[iPID] + DPacket.SIZ_LEN[iPID]];
		bHead[0] = (byte) iPID;
		aIn.readFully(bHead, 1, bHead.length - 1);
		int iLen;
		try {
			// The size field holds decimal digits: "0012" gives 12 data bytes, and the tail length
			// for this ID is added to know how much to read. A size that is not a number leaves
			// the header consumed and returns null.
			iLen = Integer.parseInt(new String(bHead, DPacket.mLen_Bef_SIZ[iPID], DPacket.SIZ_LEN[iPID]));
		} catch (NumberFormatException e) {
			return null;
		}
		byte[] bRest = new byte[iLen + DPacket.mLen_Aft_SIZ[iPID]];
		aIn.readFully(bRest);
		return Utils.CombineBytes(bHead, bRest);
	}

	void onBTLost() {
		// After the socket is closed, listening restarts through the main handler.
		BTClose();
		mHandler.post(new Runnable() {
			public void run() {
				BTListen();
			}
		});
	}

	synchronized void BTClose() {
		if (mBTSocket != null) {
			try {
				mBTSocket.close();
			} catch (IOException e) {
				Log.d(TAG, "close fail.. " + e.toString());
			}
		}
		mBTSocket = null;
		mBTOut = null;
		// Only a connected mode is cleared, so -1 (service ends) stays in place.
		if (mConnectionMode > 0) mConnectionMode = 0;
		DConnection.setConnectionState(BT_NAME, DConnection.BT_STATE_CONNECT_NONE);
	}

	void closeServerSocket() {
		if (mBTServerSocket != null) {
			try {
				mBTServerSocket.close();
			} catch (IOException e) {
				Log.d(TAG, "server close fail.. " + e.toString());
			}
		}
		mBTServerSocket = null;
	}

	/**
	 * Drops the link and waits for the next incoming connection.
	 */
	public void BTDisconnect() {
		BTClose();
		BTListen();
	}
}
