/*
 * Edit-text preference whose summary shows the value read back from persistent storage. The
 * summary is refreshed whenever the text is set or the initial value is loaded. When the held text
 * is null, getText returns the summary instead.
 */
package com.altevia.DKeyboard;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

public class AutoSummaryEditTextPreference extends EditTextPreference {
	final String TAG="SDI_EditTextPre";

	public AutoSummaryEditTextPreference(Context context) {
		super(context);
		Log.d(TAG,"AutoSummaryEditTextPreference..");
	}

	public AutoSummaryEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG,"EditTextPreference..1");
	}

	public AutoSummaryEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		Log.d(TAG,"EditTextPreference..2");
	}

	//summary는 저장된 값으로 갱신
	@Override
	public void setText(String text) {
		super.setText(text);

		// Reads the stored value back instead of using text, so the summary reflects what was
		// actually persisted.
		String sText=getPersistedString(null);
		setSummary(sText);
		
		Log.d(TAG,"EditTextPreference..setText "+text+" "+sText);
	}
	
	@Override
	public String getText() {
		String value=super.getText();
		// Centres the dialog's edit field each time the text is read.
		getEditText().setGravity(Gravity.CENTER);
	
		Log.d(TAG,"EditTextPreference getText..1"+getSummary()+value);
		// A null text falls back to the summary, which may itself be null.
		if (value==null) value=(String) getSummary();
		return value;
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		String sValue=null;
		if (restoreValue) {
			sValue=getPersistedString(null);
		} else {
			sValue=(String)defaultValue;
		}
		
		// Calls the superclass setter directly, bypassing this class's setText, so the summary is
		// updated on the next line instead.
		super.setText(sValue);
		setSummary(getPersistedString(null));
		Log.d(TAG,"EditTextPreference onSetInitialValue..1 "+restoreValue+" "+getPersistedString(null)+" "+defaultValue);
	}
}
