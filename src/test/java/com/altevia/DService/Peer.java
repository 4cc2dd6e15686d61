package com.altevia.DService;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the paired device: reads and writes DPacket frames on the shadow Bluetooth socket that
 * DService opened.
 */
public class Peer {
	public static final String ADDR = "00:11:22:AA:BB:CC";
	public static final String NAME = "Peer";

	final LinkedBlockingQueue<byte[]> mFrames = new LinkedBlockingQueue<byte[]>();
	final OutputStream mOut;
	final DService mService;

	/** Turns Bluetooth on and pairs the peer device; its next link is a new socket. */
	public static BluetoothDevice pair() {
		org.robolectric.util.ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDR);
		shadowOf(device).setName(NAME);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	/** Connects the running service to the peer the way a tap in the device list does. */
	public static Peer connect() throws Exception {
		dWin.mDService.mBinder.writeV2(DConnection.SERVICE_BT_CONNECT, dWin.mDService.mDPacket.make(ADDR.getBytes()));
		return new Peer(dWin.mDService);
	}

	/** Waits for the service's link, then reads its frames in the background. */
	public Peer(DService aService) throws Exception {
		mService = aService;
		for (int i = 0; i < 500 && (aService.mBTSocket == null || DService.mConnectionMode != 2); i++) {
			Thread.sleep(10);
			idle();
		}
		ShadowBluetoothSocket socket = shadowOf(aService.mBTSocket);
		mOut = socket.getInputStreamFeeder();
		final DataInputStream in = new DataInputStream(socket.getOutputStreamSink());
		Thread reader = new Thread() {
			public void run() {
				while (true) {
					try {
						byte[] bFrame = DService.readPacket(in);
						if (bFrame != null) mFrames.add(bFrame);
					} catch (IOException e) {
						// a pipe whose last writer thread ended reads as broken until the next write
						try {
							Thread.sleep(50);
						} catch (InterruptedException ie) {
							return;
						}
					}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next frame the service sent, or null after two seconds. */
	public byte[] read() throws InterruptedException {
		idle();
		return mFrames.poll(2, TimeUnit.SECONDS);
	}

	/** The next frame whose data is aText. */
	public byte[] readText(String aText) throws InterruptedException {
		for (byte[] bFrame = read(); bFrame != null; bFrame = read())
			if (new String(DPacket.getData(bFrame)).equals(aText)) return bFrame;
		return null;
	}

	/** Sends a frame to the service and lets it handle it. */
	public void write(byte[] aFrame) throws Exception {
		mOut.write(aFrame);
		mOut.flush();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			idle();
		}
	}
}
