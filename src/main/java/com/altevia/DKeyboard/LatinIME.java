package com.altevia.DKeyboard;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.altevia.DService.DService;
import com.altevia.DService.View_FavoriteApps;
import com.altevia.DService.dInfo;
import com.altevia.database.dDBMediator;
import com.altevia.database.dDatabase;
import com.altevia.ttgamekey.R;

import java.util.Arrays;
import java.util.List;

/**
 * The input method. It keeps the word being composed, shows the word's suggestions and the
 * control bar in the CandidateView, which is its input view, and carries out the bar's commands:
 * undo/redo (DInputHistoryManager), text styles (DInputStyle), word description (Suggest) and
 * favourite apps (View_FavoriteApps). DualKeyboard, the name the app registers, adds the link to
 * DService.
 */
public class LatinIME extends InputMethodService {
	private static final String TAG = "SDI_LatinIME";
	final private boolean D = false;

	public static final String PREF_UNDO_LENGTH = "undo_length";
	public static final String PREF_TRANS_TARGET_LANG = "trans_target_lang";

	static final int KEYCODE_DELETE = -5;
	static final int KEYCODE_ENTER = 10;

	/**
	 * Colour and relative size that the colour and size style items put on text.
	 */
	static final int STYLE_COLOR = 0xFFD32F2F;
	static final float STYLE_SIZE = 1.5f;

	/**
	 * Apps that the favourite-app chooser leaves out of its list.
	 */
	static final String[] DEFAULT_APPS = { View_FavoriteApps.APP_LAUNCHER, View_FavoriteApps.APP_SETTINGS };

	public CandidateView mCandidateView;
	KeyboardSwitcher mKeyboardSwitcher;
	Suggest mSuggest;
	WordComposer mWord = new WordComposer();
	/**
	 * The text being composed in the editor, styled or not.
	 */
	StringBuilder mComposing = new StringBuilder();
	boolean mPredictionOn = true;

	/**
	 * True while the Ctrl key is held; DInputHistoryManager reads it to record ctrl+x/ctrl+v.
	 */
	boolean mBCtrlOn = false;
	ModifierKeyState mCtrlKeyState = new ModifierKeyState();
	/**
	 * Set once a document style is chosen; DInputStyle then takes the document styles in place of
	 * the word styles.
	 */
	boolean mIsSpanIncluded = false;

	DInputHistoryManager mInputHistory;
	DInputStyle mInputStyle;
	View_FavoriteApps mFavoriteApps;

	int mInputLangDB = dDatabase.ID_DIC_EN;

	@Override
	public void onCreate() {
		super.onCreate();
		// The dictionaries live under the app's file folder, which has to be known before the
		// first dDBMediator is made.
		dInfo.getFileDir(this);
		mKeyboardSwitcher = KeyboardSwitcher.init(this);
		mInputHistory = new DInputHistoryManager(this);
		mInputStyle = new DInputStyle(this);
		if (D) Log.d(TAG, "onCreate..");
	}

	@Override
	public void onDestroy() {
		if (mFavoriteApps != null) mFavoriteApps.removeView();
		if (mSuggest != null) mSuggest.close();
		if (KeyboardSwitcher.sInstance == mKeyboardSwitcher) KeyboardSwitcher.sInstance = null;
		super.onDestroy();
	}

	/**
	 * Makes the candidate view and the suggestion engine once; the English dictionary is filled
	 * from R.xml.en_us_wordlist_half when it is empty.
	 */
	public void initCandidateView() {
		if (mCandidateView == null) {
			mCandidateView = new CandidateView(this);
		}
		if (mSuggest == null) {
			mSuggest = new Suggest(this, mCandidateView);
			if (isDicEmpty(dDatabase.ID_DIC_EN)) mSuggest.InsertDic();
		}
	}

	boolean isDicEmpty(int aDBID) {
		dDBMediator dbMediator = new dDBMediator(this);
		Cursor cur = dbMediator.query(aDBID, "select word from " + dDBMediator.mTables[aDBID][0] + " limit 1", null);
		if (cur == null) return true;
		cur.close();
		return false;
	}

	@Override
	public View onCreateInputView() {
		initCandidateView();
		// The view may have been made earlier for the settings screen, or shown in an earlier
		// window; it can have one parent only.
		if (mCandidateView.getParent() != null) ((ViewGroup) mCandidateView.getParent()).removeView(mCandidateView);
		return mCandidateView;
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		mComposing.setLength(0);
		mWord.reset();
		mBCtrlOn = false;
		mInputStyle.setInputConnection();

		// No suggestions are looked up for passwords.
		int iVariation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
		mPredictionOn = !(iVariation == InputType.TYPE_TEXT_VARIATION_PASSWORD
				| iVariation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				| iVariation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);

		// Words are looked up in the dictionary of the device language (en, zh, ko), else in English.
		int iLangDB = Arrays.asList(dDatabase.mLangNames).indexOf(getResources().getConfiguration().locale.getLanguage());
		mInputLangDB = (iLangDB < 0) ? dDatabase.ID_DIC_EN : iLangDB;

		// The history belongs to one field; a restart of the same field keeps it.
		if (!restarting) mInputHistory.reset();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			mInputHistory.setHistoryMax(Integer.parseInt(sp.getString(PREF_UNDO_LENGTH, "20")));
		} catch (NumberFormatException e) {
			Log.e(TAG, "undo length.." + e.getMessage());
		}
		if (mCandidateView != null) mCandidateView.setSuggestions(null);
	}

	@Override
	public void onFinishInput() {
		super.onFinishInput();
		mComposing.setLength(0);
		mWord.reset();
		if (mCandidateView != null) mCandidateView.setSuggestions(null);
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
			int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		// A cursor moved away from the composing text ends the word as it is.
		if (mComposing.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
			mComposing.setLength(0);
			mWord.reset();
			updateSuggestions();
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) ic.finishComposingText();
		}
	}

	int getKeyCode(int aRscID) {
		return getResources().getInteger(aRscID);
	}

	/**
	 * A key of the keyboard: a character, Delete (-5), Enter (10) or a bar command (R.integer
	 * key_ctrl_*).
	 */
	public void onKey(int aPrimaryCode) {
		InputConnection ic = getCurrentInputConnection();
		if (D) Log.d(TAG, "onKey.." + aPrimaryCode);
		if (aPrimaryCode == KEYCODE_DELETE) {
			handleBackspace(ic);
		} else if (aPrimaryCode == getKeyCode(R.integer.key_ctrl_left)) {
			// Ctrl works through onPress/onRelease only.
		} else if (aPrimaryCode < 0) {
			onCtrlItem(aPrimaryCode);
		} else if (ic == null) {
			return;
		} else if (mBCtrlOn) {
			handleCtrlChord(ic, aPrimaryCode);
		} else if (aPrimaryCode == KEYCODE_ENTER) {
			commitTyped(ic);
			// An editor with an action (search, send...) gets the action instead of a new line.
			if (!sendDefaultEditorAction(true)) {
				addInputHistory(DInputHistoryManager.COMMAND_ADD, aPrimaryCode, null, 0);
				ic.commitText("\n", 1);
			}
		} else if (isWordSeparator(aPrimaryCode)) {
			commitTyped(ic);
			addInputHistory(DInputHistoryManager.COMMAND_ADD, aPrimaryCode, null, 0);
			ic.commitText(String.valueOf((char) aPrimaryCode), 1);
		} else {
			handleCharacter(ic, aPrimaryCode);
		}
	}

	public void onPress(int aPrimaryCode) {
		if (aPrimaryCode == getKeyCode(R.integer.key_ctrl_left)) {
			mCtrlKeyState.onPress();
			mBCtrlOn = true;
		} else {
			mCtrlKeyState.onOtherKeyPressed();
		}
	}

	/**
	 * A key acts when it is released; releasing Ctrl ends the chord.
	 */
	public void onRelease(int aPrimaryCode) {
		if (aPrimaryCode == getKeyCode(R.integer.key_ctrl_left)) {
			mCtrlKeyState.onRelease();
			mBCtrlOn = false;
		} else {
			onKey(aPrimaryCode);
		}
	}

	boolean isWordSeparator(int aCode) {
		return !Character.isLetterOrDigit(aCode) && aCode != '\'' && aCode != '-';
	}

	void handleCharacter(InputConnection ic, int aPrimaryCode) {
		mComposing.append((char) aPrimaryCode);
		mWord.add(aPrimaryCode);
		setComposing(ic);
		updateSuggestions();
	}

	void handleBackspace(InputConnection ic) {
		if (ic == null) return;
		int iLen = mComposing.length();
		if (iLen > 0) {
			mComposing.setLength(iLen - 1);
			mWord.deleteLast();
			setComposing(ic);
			updateSuggestions();
		} else {
			// The character before the cursor is recorded before it goes, so undo can put it
			// back.
			addInputHistory(DInputHistoryManager.COMMAND_DEL, KEYCODE_DELETE, null, -1);
			ic.deleteSurroundingText(1, 0);
		}
	}

	/**
	 * ctrl+a, c, x, v select, copy, cut and paste. Cut and paste are recorded for undo; a paste
	 * puts in the text the history recorded, which has spaces added where it would join a word.
	 */
	void handleCtrlChord(InputConnection ic, int aPrimaryCode) {
		commitTyped(ic);
		if (aPrimaryCode == getKeyCode(R.integer.key_lower_a)) {
			ic.performContextMenuAction(android.R.id.selectAll);
		} else if (aPrimaryCode == getKeyCode(R.integer.key_lower_c)) {
			ic.performContextMenuAction(android.R.id.copy);
		} else if (aPrimaryCode == getKeyCode(R.integer.key_lower_x)) {
			addInputHistory(DInputHistoryManager.COMMAND_DEL, aPrimaryCode, null, 0);
			ic.performContextMenuAction(android.R.id.cut);
		} else if (aPrimaryCode == getKeyCode(R.integer.key_lower_v)) {
			DInputHistoryManager.DInputCommand last = mInputHistory.mDTextInputCommands.peekLast();
			addInputHistory(DInputHistoryManager.COMMAND_ADD, aPrimaryCode, null, 0);
			DInputHistoryManager.DInputCommand added = mInputHistory.mDTextInputCommands.peekLast();
			if (added != null && added != last) ic.commitText(added.mInputText, 1);
		}
	}

	/**
	 * Shows the composing text, with the word styles when text styles are in use.
	 */
	void setComposing(InputConnection ic) {
		if (ic == null) return;
		CharSequence text = mComposing.toString();
		if (mInputStyle.mUseTextStyle) text = mInputStyle.getTextWithStyle_ex(DInputStyle.STYLE_RANGE_WORD, mComposing.toString(), 0);
		ic.setComposingText(text, 1);
	}

	/**
	 * The text to commit: with text styles in use, the styles of the composing text are put on it
	 * as lasting spans (composing spans are dropped by the editor on commit).
	 */
	CharSequence getCommitText(String aText) {
		if (!mInputStyle.mUseTextStyle) return aText;
		Spanned styled = (Spanned) mInputStyle.getTextWithStyle_ex(DInputStyle.STYLE_RANGE_WORD, aText, 0);
		CharacterStyle[] styles = styled.getSpans(0, styled.length(), CharacterStyle.class);
		// A span object marks one range of a text only, so each word gets its own copies.
		for (int i = 0; i < styles.length; i++) styles[i] = copyStyle(styles[i]);
		return mInputStyle.getTextWithStyles(aText, styles);
	}

	static CharacterStyle copyStyle(CharacterStyle aStyle) {
		if (aStyle.getClass() == StyleSpan.class) return new StyleSpan(((StyleSpan) aStyle).getStyle());
		if (aStyle.getClass() == ForegroundColorSpan.class) return new ForegroundColorSpan(((ForegroundColorSpan) aStyle).getForegroundColor());
		if (aStyle.getClass() == RelativeSizeSpan.class) return new RelativeSizeSpan(((RelativeSizeSpan) aStyle).getSizeChange());
		if (aStyle.getClass() == AbsoluteSizeSpan.class) return new AbsoluteSizeSpan(((AbsoluteSizeSpan) aStyle).getSize());
		return aStyle;
	}

	/**
	 * Commits the word being composed, if any.
	 */
	void commitTyped(InputConnection ic) {
		if (mComposing.length() > 0) commitText(ic, mComposing.toString());
	}

	/**
	 * Commits text in place of the composing text. It is recorded from where the composing text
	 * starts, so undo takes out exactly this text.
	 */
	void commitText(InputConnection ic, String aText) {
		if (ic == null || aText == null) return;
		addInputHistory(DInputHistoryManager.COMMAND_ADD, 0, aText, -mComposing.length());
		ic.commitText(getCommitText(aText), 1);
		mComposing.setLength(0);
		mWord.reset();
		updateSuggestions();
	}

	/**
	 * Replaces the composing text as a whole, as when it comes complete from the peer.
	 */
	void setComposingText(InputConnection ic, String aText) {
		mComposing.setLength(0);
		mComposing.append(aText);
		mWord.setTypedWord(aText);
		setComposing(ic);
		updateSuggestions();
	}

	public void pickSuggestion(String aWord) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) return;
		commitText(ic, aWord);
		onKey(' ');
	}

	void updateSuggestions() {
		if (mCandidateView == null || mSuggest == null) return;
		if (!mPredictionOn) {
			mCandidateView.setSuggestions(null);
			return;
		}
		mCandidateView.setSuggestions(mSuggest.getSuggestions(mWord, mInputLangDB));
	}

	/**
	 * Records an edit for undo; DInputStyle calls it too.
	 */
	void addInputHistory(int aCommandID, int aKeycode, CharSequence aText, int aCursorPos) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) mInputHistory.add(ic, aCommandID, DInputHistoryManager.WORK_NORMAL, aKeycode, aText, aCursorPos);
	}

	/**
	 * The commands of the candidate bar.
	 */
	void onCtrlItem(int aCode) {
		InputConnection ic = getCurrentInputConnection();
		Resources res = getResources();
		if (mCandidateView == null) initCandidateView();

		if (aCode == res.getInteger(R.integer.key_ctrl_undo)) {
			if (ic == null) return;
			commitTyped(ic);
			mInputHistory.undo(ic);
		} else if (aCode == res.getInteger(R.integer.key_ctrl_redo)) {
			if (ic == null) return;
			commitTyped(ic);
			mInputHistory.redo(ic);
		} else if (aCode == res.getInteger(R.integer.key_ctrl_dict)) {
			showWordDesc(ic);
		} else if (aCode == res.getInteger(R.integer.key_ctrl_favorite)) {
			mCandidateView.setItemFavoriteApps();
			mCandidateView.showItems(mCandidateView.mMode == CandidateView.MODE_FAVORITE ? CandidateView.MODE_BAR : CandidateView.MODE_FAVORITE);
		} else if (aCode == res.getInteger(R.integer.key_ctrl_bar_item_grp_chk)) {
			// The chooser of favourite apps; it refreshes the candidate view when it saves.
			if (mFavoriteApps != null) mFavoriteApps.removeView();
			mFavoriteApps = new View_FavoriteApps(this, DEFAULT_APPS);
			mFavoriteApps.setView();
		} else if (aCode == res.getInteger(R.integer.key_ctrl_bar_add)) {
			mCandidateView.editBarItem(mCandidateView.mMode == CandidateView.MODE_EDIT_BAR_ITEM ? CandidateView.MODE_BAR : CandidateView.MODE_EDIT_BAR_ITEM);
		} else if (aCode == res.getInteger(R.integer.key_ctrl_sty_word)) {
			// Switches word styles on and off; they start as bold (DInputStyle).
			mInputStyle.mUseTextStyle = !mInputStyle.mUseTextStyle;
			mCandidateView.showItems(mInputStyle.mUseTextStyle ? CandidateView.MODE_STYLE_WORD : CandidateView.MODE_BAR);
			setComposing(ic);
		} else if (aCode == res.getInteger(R.integer.key_ctrl_sty_doc)) {
			mCandidateView.showItems(CandidateView.MODE_STYLE_DOC);
		} else if (aCode == res.getInteger(R.integer.key_ctrl_sty_word_bold)) {
			onStyleItem(DInputStyle.STYLE_RANGE_WORD, R.string.span_symbol_bold, null);
		} else if (aCode == res.getInteger(R.integer.key_ctrl_sty_word_color)) {
			onStyleItem(DInputStyle.STYLE_RANGE_WORD, R.string.span_symbol_color, null);
		} else if (aCode == res.getInteger(R.integer.key_ctrl_sty_doc_bold)) {
			onStyleItem(DInputStyle.STYLE_RANGE_DOC, R.string.span_symbol_bold, null);
		} else if (aCode == res.getInteger(R.integer.key_ctrl_sty_doc_color)) {
			onStyleItem(DInputStyle.STYLE_RANGE_DOC, R.string.span_symbol_color, null);
		} else if (aCode == res.getInteger(R.integer.key_ctrl_sty_doc_align)) {
			onStyleItem(DInputStyle.STYLE_RANGE_DOC, R.string.span_symbol_align, null);
		} else if (aCode == res.getInteger(R.integer.key_ctrl_height_min)) {
			setKeyboardMin();
		} else if (aCode == res.getInteger(R.integer.key_ctrl_height_max)) {
			setKeyboardMax();
		} else if (aCode == res.getInteger(R.integer.key_ctrl_panel_show)) {
			// the app panel of the service (View_Panel)
			DService.setSubViewVisibility(DService.SUB_VIEW_PANEL, View.VISIBLE);
		}
	}

	/**
	 * Bold and align switch on and off, colour and size likewise with STYLE_COLOR and
	 * STYLE_SIZE, clear drops every style of the range. A word style turns text styles on; a
	 * document style goes on the selected text at once (DInputStyle.setSpan).
	 */
	void onStyleItem(int aRange, int aSpanName, View aView) {
		if (mInputStyle.mIC == null) mInputStyle.setInputConnection();
		if (mInputStyle.mIC == null) return;
		if (aRange == DInputStyle.STYLE_RANGE_WORD && !mInputStyle.mUseTextStyle) {
			// The first word style starts from no styles, so the chosen one is the one put on.
			mInputStyle.mUseTextStyle = true;
			mInputStyle.removeAllSpan(aRange);
		}
		if (aSpanName == R.string.span_symbol_bold | aSpanName == R.string.span_symbol_align) {
			mInputStyle.toggleSpan(aRange, aSpanName, aView);
		} else if (aSpanName == R.string.span_symbol_clear) {
			mInputStyle.removeAllSpan(aRange);
		} else if (mInputStyle.containsSpan(aRange, aSpanName)) {
			mInputStyle.removeSpan(aRange, aSpanName);
		} else if (aSpanName == R.string.span_symbol_color) {
			mInputStyle.setSpan(aRange, aSpanName, new ForegroundColorSpan(STYLE_COLOR));
		} else if (aSpanName == R.string.span_symbol_size) {
			mInputStyle.setSpan(aRange, aSpanName, new RelativeSizeSpan(STYLE_SIZE));
		}
		if (aRange == DInputStyle.STYLE_RANGE_WORD) setComposing(getCurrentInputConnection());
	}

	/**
	 * Shows in the candidate view what the word being composed, or else the word before the
	 * cursor, means in the language of PREF_TRANS_TARGET_LANG.
	 */
	void showWordDesc(InputConnection ic) {
		String sWord = mComposing.toString();
		if (sWord.length() == 0 && ic != null) {
			CharSequence sBefore = ic.getTextBeforeCursor(Suggest.APPROX_MAX_WORD_LENGTH, 0);
			if (sBefore != null) {
				String[] sWords = sBefore.toString().trim().split("[^\\p{L}\\p{N}'-]+");
				if (sWords.length > 0) sWord = sWords[sWords.length - 1];
			}
		}
		if (sWord.length() == 0 || mSuggest == null) return;

		String sLang = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_TRANS_TARGET_LANG, dDatabase.mLangNames[dDatabase.ID_DIC_KO]);
		int iOutputLangDB = Arrays.asList(dDatabase.mLangNames).indexOf(sLang);
		List<String> sDescs = mSuggest.getWordDesc(sWord, mInputLangDB, iOutputLangDB);
		mCandidateView.setWordDescs(sDescs);
	}

	void setKeyboardMin() {
		if (mCandidateView != null) mCandidateView.setVisibility(View.GONE);
	}

	void setKeyboardMax() {
		if (mCandidateView != null) mCandidateView.setVisibility(View.VISIBLE);
	}
}
