/*
 * Tests the downloader against an HTTP server running in the test on the loopback address. setUp
 * starts the server on a free port and answers each request from mFiles by path, counting it in
 * mHits; tearDown stops it. Each test writes a version list into mFiles and points the dInfo
 * version URL at it. It then constructs dDownloadManager and polls with waitFor until the listed
 * files reach their expected sizes. Finally it checks the stored version strings, preferences and
 * per-path request counts.
 */
package com.altevia.DService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

// X2: a version list (id,time,url[,dir]) and the files it names are fetched from a small HTTP
// server on this machine, whose address is the dInfo.URL_VERSION_* setting.
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	HttpServer mServer;
	String mBase;
	/**
	 * Response bodies keyed by request path; a path with no entry gets a 404. It is a concurrent
	 * map because the server's handler reads it on the server's own dispatcher thread.
	 */
	final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Requests per path; merge stores 1 on the first hit and adds 1 on each later one.
	 */
	final Map<String, Integer> mHits = new ConcurrentHashMap<String, Integer>();
	Context mContext;
	SharedPreferences mPref;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", aEx -> {
			String sPath = aEx.getRequestURI().getPath();
			mHits.merge(sPath, 1, Integer::sum);
			byte[] bBody = mFiles.get(sPath);
			// A length of -1 sends no body for the 404. Otherwise the exact byte count is
			// announced before writing.
			aEx.sendResponseHeaders(bBody == null ? 404 : 200, bBody == null ? -1 : bBody.length);
			OutputStream os = aEx.getResponseBody();
			if (bBody != null)
				os.write(bBody);
			// Closing the body stream completes the exchange even when nothing was written.
			os.close();
		});
		mServer.start();
		// Built from the bound port, so every URL placed in a version list points back at this
		// server.
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
		mContext = RuntimeEnvironment.getApplication();
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	/**
	 * Polls up to 400 times at 25 ms, about 10 s. Each round idles the main looper so work posted
	 * there by the downloader runs. The final assert fails the test if the condition never holds.
	 */
	void waitFor(Callable<Boolean> aDone) throws Exception {
		for (int i = 0; i < 400 && !aDone.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(aDone.call());
	}

	int hits(String aPath) {
		// A path never requested counts as 0.
		return mHits.getOrDefault(aPath, 0);
	}

	@Test
	public void fetchesVersionListAndTheFilesItNames() throws Exception {
		mFiles.put("/files/btn_101.png", new byte[] { 1, 2, 3 });
		mFiles.put("/files/default_key_gprofs.txt", "Game A\n".getBytes("UTF-8"));
		// Each line is id,time,url,dir. The files land under getFileDir plus DIR_MPAD.
		mFiles.put("/version_mpad.txt", ("btn_101,201405261014," + mBase + "/files/btn_101.png,/mpad\n"
				+ "default_key_gprofs,201405261014," + mBase + "/files/default_key_gprofs.txt,/mpad\n").getBytes("UTF-8"));
		dInfo.URL_VERSION_MPAD = mBase + "/version_mpad.txt";
		final File fBtn = new File(dInfo.getFileDir(mContext) + dInfo.DIR_MPAD, "btn_101.png");
		final File fList = new File(dInfo.getFileDir(mContext) + dInfo.DIR_MPAD, "default_key_gprofs.txt");
		// Removes files from an earlier run so waitFor cannot pass before this run downloads them.
		fBtn.delete();
		fList.delete();

		new dDownloadManager(mContext, dDownloadManager.DATA_GROUP_MPAD, dInfo.URL_VERSION_MPAD, null, null, null);

		// 3 bytes for the button and 7 for "Game A\n" in UTF-8.
		waitFor(() -> fBtn.length() == 3 && fList.length() == 7);
		// the versions are kept under the list's own group, and the list file is removed
		assertEquals("btn_101:201405261014,default_key_gprofs:201405261014,",
				mPref.getString(dDownloadManager.DATA_GROUP_MPAD, ""));
		// Nothing is written under the keyboard group when the touchpad list is handled.
		assertEquals("", mPref.getString(dDownloadManager.DATA_GROUP_KBD, ""));
		assertFalse(new File(dInfo.getFileDir(mContext), "version_mpad.txt").exists());
	}

	@Test
	public void dictionariesByLanguageAndOnlyNewVersions() throws Exception {
		mFiles.put("/dic/dic_en", "en words".getBytes("UTF-8"));
		mFiles.put("/dic/dic_ko", "ko words".getBytes("UTF-8"));
		mFiles.put("/version_kbd.txt", ("db_dic_en,201405261013," + mBase + "/dic/dic_en,/kbd\n"
				+ "db_dic_ko,201405261013," + mBase + "/dic/dic_ko,/kbd\n"
				+ "url_notice,201405261013," + mBase + "/notice.html\n").getBytes("UTF-8"));
		// Only English is selected, so dic_ko must be skipped.
		mPref.edit().putString("selected_languages", "en_US").commit();
		dInfo.URL_VERSION_KBD = mBase + "/version_kbd.txt";
		final File fDicEn = new File(dInfo.getFileDir(mContext) + dInfo.DIR_KBD, "dic_en");
		fDicEn.delete();

		final Handler hCheck = new Handler(Looper.getMainLooper());
		// Both runs read the same list, so the second run finds every version already stored.
		for (int iRun = 0; iRun < 2; iRun++) {
			new dDownloadManager(mContext, dDownloadManager.DATA_GROUP_KBD, dInfo.URL_VERSION_KBD, null, hCheck, null);
			// a handled keyboard list queues the next check, 12 hours on
			waitFor(() -> hCheck.hasMessages(0));
			// Clears the queued check so the next run's wait sees only the message that run
			// queues.
			hCheck.removeMessages(0);
			waitFor(() -> fDicEn.length() == 8);
		}
		// Gives any extra request time to reach the server before the counts are read.
		Thread.sleep(200);

		// One list request per run.
		assertEquals(2, hits("/version_kbd.txt"));
		assertEquals(1, hits("/dic/dic_en"));	// the same version is not fetched again
		assertEquals(0, hits("/dic/dic_ko"));	// a language that is not selected
		// The notice line has no dir field; its URL is stored as a preference under its id.
		assertEquals(mBase + "/notice.html", mPref.getString("url_notice", null));
	}
}
