/*
 * Edits one memo row in the app's database through dDBMediator and stores its text as HTML.
 * onCreate picks the row from the intent action: an edit URI, a new row inserted for insert or
 * paste, or else the most recently modified memo, creating a row when that query gives no cursor.
 * It keeps a one-row cursor on the memo. onResume rereads the row and turns the stored HTML back
 * into styled text with parsing; onPause, the save item and paste write it back through updateNote
 * with a title taken from the text. updateNote, cancelNote and deleteNote all read the row id from
 * the cursor's first column, and delete and revert null the cursor so that later writes are
 * skipped.
 */
package com.altevia.memo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.altevia.DService.Utils;
import com.altevia.database.dDBMediator;
import com.altevia.database.dDatabase;
import com.altevia.ttgamekey.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NoteEditor extends Activity {
    
    private static final String TAG = "SDI_NoteEditor";
    /**
     * Columns read from the clipboard URI's provider in performPaste.
     */
    private static final String[] PROJECTION = new String[] {
        "_id", 
        "title", 
        "note"
    };
    /**
     * Every read and write of the memo table goes through this mediator against database ID_MAIN.
     */
    private dDBMediator mDBMediator;
    
    /**
     * One-row cursor on the memo being edited, with _id in column 0. Null means there is no memo
     * to write, after a delete or revert or when no row was found, and onPause and the save item
     * check for that.
     */
    private Cursor mCursor;
    private EditText mText;
    /**
     * Note as stored when the memo was first shown, kept across recreation through
     * onSaveInstanceState; cancelNote writes it back.
     */
    private String mOriginalContent;
    /**
     * STATE_EDIT or STATE_INSERT. It chooses the window title and whether updateNote derives a
     * missing title, and an inserted memo becomes STATE_EDIT after its first save.
     */
    private int mState;
    private Uri mUri;
    
    private static final int STATE_EDIT = 0;
    private static final int STATE_INSERT = 1;
    
    private static final String ORIGINAL_CONTENT = "origContent";
    
    String mTable;
    /**
     * Set by the save item before finish(), so the onPause that follows does not write the memo a
     * second time.
     */
    boolean mIsFinished  =false;
    private Spanned spanStr;
    /**
     * Parser events kept between loop passes in parsing; the previous event decides whether
     * pending text is flushed.
     */
    int mPrevEventType;
    int mCurEventType;
    
    /**
     * Receives the result of the delete dialog opened from onOptionsItemSelected, which passes
     * R.id.menu_delete as the message code.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what ) {
                case R.id.menu_delete:
                    // the confirm button of the delete dialog
                    if( msg.getData().getInt(Utils.DLG_BTN_KEY) == Utils.DLG_SELECT_BTN1 ) {
                        deleteNote();
                        finish();
                    }                    
                    break;
            }
        }
    };
    
	 
	 /**
	  * These ids are the keys of mHashStyleTag, so at most one pending style of each kind is held.
	  */
	 int STYLE_TAG_BOLD = 1;
	 int STYLE_TAG_FONT_COLOR = 2;
	 int STYLE_TAG_FONT_SIZE = 3;
	 
	/**
	 * One style opened by a start tag in parsing; mTagID decides which span is applied and
	 * mAttrValue holds the colour text.
	 */
	public class DStyleTag {

	     String mTagName;
	     String mAttrName;
	     String mAttrValue;
	     int mTagID;
	}	 
		 

	/**
	 * Styles opened since the last text flush in parsing, keyed by tag id. A second colour before
	 * any text replaces the first, and the map is cleared once its styles are set on one text run.
	 */
	HashMap< Integer, DStyleTag > mHashStyleTag     = new HashMap< Integer, DStyleTag >(); 
	
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDBMediator = new dDBMediator(this);
        mTable = dDBMediator.mTables[dDatabase.ID_MAIN][dDatabase.mMemo.mTableID];
        
        mDBMediator.createTable( dDatabase.ID_MAIN, dDatabase.mMemo.mTableID );

        


        // The action decides both which row is edited and the starting mState.
        final Intent intent = getIntent();
        final String action = intent.getAction();

        if (Intent.ACTION_EDIT.equals(action)) {
            mState = STATE_EDIT;
            mUri = intent.getData();


            
            
        } else if (Intent.ACTION_INSERT.equals(action) || Intent.ACTION_PASTE.equals(action)) {
            mState = STATE_INSERT;
            // The provider creates the row; its URI's last segment is used below to find the same
            // row through dDBMediator.
            mUri = getContentResolver().insert(intent.getData(), null);

            if (mUri == null) {
                Log.e(TAG, "Failed to insert new note into " + getIntent().getData());
                finish();
                return;
            }

            // The caller gets the new memo's URI back as the result action.
            setResult(RESULT_OK, new Intent().setAction(mUri.toString()));
        } else {
            Log.e(TAG, "Unknown action, exiting");
            
            // open the most recently modified memo
            String  sSql = "select _id, title, note " +
                     " from memo "+
                     " where modified" + 
                    " in ( select max(modified) from memo ) " ;
            
      // Falls back to the memo with the largest modified time, which updateNote refreshes on every
      // save.
      mCursor = mDBMediator.query(dDatabase.ID_MAIN, sSql, null);
      mState = STATE_EDIT;
      if( mCursor == null ) {
          mState = STATE_INSERT; 

          // No memo was found, so one row is inserted with empty title and note and the current
          // time in the last two columns, and the same query is run again.
          ArrayList<ContentValues> Contents = new ArrayList<ContentValues>();
          ContentValues cValues = new ContentValues();
          cValues.put(dDBMediator.mColumns[dDatabase.ID_MAIN][dDatabase.mMemo.mTableID][0], 1);
          cValues.put(dDBMediator.mColumns[dDatabase.ID_MAIN][dDatabase.mMemo.mTableID][1], "");
          cValues.put(dDBMediator.mColumns[dDatabase.ID_MAIN][dDatabase.mMemo.mTableID][2], "");
          cValues.put(dDBMediator.mColumns[dDatabase.ID_MAIN][dDatabase.mMemo.mTableID][3], System.currentTimeMillis());
          cValues.put(dDBMediator.mColumns[dDatabase.ID_MAIN][dDatabase.mMemo.mTableID][4], System.currentTimeMillis());
          Contents.add( cValues );
          mDBMediator.insert(dDatabase.ID_MAIN, dDatabase.mMemo.mTableID, Contents, 0 );
          mCursor = mDBMediator.query(dDatabase.ID_MAIN, sSql, null);
      }            
            
            
        }
        
        
        
        
        

        // The edit, insert and paste actions name their memo by the URI's last segment.
        if (mUri != null) {
            // This replaces any cursor from the fallback branch; mUri is null only on that branch.
            mCursor = mDBMediator.query(dDatabase.ID_MAIN, "select _id, title, note from " + mTable + " where _id = ?",
                    new String[] { mUri.getLastPathSegment() });
        }
        
        setContentView(R.layout.note_editor);
        
        mText = (EditText) findViewById(R.id.note);
        
        // A paste writes the clipboard into the new row at once, so it is shown like any stored
        // note and is treated as an edit from then on.
        if (Intent.ACTION_PASTE.equals(action) && mCursor != null && mCursor.moveToFirst()) {
            performPaste();
            mState = STATE_EDIT;
        }
        
        if (savedInstanceState != null) {
            mOriginalContent = savedInstanceState.getString(ORIGINAL_CONTENT);
        }
    }

 
    @Override
    protected void onResume() {
    	// Both transition animations are turned off when the screen returns.
    	overridePendingTransition(0,0);
        super.onResume();

        if (mCursor != null) {
            // requery() cannot refresh this cursor, whose database dDBHelper has already closed,
            // so the row is read again and the text saved on pause is shown.
            mCursor.moveToFirst();
            // Column 0 is _id, so the same row is looked up again.
            Cursor cur = mDBMediator.query(dDatabase.ID_MAIN, "select _id, title, note from " + mTable + " where _id = ?",
                    new String[] { mCursor.getString(0) });
            if (cur != null) {
                mCursor.close();
                mCursor = cur;
            }

            	// If the row can't be positioned, the method returns with the title and text left
            	// unset.
            	try {
            		mCursor.moveToFirst();
            	}catch ( Exception e ) {
            		Log.d(TAG,"moveToFirst.. error");
            		Log.e(TAG, e.toString());
            		return;
            	}

            if (mState == STATE_EDIT) {
                int colTitleIndex = mCursor.getColumnIndex("title");
                String title = mCursor.getString(colTitleIndex);
                String text = String.format(getResources().getString(R.string.title_edit), title);
                setTitle(text);
            } else if (mState == STATE_INSERT) {
                setTitle(getText(R.string.title_create));
            }

            int colNoteIndex = mCursor.getColumnIndex("note");
            String note = mCursor.getString(colNoteIndex);
            // A null note is parsed as empty text; setTextKeepState keeps the cursor position and
            // other view state.
            CharSequence seqText = parsing(note == null ? "" : note);
            mText.setTextKeepState(seqText);
            // Only the first display fills this, so a revert restores the note as it was when
            // editing began, not the text saved by later pauses.
            if (mOriginalContent == null) {
                mOriginalContent = note;
            }

        } else {
            setTitle(getText(R.string.error_title));
            mText.setText(getText(R.string.error_message));
        }
    
    // This fixed title replaces whatever the branches above set, and the caret goes to the end of
    // the text.
    setTitle("Quick Memo");
    mText.setSelection(mText.length());    
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(ORIGINAL_CONTENT, mOriginalContent);
    }

    String getTextHtml( CharSequence aCharSequence ) {
    	String sText;
    	
    	if( aCharSequence == null ) {
    		sText	= "";
    	} else {
    		
    		
		// The editor's text is its live Editable, so spans removed here also disappear from the
		// text on screen.
		Spannable spanStr     = (Spannable) aCharSequence;


		CharacterStyle[]	cStyles;
		cStyles	= spanStr.getSpans(0, spanStr.length(), CharacterStyle.class);

		// strip the styles covered by the first underline span, up to the underline itself
		if( cStyles != null & cStyles.length > 0 ) {
			int i,j;
			int uLineStart;
			int uLineEnd;
			CharacterStyle	innerStyles[];
			
			// Only the first UnderlineSpan in getSpans order is handled. Spans in its range are
			// removed in getSpans order up to and including that underline; spans after it are
			// kept.
			for( i=0, j=cStyles.length;i<cStyles.length;i++ ) {
				if( cStyles[i].getClass() == UnderlineSpan.class ) {
					
					UnderlineSpan	ulineSpan;
					ulineSpan		= (UnderlineSpan)cStyles[i];
					uLineStart		= spanStr.getSpanStart(ulineSpan);
					uLineEnd		= spanStr.getSpanEnd(ulineSpan);
					
					innerStyles		= spanStr.getSpans(uLineStart, uLineEnd, CharacterStyle.class);
					
					for( j=0;j<innerStyles.length;j++ ) {
						spanStr.removeSpan(innerStyles[j]);
						
						if( innerStyles[j].getClass() == UnderlineSpan.class ) {
							break;
						}						
					}

					break;
				}
			}
		}

		// Html.toHtml writes paragraph and line-break tags for the text's line structure, so
		// dropping raw newlines loses nothing parsing needs; parsing strips them as well.
		sText = Html.toHtml(spanStr);
		sText = sText.replaceAll("\n", "");
		Log.d(TAG,	"onPause htmlString.. "+sText );
    		
    	}
    	
    	
    	return sText;
    }
    
    @Override
    protected void onPause() {
        Log.d(TAG,	"onPause.. start..");
        super.onPause();
        // After an explicit save the memo is already written, so this pause only calls the
        // superclass.
        if(mIsFinished )
        	return;
        if (mCursor != null) {
            CharSequence cText = mText.getText();
            // The title comes from the plain text while the note is stored as HTML;
            // String.subSequence returns a String, so the cast holds.
            String sTitle	= (String) getTitle( cText.toString());
            String text		= getTextHtml( cText );

            int length = text.length();

            // When leaving with empty HTML, the memo row is deleted rather than saved as empty.
            if (isFinishing() && (length == 0)) {
                setResult(RESULT_CANCELED);
                deleteNote();
                
            } else if (mState == STATE_EDIT) {


                updateNote(text, sTitle);
            } else if (mState == STATE_INSERT) {
                // A new memo gets its first save and is treated as an existing one from then on.
                updateNote(text, sTitle);
                mState = STATE_EDIT;
            }
            
        }
    }

    @Override
    protected void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_options_menu, menu);

        // For a stored memo, the menu also offers activities that can act on its URI; this class
        // is passed as the caller, which keeps it out of that list.
        if (mState == STATE_EDIT) {

            Intent intent = new Intent(null, mUri);
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            menu.addIntentOptions( Menu.CATEGORY_ALTERNATIVE, 0, 0,
                    new ComponentName(this, NoteEditor.class), null, intent, 0, null);
        }

        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Without a cursor (no memo) or with a null note, the revert item is shown.
        String savedNote = (mCursor == null) ? null : mCursor.getString(mCursor.getColumnIndex("note"));
        String currentNote = mText.getText().toString();
        if (currentNote.equals(savedNote)) {
            menu.findItem(R.id.menu_revert).setVisible(false);
        } else {
            menu.findItem(R.id.menu_revert).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_save:
    		// This flag must be set before finish(), which triggers onPause.
    		mIsFinished= true;
    		String text = getTextHtml( mText.getText() );
    		// Without a memo there is nothing to write, as in onPause.
    		if (mCursor != null)
                updateNote(text, (String) getTitle(mText.getText().toString()));
    		finish();
                break;
        case R.id.menu_delete:
        	String sTitle = getResources().getString(R.string.note_editor_dlg_delete_title);
        	String sMsg	= getResources().getString(R.string.note_editor_dlg_delete_msg);
        	// The dialog only reports the choice to mHandler, which deletes and finishes when the
        	// first button is chosen.
        	Utils.showDlg( this, R.id.menu_delete, sTitle, sMsg, mHandler, 2);
                break;

        case R.id.menu_revert:
            cancelNote();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
	private final void performPaste() {
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        ContentResolver cr = getContentResolver();
        // Only the first clip item is used.
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null) {
            String text=null;
            String title=null;
            ClipData.Item item = clip.getItemAt(0);
            Uri uri = item.getUri();
            // When the clip points at a note of this MIME type, its stored note and title are
            // copied; otherwise the item is turned into plain text.
            if (uri != null && "vnd.android.cursor.item/vnd.google.note".equals(cr.getType(uri))) {
                Cursor orig = cr.query(uri, PROJECTION, null, null, null);
                if (orig != null) {
                    if (orig.moveToFirst()) {
                        int colNoteIndex = orig.getColumnIndex("note");
                        int colTitleIndex = orig.getColumnIndex("title");
                        text = orig.getString(colNoteIndex);
                        title = orig.getString(colTitleIndex);
                    }
                    orig.close();
                }
            }
            if (text == null) {
                text = item.coerceToText(this).toString();
            }
            // A null title here lets updateNote take one from the editor, since mState is still
            // STATE_INSERT during the paste.
            updateNote(text, title);
        }
    }

    // first 30 characters of the text, cut back to the last space
    CharSequence getTitle(CharSequence aText) {
        // Keeps the first 30 characters; longer text is cut back to the last space within them.
        // For example, "The quick brown fox jumps over the lazy dog" (43 characters) gives "The
        // quick brown fox jumps over", whose last space is at index 25, giving "The quick brown
        // fox jumps". Text of 30 or fewer characters is returned whole, and no cut is made if the
        // only space is at index 0.
        if( aText != null ) {
        	int length = aText.length();
            aText = aText.subSequence(0, Math.min(30, length));

            if (length > 30) {
                // The cast holds because the callers pass a String and String.subSequence returns
                // a String.
                int lastSpace = ((String) aText).lastIndexOf(' ');
                if (lastSpace > 0) {
                    aText = aText.subSequence(0, lastSpace);
                }
            }
        }
        
        return aText;
    }

    private final void updateNote(String text, String title) {
    	
    	// Only a new memo gets a title from the editor text; otherwise a null title becomes "No
    	// Title".
    	if( mState == STATE_INSERT && title==null ) {
    		title	= (String) getTitle( mText.getText().toString() );
    	}
    		
    		
    	title = (title==null)?"No Title":title;
    	// Double quotes in the title and note are stored as single quotes; sqlEscapeString then
    	// wraps each value in quotes and doubles any single quote inside it.
    	title	= title.replaceAll("\"", "'");
    	
        // This needs a non-null cursor on the memo row; each caller checks mCursor first.
        String _id= mCursor.getString(0);
        text	= text.replaceAll("\"", "'");
        // Writing the current time to modified makes this memo the one onCreate's fallback query
        // opens next.
        String sSql = "update "+mTable+
                 " set title = " + DatabaseUtils.sqlEscapeString(title) + 
                    "    , note = " + DatabaseUtils.sqlEscapeString(text) + 
                    "    , modified = "+ System.currentTimeMillis() + 
                    " where _id = "+_id;
        mDBMediator.execSQL(dDatabase.ID_MAIN, sSql);

                
                
    }

    private final void cancelNote() {
        if (mCursor != null) {
            // An existing memo has its note set back to the original content, written as SQL NULL
            // when none was recorded. The title and modified time are left as they are.
            if (mState == STATE_EDIT) {
                String _id= mCursor.getString(0);
                String sNote = mOriginalContent == null ? "null"
                        : DatabaseUtils.sqlEscapeString(mOriginalContent.replaceAll("\"", "'"));
                String sSql = "update "+mTable+
                         " set note = " + sNote +
                        " where _id = "+_id;
                        mDBMediator.execSQL(dDatabase.ID_MAIN, sSql);
                // Closing and nulling the cursor makes the onPause that finish() triggers skip its
                // write, so the restored note is not overwritten.
                mCursor.close();
                mCursor = null;
                
                
                
            } else if (mState == STATE_INSERT) {
                // A memo that was never saved as an edit is removed entirely.
                deleteNote();
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private final void deleteNote() {
        if (mCursor != null) {
        	// The id is passed as a bound argument, not built into the SQL text.
        	String _id= mCursor.getString(0);
            String    w = "_id=?";
            String[]  v = {_id};
            mDBMediator.delete(dDatabase.ID_MAIN, dDatabase.mMemo.mTableID, w, v);
            mCursor.close();
            mCursor = null;
            // Clearing the cursor and the editor means nothing is written back when the screen
            // pauses or finishes.
            mText.setText("");            
        }
    }
    
    /**
     * Reads two hex digits each for red, green and blue from aStartPos. For example, "#FF8000"
     * with aStartPos 1 gives 255, 128 and 0. A shorter string or a non-hex digit throws, and
     * parsing catches that exception.
     */
    public int toRGB(String color, int aStartPos)
    {
        String strR = color.substring(aStartPos, aStartPos+2);
        String strG = color.substring(aStartPos+2, aStartPos+4);
        String strB = color.substring(aStartPos+4, aStartPos+6);

        int iR = Integer.parseInt(strR, 16);
        int iG = Integer.parseInt(strG, 16);
        int iB = Integer.parseInt(strB, 16);

        return Color.rgb(iR,iG,iB); 
     }
    
    
	
	/**
	 * Editor view that rules a line under each line of text.
	 */
	public static class LinedEditText extends EditText {
        private Rect mRect;
        private Paint mPaint;

        public LinedEditText(Context context, AttributeSet attrs) {
            super(context, attrs);

            mRect = new Rect();
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0x800000FF);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = getLineCount();
            Rect r = mRect;
            Paint paint = mPaint;

            for (int i = 0; i < count; i++) {
                // getLineBounds fills the reused Rect and returns the line's baseline; the rule is
                // drawn one pixel below it, and reusing the Rect and Paint avoids allocating
                // during drawing.
                int baseline = getLineBounds(i, r);

                canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
            }

            // The rules are drawn first so the text is painted over them.
            super.onDraw(canvas);
        }
    }
	
    
    
    
	// turns the stored HTML (font color, span color, bold, br, p) back into styled text; a note
	// that is not well-formed markup, such as pasted plain text, is returned as it is
	public CharSequence parsing(String aHtmlStr ) {
		// The unchanged note is kept so it can be returned when the markup fails to parse.
		String sStoredNote = aHtmlStr;

    	// An unquoted dir=ltr attribute would be rejected by the XML parser, so it is removed
    	// along with newlines.
    	aHtmlStr = aHtmlStr.replaceAll(" dir=ltr", "");
    	aHtmlStr = aHtmlStr.replaceAll("\n", "");    

		// An XML parser needs every tag closed and does not know the HTML entity nbsp, so line
		// breaks are closed and nbsp entities become plain spaces.
		aHtmlStr = aHtmlStr.replaceAll("<br>", "<br></br>");
		aHtmlStr = aHtmlStr.replaceAll("&nbsp; ", " ");
		aHtmlStr = aHtmlStr.replaceAll("&nbsp;", " ");

		SpannableStringBuilder styledText=new SpannableStringBuilder(""); 
    	
        try {
            DStyleTag		dStyleTag;
        	XmlPullParserFactory	factory = XmlPullParserFactory.newInstance();
    		factory.setNamespaceAware(true);
    		XmlPullParser xpp = factory.newPullParser();

    		xpp.setInput(new StringReader(aHtmlStr.trim()));
    		
    		int iParaGraphCnt	= 0;
    		boolean		isPrevTextAdded;

    		String		sTagName	= "";
    		String		sPrevText = "";
    		String		sPrevTagName	= "";
    		String		attrName	= "";
    		String		attrValue	= "";
    		
    		
    		// Pending text, held in sPrevText, is appended only at a later event, so the styles
    		// opened before it are known. For example, in <p><b>bold</b> plain</p>, "bold" is
    		// appended with a bold span when the " plain" text arrives after </b>, and " plain" is
    		// appended unstyled at </p>.
    		mCurEventType = xpp.getEventType();
    		
            while ( mCurEventType != XmlPullParser.END_DOCUMENT) {

            	sTagName	="";
            	attrValue	="";
            	attrName	="";
            	
                switch (mCurEventType) {
	            	case XmlPullParser.START_TAG:
	            	case XmlPullParser.END_TAG:
	            	case XmlPullParser.TEXT:
	            		isPrevTextAdded	= false;
	            		sTagName	= xpp.getName();
	            		
	            		// A closing p always flushes; other closing tags never do.
	            		if( mCurEventType == XmlPullParser.END_TAG ) {
	            			if(sTagName.equalsIgnoreCase("p") ) {
	            				isPrevTextAdded	= true;
	            				
	            			}
	            		} else if( mCurEventType == XmlPullParser.START_TAG |
	            				mCurEventType == XmlPullParser.TEXT ) {

                    		// A start tag or text flushes when it follows a closing tag other than
                    		// br, or when it follows text. Text before a br is already flushed at
                    		// the br's start tag, which also appends the newline.
                    		isPrevTextAdded	= mPrevEventType == XmlPullParser.END_TAG &
                    							!sPrevTagName.equalsIgnoreCase("br");

                    		isPrevTextAdded	|= mPrevEventType == XmlPullParser.TEXT;
	            		}
	            		
	            		
	           			// Each pending style covers exactly the text just appended, and the map is
	           			// then emptied, so a style applies to one text run only.
	           			if( isPrevTextAdded & sPrevText.length() > 0 ) {
	        				styledText.append(sPrevText);


	        				if( mHashStyleTag.size() > 0 ) {
	        					Iterator<DStyleTag> itStyleTag  = mHashStyleTag.values().iterator();
	        					
	        					while(itStyleTag.hasNext()) {
	        						dStyleTag	= itStyleTag.next();
	        	        			CharacterStyle cStyle = null;
	        	        			if( dStyleTag.mTagID == STYLE_TAG_FONT_COLOR ) {
	        	        				// Index 1 skips the leading '#' of the colour value; a
	        	        				// value that is not six hex digits throws, and the whole
	        	        				// note is returned unparsed.
	        	        				cStyle = new ForegroundColorSpan( toRGB( dStyleTag.mAttrValue , 1 ));
	        	        			} else if( dStyleTag.mTagID == STYLE_TAG_BOLD ) {
	        	        				cStyle = new StyleSpan(Typeface.BOLD);
	        	        			}
	        	        			
	        	        			styledText.setSpan(	cStyle, styledText.length() - sPrevText.length(), styledText.length(),	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
	        					}
	        					
	        					mHashStyleTag.clear();
	        				} 
	        				
	        				sPrevText = "";
	        			}
	           			
	            		if( mCurEventType == XmlPullParser.START_TAG ) {
	            			
	            			// Only start tags open styles or add line breaks; other tag names are
	            			// ignored.
	            			dStyleTag	= new DStyleTag();
	            			dStyleTag.mTagName = sTagName;

	            			if(dStyleTag.mTagName.equalsIgnoreCase("font") ) {
	            				if(xpp.getAttributeCount() > 0 ) {	            					
	            				// Only the first attribute of a font tag is read, and it counts
	            				// only when its name is color.
	            				dStyleTag.mAttrName	= xpp.getAttributeName(0);	            				
	            				dStyleTag.mAttrValue	= xpp.getAttributeValue(0);

	            				attrName = dStyleTag.mAttrName;
	            				attrValue = dStyleTag.mAttrValue;  
	            				
	            				if (dStyleTag.mAttrName.equalsIgnoreCase("color")) {
	            					dStyleTag.mTagID = STYLE_TAG_FONT_COLOR;
	            					mHashStyleTag.put(dStyleTag.mTagID, dStyleTag);
	            				}
	            				}
	            			} else if (dStyleTag.mTagName.equalsIgnoreCase("span") && xpp.getAttributeCount() > 0
	            					&& xpp.getAttributeValue(0).startsWith("color:")) {
	            				// Html.toHtml writes a colour as <span style="color:#RRGGBB;">.
	            				dStyleTag.mAttrValue	= xpp.getAttributeValue(0).substring(6);
	            				// After "color:" is cut off, a value such as "#FF8000;" is left,
	            				// and toRGB reads only the six digits after the '#', so the
	            				// trailing semicolon is ignored.
	            				dStyleTag.mTagID = STYLE_TAG_FONT_COLOR;
	            				mHashStyleTag.put(dStyleTag.mTagID, dStyleTag);
	            			} else if (dStyleTag.mTagName.equalsIgnoreCase("b")) {
	            				dStyleTag.mTagID = STYLE_TAG_BOLD;
	            				mHashStyleTag.put(dStyleTag.mTagID, dStyleTag);
	            			} else if (dStyleTag.mTagName.equalsIgnoreCase("br") ) {
	            				styledText.append("\n");
	            			} else if (dStyleTag.mTagName.equalsIgnoreCase("p") ) {
	            				
	            				// The first paragraph adds nothing; each later one is separated
	            				// from the text before by a blank line.
	            				if(	++iParaGraphCnt > 1 )
	            					styledText.append("\n\n");
	            			}
	            		} 
	            		
	            		if( mCurEventType == XmlPullParser.TEXT ) {
	            			// The text is held back until a later event decides to flush it;
	            			// "text" is recorded as the tag name so a following tag does not
	            			// mistake it for a br.
	            			sPrevText	= xpp.getText();
	            			sTagName 	= "text";
	            		}
	            		break;
	            	default:
	            		break;
                }

                Log.d(TAG,	"mCurEventType,sTagName,sText,aName,aValue "+mCurEventType+","+sTagName+","+sPrevText+","+attrName+","+attrValue );
                
                // The previous event and tag name decide the flush at the next pass.
                mPrevEventType	= mCurEventType;
                sPrevTagName	= sTagName;
                mCurEventType = xpp.next();
            }

            Log.d(TAG,	"Text.."+styledText );

        } catch (Exception e) {
            Log.d(TAG,	"Text.."+styledText );
            Log.e(TAG, e.toString() );
            // Any failure, including malformed markup or a bad colour value, shows the note
            // exactly as it was stored.
            return sStoredNote;
        }
        
        return  styledText;
    }	
	

}
