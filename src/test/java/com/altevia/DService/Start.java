package com.altevia.DService;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altevia.ttgamekey.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program in its host: launches Main, lets DService come up and prints the items of
 * the floating menu bar. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Robolectric.buildActivity(Main.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Menu bar:");
		for (dScrollItem item : DService.mMenuCtrl.mScrollItems)
			if (item.mCheck == 1) System.out.println("  " + item.mTitle);
	}
}
