package com.altevia.DKeyboard;

/**
 * The word being composed: the characters typed since the last commit, which Suggest looks up as
 * a prefix.
 */
public class WordComposer {
	private final StringBuilder mTypedWord = new StringBuilder(Suggest.APPROX_MAX_WORD_LENGTH);

	public WordComposer() {
	}

	public void reset() {
		mTypedWord.setLength(0);
	}

	/**
	 * Number of characters typed so far.
	 */
	public int size() {
		return mTypedWord.length();
	}

	public void add(int aPrimaryCode) {
		mTypedWord.append((char) aPrimaryCode);
	}

	/**
	 * Drops the last character; an empty word stays empty.
	 */
	public void deleteLast() {
		int iLen = mTypedWord.length();
		if (iLen > 0) mTypedWord.deleteCharAt(iLen - 1);
	}

	/**
	 * Replaces the whole word, as when composing text arrives complete from the peer.
	 */
	public void setTypedWord(CharSequence aWord) {
		reset();
		if (aWord == null) return;
		for (int i = 0; i < aWord.length(); i++) add(aWord.charAt(i));
	}

	public CharSequence getTypedWord() {
		return mTypedWord;
	}
}
