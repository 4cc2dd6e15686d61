/*
 * A plain holder that pairs a code string with its text.
 */
package com.altevia.DKeyboard;

public class dWord {
	public String mCode;
	public String mText;
	public String getText() {
		return mText;
	}
}
