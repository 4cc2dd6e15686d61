/*
 * Input-method callbacks for shift-key updates, text commits and current editor info.
 */
package com.altevia.DKeyboard;

import android.view.inputmethod.EditorInfo;

interface ComposeSequencing{

	public void updateShiftKeyState(EditorInfo ei);
	public void onText(CharSequence text);

	public EditorInfo getCurrentInputEditorInfo();
}
