/*
 * Drives the NoteEditor activity through Robolectric controllers against the memo table that
 * dDBMediator reaches with the numbers 3 and 1 used throughout. setUp clears the table, addMemo
 * seeds rows, and open starts the editor either as the launcher does or with an action and a
 * content URI. The tests then read the stored notes back through memos() to check what saving,
 * pausing, reverting, deleting and pasting wrote. A plain open is expected to pick the memo with
 * the largest modified time, and the seeded times are chosen to control that choice.
 */
package com.altevia.memo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;

import com.altevia.DService.dInfo;
import com.altevia.database.dDBMediator;
import com.altevia.ttgamekey.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

// X1: the quick memo, started as its launcher entry starts it.
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {
	/**
	 * Opened on the application context and shared by setUp, addMemo and memos.
	 */
	dDBMediator mDB;

	@Before
	public void setUp() {
		mDB = new dDBMediator(RuntimeEnvironment.getApplication());
		// The table is created before the delete, so each test starts with an existing but empty
		// table.
		mDB.createTable(3, 1);
		mDB.execSQL(3, "delete from memo");
	}

	/**
	 * aModified is stored as both created and modified, which decides the memo that a plain open
	 * shows.
	 */
	void addMemo(int aId, String aNote, long aModified) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		ContentValues cv = new ContentValues();
		cv.put("_id", aId);
		cv.put("title", "memo " + aId);
		cv.put("note", aNote);
		cv.put("created", aModified);
		cv.put("modified", aModified);
		rows.add(cv);
		// The mediator takes a list of rows, so the single row is wrapped in one.
		mDB.insert(3, 1, rows, 0);
	}

	// _id -> stored note
	Map<String, String> memos() {
		// Keys are _id strings sorted as text, so "10" would come before "2"; the tests only look
		// ids up.
		Map<String, String> map = new TreeMap<String, String>();
		for (ContentValues cv : mDB.query(3, 1))
			map.put(cv.getAsString("_id"), cv.getAsString("note"));
		return map;
	}

	static ActivityController<NoteEditor> open() {
		// its launcher entry may start the memo first in a new process, before any dDBMediator
		dDBMediator.mTables = null;
		// setup() takes the activity through create, start and resume, so the note is already
		// loaded when this returns.
		return Robolectric.buildActivity(NoteEditor.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	/**
	 * Used for action intents whose URI names the memo path.
	 */
	static ActivityController<NoteEditor> open(String aAction, String aUri) {
		return Robolectric.buildActivity(NoteEditor.class, new Intent(aAction, Uri.parse(aUri))).setup();
	}

	static EditText note(NoteEditor aEditor) {
		return (EditText) aEditor.findViewById(R.id.note);
	}

	@Test
	public void opensLastMemoAndKeepsBoldAndColourThroughSaveAndReopen() {
		// Modified times 1000 and 2000 make memo 2 the one the launcher open shows.
		addMemo(1, "<p dir='ltr'>older memo</p>", 1000);
		addMemo(2, "<p dir='ltr'>newer<br>memo</p>", 2000);

		NoteEditor editor = open().get();
		// The stored HTML comes back as plain text, with the break tag turned into a newline and
		// the paragraph tag dropped.
		assertEquals("newer\nmemo", note(editor).getText().toString());
		// Opening also has to leave a dictionary file under the app's file directory.
		assertTrue(new File(dInfo.getFileDir(editor), "kbd/dic/main").exists());

		Editable text = note(editor).getText();
		text.replace(0, text.length(), "bold red plain");
		// Bold spans "bold" (0 to 4) and red spans "red" (5 to 8); the reopened text must keep
		// these exact offsets.
		text.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new ForegroundColorSpan(0xFFFF0000), 5, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		assertNotNull(shadowOf(editor).getOptionsMenu().findItem(R.id.menu_save));
		shadowOf(editor).clickMenuItem(R.id.menu_save);
		assertTrue(editor.isFinishing());
		// Saving must leave memo 1 alone, and memo 2's title becomes its text while memo 1 keeps
		// "memo 1".
		assertEquals("<p dir='ltr'>older memo</p>", memos().get("1"));
		for (ContentValues cv : mDB.query(3, 1))
			assertEquals(cv.getAsInteger("_id") == 2 ? "bold red plain" : "memo 1", cv.getAsString("title"));

		// Reopening has to rebuild both spans from the stored note, with the same style, colour
		// and offsets.
		Spanned reopened = note(open().get()).getText();
		assertEquals("bold red plain", reopened.toString());
		StyleSpan[] bold = reopened.getSpans(0, reopened.length(), StyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals(Typeface.BOLD, bold[0].getStyle());
		assertEquals(0, reopened.getSpanStart(bold[0]));
		assertEquals(4, reopened.getSpanEnd(bold[0]));
		ForegroundColorSpan[] colour = reopened.getSpans(0, reopened.length(), ForegroundColorSpan.class);
		assertEquals(1, colour.length);
		assertEquals(0xFFFF0000, colour[0].getForegroundColor());
		assertEquals(5, reopened.getSpanStart(colour[0]));
		assertEquals(8, reopened.getSpanEnd(colour[0]));
	}

	@Test
	public void newMemoSavedOnPauseAndDeletedWhenLeftEmpty() {
		ActivityController<NoteEditor> controller = open();
		// With an empty table, opening inserts one memo, whose id is 1.
		assertEquals(1, memos().size());	// none existed, so one is made

		note(controller.get()).setText("first line");
		// Pausing writes the text, and resuming must not replace it with the old note.
		controller.pause().resume();
		assertTrue(memos().get("1").contains("first line"));
		assertEquals("first line", note(controller.get()).getText().toString());

		note(controller.get()).setText("");
		// finish() comes before pause so the pause sees a finishing editor with empty text, which
		// is expected to delete the memo.
		controller.get().finish();
		controller.pause().stop().destroy();
		assertTrue(memos().isEmpty());
	}

	@Test
	public void revertRestoresTheOpenedNoteAndDeleteAsksFirst() {
		addMemo(5, "<p dir='ltr'>kept</p>", 1000);
		ActivityController<NoteEditor> controller = open();
		note(controller.get()).setText("changed");
		controller.pause().resume();
		assertTrue(memos().get("5").contains("changed"));
		// Revert must bring back the note loaded at open, undoing the text the earlier pause
		// saved.
		shadowOf(controller.get()).clickMenuItem(R.id.menu_revert);
		assertTrue(controller.get().isFinishing());
		assertEquals("<p dir='ltr'>kept</p>", memos().get("5"));

		NoteEditor editor = open().get();
		shadowOf(editor).clickMenuItem(R.id.menu_delete);
		// Deletion waits for the dialog's positive button, so the row is still there here.
		assertEquals("<p dir='ltr'>kept</p>", memos().get("5"));	// not before the answer
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs any work the click posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(editor.isFinishing());
		assertTrue(memos().isEmpty());
	}

	@Test
	public void editActionOpensTheMemoItNames() {
		addMemo(7, "<p dir='ltr'>seven</p>", 1000);
		addMemo(8, "<p dir='ltr'>eight</p>", 2000);
		// The last URI segment, 7, selects the memo even though memo 8 is newer.
		ActivityController<NoteEditor> controller = open(Intent.ACTION_EDIT, "content://com.altevia.memo/memo/7");
		assertEquals("seven", note(controller.get()).getText().toString());
		note(controller.get()).setText("seven edited");
		controller.pause();
		assertTrue(memos().get("7").contains("seven edited"));
		assertEquals("<p dir='ltr'>eight</p>", memos().get("8"));

		// a memo that is not there shows the error, and the menu still opens
		NoteEditor missing = open(Intent.ACTION_EDIT, "content://com.altevia.memo/memo/99").get();
		assertEquals(missing.getText(R.string.error_message), note(missing).getText().toString());
		assertNotNull(shadowOf(missing).getOptionsMenu().findItem(R.id.menu_revert));
		shadowOf(missing).clickMenuItem(R.id.menu_save);
		assertTrue(missing.isFinishing());
		// so does a memo whose note is null
		addMemo(9, null, Long.MAX_VALUE);
		NoteEditor empty = open().get();
		assertEquals("", note(empty).getText().toString());
		assertNotNull(shadowOf(empty).getOptionsMenu().findItem(R.id.menu_revert));
	}

	@Test
	public void pasteActionWritesTheClipAndPlainTextShowsAsItIs() {
		// An empty memo 1 exists so that the answer naming memo 1 points at a real row.
		addMemo(1, "", 1000);
		((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("memo", "pasted words\nsecond line"));
		// the resolver's stand-in answers the insert with .../memo/1
		ActivityController<NoteEditor> controller = open(Intent.ACTION_PASTE, "content://com.altevia.memo/memo");
		// The clip is stored as plain text, without any HTML wrapping.
		assertEquals("pasted words\nsecond line", memos().get("1"));
		assertEquals("pasted words\nsecond line", note(controller.get()).getText().toString());
		controller.pause();
		// A plain open shows that stored plain text unchanged.
		assertEquals("pasted words\nsecond line", note(open().get()).getText().toString());
	}
}
