/*
 * Tests the translator client against a local DTranslateEngine server that setUp starts and
 * tearDown stops, with both static engine address fields pointed at its paths. Answers arrive as
 * Messages on a main-looper Handler that appends each message's Bundle to mResults. Under
 * Robolectric a posted message runs only when the main looper is idled, so await and the
 * field-polling loop sleep and idle in turns until a result shows up. The InputConnection case is
 * checked on the EditText's text instead of through the handler.
 */
package com.altevia.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// X3: execute(text, from, to) posts the engine's answer to the handler. The engines are the
// stand-in DTranslateEngine on this machine, reached through the address settings.
@RunWith(RobolectricTestRunner.class)
public class DualTranslatorTest {
	/**
	 * A new server per test, so no state carries over between tests.
	 */
	DTranslateEngine mEngine;
	/**
	 * Only mHandler adds to this list, on the main looper, and await takes results off the front.
	 */
	final List<Bundle> mResults = new ArrayList<Bundle>();
	/**
	 * Bound to the main looper, so its messages wait in Robolectric's queue until idle() is
	 * called.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message aMsg) {
			mResults.add(aMsg.getData());
		}
	};

	@Before
	public void setUp() throws Exception {
		mEngine = new DTranslateEngine("key-1");
		String sAddr = mEngine.start();
		// These are static fields, so each setUp overwrites them with the address of that test's
		// server; the path suffix picks which route of the server answers.
		DualTranslator.URL_ENGIN_GOOGLE = sAddr + "/google";
		DualTranslator.URL_ENGIN_MS = sAddr + "/ms";
	}

	@After
	public void tearDown() {
		// Stops the server that setUp started.
		mEngine.stop();
	}

	Bundle await() throws InterruptedException {
		// At most 200 rounds of 25 ms, about 5 seconds in all, and each round idles the looper so
		// a posted answer is delivered.
		for (int i = 0; i < 200 && mResults.isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one answer is expected, so a second posted message fails the test here.
		assertEquals(1, mResults.size());
		return mResults.remove(0);
	}

	@Test
	public void translatesThroughTheChosenEngine() throws Exception {
		// The last argument, 7, is expected back under the WorkID key.
		new DualTranslator(DualTranslator.ENGIN_GOOGLE, "ref", "key-1", mHandler, 7).execute("Hello world", "en", "ko");
		Bundle data = await();
		assertEquals("안녕하세요 세계", data.getString("data"));
		assertEquals(7, data.getInt("WorkID"));
	}

	@Test
	public void msEngineAndEmptyInput() throws Exception {
		new DualTranslator(DualTranslator.ENGIN_MS, "ref", "key-1", mHandler, 3).execute("게임 키보드 & 1", "ko", "en");
		assertEquals("game keyboard & 1", await().getString("data"));

		// empty text: answered at once, without a request and without a work id
		new DualTranslator(DualTranslator.ENGIN_MS, "ref", "key-1", mHandler, 4).execute("", "ko", "en");
		// With no request to wait on, one idle is enough to deliver the posted answer.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mResults.size());
		assertEquals("NULL__Input data is null", mResults.get(0).getString("data"));
		assertFalse(mResults.get(0).containsKey("WorkID"));
	}

	@Test
	public void inputConnectionTextIsReplacedByItsTranslation() throws Exception {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.setText("Hello world");
		// Puts the caret at the end of the 11-character text.
		field.setSelection(11);
		InputConnection ic = field.onCreateInputConnection(new EditorInfo());
		// empty text: nothing to translate, the field stays as it is
		new DualTranslator(DualTranslator.ENGIN_GOOGLE, "ref", "key-1", ic, 0).execute("", "en", "ko");
		new DualTranslator(DualTranslator.ENGIN_GOOGLE, "ref", "key-1", ic, 11).execute("Hello world", "en", "ko");
		// Polls until the field's text changes, giving up after about 5 seconds.
		for (int i = 0; i < 200 && field.getText().toString().equals("Hello world"); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("안녕하세요 세계", field.getText().toString());
	}
}
