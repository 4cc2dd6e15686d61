/*
 * An EditText that hands key events to a listener before the input method sees them, for example
 * to catch Back while the keyboard is shown; the listener's return value decides whether the key
 * is consumed.
 */
package com.altevia.DService;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class dEditTextPreIme extends EditText   {
	private final String TAG = "SDI_PreIme";
	private final boolean D = false;
	
	public interface IKeyPreIme {
		public boolean onKeyPreIme(int aKeyCode, KeyEvent aKeyEvent);
	}
	
	private IKeyPreIme mIKeyPreImeListener;
	
	public void setKeyProPreImeListener(IKeyPreIme listener) {
		mIKeyPreImeListener = listener;
	}
	public dEditTextPreIme(Context context) {
		super(context);
	}

	public dEditTextPreIme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The superclass method is not called. With no listener the key is left unconsumed and
		// goes on to the input method.
		if ( mIKeyPreImeListener != null )
			return mIKeyPreImeListener.onKeyPreIme(keyCode, event);  //이 부분에서 아까 정의 해준 리스너를 불러줌

		return false;
	}
}
