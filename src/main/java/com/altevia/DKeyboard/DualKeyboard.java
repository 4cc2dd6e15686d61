package com.altevia.DKeyboard;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.InputConnection;

import com.altevia.DService.DConnection;
import com.altevia.DService.DPacket;
import com.altevia.DService.DService;
import com.altevia.DService.dInfo;

/**
 * The input method the app registers (dInfo.TTK_NAME_SELECTED). It registers with DService under
 * ADDR_KBD and puts what the peer types into the focused field:
 *  commit__text                 text from the remote keyboard popup (dWinPopup), committed
 *  Commit__text__1              a commit of the peer's text box (DWordComposer)
 *  Composing__text__1           the peer's composing text, shown as composing text
 *  nnnnn__onPress__2 / __onRelea__2   a key, by its code (10 Enter, -5 Delete...); it acts on release
 *  setKeyProboardMin / Max      hides / shows the keyboard view
 */
public class DualKeyboard extends LatinIME {
	private static final String TAG = "SDI_DualKeyboard";
	final private boolean D = false;

	static final String MSG_COMMIT = "Commit";
	static final String MSG_COMPOSING = "Composing";
	static final String MSG_ON_PRESS = "onPress";
	static final String MSG_ON_RELEASE = "onRelea";

	DConnection mDConnection;

	final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DConnection.MESSAGE_READ) {
				onReadPacket((byte[]) msg.obj);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mDConnection = new DConnection((byte) 0, DService.ADDR_KBD, this, mHandler);
	}

	@Override
	public void onDestroy() {
		if (mDConnection != null) mDConnection.destroy(false);
		super.onDestroy();
	}

	/**
	 * A packet that DService routed to ADDR_KBD.
	 */
	void onReadPacket(byte[] aPacket) {
		if (aPacket == null || aPacket.length == 0) return;
		String sMsg;
		try {
			sMsg = new String(DPacket.getData(aPacket));
		} catch (Exception e) {
			Log.e(TAG, "Bad packet.." + e);
			return;
		}
		if (D) Log.d(TAG, "onReadPacket.." + sMsg);
		onReadMessage(sMsg);
	}

	void onReadMessage(String aMsg) {
		InputConnection ic = getCurrentInputConnection();
		String sDelm = dInfo.MSG_DELM;

		if (aMsg.equals(dInfo.MSG0_CMD_KBD_MAX)) {
			setKeyboardMax();
		} else if (aMsg.equals(dInfo.MSG0_CMD_KBD_MIN)) {
			setKeyboardMin();
		} else if (aMsg.startsWith(dInfo.MSG0_CMD_COMMIT + sDelm)) {
			commitText(ic, aMsg.substring(dInfo.MSG0_CMD_COMMIT.length() + sDelm.length()));
		} else if (aMsg.startsWith(MSG_COMMIT + sDelm)) {
			commitText(ic, getText(aMsg, MSG_COMMIT));
		} else if (aMsg.startsWith(MSG_COMPOSING + sDelm)) {
			if (ic != null) setComposingText(ic, getText(aMsg, MSG_COMPOSING));
		} else {
			String[] sParts = aMsg.split(sDelm);
			if (sParts.length < 2) return;
			int iCode;
			try {
				iCode = Integer.parseInt(sParts[0]);
			} catch (NumberFormatException e) {
				Log.e(TAG, "Unknown message.." + aMsg);
				return;
			}
			if (sParts[1].equals(MSG_ON_PRESS)) onPress(iCode);
			else if (sParts[1].equals(MSG_ON_RELEASE)) onRelease(iCode);
		}
	}

	/**
	 * The text between "<name>__" and the last "__", which DWordComposer follows with the cursor
	 * position; the text itself may hold "__".
	 */
	static String getText(String aMsg, String aName) {
		int iStart = aName.length() + dInfo.MSG_DELM.length();
		int iEnd = aMsg.lastIndexOf(dInfo.MSG_DELM);
		if (iEnd < iStart) iEnd = aMsg.length();
		return aMsg.substring(iStart, iEnd);
	}
}
