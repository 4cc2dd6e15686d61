package com.altevia.DService;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the device's root shell (su), a host this build does not have: DService.mRuntime
 * takes the "su" commands of DTransfer.RunCMD, Utils.RunCMD and Utils.isRootAvailable. The one command the program gives,
 * "screencap -p <file>", is done here: the windows shown on the display are drawn into a PNG at
 * <file>. Nothing is run on the machine; any other command ends with exit value 127 (not found).
 */
public class RootRuntime {
	private static final String TAG = "SDI_RootRuntime";

	public Process exec(String[] aCmd) throws IOException {
		int iExit = 127;
		if (aCmd.length == 3 && aCmd[0].equals("su") && aCmd[1].equals("-c")) {
			String[] sArgs = aCmd[2].trim().split("\\s+");
			if (sArgs.length == 3 && sArgs[0].equals("screencap") && sArgs[1].equals("-p"))
				iExit = screencap(sArgs[2]) ? 0 : 1;
		}
		Log.d(TAG, "exec.. " + aCmd[aCmd.length - 1] + " : " + iExit);
		return new Ended(iExit);
	}

	boolean screencap(String aPath) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
		int[] iPos = new int[2];
		for (String sName : wmg.getViewRootNames()) {
			View root = wmg.getRootView(sName);
			if (root == null || root.getVisibility() != View.VISIBLE) continue;
			root.getLocationOnScreen(iPos);
			canvas.save();
			canvas.translate(iPos[0], iPos[1]);
			root.draw(canvas);
			canvas.restore();
		}
		File file = new File(aPath);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean bDone = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return bDone;
		} catch (IOException e) {
			Log.d(TAG, "screencap fail.. " + e.toString());
			return false;
		}
	}

	/** A command that has already ended with its exit value. */
	static class Ended extends Process {
		final int mExit;

		Ended(int aExit) {
			mExit = aExit;
		}

		public OutputStream getOutputStream() {
			return new ByteArrayOutputStream();
		}

		public InputStream getInputStream() {
			return new ByteArrayInputStream(new byte[0]);
		}

		public InputStream getErrorStream() {
			return new ByteArrayInputStream(new byte[0]);
		}

		public int waitFor() {
			return mExit;
		}

		public int exitValue() {
			return mExit;
		}

		public void destroy() {
		}
	}
}
