/*
 * Passes the target view and full-editor flag straight to BaseInputConnection, overriding nothing,
 * and logs once at info level per construction.
 */
package com.altevia.DService;

import android.util.Log;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class EditableInputConnection extends BaseInputConnection {
	private final String TAG = "InputConnection";
	
	public EditableInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
		
		Log.i(TAG, "EditableInputConnection() is called");
	}
}
