package com.altevia.DKeyboard;

import android.content.Context;
import android.util.Log;

import com.altevia.DService.dInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Finds a dictionary for a language outside the app's own resources: a file "<lang>.dict" in the
 * keyboard dictionary folder, where the downloaded keyboard data goes (dInfo.DIR_KBD_DIC).
 */
public class PluginManager {
	private static final String TAG = "SDI_PluginManager";

	/**
	 * @return the language's dictionary, or null when none is there or it can't be read
	 */
	public static BinaryDictionary getDictionary(Context aContext, String aLang) {
		File fDict = new File(dInfo.getFileDir(aContext) + dInfo.DIR_KBD_DIC, aLang + ".dict");
		if (!fDict.isFile()) return null;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fDict);
			FileChannel channel = fis.getChannel();
			ByteBuffer buf = ByteBuffer.allocateDirect((int) channel.size());
			while (buf.hasRemaining() && channel.read(buf) > 0) { }
			buf.rewind();
			return new BinaryDictionary(aContext, buf, Suggest.DIC_MAIN);
		} catch (IOException e) {
			Log.e(TAG, "Can't read dictionary " + fDict);
			return null;
		} finally {
			if (fis != null) try { fis.close(); } catch (IOException e) {}
		}
	}
}
