package com.altevia.DKeyboard;

/**
 * Joins the running input method to the screens outside it: LatinIMESettings reaches the
 * keyboard's candidate view through sInstance.mInputMethodService. No key layouts are switched
 * here, since the keyboard's input view is the CandidateView.
 */
public class KeyboardSwitcher {

	/**
	 * The switcher of the input method created last; null until one is created.
	 */
	public static KeyboardSwitcher sInstance;

	public LatinIME mInputMethodService;

	private KeyboardSwitcher(LatinIME aInputMethodService) {
		mInputMethodService = aInputMethodService;
	}

	static KeyboardSwitcher init(LatinIME aInputMethodService) {
		sInstance = new KeyboardSwitcher(aInputMethodService);
		return sInstance;
	}
}
