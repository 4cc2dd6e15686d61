package com.altevia.DService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program in its host: launches Main, chooses the device mode in its dialog (-Dmode=0
 * keyboard, 1 game pad, 2 touch pad; keyboard when not given), lets DService come up and prints
 * the items of the floating menu bar. Run with: mvn -q test -Dtest=Start [-Dmode=2]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		OverlayBase.launchMain(Integer.getInteger("mode", dInfo.EXT_DEV_KBD));
		System.out.println("Menu bar:");
		for (dScrollItem item : DService.mMenuCtrl.mScrollItems)
			if (item.mCheck == 1) System.out.println("  " + item.mTitle);
	}
}
