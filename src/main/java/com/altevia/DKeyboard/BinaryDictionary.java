package com.altevia.DKeyboard;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A dictionary packed in raw resources or in a buffer. Word lookups go through the SQLite
 * dictionaries, so this keeps the packed data and reports its size in bytes, which Suggest
 * compares with LARGE_DICTIONARY_THRESHOLD.
 */
public class BinaryDictionary extends Dictionary {
	private static final String TAG = "SDI_BinaryDictionary";

	private ByteBuffer mNativeDict;
	private int mDictLength;

	/**
	 * The resources are read one after another into one buffer; one that can't be read is
	 * skipped.
	 */
	public BinaryDictionary(Context context, int[] resId, int dicTypeId) {
		if (resId == null) return;
		byte[][] aParts = new byte[resId.length][];
		int iTotal = 0;
		for (int i = 0; i < resId.length; i++) {
			aParts[i] = readResource(context, resId[i]);
			iTotal += aParts[i].length;
		}
		mNativeDict = ByteBuffer.allocateDirect(iTotal);
		for (byte[] part : aParts) mNativeDict.put(part);
		mNativeDict.rewind();
		mDictLength = iTotal;
	}

	public BinaryDictionary(Context context, ByteBuffer byteBuffer, int dicTypeId) {
		if (byteBuffer != null) {
			mNativeDict = byteBuffer;
			mDictLength = byteBuffer.capacity();
		}
	}

	private static byte[] readResource(Context aContext, int aResId) {
		InputStream is = null;
		try {
			is = aContext.getResources().openRawResource(aResId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
			return out.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, "No dictionary resource " + aResId);
			return new byte[0];
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) {}
		}
	}

	/**
	 * Size of the packed dictionary in bytes; 0 once closed.
	 */
	public int getSize() {
		return mDictLength;
	}

	@Override
	public synchronized void close() {
		mNativeDict = null;
		mDictLength = 0;
	}
}
