/*
 * Tests the Help screen's text buttons by sending them made-up touch sequences and checking which
 * intents they start and whether the activity finishes. The touch helper sends a down, a move and
 * an up at a fixed x. A finger that lifts where it went down counts as a tap, while one that moves
 * 195 pixels is expected to count as a scroll and do nothing.
 */
package com.altevia.ttgamekey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// O17: the help screen's buttons act on a tap; the banner is the ad stand-in.
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/**
	 * Event times run 0, 50 and 100 ms after the down, and only y changes between the down and the
	 * up.
	 */
	static void touch(View aView, float aDownY, float aUpY) {
		long lNow = SystemClock.uptimeMillis();
		aView.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 5, aDownY, 0));
		aView.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 50, MotionEvent.ACTION_MOVE, 5, aUpY, 0));
		aView.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 100, MotionEvent.ACTION_UP, 5, aUpY, 0));
	}

	@Test
	public void buttonsAct() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		assertTrue(help.findViewById(R.id.adView) instanceof AdView);

		// The same y for down and up makes this a tap.
		touch(help.findViewById(R.id.tv_help), 5, 5);
		Intent intent = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.example-vendor.example", intent.getDataString());

		touch(help.findViewById(R.id.tv_rate), 5, 5);
		// The rate button has to open the store details page for this app's package.
		assertEquals("market://details?id=com.altevia.ttgamekey", shadowOf(help).getNextStartedActivity().getDataString());

		assertFalse(help.isFinishing());
		touch(help.findViewById(R.id.tv_exit), 5, 5);
		assertTrue(help.isFinishing());

		// A second activity is built because the first one is already finishing.
		Help back = Robolectric.buildActivity(Help.class).setup().get();
		touch(back.findViewById(R.id.tv_main), 5, 5);
		assertTrue(back.isFinishing());
	}

	@Test
	public void aFingerThatScrollsDoesNotPress() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		// Moving 195 pixels down, then 195 up on the exit button, makes both touches scrolls.
		touch(help.findViewById(R.id.tv_help), 5, 200);
		touch(help.findViewById(R.id.tv_exit), 200, 5);
		// A null here means neither touch started an activity.
		assertNull(shadowOf(help).getNextStartedActivity());
		assertFalse(help.isFinishing());
	}
}
