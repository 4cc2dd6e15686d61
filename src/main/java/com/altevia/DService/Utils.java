/*
 * Gathers static helpers shared across the program: joining and slicing byte arrays, Java
 * serialization of transfer objects, bitmap encoding and power-of-two downsampled decoding,
 * copying files and bitmaps into a hidden public pictures folder or app-private storage, typed
 * SharedPreferences access, date and timer text, launching packages and URIs, input-method and
 * cursor queries, dialogs, and running commands through su. Methods stand alone except where one
 * calls another, such as the share-folder savers relying on GetAppPublicStorage and the copy
 * methods. Storage helpers fall back from mounted external storage to internal app storage. The
 * one mutable shared state is mHandler, which each showDlg call sets and the first button, item or
 * back event clears after sending its single Message.
 */
package com.altevia.DService;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altevia.ttgamekey.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Every method is static and takes its context or data as arguments, so no instance is needed to
 * call them.
 */
public class Utils {

	/**
	 * Axis selectors for BpToPix and BpToDp: AXIS_X scales a ratio by the width-side length, and
	 * any other value, AXIS_Y included, by the height side.
	 */
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;

	/**
	 * Match Configuration.ORIENTATION_PORTRAIT (1) and ORIENTATION_LANDSCAPE (2), as returned by
	 * getScreenOrientation.
	 */
	public static final int ORIENT_PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
	public static final int ORIENT_LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE;

	/**
	 * Result codes of SaveBitmapToFile, CopyFile and CopyFileToInternal; test against
	 * RESULT_SUCCESS, because the two copy methods report failure as 1 rather than RESULT_FAILED.
	 */
	public static final int RESULT_FAILED = -1;
	public static final int RESULT_SUCCESS = 0;

	static final boolean D = false;
	/**
	 * Log tag for the root, package-launch and dialog helpers; other helpers log under their own
	 * fixed tags instead.
	 */
	static final String TAG = "SDI_Utils";

	private static boolean isHB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Folder name made inside the shared Pictures directory by GetAppPublicStorage; the leading
	 * dot makes it a hidden entry in directory listings on Unix-style file systems.
	 */
	private final static String PUBLIC_FOLDER = ".Reacticons";

	/**
	 * Package names execPKG treats specially: the launcher is reached with a HOME category intent
	 * and settings with the settings action, instead of through the package's launch intent.
	 */
	public static final String APP_LAUNCHER = "com.android.launcher";
	public static final String APP_SETTINGS = "com.android.settings";

	/**
	 * Bundle key and values the showDlg listeners put in the reply Message: 101 to 103 for the
	 * positive, negative and neutral buttons and 107 for the back key, while a list item stores
	 * its index under the same key.
	 */
	public static final String DLG_BTN_KEY = "button";
	public static final int DLG_SELECT_BTN1 = 101;
	public static final int DLG_SELECT_BTN2 = 102;
	public static final int DLG_SELECT_BTN3 = 103;
	public static final int DLG_SELECT_BACK = 107;
	
	/**
	 * Handler of the dialog most recently shown by showDlg. The listeners read this static field
	 * at event time, send their one Message to it, then set it to null, so later events from that
	 * dialog send nothing.
	 */
	public static Handler mHandler = null;

    /**
     * Buffer of 102400 bytes that CopyFile and CopyFileToInternal fill on each read.
     */
    private static final int FILE_BUFFER_SIZE = 100*1024;
    private static final String PREFERENCES_FILE_NAME = "preferencesv2";
    /**
     * Name that the SavePref and getPref overloads map, compared ignoring case, to the default
     * SharedPreferences instead of a named file; any other name selects a private file of that
     * name.
     */
    public static final String PREF_DEFAULT_FILE = "default";
    
    /**
     * Puts the string's bytes, in the platform default charset, before aByte. Both the array size
     * and the copy use the character count, e.g. "AB" and {1,2} give {65,66,1,2}.
     */
    public static byte[] CombineBytes(String aStr, byte[] aByte)
	{
		int iStrLen = aStr.length();
		byte[] bTarget = new byte[aStr.length() + aByte.length];
		byte[] bStr = aStr.getBytes();
		System.arraycopy(bStr, 0, bTarget, 0, iStrLen);
		System.arraycopy(aByte, 0, bTarget, iStrLen, aByte.length);
		return bTarget;
	}
	
	/**
	 * Mirror of the overload above with the array first: {1,2} and "AB" give {1,2,65,66}.
	 */
	public static byte[] CombineBytes(byte[] aByte, String aStr)
	{
		int iStrLen = aStr.length();
		byte[] bTarget = new byte[aStr.length() + aByte.length];
		byte[] bStr = aStr.getBytes();
		System.arraycopy(aByte, 0, bTarget, 0, aByte.length);
		System.arraycopy(bStr, 0, bTarget, aByte.length, iStrLen);
		return bTarget;
	}
	
	/**
	 * Null-tolerant join: a null aByte1 returns aByte2 unchanged (null if both are null), a null
	 * aByte2 returns aByte1 itself rather than a copy, and otherwise a new array holds aByte1 then
	 * aByte2.
	 */
	public static byte[] CombineBytes(byte[] aByte1, byte[] aByte2)
	{
		if(aByte1 != null)
		{
			if(aByte2 == null) aByte2 = aByte1;
			else
			{
				byte[] bTarget = new byte[aByte1.length + aByte2.length];
				System.arraycopy(aByte1, 0, bTarget, 0, aByte1.length);
				System.arraycopy(aByte2, 0, bTarget, aByte1.length, aByte2.length);
				aByte2 = bTarget;
			}
		}
		return aByte2;
	}

	/**
	 * Joins three arrays in order into a new one; unlike the two-array form, none may be null,
	 * since each length is read.
	 */
	public static byte[] CombineBytes(byte[] aByte1, byte[] aByte2, byte[] aByte3)
	{
		byte[] bTarget = new byte[aByte1.length + aByte2.length + aByte3.length];
		System.arraycopy(aByte1, 0, bTarget, 0, aByte1.length);
		System.arraycopy(aByte2, 0, bTarget, aByte1.length, aByte2.length);
		System.arraycopy(aByte3, 0, bTarget, aByte1.length + aByte2.length, aByte3.length);
		return bTarget;
	}

	/**
	 * Four-array version of the join above; each offset is the running sum of the earlier lengths,
	 * and none of the arrays may be null.
	 */
	public static byte[] CombineBytes(byte[] aByte1, byte[] aByte2, byte[] aByte3, byte[] aByte4)
	{
		byte[] bTarget = new byte[aByte1.length + aByte2.length + aByte3.length + aByte4.length];
		System.arraycopy(aByte1, 0, bTarget, 0, aByte1.length);
		System.arraycopy(aByte2, 0, bTarget, aByte1.length, aByte2.length);
		System.arraycopy(aByte3, 0, bTarget, aByte1.length + aByte2.length, aByte3.length);
		System.arraycopy(aByte4, 0, bTarget, aByte1.length + aByte2.length + aByte3.length, aByte4.length);
		return bTarget;
	}

	/**
	 * Copies from aStart up to, but not including, aEnd. Returns null when aStart is after aEnd or
	 * aEnd is past the end, and an empty array when they are equal; e.g. {9,8,7,6} with 1 and 3
	 * gives {8,7}.
	 */
	public static byte[] SubBytes(byte[] aByte, int aStart, int aEnd)
	{
		byte[] bTarget = null;
		if(!(aStart > aEnd | aEnd > aByte.length))
		{
			bTarget = new byte[aEnd - aStart];
			System.arraycopy(aByte, aStart, bTarget, 0, aEnd - aStart);
		}
		return bTarget;
	}

	public static byte[] BytesSet(byte[] aByte, int aPos, byte[] aByteSet)
	{
		int iBytesLen = aByte.length;
		int iByteSetLen = aByteSet.length;
		if(iByteSetLen + aPos > iBytesLen)
		{
			Log.e(TAG, " BytesSet error..iByteSetLen + aPos > iBytesLen , " + iByteSetLen + ", " + aPos + ", " + iBytesLen);
		}
		return null;
	}
	
    /**
     * Uses standard Java serialization and returns null after logging when writing fails, e.g.
     * with a NotSerializableException when o or an object it references is not Serializable.
     * deserializeObject reads the result back.
     */
    public static byte[] serializeObject(Object o)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out;
		try {
			// Closing the object stream first flushes its buffered block data into bos; reading
			// bos before that could give a truncated stream.
			out = new ObjectOutputStream(bos);
	        out.writeObject(o);
	        out.close();
	        return bos.toByteArray();
		} catch (IOException ioe) {
            Log.e("serializeObject", "error", ioe);
		}
		return null;
    }
  
    /**
     * A null result covers both failure and a serialized null. Only what the transfer sends, an
     * App and its icon bytes, is read; any other class fails.
     */
    public static Object deserializeObject(byte[] b)
    {
        Object o;
		try {
			// The resolveClass override runs for each class descriptor before that class is
			// loaded, so a stream naming any other class stops with InvalidClassException and
			// lands in the IOException branch with a null result.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!desc.getName().equals(App.class.getName()) && !desc.getName().equals(byte[].class.getName()))
						throw new InvalidClassException(desc.getName(), "not sent by the transfer");
					return super.resolveClass(desc);
				}
			};
			o = in.readObject();
			in.close();
			return o;
		} catch(ClassNotFoundException cnfe) {
            Log.e("deserializeObject", "class not found error", cnfe);
		} catch(IOException ioe) {
            Log.e("deserializeObject", "io error", ioe);
		}
		return null;        
    }
    
	/**
	 * Encodes lossless PNG, where the platform ignores the quality value of 100; returns the
	 * bytes, or null for a null bitmap or any exception. convertBytesToBitmap decodes the result.
	 */
	public static byte[] convertBitmapToBytes(Bitmap bitmap)
	{
		byte[] b = null;
		if(bitmap != null)
		{
			try
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				b = stream.toByteArray();
			} 
			catch (Exception e)
			{
			}
		}
		return b;
	}

	/**
	 * Decodes any format BitmapFactory supports; null input, bytes it cannot decode and any
	 * exception all give null.
	 */
	public static Bitmap convertBytesToBitmap(byte[] bytes)
	{
		Bitmap bitmap = null;
		if(bytes != null)
		{
			try 
			{
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length); 
			} 
			catch (Exception e) 
			{
			}
		}
		return bitmap;
	}
	
	/**
	 * Writes JPEG at quality 90, which drops any alpha channel. Returns RESULT_SUCCESS only when
	 * compress, flush and close all complete without exception, and RESULT_FAILED otherwise, null
	 * arguments included.
	 */
	public static int SaveBitmapToFile(Bitmap bitmap, File file)
	{
		int result = RESULT_FAILED;
		if(bitmap != null && file != null)
		{
			try
			{
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	            out.flush();
	            out.close();
	            result = RESULT_SUCCESS;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Writes into the app's private files directory with openFileOutput, which replaces any file
	 * of that name and hands back only a stream, so the absolute path is rebuilt from getFilesDir.
	 * Returns null for null input or any failure.
	 */
	private static String SaveBitmapToInternalStorage(Context context, Bitmap bitmap, String fileName)
	{
		String path = null;
		if(bitmap != null && fileName != null)
		{
			try
			{
				OutputStream out = context.getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	            out.flush();
	            out.close();
				File des = new File(context.getFilesDir(), fileName);
				path = des.getAbsolutePath();
			}
			catch(Exception e)
			{
			}
		}

		return path;
	}

	/**
	 * Names the file by the current epoch milliseconds, so two saves in the same millisecond share
	 * one name. Saves JPEG at quality 90 to the public folder, else to internal storage (private to
	 * this app), and returns the path or null.
	 */
	public static String SaveBitmapToShareFolder(Bitmap bitmap, Context context)
	{
		// Returns null when bitmap or context is null. The internal fallback is taken only when
		// external storage is not mounted, not when the public save fails.
		String path = null;
		if(bitmap != null && context != null)
		{
			String name = new Date().getTime() + ".jpeg";
			File publicPath = GetAppPublicStorage();
			if(publicPath != null)
			{
				// mkdir creates only the last level; when it fails, e.g. because Pictures itself
				// is missing, mkdirs builds the whole chain. A folder that still cannot be made
				// shows up as a failed SaveBitmapToFile and a null path.
				if(!publicPath.exists() && !publicPath.mkdir()) publicPath.mkdirs();

				if(publicPath != null)
				{
					File des = new File(publicPath, name);
					if(SaveBitmapToFile(bitmap, des) == RESULT_SUCCESS)
						path = des.getAbsolutePath();
				}
			}
			else if(context != null)
			{
				path = SaveBitmapToInternalStorage(context, bitmap, name);
			}
		}

		return path;
	}
	
	/**
	 * Decodes at full size first and doubles inSampleSize after each OutOfMemoryError, 1 then 2
	 * then 4, each step keeping about a quarter of the previous pixel count. An
	 * IllegalArgumentException ends the loop with null, as does a null from decodeStream for data
	 * it cannot read.
	 */
	public static Bitmap LoadBitmapFromInputStream(InputStream is)
	{
		Bitmap bitmap = null;
		if(is != null)
		{
			boolean isOutOfMemory = true;
			BitmapFactory.Options resample = new BitmapFactory.Options();
			resample.inSampleSize = 1;
			do {
				try
				{
					bitmap = BitmapFactory.decodeStream(is, null, resample);
					isOutOfMemory = false;
				}
				catch (IllegalArgumentException e)
				{
					bitmap = null;
					isOutOfMemory = false;
					Log.e("nth", "LoadBitmapFromInputStream - Illegal argument exception.");
				}
				catch (java.lang.OutOfMemoryError e)
				{
					resample.inSampleSize *= 2;
					Log.i("nth", "LoadBitmapFromInputStream - Out of memory! resampling to " + resample.inSampleSize);
				}
			} while(isOutOfMemory);
		}
		return bitmap;
	}
	
	/**
	 * Same retry loop as LoadBitmapFromInputStream, but decodeFile opens the path anew on each
	 * attempt, so every retry reads the file from its start. A missing or undecodable file gives
	 * null rather than an exception.
	 */
	public static Bitmap LoadBitmapFromInputFile(String path)
	{
		Bitmap bitmap = null;
		if(path != null)
		{
			boolean isOutOfMemory = true;
			BitmapFactory.Options resample = new BitmapFactory.Options();
			resample.inSampleSize = 1;
			do {
				try
				{
					bitmap = BitmapFactory.decodeFile(path, resample);
					isOutOfMemory = false;
				}
				catch (IllegalArgumentException e)
				{
					isOutOfMemory = false;
					bitmap=null;
					Log.e("nth", "LoadBitmapFromInputStream - Illegal argument exception.");
				}
				catch (java.lang.OutOfMemoryError e)
				{
					resample.inSampleSize *= 2;
					Log.i("nth", "LoadBitmapFromInputStream - Out of memory! resampling to " + resample.inSampleSize);
				}
			} while(isOutOfMemory);
		}
		return bitmap;
	}

	/**
	 * Decodes the file scaled toward rect in two passes: a bounds-only decode reads the image
	 * size, then a full decode uses a power-of-two inSampleSize. A null file returns null, an
	 * IOException from opening the file reaches the caller, and rect must not be null.
	 */
	public static Bitmap LoadBitmapFromFile(File file, Rect rect) throws java.lang.OutOfMemoryError, IOException
	{
		Bitmap bitmap = null;
		int iWidth, iHeight;
		if(file != null)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
			// returns no bitmap, so the size is known before any pixel memory is used.
			options.inJustDecodeBounds = true;
			FileInputStream inputStream = new FileInputStream(file);
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();

			// Each branch leaves iWidth as the rect's longer side and iHeight as its shorter side,
			// whatever the image's shape; e.g. a 480x800 rect gives iWidth 800 and iHeight 480.
			if(options.outWidth >= options.outHeight)
			{
				if(rect.width() >= rect.height())
				{
					iWidth = rect.width();
					iHeight = rect.height();
				}
				else
				{
					iWidth = rect.height();
					iHeight = rect.width();
				}
			}
			else
			{
				if(rect.height() >= rect.width())
				{
					iWidth = rect.height();
					iHeight = rect.width();
				}
				else
				{
					iWidth = rect.width();
					iHeight = rect.height();
				}
			}

			// A header that cannot be read leaves outWidth and outHeight at -1, so the decode is
			// skipped and null is returned.
			if (options.outHeight > 0 && options.outWidth > 0)
			{
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				// Doubles while both sampled sides still exceed the target, then halves once. E.g.
				// 4000x3000 toward 800x480: 1, 2 and 4 pass, 8 fails at 500, halved to 4, decoding
				// 1000x750. When 1 already fails, halving gives 0, which BitmapFactory treats as
				// 1.
				while (options.outWidth / options.inSampleSize > iWidth && options.outHeight / options.inSampleSize > iHeight)
				{
					options.inSampleSize *= 2;
				}

				options.inSampleSize /= 2;
				try
				{
					// Reopened because the bounds pass read and closed the first stream.
					inputStream = new FileInputStream(file);
				}
				catch(IllegalArgumentException e)
				{
					Log.e("nth", "LoadBitmapFromFile - Illegal argument exception.");
					return bitmap;
				}

				boolean isOutOfMemory = true;
				// An OutOfMemoryError doubles the sample size and retries on a fresh stream; an
				// IllegalArgumentException ends the loop with bitmap still null.
				do {
					try
					{
						bitmap = BitmapFactory.decodeStream(inputStream, null, options);
						isOutOfMemory = false;
					}
					catch (IllegalArgumentException e)
					{
						isOutOfMemory = false;
						Log.e("nth", "LoadBitmapFromFile - Illegal argument exception.");
					}
					catch (java.lang.OutOfMemoryError e)
					{
						options.inSampleSize *= 2;
						Log.i("nth", "LoadBitmapFromFile - Out of memory! resampling to " + options.inSampleSize);
						// The failed decode has read part of the stream, so the retry reads a new one.
						inputStream.close();
						inputStream = new FileInputStream(file);
					}
				} while(isOutOfMemory);
				inputStream.close();
			}
		}
		return bitmap;
	}
	
	/**
	 * Same two-pass scaled decode as LoadBitmapFromFile, for a file named relative to the private
	 * cache directory; a missing directory or file gives null. It decodes once with no
	 * out-of-memory retry, so an OutOfMemoryError reaches the caller.
	 */
	public static Bitmap LoadBitmapFromPrivateCacheFile(Context context, String filePath, Rect rect) throws java.lang.OutOfMemoryError, IOException
	{
		Bitmap bitmap = null;
		if(filePath != null)
		{
			int iWidth, iHeight;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			File parentPath = getAppPrivateCachePath(context);
			if(parentPath == null) return bitmap;
			
			File file = new File(parentPath, filePath);
			if(!file.exists()) return bitmap;
			
			FileInputStream inputStream = new FileInputStream(file);
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();

			// Same mapping as in LoadBitmapFromFile: iWidth ends as the rect's longer side and
			// iHeight as its shorter side.
			if(options.outWidth >= options.outHeight)
			{
				if(rect.width() >= rect.height())
				{
					iWidth = rect.width();
					iHeight = rect.height();
				}
				else
				{
					iWidth = rect.height();
					iHeight = rect.width();
				}
			}
			else
			{
				if(rect.height() >= rect.width())
				{
					iWidth = rect.height();
					iHeight = rect.width();
				}
				else
				{
					iWidth = rect.width();
					iHeight = rect.height();
				}
			}

			if (options.outHeight > 0 && options.outWidth > 0)
			{
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				// Same search as LoadBitmapFromFile. E.g. 1600x1200 toward 400x300: 1 and 2 pass,
				// 4 fails because 400 is not greater than 400, halved to 2, decoding 800x600.
				while (options.outWidth / options.inSampleSize > iWidth && options.outHeight / options.inSampleSize > iHeight)
				{
					options.inSampleSize *= 2;
				}

				options.inSampleSize /= 2;
				try
				{
					inputStream = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(inputStream, null, options);
					inputStream.close();
				}
				catch(IllegalArgumentException e)
				{
					Log.e("nth", "LoadBitmapFromInputStream - Illegal argument exception.");
					return bitmap;
				}
			}
		}
		return bitmap;
	}

	/**
	 * Reads versionName of the package that owns cls through the context's package manager;
	 * returns null when that package is not found.
	 */
	public static String getVersionName(Context ctx, Class cls)
	{
		String ret = null;
		try
		{
			ComponentName comp = new ComponentName(ctx, cls);
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			ret = pinfo.versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
		}
		return ret;
	}
	
	public static void SaveInputStreamToFile(InputStream is, File des)
	{
		// Each check runs on des itself: a missing des is first made as a directory by mkdirs and
		// then deleted, and an existing des is deleted, so FileOutputStream can then create it as
		// a file. If either step fails nothing is written.
		if(is != null && des != null && (des.exists() || des.mkdirs()) && (!des.exists() || des.delete()))
		{
			try
			{
				OutputStream os = new FileOutputStream(des);

				// Copies in 512 KB reads; the loop ends at the first read that returns 0 or less.
				int DEFAULT_BUFFER_SIZE = 512 * 1024;
				byte[] data = new byte[DEFAULT_BUFFER_SIZE];

				int bytesRead;
				while((bytesRead = is.read(data)) > 0)
					os.write(data, 0, bytesRead);

				is.close();
				os.close();
			} 
			catch(IOException e) 
			{
				Log.w("nth", "SaveInputStreamToFile - e = " + e.getMessage());
			}
		}
	}

	/**
	 * Returns three distinct values drawn from 0 to n-1 in the order found; n must be at least 3
	 * for the loop to find a third value, and positive for nextInt.
	 */
	public static List<Integer> makeRandomUnique(int n)
	{
		Random random = new Random();
		int i = 0;
		int iNew;
		List<Integer> ls = new LinkedList<Integer>();

		while(i < 3)
		{
			iNew = random.nextInt(n);
			if(!ls.contains(iNew))
			{
				i++;
				ls.add(iNew);
			}
		}
		return ls;
	}

	/** Loads the text in a file to a string.
	 * @param file File to read.
	 * @return The string, or <code>null</code> if it could not be read for any reason. */
	public static String ReadFileToString(String file)
	{
		InputStream inputStream;
		try
		{
			inputStream = new FileInputStream(file);
			// Reads in the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String s = null;
			StringBuilder jsonString = new StringBuilder();
	
			try
			{
				// readLine drops line terminators and nothing is put between lines, so a file
				// holding "a", a newline and "b" comes back as "ab".
				while ((s = reader.readLine()) != null)
				{
					jsonString.append(s);
				}
				return jsonString.toString();
			}
			catch (IOException e)
			{
				Log.i("nth", "Utils - ReadFileToString - " + e);
			}
			finally
			{
				try { reader.close(); } catch (IOException e) { }
			}
		}
		catch (FileNotFoundException e1)
		{
			Log.i("nth", "Utils - ReadFileToString - " + e1);
		}
		return null;
	}
	
	/** Loads the text in a stream to a string.
	 * @param inputStream Stream to read.
	 * @return The string, or <code>null</code> if it could not be read for any reason. */
	public static String ReadFileToString(InputStream inputStream)
	{
		// Same line joining as the path overload; the caller's stream is read to its end but left
		// open, so closing it stays with the caller.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String s = null;
		StringBuilder jsonString = new StringBuilder();

		try
		{
			while ((s = reader.readLine()) != null)
			{
				jsonString.append(s);
			}
			return jsonString.toString();
		}
		catch (IOException e)
		{
			Log.i("nth", "Utils - ReadFileToString - " + e);
		}
		return null;
	}
	
	/**
	 * Writes the string's default-charset bytes, replacing any existing file. Failures, such as a
	 * missing parent directory or a null string, are only logged.
	 */
	public static void SaveStringToFile(String SaveData, String FilePath)
	{
		File file = new File(FilePath);
		
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			
		    fos.write(SaveData.getBytes());
		    fos.close();
		} 
		catch (Exception e) 
		{
		    Log.e("Util", "ex message = " + e.getMessage());
		}
	}

	public static boolean isFileExist(String aFileFullName)
	{
		File file = new File(aFileFullName);
		return file.exists();
	}
	
	/**
	 * Returns true whenever the file existed, whatever delete returned.
	 */
	public static boolean deleteFile(String aFile)
	{
		boolean result = false;
		File file = new File(aFile);
		if(file != null & file.exists())
		{
			file.delete();
			result = true;
		}
		return result;
	}

	/**
	 * Absolute path of the primary external storage root, returned without checking that it is
	 * mounted; see isExternalStorageAvailable.
	 */
	public static String GetSDCardPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getExtFileFullName(Context aContext, String aDestSubDirFileName)
	{
		// getExternalFilesDir returns null when shared storage is unavailable, in which case
		// toString throws.
		String sDestDir = aContext.getExternalFilesDir(null).toString();
		return getFileFullName(sDestDir, aDestSubDirFileName);
	}

	/**
	 * Joins directory and name with no separator added, so aDestSubDirFileName should begin with
	 * "/". E.g. "/x" and "/gamepad/profs/a.txt" create "/x/gamepad/profs" and return
	 * "/x/gamepad/profs/a.txt"; a name whose only slash is at index 0 creates nothing.
	 */
	public static String getFileFullName(String aDefaultDir, String aDestSubDirFileName)
	{
		String sSubDir = null;
		String sDestDir = aDefaultDir;
		int iFileNameStartPos = 	aDestSubDirFileName.lastIndexOf("/");
		if(iFileNameStartPos > 0)
		{
			sSubDir = aDestSubDirFileName.substring(0, iFileNameStartPos);
		}

		if(sSubDir != null)
		{
			String sDir = aDefaultDir + sSubDir;

			File dir = new File(sDir);
			if(!dir.exists())
			{
				// sub folders such as /gamepad/profs are two levels deep
				dir.mkdirs();
			}
		}
		return sDestDir + aDestSubDirFileName;
	}

	/**
	 * Creates just the last level, so the parent must exist; a failure is silent.
	 */
	public static void makeDir(String sDir)
	{
		File dir = new File(sDir);
		if(!dir.exists())
		{
			dir.mkdir();
		}
	}

    /**
     * Puts every map entry as a string and commits. commit writes synchronously and blocks the
     * calling thread until the file is saved, unlike apply.
     */
    public static void SavePref(Context context, String aPrefFileName, Map<String, String> preferences)
    {
    	SharedPreferences sharedPreferences;
    	// equalsIgnoreCase means "DEFAULT" also selects the default preferences; every SavePref
    	// and getPref overload uses this same test, so a value is read back only through the same
    	// name.
    	if(aPrefFileName.equalsIgnoreCase(PREF_DEFAULT_FILE)) sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	else  sharedPreferences = context.getApplicationContext().getSharedPreferences(aPrefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        Set<String> keys = preferences.keySet();
        for(String key: keys)
        {
        	edit.putString(key, preferences.get(key));
        }
        edit.commit();
    }
    
    /**
     * Single-key string write with the same file selection and synchronous commit as the map
     * overload.
     */
    public static void SavePref(Context context, String aPrefFileName, String aKey, String aValue)
    {
    	SharedPreferences sharedPreferences;
    	if(aPrefFileName.equalsIgnoreCase(PREF_DEFAULT_FILE)) sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	else  sharedPreferences = context.getApplicationContext().getSharedPreferences(aPrefFileName, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(aKey, aValue);
        edit.commit();
    }

    /**
     * Int variant; reading the key back with the string getPref throws ClassCastException, since
     * SharedPreferences keeps the stored type.
     */
    public static void SavePref(Context context, String aPrefFileName, String aKey, int aValue)
    {
    	SharedPreferences sharedPreferences;
    	if(aPrefFileName.equalsIgnoreCase(PREF_DEFAULT_FILE)) sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	else  sharedPreferences = context.getApplicationContext().getSharedPreferences(aPrefFileName, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(aKey, aValue);
        edit.commit();
    }
    
    /**
     * Boolean variant with the same file selection and commit.
     */
    public static void SavePref(Context context, String aPrefFileName, String aKey, boolean aValue)
    {
    	SharedPreferences sharedPreferences;
    	if(aPrefFileName.equalsIgnoreCase(PREF_DEFAULT_FILE)) sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	else  sharedPreferences = context.getApplicationContext().getSharedPreferences(aPrefFileName, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(aKey, aValue);
        edit.commit();
    }

    /**
     * Returns aDefault when the key is absent; a key written by the int or boolean SavePref throws
     * ClassCastException here.
     */
    public static String getPref(Context context, String aPrefFileName, String aPrefID, String aDefault)
    {
    	SharedPreferences prefs;
    	if(aPrefFileName.equalsIgnoreCase(PREF_DEFAULT_FILE)) prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	else  prefs = context.getApplicationContext().getSharedPreferences(aPrefFileName, Context.MODE_PRIVATE);

        return prefs.getString(aPrefID, aDefault);
    }

    /**
     * Int read paired with the int SavePref; aDefault is returned when the key is absent.
     */
    public static int getPref(Context context, String aPrefFileName, String aPrefID, int aDefault)
    {
    	SharedPreferences prefs;
    	if(aPrefFileName.equalsIgnoreCase(PREF_DEFAULT_FILE)) prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	else  prefs = context.getApplicationContext().getSharedPreferences(aPrefFileName, Context.MODE_PRIVATE);

        return prefs.getInt(aPrefID, aDefault);
    }
    
    /**
     * Boolean read paired with the boolean SavePref; aDefault is returned when the key is absent.
     */
    public static boolean getPref(Context context, String aPrefFileName, String aPrefID, boolean aDefault)
    {
    	SharedPreferences prefs;
    	if(aPrefFileName.equalsIgnoreCase(PREF_DEFAULT_FILE)) prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	else  prefs = context.getApplicationContext().getSharedPreferences(aPrefFileName, Context.MODE_PRIVATE);

        return prefs.getBoolean(aPrefID, aDefault);
    }

	/**
	 * Linear search using each item's equals, so string may be null but a null item or list
	 * throws.
	 */
	public static boolean isStringInList(String string, ArrayList<String> list)
	{
		boolean bFound = false;
		for(String item : list)
	    {
		    if(item.equals(string))
			{
		        bFound = true;
				break;
			}
		}
		return bFound;
	}	

	/* Checks if external storage is mounted */
	public static boolean isExternalStorageAvailable()
	{
	    String state = Environment.getExternalStorageState();
	    if(Environment.MEDIA_MOUNTED.equals(state)) return true;
	    return false;
	}

	/**
	 * Returns RESULT_SUCCESS (0) only after a full copy, else 1. An existing des is replaced only
	 * when overwrite is set and delete succeeds; otherwise nothing is copied.
	 */
	public static int CopyFile(File src, File des, boolean overwrite)
	{
		int result = 1;
		if(src != null && des != null && src.exists())
			
		{
			if(!des.exists() || (overwrite && des.delete()))
			{
				try
				{
					InputStream is = new FileInputStream(src);
					OutputStream os = new FileOutputStream(des);

					byte[] data = new byte[FILE_BUFFER_SIZE];
					int bytesRead;
					while((bytesRead = is.read(data)) > 0) 
						os.write(data, 0, bytesRead);

					is.close();
					os.close();
					result = RESULT_SUCCESS;
				} 
				catch (IOException e) 
				{
					Log.w("nth", "Utils - CopyFile failed " + src, e);
				}
			}
		}
		return result;
	}
	
	/**
	 * Copies into the app's private files directory under src's own name, replacing any file
	 * there; ctx must be non-null whenever src is. Returns 0 on success and 1 otherwise.
	 */
	public static int CopyFileToInternal(File src, Context ctx)
	{
		int result = 1;
		if(src != null)
		{
			try
			{
				InputStream is = new FileInputStream(src);
				OutputStream os = ctx.getApplicationContext().openFileOutput(src.getName(), Context.MODE_PRIVATE);

				byte[] data = new byte[FILE_BUFFER_SIZE];
				int bytesRead;
				while((bytesRead = is.read(data)) > 0) 
					os.write(data, 0, bytesRead);

				is.close();
				os.close();
				result = RESULT_SUCCESS;
			} 
			catch (IOException e) 
			{
				Log.w("nth", "Utils - CopyFileToInternal failed " + src, e);
			}
		}
		return result;
	}
	
	public static File GetAppPublicStorage()
	{
		// Returns the hidden folder inside shared Pictures, or null when external storage is not
		// mounted; the folder may not exist yet, so callers create it.
		if(isExternalStorageAvailable())
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PUBLIC_FOLDER);
		
		return null;
	}
	
	public static File GetGalleryPublicStorage()
	{
		// Shared Downloads directory, or null when external storage is not mounted.
		if(isExternalStorageAvailable())
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		
		return null;
	}

	public static String CopyFileToShareFolder(File file)
	{
		// With no context, nothing is copied when external storage is not mounted.
		return CopyFileToShareFolder(file, null);
	}

	/**
	 * When external storage is mounted, copies into the hidden public pictures folder and replaces
	 * a file of the same name. Otherwise copies into the app's files directory, private to this app,
	 * but only if ctx is given. Returns the absolute path or null.
	 */
	public static String CopyFileToShareFolder(File file, Context ctx)
	{
		String path = null;
		if(file != null)
		{
			File publicPath = GetAppPublicStorage();
			if(publicPath != null)
			{
				if(!publicPath.exists() && !publicPath.mkdir()) publicPath.mkdirs();

				if(publicPath != null)
				{
					String name = file.getName();
					// Looks for the extensions anywhere in the name, not only at its end: "icon"
					// becomes "icon.png" while "a.png.bak" is kept as is.
					if(!(name.contains(".jpg") || name.contains(".png") || (name.contains(".gif"))))
						name += ".png";
					File des = new File(publicPath, name);
					if(CopyFile(file, des, true) == RESULT_SUCCESS)
						path = des.getAbsolutePath();
				}
			}
			else if(ctx != null)
			{
				// The internal copy keeps the original name without adding an extension, so the
				// two branches can name the same file differently.
				if(CopyFileToInternal(file, ctx) == RESULT_SUCCESS)
				{
					File des = new File(ctx.getFilesDir(), file.getName());
					path = des.getAbsolutePath();
				}
			}
		}
		return path;
	}

	/**
	 * Replaces the system wallpaper, which needs the SET_WALLPAPER permission; an IOException is
	 * only logged, and null arguments do nothing.
	 */
	public static void SetWallpaper(Context context, Bitmap bitmap)
	{
		if(context != null && bitmap != null)
		{
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(context.getApplicationContext());
			try
			{
				wallpaperManager.setBitmap(bitmap);
			} 
			catch (IOException e) 
			{
				Log.w("nth", "Utils - SetWallpaper failed ", e);
			}
		}
	}
	
	/**
	 * Adds the sizes of entries directly inside the files directory and the cache directory
	 * getAppPrivateCachePath picks; subdirectories are not entered, so their contents are not
	 * counted.
	 */
	public static long getUsedAppCacheSize(Context context)
	{
		long cacheSize = 0;
		
		File cacheDir = context.getFilesDir();
		if(cacheDir != null)
		{
			File[] files = cacheDir.listFiles();
			if(files != null) 
				for(File file: files) cacheSize += file.length(); 
		}
		
		cacheDir = getAppPrivateCachePath(context);
		if(cacheDir != null)
		{
			File[] files = cacheDir.listFiles();
			if(files != null) 
				for(File file: files) cacheSize += file.length(); 
		}
		
		return cacheSize;
	}
	
	/**
	 * Deletes the entries directly inside both directories; File.delete fails on a non-empty
	 * subdirectory, so such folders and their contents remain.
	 */
	public static void clearAppCache(Context context)
	{
		File cacheDir = context.getFilesDir();
		if(cacheDir != null)
		{
			File[] files = cacheDir.listFiles();
			if(files != null) 
				for(File file: files) file.delete();
		}
		
		
		cacheDir = getAppPrivateCachePath(context);
		if(cacheDir != null)
		{
			File[] files = cacheDir.listFiles();
			if(files != null) 
				for(File file: files) file.delete();
		}
	}
	
	public static File getAppPrivatePath(Context context, String type)
	{
		File parentPath = null;
		// Uses external app files of the given type when storage is mounted, else the internal
		// files directory, where type is ignored; getExternalFilesDir may still return null.
		if(isExternalStorageAvailable())
			parentPath = context.getExternalFilesDir(type); 
		else
			parentPath = context.getFilesDir();
		return parentPath;
	}
	
	public static File getAppPrivateCachePath(Context context)
	{
		File parentPath = null;
		// Prefers the external cache when storage is mounted and creates the directory if missing;
		// a null from the platform is passed on, and callers check for it.
		if(isExternalStorageAvailable())
			parentPath = context.getExternalCacheDir(); 
		else
			parentPath = context.getCacheDir();
		if(parentPath != null && !parentPath.exists())
			parentPath.mkdirs();
		return parentPath;
	}

	public static String getDateTimeFromSeconds(String secondsString)
	{
		String s = "";
		if(secondsString == null) return s;
		
		try
		{
			// Date takes milliseconds, hence the factor 1000: "90" becomes 90000 ms. Output uses
			// the default locale and time zone with a 12-hour clock, and null, non-numeric or
			// failing input gives an empty string.
			long seconds = Long.parseLong(secondsString);
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, MM/dd/yyyy-hh:mma");
            s = formatter.format(new Date(seconds * 1000));	
		}
		catch (Exception e)
		{
		}
		
		return s;
	}

	public static String getDateTimeFromDate(Date date)
	{
		String s = "";
		if(date == null) return s;

		try
		{
            // day, MM/dd/yyyy hh:mm am/pm (12hr clock)
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, MM/dd/yyyy hh:mma");
            // The default locale decides the day name and the AM or PM marker; a null date gives
            // an empty string.
            s = formatter.format(date);
		}
		catch (Exception e)
		{
		}
		
		return s;
	}
	
	public static String getDateTimeFromDate2(Date date)
	{
		String s = "";
		if(date == null) return s;

		try
		{
            // full day name, full month name, day of month
            SimpleDateFormat formatter = new SimpleDateFormat("EEEEEE, MMMMMM d, ");
            // The trailing comma and space are literal parts of the pattern, so every result ends
            // with ", ".
            s = formatter.format(date);
		}
		catch (Exception e)
		{
		}
		
		return s;
	}
	
	public static String getDateTimeFromDate3(Date date)
	{
		String s = "";
		if(date == null) return s;

		try
		{
            // year - HH:mm (24hr clock)
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy - HH:mm");
            // HH is the 24-hour field, so 13:05 stays 13:05 rather than becoming 01:05.
            s = formatter.format(date);
		}
		catch (Exception e)
		{
		}
		
		return s;
	}

	public static Date convertStringToDate(String dateStr, String format)
	{
		Date date = null;
		if(dateStr != null && format != null)
		{
			// Parses with the default locale; null arguments or unparseable text give null, while
			// an invalid pattern throws IllegalArgumentException from the constructor, which is
			// not caught.
			SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat(format);
			try 
			{
				date = mySimpleDateFormat.parse(dateStr);
			} catch (ParseException e) {
			}
		}
		return date;
	}

	public static String getCurrentDate()
	{
		// Android's DateFormat with hh gives the 12-hour hour and the pattern has no AM or PM
		// marker, so 14:05:09 reads 02:05:09.
		return (String)DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date().getTime());
	}
	  
	/**
	 * Returns the dialog shown, or progressDialog when it is already set; the caller keeps it for
	 * hideDialog.
	 */
	public static  ProgressDialog showDialog(Context context, ProgressDialog progressDialog, String title, String message)
	{
		// Only a null dialog is created and shown; an existing one is returned as it is, without a
		// new title, message or show call.
		if(progressDialog == null)
		{
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.show();
		}
		return progressDialog;
	}
	
	public static void hideDialog(Context context, ProgressDialog progressDialog)
	{
		
		if(progressDialog != null)
		{
			// Dismisses without checking whether it is showing; context is not used.
			progressDialog.dismiss();
		}
	}
	
	public static int getScreenOrientation(Context context)
	{
		Configuration config = context.getResources().getConfiguration();
		// Configuration.orientation, comparable with ORIENT_PORTRAIT and ORIENT_LANDSCAPE, and
		// possibly 0 when the orientation is undefined.
		return config.orientation;
	}

	public static boolean checkNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Needs the ACCESS_NETWORK_STATE permission; no active network gives false.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		
		if (ni != null)
		{
	    	return ni.isAvailable() && ni.isConnected();
    	}
		return false;
	}
	
	public static void t(Context context, String text)
	{
		// Short toast at the default position, unlike showToast, which centers it.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static String[] splitString(String str, String regularExpression)
	{
		// The pattern is a regular expression, so "." or "|" must be escaped to split literally;
		// String.split also drops trailing empty strings.
		if(str != null) return str.split(regularExpression);
		return null;
	}
	
	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * */
	public static String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";
		
		// Convert total duration into time
		   int hours = (int)( milliseconds / (1000*60*60));
		   // Minutes and seconds come from the remainder after whole hours, and only seconds are
		   // zero-padded: 3725000 ms is 1 hour, 2 minutes, 5 seconds, returned as "1:2:05", and
		   // 65000 ms gives "1:05".
		   int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		   int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		   // Add hours if there
		   if(hours > 0){
		       finalTimerString = hours + ":";
		   }
		   
		   // Prepending 0 to seconds if it is one digit
		   if(seconds < 10){ 
		       secondsString = "0" + seconds;
		   }else{
		       secondsString = "" + seconds;}

		   finalTimerString = finalTimerString + minutes + ":" + secondsString;
		
		// return timer string
		return finalTimerString;
	}

	public static View.OnClickListener dismissDialog(final Dialog dialog)
	{		
		View.OnClickListener onClick = new View.OnClickListener()
		{
			 @Override
			 public void onClick(View v) 
			 {
			     // Dismisses only a dialog that is showing; with a null dialog the listener does
			     // nothing.
			     if(dialog != null && dialog.isShowing()) dialog.dismiss();
			 }
		};
		return onClick;
	}

	public static void dismissProgressDialog(ProgressDialog loadingProgress)
	{
		if(loadingProgress != null && loadingProgress.isShowing()) 
			loadingProgress.dismiss();
	}

	//--------------------------------------------------------------------------------//
	// Toast
	//--------------------------------------------------------------------------------//
	public static void showToast(Context aContext, String aMsg, int iDuration)
	{
		Toast toast = Toast.makeText(aContext, aMsg, iDuration);
		// iDuration goes straight to Toast, normally LENGTH_SHORT or LENGTH_LONG; the toast is
		// centered.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Returns the selected text lower-cased, in either selection direction; with no selection, the
	 * word around the cursor in its original case, bounded by spaces or newlines within 20
	 * characters on each side. Returns null when ic is null or the editor gives no extracted text.
	 */
	public static String extractWord(InputConnection ic)
	{
		if(ic == null) return null;
		
		String s = null;
		ExtractedText extText = ic.getExtractedText(new ExtractedTextRequest(), 0);
		if(extText != null)
		{
			String sCurText = ((String)extText.text).toLowerCase();
			if(extText.selectionStart < extText.selectionEnd)
				s = sCurText.substring(extText.selectionStart, extText.selectionEnd);
			else if(extText.selectionStart > extText.selectionEnd)
				s = sCurText.substring(extText.selectionEnd, extText.selectionStart);
			else
			{
				int iPosStart, iPosEnd;
				int iWordMaxLen = 20;
				String sTextBefore = (String)ic.getTextBeforeCursor(iWordMaxLen, 0);
				String sTextAfter = (String)ic.getTextAfterCursor(iWordMaxLen, 0);

				// The cursor's index in sAroundCursor is the length of the text before it, at most
				// 20.
				int iCurCursorPos = (sTextBefore.length() > iWordMaxLen) ? iWordMaxLen : sTextBefore.length();
				String sAroundCursor = sTextBefore + sTextAfter;
				// Start is just after the last space or newline before the cursor, or 0 when there
				// is none, since lastIndexOf gives -1. E.g. "say hello wo" before and "rld now"
				// after: cursor 12, start 10, end 15, giving "world".
				int iPosStartSpace = sAroundCursor.lastIndexOf(" ", iCurCursorPos - 1) + 1;
				int iPosEndSpace = sAroundCursor.indexOf(" ", iCurCursorPos);
				int iPosStartEnter = sAroundCursor.lastIndexOf("\n", iCurCursorPos - 1) + 1;
				int iPosEndEnter = sAroundCursor.indexOf("\n", iCurCursorPos);

				iPosStart = (iPosStartSpace > iPosStartEnter) ? iPosStartSpace : iPosStartEnter;
				// End is the nearer of the next space or newline; -1 for both means the word runs
				// to the end of the joined text.
				iPosEnd = (iPosEndEnter == -1 | (iPosEndSpace != -1 & iPosEndSpace < iPosEndEnter)) ? iPosEndSpace : iPosEndEnter;

				if(iPosStart ==  -1) iPosStart = 0;
				if(iPosEnd ==  -1) iPosEnd = sAroundCursor.length();

				s = sAroundCursor.substring(iPosStart, iPosEnd);
			}
		}
		return s;
	}
	
	/**
	 * Chooses the intent by package: HOME for the launcher, the settings action for settings, else
	 * the package's launch intent. Any failure, including the null launch intent of an uninstalled
	 * package, returns false and opens the package's store page through execMarket.
	 */
	public static boolean execPKG(Context aContext, String aPkgName)
	{
		boolean bRet = true;
		Intent taskIntent;
		if(aPkgName.equals(APP_LAUNCHER))
		{
			taskIntent = new Intent(Intent.ACTION_MAIN);
			taskIntent.addCategory(Intent.CATEGORY_HOME);
		}
		else if(aPkgName.equals(APP_SETTINGS))
		{
			taskIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		}
		else
		{
			taskIntent = aContext.getPackageManager().getLaunchIntentForPackage(aPkgName);
		}

		try
		{
			// NEW_TASK lets a non-activity context start the activity, and REORDER_TO_FRONT brings
			// an existing instance of it forward instead of stacking a new one.
			taskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			aContext.startActivity(taskIntent);
		}
		catch (Exception e)
		{
			bRet = false;
			Log.d(TAG, "Unable excute pakage.. " + e.toString());
			execMarket(aContext, aPkgName);
		}
	
		return bRet;
	}

	public static void execMarket(Context aContext, String aPkgName)
	{
		if(aPkgName != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + aPkgName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			aContext.startActivity(intent);
		}
	}

	/**
	 * Targets the browser activity by package and class name rather than letting the system
	 * choose; if that activity does not exist the exception is only logged and nothing opens.
	 */
	public static void execUri(Context aContext, String aUri)
	{
		if(aUri != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUri));
			try
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				aContext.startActivity(intent);
			}
			catch (Exception e)
			{
				Log.d(TAG, "Unable excute pakage.. " + e.toString());
			}
		}
	}

	public static void execPKG(Context aContext, Intent aIntent)
	{
		try
		{
			// The flags are added to the caller's intent itself, so the caller sees them
			// afterwards; failures are only logged.
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			aContext.startActivity(aIntent);
		}
		catch (Exception e)
		{
			Log.d(TAG, "Unable excute pakage.. Class Not Found.. ");
		}
	}

	public static void execPKG(Context aContext, String aPakage, String aClass)
	{
		try
		{
			// Starts the named activity with ACTION_MAIN and without REORDER_TO_FRONT; failures
			// are only logged.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClassName(aPakage, aClass);
			aContext.startActivity(intent);
		}
		catch (Exception e)
		{
			Log.d(TAG, "Unable excute pakage.. Class Not Found.. ");
		}
	}

	public static void execPKG(Context aContext, Class<?> aCls)
	{
		try
		{
			// Explicit intent for a class of this app; failures are only logged.
			Intent intent = new Intent(aContext, aCls);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			aContext.startActivity(intent);
		}
		catch (Exception e)
		{
			Log.d(TAG, "Unable excute pakage1.. Class Not Found.. ");
		}
	}
	
	public static void showKeyboard(final Context aContext, final EditText aEditText)
	{
		// Handler() binds to the calling thread's Looper, so this must run on a thread that has
		// one, such as the UI thread; the keyboard is forced open 250 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) aContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(aEditText != null) imm.showSoftInput(aEditText, InputMethodManager.SHOW_FORCED);
			}
		}, 250);
	}

	public static void LogBytes(String aTag, String aMsg, byte[] aBytes, int aLen)
	{
		int iBytesLen = aBytes.length;
		String sBytes = aMsg + " : ";
		// aLen 0, or a value not below the array length, logs the whole array. E.g. {1,-1,3} with
		// aLen 2 logs "msg : 1,-1,", bytes shown as signed decimals.
		iBytesLen = ((aLen != 0) & (iBytesLen > aLen)) ? aLen : iBytesLen;
		for(int i = 0; i < iBytesLen; i++)
		{
			sBytes += aBytes[i] + ",";
		}
		Log.d(aTag, sBytes);
	}

	//--------------------------------------------------------------------------------//
	// soft assist
	//--------------------------------------------------------------------------------//
	public static void hideKeyBoard(Context context, EditText editText)
	{
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard shown for the window editText belongs to; editText must not be null.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	//--------------------------------------------------------------------------------//
	// soft assist
	//--------------------------------------------------------------------------------//
	public static Locale getLocale(String aText)
	{
		Locale locale = Locale.US;
		// Classifies by the first character only: a code from 13312 to 40959 gives CHINA, one from
		// 44032 to 55215 gives KOREA, anything else US; e.g. a first code of 44032 gives KOREA. An
		// empty string throws.
		int iChar = aText.charAt(0);
		if((13312 <= iChar) & (iChar <= 40959))
		{
			locale = Locale.CHINA;
		}
		else if((44032 <= iChar) & (iChar <= 55215))
		{
			locale = Locale.KOREA;
		}
		else
		{
			locale = Locale.US;
		}
		return locale;
	}

	public static String getLanguage(Context aContext)
	{
		Locale locale = aContext.getResources().getConfiguration().locale;
		// Keeps the first two letters of the language code, so a three-letter code such as "fil"
		// becomes "fi", and an empty code throws.
		String mLang = locale.getLanguage().substring(0, 2);
		
		return mLang;
	}

	public static boolean isTablet(Context context) 
	{
		Configuration config = context.getResources().getConfiguration();
		// Masks with the xlarge value itself; among the size values only xlarge has that bit, so
		// large screens return false.
		return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}    
	    
	public static void ensureBTDiscoverable(Context aContext)
	{
		Log.d(TAG, "ensure discoverable");
		// Without an adapter a toast is shown; otherwise the system asks the user to make the
		// device discoverable for 300 seconds, unless it already is connectable and discoverable.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null)
        {
        	// Device does not support Bluetooth
        	Toast.makeText(aContext, "Bluetooth is not available", Toast.LENGTH_LONG).show();
        } 
        else if(mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
        {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            // the menus call this from the service, which has no task of its own
            discoverableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            aContext.startActivity(discoverableIntent);
        }
	}

	public static boolean isKeyboardEnabled(Context aContext, String aSERVICE_NAME)
	{
        InputMethodManager imm = (InputMethodManager) aContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Compares aSERVICE_NAME with each enabled input method's service class name;
        // isKeyboardSelected instead compares with the stored default input method id, so the two
        // take different strings.
        List<InputMethodInfo> inputMethods = imm.getEnabledInputMethodList();
        boolean found = false;
 
        for (InputMethodInfo inputMethodInfo : inputMethods)
        {
            if (aSERVICE_NAME.equals(inputMethodInfo.getServiceName()))
            {
                found = true;
                break;
            }
        }
        return found;
	}

	public static boolean isKeyboardSelected(Context aContext, String aIME_NAME)
	{
        // The secure setting holds the current input method id; a null setting just gives false,
        // since equals is called on aIME_NAME.
        String current = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return aIME_NAME.equals(current);
	}

	public static void showDialog(Context aContext, String aMsg)
	{
		// Non-cancelable message box whose single fixed "OK" button dismisses it.
		AlertDialog ad = new AlertDialog.Builder(aContext).create();
		ad.setCancelable(false);
		ad.setMessage(aMsg);
		ad.setButton("OK", new DialogInterface.OnClickListener() 
    	{
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	            dialog.dismiss();
	        }
		});
		ad.show();
	}

	public static int Contains(String aValue, String[] aSets)
	{
		// Index of the first equal entry, else -1; a null array gives -1, but a null entry throws.
		if(aSets != null)
			for(int i = 0; i < aSets.length; i++) if(aSets[i].equals(aValue)) return i;
		return -1;
	}

	public static boolean isContains(String aValue, String[] aSets)
	{
		// Boolean form of Contains, with the same null rules.
		if(aSets != null)
			for(int i = 0; i < aSets.length; i++) if(aSets[i].equals(aValue)) return true;
		return false;
	}

	public static boolean isContains(int aValue, int[] iSets)
	{
		// Unlike the string forms, iSets must not be null.
		for(int i = 0; i < iSets.length; i++) if(iSets[i] == aValue) return true;
		return false;
	}

	public static int getCursorPos(InputConnection aIC)
	{
		int iPos = 0; 
		// selectionEnd is relative to the extracted text's start offset; 0 is returned when the
		// editor gives no extracted text.
		ExtractedText et = aIC.getExtractedText(new ExtractedTextRequest(), 0);
		if(et != null) iPos = et.selectionEnd;
		return iPos;
	}

	public static ExtractedText getExtractedTextWithSpan(InputConnection aIC)
	{
		// Asks for styled text with hints of 10 lines and 10000 characters; the monitor flag
		// requests that the editor keep reporting changes, tagged with token 0, through
		// updateExtractedText.
		ExtractedTextRequest req = new ExtractedTextRequest();  
		req.token = 0;
		req.flags = InputConnection.GET_TEXT_WITH_STYLES;
		req.hintMaxLines = 10;
		req.hintMaxChars = 10000;
		ExtractedText et = aIC.getExtractedText(req, InputConnection.GET_EXTRACTED_TEXT_MONITOR);
		return et;
	}

	public static boolean isPortrait(Context aContext)
	{
		return aContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static Drawable getDrawable(Context aContext, String aFullName)
	{
		// Wraps the bitmap dInfo.getBitmap returns for aFullName, using the context's resources
		// for density; null when that bitmap is null.
		Bitmap bm = dInfo.getBitmap(aContext, aFullName);
		Drawable drawable = null;
		if(bm != null)
		{
			drawable = new BitmapDrawable(aContext.getResources(), bm);
			drawable.setCallback(null);
		}
		return drawable;
	}

	// Convert Drawable to Bitmap
	public static Bitmap DrawableToBitmap(Drawable drawable)
	{
		Bitmap bitmap;
		// A BitmapDrawable's own bitmap is returned, not a copy, so recycling it also affects the
		// drawable. Other drawables are drawn at intrinsic size into a new ARGB_8888 bitmap, which
		// throws for a drawable reporting -1, such as a plain color.
		if(drawable instanceof BitmapDrawable)
		{
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		}
		else
		{
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	// 그레이영상으로 변환
	public static Drawable convertGrayScale(Drawable d)
	{
		// d는 변환 될 Drawable 객체
		android.graphics.ColorMatrix matrix = new android.graphics.ColorMatrix();
		// Saturation 0 maps each pixel to gray; the filter is set on d itself, which is changed in
		// place and returned.
		matrix.setSaturation(0);
		android.graphics.ColorMatrixColorFilter cf = new android.graphics.ColorMatrixColorFilter(matrix);
		d.setColorFilter(cf);
		return d;
	}

	public static String getPackageName(Context aContext, int aNameID)
	{
		// Reads the top activity of the most recent running task; aNameID 2 turns its package into
		// the app label, keeping the package name when the lookup fails, and any other value
		// returns the package name.
		List<ActivityManager.RunningTaskInfo> Info = ((ActivityManager)aContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1); 
		ComponentName topActivity = Info.get(0).topActivity;
	
		String topactivityname = topActivity.getPackageName();
		if(aNameID == 2)
		{
			try
			{
				ApplicationInfo app = aContext.getPackageManager().getApplicationInfo(topactivityname, 0);
				topactivityname = (String) app.loadLabel(aContext.getPackageManager());
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		// topactivityname: Topactivity의 패키지명 (aNameID == 2 이면 앱 이름)
	
		return topactivityname;
	}

	/**
	 * Returns the view when it is an ImageView, LinearLayout or TextView, subclasses such as
	 * Button included, and null for any other view.
	 */
	public static View getViewCasted(View aView)
	{
		View view = null;
		if(aView instanceof ImageView)
		{
			view = aView;
		}
		else if(aView instanceof LinearLayout)
		{
			view = aView;
		}
		else if(aView instanceof TextView)
		{
			view = aView;
		}
		return view;
	}

	public static boolean isInteger(String str)  
	{  
		boolean bRet = false;
	    try  
	    {  
	        // True when parseInt accepts the text, signs included, e.g. "-5"; null, blanks,
	        // decimals and values beyond int range give false.
	        Integer.parseInt(str);  
	        bRet = true;
	    }  
	    catch(NumberFormatException e)  
	    {  
	    }  

		return bRet;
	} 

	/** Pixcel 크기를 DP 자료형으로 변환*/
	public static int PixToDp(Context aContext, int aPix)
	{
		final float fScale = aContext.getResources().getDisplayMetrics().density;
		// Divides by density and truncates: 100 px at density 1.5 gives 66.
		float fDp = aPix / fScale;
		return (int)fDp;
	}
	
	/** DP 크기를 Pixcel 자료형으로 변환*/
	public static int DpToPix(Context aContext, int aDP)
	{
		final float fScale = aContext.getResources().getDisplayMetrics().density;
		// Multiplies by density and truncates: 40 dp at 1.5 gives 60 px, and 41 dp gives 61.
		float fPix = aDP * fScale;
		return (int)fPix;
	}

	public static int BpToDp(Context aContext, int aMode, int aMilli)
	{
		// Converts through pixels, so both truncations apply.
		int iPix = BpToPix(aContext, aMode, aMilli);
		return PixToDp(aContext, iPix);
	}
	
	/**
	 * aMilli is thousandths of a side. The real display only decides landscape or portrait; the
	 * lengths come from dInfo.mMPadLongSidePix and mMPadShortSidePix. E.g. a long side of 1920 in
	 * landscape with AXIS_X and 500 gives 960.
	 */
	public static int BpToPix(Context aContext, int aMode, int aMilli)
	{
		Display mDisplay = ((WindowManager)aContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int iDWidth, iDHeight;
		
		// Display.getSize exists only from HONEYCOMB_MR2 on, so older builds use the separate
		// width and height getters.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			iDWidth = mDisplay.getWidth();
			iDHeight = mDisplay.getHeight();  
		}
		else
		{
			Point size = new Point();
			mDisplay.getSize(size);
			iDWidth = size.x;
			iDHeight = size.y;
		}
		
		if(iDWidth > iDHeight)
		{
			iDWidth = dInfo.mMPadLongSidePix;
			iDHeight = dInfo.mMPadShortSidePix;
		}
		else
		{
			iDWidth = dInfo.mMPadShortSidePix;
			iDHeight = dInfo.mMPadLongSidePix;
		}

		/** 비율에 의해 위치 변환 계산 수행*/
		float fRatio = aMilli / 1000.0f;
		float fPixel = (aMode == AXIS_X) ? fRatio * iDWidth : fRatio * iDHeight;
		return (int)fPixel;
	}
	
	public static void vibrate(Context aContext, int aLen)
	{
		Vibrator v = (Vibrator)aContext.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for aLen milliseconds when a vibrator service exists; the VIBRATE permission is
		// needed.
		if(v != null) v.vibrate(aLen);
	}

	/**
	 * Joins column aItemCheckIdx of every row, each followed by a comma: {{1,0},{2,1}} with 1
	 * gives "0,1,". Every row must have that column.
	 */
	public static String getItemChecks(int[][] aMenu, int aItemCheckIdx)
	{
		String sItemGroups = "";
        for(int i = 0; i < aMenu.length; i++)
        {
        	sItemGroups += aMenu[i][aItemCheckIdx] + ",";
        }
        return sItemGroups;
	}

	/**
	 * Splits on the literal delimiter, quoted so regex characters are plain, and returns field
	 * aPos, or the first field when there are fewer. E.g. "a|b|c" with "|" and 1 gives "b", with 5
	 * gives "a".
	 */
	public static String getStringAt(String aOrgStr, String aDelimiter, int aPos)
	{
		String sValue;

		/** 해당 문자열을 aDelimiter를 기준으로 분리*/
		String[] sStrings = aOrgStr.split(java.util.regex.Pattern.quote(aDelimiter));

		if(sStrings.length > aPos)
		{
			sValue = sStrings[aPos];
		}
		else if(sStrings.length >= 0)
			sValue = sStrings[0];
		else
			sValue = "";
		
		return sValue;
	}

	//--------------------------------------------------------------------------------//
	// get border child
	//--------------------------------------------------------------------------------//
	public static LinearLayout getChildLayoutAt(ViewGroup mInnerLayout, int aTag)
	{
		// Returns the first child whose Integer tag equals aTag; with no match the last child is
		// returned, and with no children null. Every child must be a LinearLayout with an Integer
		// tag or the casts throw.
		LinearLayout childLayout = null;
		
		int childCnt = mInnerLayout.getChildCount();
		for(int i = 0; i < childCnt; i++)
		{
			childLayout = (LinearLayout)mInnerLayout.getChildAt(i);
			int iRscID = (Integer)childLayout.getTag();
			if(iRscID  == aTag)
			{
				break;
			}
		}
		return childLayout;
	}

	/**
	 * Measures with a default Paint at aTextSize times aScale and truncates: size 14 at scale 2
	 * measures at 28.
	 */
	public static int getTextWidth(String aWord, int aTextSize, float aScale)
	{
		int width = 0;
		if(aWord != null)
		{
			Paint mPaint = new Paint(); 
			mPaint.setTextSize(aTextSize * aScale); 
			float textWidth = mPaint.measureText(aWord, 0, aWord.length()); // padding 값을 더하고 싶으면 적당한 상수를 더해주면 됨
			width = (int)textWidth;
		}
		
		return width;
	}

	/**
	 * Maps null to the empty string and leaves other strings as they are.
	 */
	public static String nvl(String aStr)
	{
		return (aStr == null) ? "" : aStr;
	}

	/**
	 * Null and zero length both count as empty; a string of spaces does not.
	 */
	public static boolean isEmpty(String aStr)
	{
		return aStr == null || aStr.length() == 0;
	}

	public static void RunCMD(String aCMD)
	{
		String[] mExcCmd;
		
		// su -c takes aCMD as one argument, so the shell parses the whole string, pipes and
		// separators included.
		mExcCmd = new String[]{"su", "-c", ""};
		
		try
		{
			mExcCmd[2] = aCMD;

			long before = SystemClock.uptimeMillis();
			Log.d(TAG, "start..");
			// Blocks until the process ends; the exit code and elapsed uptime milliseconds are
			// only logged, never returned.
			Process proc = DService.mRuntime.exec(mExcCmd);
			try {
				proc.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.d(TAG, "waitFor fail..");
			}
			int exitCode = proc.exitValue();
			long after = SystemClock.uptimeMillis();
			Log.d(TAG, "exitValue.." + exitCode + ", " + (after - before));
			if (exitCode == 0) 
			{
				Log.d(TAG, "Exit sucess..");
			}
			Log.d(TAG, "end..");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.d(TAG, "mRuntime error.. " + e.toString());
		}
	}

	public static boolean isDeviceRooted()
	{
		return true;
	}

	final public String ROOTING_PATH_1 = "/system/bin/su";
	final public String ROOTING_PATH_2 = "/system/xbin/su";
	final public String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
	final public String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";

	final public String ROOT_PATH = "" + Environment.getExternalStorageDirectory();
	public String[] RootFilesPath = { ROOT_PATH + ROOTING_PATH_1, ROOT_PATH + ROOTING_PATH_2,
			ROOT_PATH + ROOTING_PATH_3, ROOT_PATH + ROOTING_PATH_4 };

	private static boolean checkRootingFiles(String[] filePaths)
	{
		boolean result = false;
		File file;
		for (String filePath : filePaths)
		{
			file = new File(filePath);
			if (file != null && file.exists() && file.isFile())
			{
				result = true;
				break;
			}
			else
			{
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Checks if the device is rooted.
	 * 
	 * @return <code>true</code> if the device is rooted, <code>false</code> otherwise.
	 */
	public static boolean isRootAvailable()
	{
	    // see if 'su' can be executed
	    Process p = null;
	    // Starts su and writes "exit 0" to its shell. Any exception from exec or the write, or a
	    // non-zero result, gives false, and the finally block destroys the process in every case,
	    // success included.
	    int result = -1;
		try
		{
	        p = DService.mRuntime.exec(new String[]{"su"});

	        // try to execute the command "exit 0"
	        // note: the "exit" command doesn't output anything, so the only way to know if it
	        // worked is to check the returned result code; a successful execution returns 0
	        writeCommandToConsole(p, "exit 0", true);

	        // read the result
	        result = p.waitFor();
	        if (result != 0) throw new Exception("Root check result with exit command " + result);
	    }
		catch (IOException e)
		{
	        Log.e(TAG, "Su executable is not available ", e);
	        return false;
	    }
		catch (Exception e)
		{
	        Log.e(TAG, "Root is unavailable ", e);
	        return false;
	    }
		finally
		{
	        if (p != null) p.destroy();
	    }
	    return true;
	}

	/**
	 * Writes a command to the console.
	 * 
	 * @param proc the process to write to
	 * @param command the command to write
	 * @param ignoreError <code>true</code> to ignore any errors while executing the command; <code>false</code> otherwise
	 * @return the result of executing the command
	 * @throws Exception on any error executing the command (if <code>ignoreError</code> is <code>false</code>)
	 */
	private static String writeCommandToConsole(Process proc, String command, boolean ignoreError) throws Exception
	{
		byte[] tmpArray = new byte[1024];
	    // write the command to the command prompt
		proc.getOutputStream().write((command + "\n").getBytes());
		proc.getOutputStream().flush();

		// get the error message
		int bytesRead;
		// available reports only bytes already buffered, so output arriving after the write is
		// missed; each stream is read at most once, into the same 1024-byte buffer.
		if(proc.getErrorStream().available() > 0)
		{
			bytesRead = proc.getErrorStream().read(tmpArray);
			if(bytesRead > 1)
			{
				Log.e(TAG, new String(tmpArray, 0, bytesRead));
				if(!ignoreError) throw new Exception(new String(tmpArray, 0, bytesRead));
			}
		}

		if(proc.getInputStream().available() > 0)
		{
			bytesRead = proc.getInputStream().read(tmpArray);
			Log.i(TAG, new String(tmpArray, 0, bytesRead));
		}
		return new String(tmpArray);
	}

	public static String[] getFileList(String strPath)
	{
		File fileRoot = new File(strPath);

		// Returns entry names, not full paths, or null when strPath is not a directory; list can
		// also return null on an I/O error.
		if(fileRoot.isDirectory() == false) return null;

		return fileRoot.list();
	}

	/**
	 * Usage - showDlg(mContext, 0, "Change Conatct Database", mDefaultCC, mHandler, 3,"Cancel", "SDK 3.0", "SDK 4.0");
	 */
	// make dialog using handler
	public static void showDlg(Context aContext, int aDlgID, String aTitle, CharSequence aMsg, Handler aHandler, int aBtnCnt, String...aBtnLabels)
	{
		// Reports the choice as one Message with what set to aDlgID and the choice under
		// DLG_BTN_KEY. Empty or missing labels among the first three fall back to the resource ok,
		// cancel and an empty neutral label, and aBtnCnt decides how many buttons appear. Labels
		// after the third form a single-choice list, in which case aMsg holds the checked index as
		// text.
		String sBtnLabels[];
		final Bundle bundle;
		final Message msg;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(aContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(aTitle);

		int iListCnt = 0;
		// E.g. five labels give a two-item list from the fourth and fifth; the message is set only
		// when there is no list.
		if(aBtnLabels.length > 3)
			iListCnt = aBtnLabels.length - 3;

		final String[] sListArray = new String[iListCnt];
		if(iListCnt > 0)
		{
			int iPos = 0;
			for(int i = 3; i < aBtnLabels.length; i++)
			{
				sListArray[iPos++] = aBtnLabels[i];
			}
		}
		else
			builder.setMessage(aMsg);

		// Stored in the static field the listeners read, so it is shared by every dialog showDlg
		// has open.
		mHandler = aHandler;
		Log.d(TAG, "showDlg.. aDlgID, aTitle " + aTitle);

		/* button labels */
		sBtnLabels = new String[]{aContext.getResources().getString(R.string.ok), aContext.getResources().getString(R.string.cancel), ""};
		/* first 3 labels for buttons*/
		sBtnLabels[0] = ((aBtnLabels.length >= 1) && (aBtnLabels[0].length() > 0)) ? aBtnLabels[0] : sBtnLabels[0];
		sBtnLabels[1] = ((aBtnLabels.length >= 2) && (aBtnLabels[1].length() > 0)) ? aBtnLabels[1] : sBtnLabels[1];
		sBtnLabels[2] = ((aBtnLabels.length >= 3) && (aBtnLabels[2].length() > 0)) ? aBtnLabels[2] : sBtnLabels[2];

		// One Message and Bundle serve every listener. A Message can be sent only once, and
		// clearing mHandler after the first send stops a later event from sending it again.
		msg = mHandler.obtainMessage(aDlgID);
		bundle = new Bundle();
		// AlertDialog dismisses itself after a positive click, so only this listener skips
		// dismiss.
		builder.setPositiveButton(sBtnLabels[0], new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				bundle.putInt(DLG_BTN_KEY, DLG_SELECT_BTN1);
				msg.setData(bundle);
				if(mHandler != null) mHandler.sendMessage(msg);
				mHandler = null;
			}
		});
		if(aBtnCnt >= 2)
		{
			builder.setNegativeButton(sBtnLabels[1], new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					bundle.putInt(DLG_BTN_KEY, DLG_SELECT_BTN2);
					msg.setData(bundle);
					if(mHandler != null) mHandler.sendMessage(msg);
					mHandler = null;
					dialog.dismiss();
				}
			});
		}
		if(aBtnCnt >= 3)
		{
			builder.setNeutralButton(sBtnLabels[2], new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					bundle.putInt(DLG_BTN_KEY, DLG_SELECT_BTN3);
					msg.setData(bundle);
					if(mHandler != null) mHandler.sendMessage(msg);
					mHandler = null;
					dialog.dismiss();
				}
			});
		}
		if(sListArray.length > 0)
		{
			// aMsg must parse as an int, else NumberFormatException: "1" pre-checks the second
			// item. A tap sends the item's index under DLG_BTN_KEY.
			int iCheckedItem = Integer.parseInt(aMsg.toString());
			builder.setSingleChoiceItems(sListArray, iCheckedItem, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					bundle.putInt(DLG_BTN_KEY, which);
					msg.setData(bundle);
					if(mHandler != null) mHandler.sendMessage(msg);
					mHandler = null;
					dialog.dismiss();
				}
			});
		}
		// The key listener also sees the up event of the back press, which finds mHandler already
		// null and sends nothing; returning false leaves the dialog's own back handling in place.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
    	{
    		@Override
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    		{
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					bundle.putInt(DLG_BTN_KEY, DLG_SELECT_BACK);
					if(msg != null)
						msg.setData(bundle);
					if(mHandler != null) mHandler.sendMessage(msg);
					mHandler = null;
					if(dialog != null)
						dialog.dismiss(); 
				}
				return false;
    		}
    	});

		/* set title as custom view */
		TextView myView = new TextView(aContext);
		// Custom title: 18 sp dark gray text, centered, 40 dp high.
		myView.setText(aTitle);
		myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		myView.setTextColor(Color.DKGRAY);
		myView.setGravity(Gravity.CENTER);
		myView.setHeight(DpToPix(aContext, 40));
		builder.setCustomTitle(myView);

		AlertDialog alert = builder.create();
		// TYPE_SYSTEM_ALERT lets the dialog show without an activity window, for example from a
		// service, and needs the SYSTEM_ALERT_WINDOW permission.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();

		/* set message size, gravity */
		try
		{
			// The message view exists only after show, so its size and gravity are set here; any
			// error is passed to sendLog.
			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setTextSize(17.0f);
			if(iListCnt == 0) messageText.setGravity(Gravity.CENTER);
		}
		catch(Exception e)
		{
			sendLog(aContext, "Error", "showDlg " + e.getMessage(), dInfo.mSdkInt + ", " + dInfo.mBrand);
		}
	}

	/**
	 * Layout variant: aLLayout[0] becomes the dialog body and replies go through the same
	 * single-Message scheme. aBtnLabels may be null, leaving the resource labels; for one or two
	 * buttons the layout's tv_btn views show them and the unused ones are hidden.
	 */
	public static void showDlg(Context aContext, int aDlgID, LinearLayout[] aLLayout, int aBtnCnt, String[] aBtnLabels, Handler aHandler)
	{
		String sBtnLabels[];
		final Bundle bundle;
		final Message msg;

		AlertDialog.Builder builder = new AlertDialog.Builder(aContext, AlertDialog.THEME_HOLO_LIGHT);
		mHandler = aHandler;

		/* button labels */
		sBtnLabels = new String[]{aContext.getResources().getString(R.string.ok), aContext.getResources().getString(R.string.cancel), ""};
		if(aBtnLabels != null)
		{
			/* first 3 labels for buttons*/
			sBtnLabels[0] = ((aBtnLabels.length >= 1) && (aBtnLabels[0].length() > 0)) ? aBtnLabels[0] : sBtnLabels[0];
			sBtnLabels[1] = ((aBtnLabels.length >= 2) && (aBtnLabels[1].length() > 0)) ? aBtnLabels[1] : sBtnLabels[1];
			sBtnLabels[2] = ((aBtnLabels.length >= 3) && (aBtnLabels[2].length() > 0)) ? aBtnLabels[2] : sBtnLabels[2];
		}

		msg = mHandler.obtainMessage(aDlgID);
		bundle = new Bundle();
		builder.setPositiveButton(sBtnLabels[0], new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				bundle.putInt(DLG_BTN_KEY, DLG_SELECT_BTN1);
				msg.setData(bundle);
				if(mHandler != null) mHandler.sendMessage(msg);
				mHandler = null;
			}
		});
		if(aBtnCnt >= 2)
		{
			builder.setNegativeButton(sBtnLabels[1], new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					bundle.putInt(DLG_BTN_KEY, DLG_SELECT_BTN2);
					msg.setData(bundle);
					if(mHandler != null) mHandler.sendMessage(msg);
					mHandler = null;
					dialog.dismiss();
				}
			});
		}
		if(aBtnCnt >= 3)
		{
			builder.setNeutralButton(sBtnLabels[2], new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					bundle.putInt(DLG_BTN_KEY, DLG_SELECT_BTN3);
					msg.setData(bundle);
					if(mHandler != null) mHandler.sendMessage(msg);
					mHandler = null;
					dialog.dismiss();
				}
			});
		}
		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
    	{
    		@Override
    		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    		{
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					bundle.putInt(DLG_BTN_KEY, DLG_SELECT_BACK);
					if(msg != null)
						msg.setData(bundle);
					if(mHandler != null) mHandler.sendMessage(msg);
					mHandler = null;
					if(dialog != null)
						dialog.dismiss(); 
				}
				return false;
    		}
    	});
		
		// aLLayout[0] must contain tv_btn1, tv_btn2 and tv_btn3 when aBtnCnt is 1 or 2, or the
		// calls below throw; a count of 3 or more leaves these views unchanged.
		TextView tvBtn1 = (TextView)aLLayout[0].findViewById(R.id.tv_btn1);
		TextView tvBtn2 = (TextView)aLLayout[0].findViewById(R.id.tv_btn2);
		TextView tvBtn3 = (TextView)aLLayout[0].findViewById(R.id.tv_btn3);
		if(aBtnCnt == 1)
		{
			tvBtn1.setText(sBtnLabels[0]);
			tvBtn2.setVisibility(View.GONE);
			tvBtn3.setVisibility(View.GONE); 
		}
		else if(aBtnCnt == 2)
		{
			tvBtn1.setText(sBtnLabels[0]);
			tvBtn2.setText(sBtnLabels[1]);
			tvBtn3.setVisibility(View.GONE); 
		}
		
		View.OnTouchListener mStripOnTouchListener = new View.OnTouchListener() 
		{   
			@Override
			public boolean onTouch(View aView, MotionEvent event)
			{
				boolean handled = false;
				int iAction = event.getAction();	
				final View view = getViewCasted(aView);
				if(view != null)
				{
					final int iViewID = view.getId();
					if(iAction == MotionEvent.ACTION_DOWN)
					{
						view.setBackgroundResource(R.drawable.btn_keyboard_key_dark_active_holo);
						int iPadding = (int)(5.0f * DService.mScale);
						view.setPadding(iPadding, iPadding, iPadding, iPadding);
					}
					else if(iAction == MotionEvent.ACTION_UP)
					{
						view.setPadding(0, 0, 0, 0);
						if((iViewID == R.id.tv_remote_out) | (iViewID == R.id.tv_joystick) | (iViewID == R.id.tv_touch_mpad) | (iViewID == R.id.tv_kbd_check) | (iViewID == R.id.tv_kbd_select) | (iViewID == R.id.tv_remote_in))
							view.setBackgroundResource(R.drawable.btn_keyboard_key_light_pressed_holo);
						else view.setBackgroundColor(Color.TRANSPARENT);
					}
					handled = true;
				}
				return handled;
			}
		};

		// setView adds the layout to the dialog, so it must not already have a parent.
		builder.setView(aLLayout[0]);

		final AlertDialog alert = builder.create();
		// Same system-alert window type and permission as the text variant.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}

	// status bar height
	public static int getStatusBarHeight(Context context)
	{
		Resources resources = context.getResources();
		// Looks up the platform dimen by name; 0 when this build has no such resource.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if(resourceId > 0) return resources.getDimensionPixelSize(resourceId);
		return 0;
	}

	// navigation bar height
	public static int getNavigationBarHeight(Context context)
	{
		Resources resources = context.getResources();
		// Same lookup for navigation_bar_height; 0 when the resource is absent.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) return resources.getDimensionPixelSize(resourceId);
		return 0;
	}

	// post a Toast with optional gravity
	public static void makeToastPost(final Context aContext, final String msg, final int duration, final int aGravity)
	{
	    // Handler() binds to the calling thread's Looper, so calling this from a thread without
	    // one throws; gravity 0 keeps Toast's default position.
	    new Handler().post(new Runnable()
	    {
	        @Override
	        public void run()
	        {
	            Toast toast = Toast.makeText(aContext, msg, duration);
	            if(aGravity != 0) toast.setGravity(aGravity, 0, 0);
	            toast.show();
	        }
	    });
	}

	// navigation bar height for the given orientation
	public static int getNavigationBarHeight(Context context, int orientation)
	{
	    Resources resources = context.getResources();
	    // Any orientation other than portrait, undefined included, uses the landscape dimen.
	    int id = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
	    if(id > 0)
	    {
	        return resources.getDimensionPixelSize(id);
	    }
	    return 0;
	}

	static boolean isRateDay(Context aContext)
    {
    	// rate_day holds Calendar day-of-week numbers, Sunday 1 to Saturday 7, joined by "-"; e.g.
    	// "2-6" matches Monday and Friday, and the default "0" matches no day.
    	String sDays = getPref(aContext, PREF_DEFAULT_FILE, "rate_day", "0");
    	String sDay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
    	String[] arDays = sDays.split("-");
    	return isContains(sDay, arDays);
    }
    
	static public String getDefaultLang(Context aContext)
	{
		/** Language config */
		Locale mDefaultLocale = aContext.getResources().getConfiguration().locale;
        // Same result as getLanguage: the first two letters of the configured language code.
        String mDefaultLang = mDefaultLocale.getLanguage().substring(0, 2);
        return mDefaultLang;
	}

	static boolean isOnline(Context aContext)
	{
        ConnectivityManager manager = (ConnectivityManager)aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online when the mobile, Wi-Fi or WiMAX network is connected; a type the device lacks
        // gives null and counts as not connected.
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi   = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo lte_4g = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        Log.d(TAG, "mobile Net.." + mobile + ", " + wifi + ", " + lte_4g);
        return (mobile != null && mobile.isConnected()) | (wifi != null && wifi.isConnected()) | (lte_4g != null && lte_4g.isConnected());
	}

	public static void sendLog(Context aContext, String... aEvents)
	{
		if((dInfo.mExtDev == dInfo.EXT_DEV_KBD) | (dInfo.mExtDev == dInfo.EXT_DEV_GAMEPAD))
		{
		}
	}
	
	static String getString(Context aContext, int aRsdID, String aLang)
	{
	    // Build a Resources instance that uses the given language.
	    Locale locale = new Locale(aLang);
		// Builds separate Resources with a copied configuration set to aLang, so the string
		// resolves in that language without changing the app's own configuration; a missing
		// translation falls back to the default resources.
		Resources standardResources = aContext.getApplicationContext().getResources();
	    AssetManager assets = standardResources.getAssets();
	    DisplayMetrics metrics = standardResources.getDisplayMetrics();
	    Configuration config = new Configuration(standardResources.getConfiguration());
	    config.locale = locale;
	    Resources defaultResources = new Resources(assets, metrics, config);

	    return defaultResources.getString(aRsdID);
	}
}
