/*
 * Robolectric tests that drive the keyboard input method end to end. Each test feeds packets into
 * DService as if they came from the peer, drains the main looper, then checks the focused
 * EditText, the candidate bar's words and items, or the spans on the text. setUp needs its steps
 * in order: building the keyboard starts the service, idling lets it come up so DService.mMenuCtrl
 * can be read, and a focused field is bound through startInput before the input view is made.
 * Dictionary rows are written straight through dDBMediator before a lookup is triggered.
 */
package com.altevia.DKeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altevia.DService.DConnection;
import com.altevia.DService.DPacket;
import com.altevia.DService.DService;
import com.altevia.DService.Utils;
import com.altevia.DService.dInfo;
import com.altevia.database.dDBMediator;
import com.altevia.database.dDatabase;
import com.altevia.ttgamekey.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCloseGuard;

/**
 * The input method as the app runs it: DService is up, DualKeyboard is created, registers with
 * the service under ADDR_KBD and is bound to a focused EditText. The peer's packets reach it
 * through DService's routing.
 */
@RunWith(RobolectricTestRunner.class)
public class DualKeyboardTest {
	Application mApp;
	DService mService;
	DualKeyboard mKbd;
	EditText mField;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// the keyboard's DConnection starts and binds the service
		mKbd = Robolectric.buildService(DualKeyboard.class).create().get();
		// Drains the main looper so the work the connection queued has run before
		// DService.mMenuCtrl is read on the next line.
		idle();
		mService = (DService) DService.mMenuCtrl.getContext();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mField = new EditText(activity);
		activity.setContentView(mField);
		mField.requestFocus();
		startInput(new EditorInfo());
		mKbd.onCreateInputView();
	}

	/**
	 * The field builds its own InputConnection and fills aEditorInfo from its settings, such as
	 * the input type; both go to the keyboard through the InputMethod interface. Calling this
	 * again rebinds the keyboard, which is how a test picks up a changed field or locale.
	 */
	void startInput(EditorInfo aEditorInfo) {
		InputConnection ic = mField.onCreateInputConnection(aEditorInfo);
		((InputMethod) mKbd.onCreateInputMethodInterface()).startInput(ic, aEditorInfo);
	}

	/**
	 * Runs everything posted on the main looper, so routed packets and bar clicks have finished
	 * before a test asserts on them.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A packet from the peer for the keyboard, framed as the sender frames it (DService.sendText,
	 * DWordComposer), routed by the service to the client registered under ADDR_KBD.
	 */
	void peer(byte aCMD, String aMsg) {
		mService.sendText(DService.ADDR_KBD, DConnection.SERVICE_INSIDE, aCMD, aMsg);
		idle();
	}

	void key(int aCode) {
		// A key is a press packet and then a release packet with the code zero-padded to five
		// places: 'a' (97) gives "00097__onPress__2", and -5 gives "-0005", the sign counting
		// toward the width.
		peer(DPacket.CMD_NORMAL, String.format("%05d", aCode) + "__onPress__2");
		peer(DPacket.CMD_NORMAL, String.format("%05d", aCode) + "__onRelea__2");
	}

	void type(String aText) {
		// Each char goes in as its int code, so a space is sent as "00032".
		for (char c : aText.toCharArray()) key(c);
	}

	void clickBarItem(int aKeyRscID) {
		// findItem returns null when the id is not on the bar; the assert message names the
		// missing id.
		View item = mKbd.mCandidateView.findItem(aKeyRscID);
		assertNotNull("bar item " + aKeyRscID, item);
		item.performClick();
		idle();
	}

	List<String> shownWords() {
		List<String> words = new ArrayList<String>();
		// Reads the TextViews of mWordLayout in display order; an empty list means no suggestion
		// is shown.
		for (int i = 0; i < mKbd.mCandidateView.mWordLayout.getChildCount(); i++)
			words.add(((TextView) mKbd.mCandidateView.mWordLayout.getChildAt(i)).getText().toString());
		return words;
	}

	String text() {
		return mField.getText().toString();
	}

	// K1
	@Test
	public void peerTextAndKeysGoIntoTheFocusedField() {
		// The system finds the keyboard as an input method under the name the app checks for.
		List<ResolveInfo> imes = mApp.getPackageManager().queryIntentServices(new Intent("android.view.InputMethod"), 0);
		// Exactly one service answers the input method intent; making it the default is what lets
		// Utils.isKeyboardSelected return true.
		assertEquals(1, imes.size());
		ComponentName ime = new ComponentName(imes.get(0).serviceInfo.packageName, imes.get(0).serviceInfo.name);
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.flattenToShortString());
		assertTrue(Utils.isKeyboardSelected(mApp, dInfo.TTK_NAME_SELECTED));

		peer(DPacket.CMD_KBD_MSG, "commit__hello ");			// remote keyboard popup
		assertEquals("hello ", text());
		peer((byte) 1, "Composing__wo__1");						// the peer's text box
		assertEquals("hello wo", text());
		// Commit replaces the composing "wo" rather than adding to it, so the field reads "hello
		// world" and not "hello wowo".
		peer((byte) 1, "Commit__world__1");
		assertEquals("hello world", text());
		// Code -5 deletes the char before the cursor: "hello world" becomes "hello worl".
		key(-5);
		assertEquals("hello worl", text());
		peer(DPacket.CMD_NORMAL, "00010__onRelea__2");			// the popup's Enter
		assertEquals("hello worl\n", text());

		// MIN hides the candidate bar with GONE, and MAX shows it again.
		peer(DPacket.CMD_KBD_MSG, dInfo.MSG0_CMD_KBD_MIN);
		assertEquals(View.GONE, mKbd.mCandidateView.getVisibility());
		peer(DPacket.CMD_KBD_MSG, dInfo.MSG0_CMD_KBD_MAX);
		assertEquals(View.VISIBLE, mKbd.mCandidateView.getVisibility());
	}

	@Test
	public void peerTextKeepsItsDelimitersAndDeleteEditsTheComposingWord() {
		// Only the outer separators split the packet, so the inner "__" stays part of the
		// committed text "a__b".
		peer((byte) 1, "Commit__a__b__1");
		assertEquals("a__b", text());
		type(" xy");
		// " xy" commits the space and composes "xy"; the delete takes the y off the composing
		// word, so both the field and mComposing end in "x".
		key(-5);
		assertEquals("a__b x", text());
		assertEquals("x", mKbd.mComposing.toString());
	}

	// K2
	@Test
	public void suggestionsFollowTheComposingWord() {
		type("t");
		assertTrue(shownWords().isEmpty());		// one letter is not looked up
		// Baseline count of close-guard errors, so that only the lookups from here on are
		// measured.
		int open = ShadowCloseGuard.getErrors().size();
		type("h");
		List<String> words = shownWords();
		assertTrue(words.contains("the"));
		for (String w : words) assertTrue(w, w.startsWith("th"));
		type("is");
		assertTrue(shownWords().contains("this"));
		assertEquals(open, ShadowCloseGuard.getErrors().size());	// each lookup's cursor is closed

		// a suggestion tapped replaces the typed word
		View pick = mKbd.mCandidateView.mWordLayout.findViewWithTag("this");
		// A word view is tagged with its own word; clicking it replaces the composing "this" and
		// adds a space after it.
		pick.performClick();
		idle();
		assertEquals("this ", text());

		// "qzx" matches no stored word, so the list goes empty.
		type("qzx");
		assertTrue(shownWords().isEmpty());
	}

	@Test
	public void noSuggestionsInPasswordFields() {
		EditorInfo ei = new EditorInfo();
		// startInput copies this password type from the field into ei, and the keyboard then shows
		// no suggestions for "th".
		mField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		startInput(ei);
		type("th");
		assertTrue(shownWords().isEmpty());
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseWordsAreFoundByTheirPinyin() {
		// The row carries a pinyin column next to the word, so typing the latin "ni" matches the
		// pinyin prefix and the Chinese word is shown.
		ArrayList<ContentValues> zh = rows("你好", 1);
		zh.get(0).put("pinyin", "nihao");
		new dDBMediator(mApp).insert(dDatabase.ID_DIC_ZH, 0, zh, 0);
		startInput(new EditorInfo());
		type("ni");
		assertEquals("[你好]", shownWords().toString());
	}

	// K3
	@Test
	public void wordDescriptionComesFromTheTargetDictionary() {
		Suggest suggest = mKbd.mSuggest;
		dDBMediator db = new dDBMediator(mApp);
		// The rev column holds enCrypt(code, language). "gamepad" has code 5, and of the two
		// Korean rows only the one with code 5 should come back as its description.
		db.insert(dDatabase.ID_DIC_EN, 0, rows("gamepad", suggest.enCrypt(5, "en")), 0);
		ArrayList<ContentValues> ko = rows("게임패드", suggest.enCrypt(5, "ko"));
		ko.addAll(rows("조이스틱", suggest.enCrypt(6, "ko")));
		db.insert(dDatabase.ID_DIC_KO, 0, ko, 0);

		peer((byte) 1, "Composing__gamepad__1");
		int open = ShadowCloseGuard.getErrors().size();
		// The dictionary item looks up the current composing word, "gamepad", in the target
		// dictionary.
		clickBarItem(R.integer.key_ctrl_dict);
		assertEquals("[게임패드]", mKbd.mCandidateView.mSuggestWordDescs.toString());
		assertEquals(open, ShadowCloseGuard.getErrors().size());	// both cursors are closed
		assertTrue(shownWords().contains("게임패드"));
	}

	@Test
	public void shippedWordsGetADescriptionOrNone() {
		new dDBMediator(mApp).insert(dDatabase.ID_DIC_KO, 0, rows("그", mKbd.mSuggest.enCrypt(7, "ko")), 0);
		peer((byte) 1, "Composing__the__1");			// shipped with f="255": code 7
		clickBarItem(R.integer.key_ctrl_dict);
		assertEquals("[그]", mKbd.mCandidateView.mSuggestWordDescs.toString());
		peer((byte) 1, "Composing__stay__1");			// f="31" holds no code bits
		clickBarItem(R.integer.key_ctrl_dict);
		assertTrue(mKbd.mCandidateView.mSuggestWordDescs.isEmpty());
	}

	/**
	 * One dictionary row with a fixed freq of 100; rev carries the code that links a word to its
	 * description in another language.
	 */
	static ArrayList<ContentValues> rows(String aWord, int aCode) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		ContentValues cv = new ContentValues();
		cv.put("word", aWord);
		cv.put("freq", 100);
		cv.put("rev", aCode);
		rows.add(cv);
		return rows;
	}

	// K4
	@Test
	public void undoAndRedoFromTheBar() {
		// Each commit is one undo step: two undos empty the field, and two redos bring back "one "
		// and then "one two ".
		peer(DPacket.CMD_KBD_MSG, "commit__one ");
		peer(DPacket.CMD_KBD_MSG, "commit__two ");
		assertEquals("one two ", text());
		clickBarItem(R.integer.key_ctrl_undo);
		assertEquals("one ", text());
		clickBarItem(R.integer.key_ctrl_undo);
		assertEquals("", text());
		clickBarItem(R.integer.key_ctrl_redo);
		assertEquals("one ", text());
		clickBarItem(R.integer.key_ctrl_redo);
		assertEquals("one two ", text());
	}

	@Test
	public void undoPutsBackADeletedCharAndANewEditDropsTheRedo() {
		type("ab ");
		// The delete removes the trailing space and the undo puts it back. Typing "c" is a new
		// edit, so the redo that follows finds nothing and the text stays "ab c".
		key(-5);
		assertEquals("ab", text());
		clickBarItem(R.integer.key_ctrl_undo);
		assertEquals("ab ", text());
		type("c");
		clickBarItem(R.integer.key_ctrl_redo);			// nothing left to redo
		assertEquals("ab c", text());
	}

	// K5
	@Test
	public void wordAndDocumentStylesGoOnTheText() {
		clickBarItem(R.integer.key_ctrl_sty_word);		// word styles on, bold to start with
		View size = mKbd.mCandidateView.findItem(R.string.span_symbol_size);
		// Size is switched on as well as bold, so the typed "big" carries both a StyleSpan and a
		// RelativeSizeSpan.
		size.performClick();
		type("big ");
		Editable ed = mField.getText();
		assertEquals("big ", ed.toString());
		StyleSpan[] bold = ed.getSpans(0, 3, StyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals(android.graphics.Typeface.BOLD, bold[0].getStyle());
		assertEquals(1, ed.getSpans(0, 3, RelativeSizeSpan.class).length);
		// The span covers only the three letters; the space at index 3 has no style.
		assertEquals(0, ed.getSpans(3, 4, StyleSpan.class).length);

		// a document colour goes on the selected text
		mKbd.getCurrentInputConnection().setSelection(0, 3);
		// TAG_BACK leaves the word-style panel. The document-style colour then puts one
		// ForegroundColorSpan with LatinIME.STYLE_COLOR over the selected range 0..3.
		mKbd.mCandidateView.findItem(CandidateView.TAG_BACK).performClick();
		clickBarItem(R.integer.key_ctrl_sty_doc);
		mKbd.mCandidateView.findItem(R.string.span_symbol_color).performClick();
		ForegroundColorSpan[] color = mField.getText().getSpans(0, 3, ForegroundColorSpan.class);
		assertEquals(1, color.length);
		assertEquals(LatinIME.STYLE_COLOR, color[0].getForegroundColor());
	}

	// K6
	@Test
	public void settingsScreenEditsTheBarItems() throws Exception {
		// GET_META_DATA is needed for InputMethodInfo to read the settings activity declared in
		// the service's metadata.
		InputMethodInfo imi = new InputMethodInfo(mApp, mApp.getPackageManager()
				.queryIntentServices(new Intent("android.view.InputMethod"), android.content.pm.PackageManager.GET_META_DATA).get(0));
		assertEquals(LatinIMESettings.class.getName(), imi.getSettingsActivity());

		LatinIMESettings settings = Robolectric.buildActivity(LatinIMESettings.class).setup().get();
		Preference item = settings.findPreference("pref_ctrl_item");
		// The preference tap reaches the running keyboard and switches its bar into
		// MODE_EDIT_BAR_ITEM.
		item.getOnPreferenceClickListener().onPreferenceClick(item);
		assertEquals(CandidateView.MODE_EDIT_BAR_ITEM, mKbd.mCandidateView.mMode);

		// the dictionary item is taken off the bar and stays off in a new keyboard view
		clickBarItem(R.integer.key_ctrl_dict);
		// bar_add ends editing and returns the bar to MODE_BAR.
		clickBarItem(R.integer.key_ctrl_bar_add);
		assertEquals(CandidateView.MODE_BAR, mKbd.mCandidateView.mMode);
		assertEquals(null, mKbd.mCandidateView.findItem(R.integer.key_ctrl_dict));
		// A fresh CandidateView reads the saved item list, so the removed item stays off while the
		// others, such as undo, remain.
		CandidateView next = new CandidateView(mKbd);
		assertEquals(null, next.findItem(R.integer.key_ctrl_dict));
		assertNotNull(next.findItem(R.integer.key_ctrl_undo));

		// with another keyboard as the input method the tap does nothing
		mKbd.onDestroy();
		// After the keyboard is destroyed, the listener still reports the click as handled.
		assertTrue(item.getOnPreferenceClickListener().onPreferenceClick(item));
	}

	// K7
	@Test
	public void panelItemShowsTheAppPanelOfTheService() {
		clickBarItem(R.integer.key_ctrl_panel_show);
		// The panel item makes the service's app panel view visible.
		assertEquals(View.VISIBLE, DService.mView_Panel.mView.getVisibility());
	}

	@Test
	public void checkedFavouriteAppsAreSavedAndShown() {
		String pkg = "org.example.notes";
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		// The package is installed with a launcher activity so the chooser can list it and tapping
		// it can resolve an activity to start.
		shadowOf(mApp.getPackageManager()).installPackage(pi);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(launch, ri);

		clickBarItem(R.integer.key_ctrl_favorite);
		assertEquals(null, mKbd.mCandidateView.findItem(pkg));
		// The group check item opens the app chooser, mFavoriteApps; before that the app is not on
		// the bar.
		clickBarItem(R.integer.key_ctrl_bar_item_grp_chk);

		// the chooser lists the app; its check box is ticked and the list saved
		View chooser = mKbd.mFavoriteApps.mView;
		ListView list = (ListView) chooser.findViewById(R.id.applist);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((PackageInfo) list.getAdapter().getItem(i)).packageName.equals(pkg)) row = i;
		// Each row's check box is tagged with its row index. ACTION_UP ticks it, and ACTION_DOWN
		// on menu1 saves the list.
		View check = list.getAdapter().getView(row, null, list).findViewWithTag(row);
		check.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		chooser.findViewById(R.id.menu1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

		View app = mKbd.mCandidateView.findItem(pkg);
		assertNotNull(app);
		app.performClick();
		// Tapping the new bar item starts the app's launcher activity.
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals(pkg, started.getComponent().getPackageName());
	}
}
