/*
 * Holds a macro's repeat count, interval, file name and event list; reset restores the defaults.
 */
package com.altevia.DService;

import java.util.ArrayList;

/**
 * Macro 기능의 Value Object class 
 *
 */
public class DMacro {
	int mRepeat = 1;
	int mInterval = 1;
	String mFile = "";
	ArrayList<dEvent> mEventList = new ArrayList<dEvent> ();
	
	public void reset() {
		mRepeat = 1;
		mInterval = 1;
		mFile ="";
		mEventList.clear();
	}
}
