/*
 * Keeps the text styles an input method puts on typed text, in two scopes: a word scope for
 * composing text and a document scope for committed text and the current selection. Styles sit in
 * two maps keyed by a string resource id for bold, size, colour or alignment. toggleSpan and
 * setSpan fill them, and the getTextWith... methods wrap a string in a SpannableString carrying
 * those spans before it reaches the InputConnection through setComposingText or commitText.
 * Several methods also read the spans on text near the cursor, to copy neighbouring styles onto
 * new text. mIC must come from the constructor or setInputConnection before any method that reads
 * the editor; mIsDocStyleNew marks document styles as changed until one of the apply paths clears
 * it.
 */
package com.altevia.DKeyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.altevia.DService.Utils;
import com.altevia.ttgamekey.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class DInputStyle 
{

	final private boolean D = false;
	private static final String TAG = "SDI_DInputStyle";
    
	DualKeyboard mContext;
	
	// style range word-before commiting, doc-after commiting
	public static int STYLE_RANGE_NONE = 0;
	/**
	 * Scope codes passed to most methods; any other value makes them do nothing or return null or
	 * false, and STYLE_RANGE_NONE makes the getTextWithStyle methods return the text unchanged.
	 */
	public static int STYLE_RANGE_WORD = 1;
	public static int STYLE_RANGE_DOC = 2;
	int mStyleRange = STYLE_RANGE_WORD;

	public static int INPUT_STATUS_COMPOSING = 0;
	public static int INPUT_STATUS_COMMIT = 1;

	//-----------------------------------------------------------
	// for text style 

	
	int mHistotyPos;
	/**
	 * Set true by setSpan, removeSpan and removeAllSpan in document scope; the document-style
	 * paths apply the document map only while it is true and then clear it through
	 * updateDocStyle(false).
	 */
	boolean mIsDocStyleNew = false;
	
	public int COMMIT_STYLE = 0;
	public int FINISH_COMPOSING_STYLE = 1;

	/**
	 * Plain holder of a command id, its text and a position; it has no behaviour of its own.
	 */
	public class DInputCommand
	{
		int mCommandID;
		String mInputText;
		int mPos;
	}

	
	CharacterStyle[] mComposingcharStyles;
	/**
	 * Last character before the cursor, with its spans, as captured by setComposingFirstStyleText.
	 */
	CharSequence mComposingFirstStyleText = "";

	/**
	 * One style per kind, because the key is the kind's resource id: putting bold again replaces
	 * the earlier bold span rather than adding a second.
	 */
	HashMap<Integer, CharacterStyle> mStyleRangeWord = new HashMap<Integer, CharacterStyle>();
	HashMap<Integer, CharacterStyle> mStyleRangeDoc = new HashMap<Integer, CharacterStyle>();
	Iterator<CharacterStyle> mItWordStyle = mStyleRangeWord.values().iterator();
	Iterator<CharacterStyle> mItDocStyle = mStyleRangeDoc.values().iterator();

	LinkedList<DInputCommand> mDTextInputCommands = new LinkedList<DInputCommand>();
	InputConnection mIC; 
	AlignmentSpan.Standard mAlignSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
	/**
	 * Snapshot of text around the cursor built by setDocText; it stays null until that runs, and
	 * isComposingSpanBoundary treats null as a boundary.
	 */
	CharSequence mDocText;
	/**
	 * Written by getDupStyleCurPos: the text from the duplicated span's start to the end of the
	 * before-cursor text, or null when no matching span was found.
	 */
	String mBefDupSpanString = null;

	/**
	 * A transparent background span that marks composing text without changing how it looks;
	 * getTextWithStyles stops at any span of this class.
	 */
	BackgroundColorSpan mComposingMarkSpan = new BackgroundColorSpan(Color.TRANSPARENT );
	Class<?> mComposingMarkSpanType = BackgroundColorSpan.class;
	/**
	 * False by default, so setTextWithStyle sends plain text unless this is switched on.
	 */
	boolean mUseTextStyle = false;
	
	/**
	 * constructor
	 * @param aContext
	 */
	DInputStyle(Context aContext)
	{
		// The context must be a DualKeyboard, or this cast throws ClassCastException.
		mContext = (DualKeyboard) aContext;
		mIC = mContext.getCurrentInputConnection();
		// The word map starts empty, so this toggle adds bold: every new instance begins with bold
		// in word scope.
		toggleSpan(STYLE_RANGE_WORD, R.string.span_symbol_bold, null);
	}
	void setInputConnection()
	{
		mIC = mContext.getCurrentInputConnection();
		// Document styles and the new-style flag are reset, so styles set before this call are not
		// applied to text typed through the new connection.
		mStyleRangeDoc.clear();
		mIsDocStyleNew = false;
	}
	void setComposingFirstStyleText()
	{
		// Flag 1 is InputConnection.GET_TEXT_WITH_STYLES, so the character keeps its spans; the
		// editor may return null, which is stored as is.
		if( mIC != null )
			mComposingFirstStyleText = mIC.getTextBeforeCursor( 1, 1 );
	}
	CharSequence getComposingFirstStyleText()
	{
		return mComposingFirstStyleText; 
	}
	
	public void setWordSpan( int aSpanName, CharacterStyle aCharacterStyle)
	{
		mStyleRangeWord.put( aSpanName, aCharacterStyle );
	}
	public void setDocSpan( int aSpanName, CharacterStyle aCharacterStyle)
	{
		mStyleRangeDoc.put( aSpanName, aCharacterStyle );
	}

	
	
	/**
	 * Passing true re-applies the document styles to the current selection at once, while passing
	 * false only clears the flag.
	 */
	void updateDocStyle( boolean aIsUpdate)
	{
		mIsDocStyleNew = aIsUpdate;
		if( aIsUpdate )
		{
			setStyleOnSelectedText();
		}
			
	}
	
	
	/**
	 * Rebuilds the document map from the spans on the last non-space character before the cursor,
	 * or on the selection. A later span of the same kind overwrites an earlier one, and span types
	 * other than StyleSpan, size and colour are dropped. The map is emptied even when no styles
	 * are found.
	 */
	public void updateDocStyle(int aPosBefCur)
	{
		CharacterStyle[] stylesBefCur = getTextStylesBefCursor( aPosBefCur );
		
		mStyleRangeDoc.clear();

		if( stylesBefCur == null )
			return;
		
		for( int i = 0; i < stylesBefCur.length; i++ )
		{
			if( stylesBefCur[i].getClass() == StyleSpan.class )
				mStyleRangeDoc.put( R.string.span_symbol_bold, stylesBefCur[i]);
			else if( stylesBefCur[i].getClass() == AbsoluteSizeSpan.class |
					 stylesBefCur[i].getClass() == RelativeSizeSpan.class )
				mStyleRangeDoc.put( R.string.span_symbol_size, stylesBefCur[i]);
			else if( stylesBefCur[i].getClass() == ForegroundColorSpan.class )
				mStyleRangeDoc.put( R.string.span_symbol_color, stylesBefCur[i]);
		}
		
	}
	

	/**
	 * Document scope also sets the keyboard's mIsSpanIncluded, which makes getTextWithStyle skip
	 * the word map. The selection is restyled immediately.
	 */
	public void setSpan( int aStyleRange, int aSpanName, CharacterStyle aCharacterStyle)
	{
		if( aStyleRange == STYLE_RANGE_WORD )
		{
			setWordSpan( aSpanName, aCharacterStyle );
		}
		else if( aStyleRange == STYLE_RANGE_DOC )
		{
			mContext.mIsSpanIncluded = true;
			setDocSpan( aSpanName, aCharacterStyle );	
			updateDocStyle( true );
		}

	}

	/**
	 * If the span is present, it is removed, and the first CharacterStyle on the view's text is
	 * stripped. Otherwise only bold and align can be added. Align is stored with a null value, and
	 * HashMap keeps null values, so containsSpan turns true and the next toggle removes it.
	 */
	public void toggleSpan( int aStyleRange, int aSpanName, View aView )
	{
		boolean isChecked = containsSpan( aStyleRange, aSpanName );

		if( isChecked == true )
		{
			removeSpan( aStyleRange, aSpanName );
			if( aView != null && aView instanceof TextView)
			{	
				TextView tView = (TextView)aView;
				Spannable spanText = new SpannableString(tView.getText());
				CharacterStyle[] charStyles = spanText.getSpans(0, spanText.length(), CharacterStyle.class);	
				if( charStyles.length > 0)
					spanText.removeSpan( charStyles[0]);
				
				tView.setText(spanText);
			}
		}
		else if( aSpanName == R.string.span_symbol_bold){
			setSpan(  aStyleRange, aSpanName, new StyleSpan( Typeface.BOLD )); 
			if( aView != null && aView instanceof TextView)
			{	
				TextView tView = (TextView)aView;
				// The label is rebuilt from its plain string with just the bold span, so any other
				// spans it had are lost.
				CharSequence textSeq  = getTextWithSpan( aStyleRange, aSpanName, tView.getText().toString());
				tView.setText(textSeq);
			}
		}
		else if( aSpanName == R.string.span_symbol_align)
		{
			setSpan( aStyleRange, aSpanName, null );
		}
		
	}

	
	
	public CharacterStyle getSpan(int aStyleRange, int aSpanName)
	{
		if( aStyleRange == STYLE_RANGE_WORD )
			return mStyleRangeWord.get(aSpanName);
		else if( aStyleRange == STYLE_RANGE_DOC )
			return 	mStyleRangeDoc.get(aSpanName);
		
		return null;	
	}
	
	public boolean containsSpan(int aStyleRange, int aSpanName)
	{
		if( aStyleRange == STYLE_RANGE_WORD )
			return mStyleRangeWord.containsKey(aSpanName);
		else if( aStyleRange == STYLE_RANGE_DOC )
			return 	mStyleRangeDoc.containsKey( aSpanName );
		
		return false;
	}
	
	public void removeSpan( int aStyleRange, int aSpanName )
	{
		if( aStyleRange == STYLE_RANGE_WORD )
		{
			mStyleRangeWord.remove( aSpanName );
		}
		else if( aStyleRange == STYLE_RANGE_DOC )
		{
			mStyleRangeDoc.remove( aSpanName );
			// Removing a document style restyles the current selection straight away.
			updateDocStyle( true );
		}

	}

	public void removeAllSpan( int aStyleRange )
	{
		if( aStyleRange == STYLE_RANGE_WORD )
			mStyleRangeWord.clear();
		else if( aStyleRange == STYLE_RANGE_DOC )
		{
			mStyleRangeDoc.clear();
			// Unlike removeSpan, this only raises the flag; the selection is not restyled until a
			// later apply path runs.
			mIsDocStyleNew = true;
		}
	}

	/**
	 * Word scope counts as reset when its map is empty. Document scope counts as reset only when
	 * its map is empty and the flag is set, so an empty map with the flag clear is not reset.
	 * Other scopes keep iSize at 1 and return false.
	 */
	boolean isStyleReseted( int aStyleRange)
	{
		int iSize = 1;
		
		if( aStyleRange == STYLE_RANGE_WORD )
			iSize = mStyleRangeWord.size();
		else if( aStyleRange == STYLE_RANGE_DOC )
		{
			if( mStyleRangeDoc.size() == 0 & mIsDocStyleNew )
				iSize = 0; 
		}

		if( iSize == 0 )
			return true;
		else 
			return false;		
	}

	/**
	 * Null counts as a match. Otherwise every span must be a bold, size or colour kind present in
	 * the document map with an equal value, and any other span type fails. For example, [red
	 * colour] against a map holding red colour matches, but against a map holding only bold it
	 * fails. For StyleSpan only getSpanTypeId is compared, not the typeface style.
	 */
	boolean isDocStyle( CharacterStyle[] aCurStyles )
	{
		if( aCurStyles == null )
			return true;

		if( aCurStyles.length == 0 |
		    mStyleRangeDoc.size() == 0 )
		{
			// 두 스타일이 없다면... 삽입점은 문서 스타일이이 아니다.
			return false;
		}
		
		for( int i = 0; i < aCurStyles.length; i++)
		{
				if( aCurStyles[i].getClass() == StyleSpan.class )
				{
					StyleSpan styleCurSpan = (StyleSpan)aCurStyles[i]; 
					StyleSpan styleDocSpan = (StyleSpan) mStyleRangeDoc.get(R.string.span_symbol_bold);
					if( styleDocSpan == null )
						return false;
					if( styleCurSpan.getSpanTypeId() != styleDocSpan.getSpanTypeId())
						return false;
				}
			else if( aCurStyles[i].getClass() == AbsoluteSizeSpan.class )
			{
				AbsoluteSizeSpan curSizeSpan = (AbsoluteSizeSpan)aCurStyles[i];
				AbsoluteSizeSpan DocSizeSpan = (AbsoluteSizeSpan) mStyleRangeDoc.get(R.string.span_symbol_size);
				if( DocSizeSpan == null )
					return false;
				if( curSizeSpan.getSize() != DocSizeSpan.getSize())
					return false;
			}
			else if( aCurStyles[i].getClass() == RelativeSizeSpan.class )
			{
				RelativeSizeSpan curSizeSpan = (RelativeSizeSpan)aCurStyles[i];
				RelativeSizeSpan DocSizeSpan = (RelativeSizeSpan) mStyleRangeDoc.get(R.string.span_symbol_size);
				if( DocSizeSpan == null )
					return false;
				if( curSizeSpan.getSizeChange() != DocSizeSpan.getSizeChange())
					return false;
			}
			else if( aCurStyles[i].getClass() == ForegroundColorSpan.class )
			{
				ForegroundColorSpan curTxtColorSpan = (ForegroundColorSpan)aCurStyles[i];
				ForegroundColorSpan DocTxtColorSpan = (ForegroundColorSpan) mStyleRangeDoc.get(R.string.span_symbol_color);			
				if( DocTxtColorSpan == null )
					return false;
				if( curTxtColorSpan.getForegroundColor() != DocTxtColorSpan.getForegroundColor())
					return false;
			}
				else
					return false;
		}
		
		return true;
		
	}
		

	/**
	 * find out cursor position that needed duplicating style before commiting  
	 * @return start position of the duplicated style, or -1
	 */
	int getDupStyleCurPos( SpannableStringBuilder aDupString )
	{
		// Reads at most 100 characters before the cursor, with styles.
		int iBefRange = 100;
		int iCursorPos = Utils.getCursorPos( mIC );
		
		int iLastDupSpanStart = -1;		// find last inserted position.

		CharSequence textBef =  mIC.getTextBeforeCursor( iBefRange, 1 );
		SpannableStringBuilder curNearSpanBuilder = new SpannableStringBuilder(textBef);
		int iBefLen = curNearSpanBuilder.length();
 
		CharacterStyle[] cStylesBef;
		// Near the document start, the builder begins at offset 0, so every span type up to the
		// cursor is collected; further in, only colour spans in the window are read.
		if( iCursorPos < iBefRange )
			cStylesBef = curNearSpanBuilder.getSpans(0, iCursorPos, CharacterStyle.class);
		else
			cStylesBef = curNearSpanBuilder.getSpans(0, iBefRange, ForegroundColorSpan.class);

		if( cStylesBef != null & cStylesBef.length > 0 )
		{
			CharacterStyle fLastSpan = null;
			// find the span right before the first underline span
			int iLastSpanPos = cStylesBef.length;
			// Chooses the span just before the first UnderlineSpan, or the last span when there is
			// none; an underline in first place aborts with -1 and clears mBefDupSpanString.
			for( int i = 0; i < cStylesBef.length; i++)
			{
				if( cStylesBef[i].getClass() == UnderlineSpan.class )
				{
					if( i > 0 )
					{
						iLastSpanPos = i;
						break;
					}
					else{
						mBefDupSpanString = null;
						return -1;
					}
				}
			}

			fLastSpan = cStylesBef[iLastSpanPos - 1];

			int iLastSpanStart = curNearSpanBuilder.getSpanStart( fLastSpan);
			CharSequence cLastSpanText = curNearSpanBuilder.subSequence(iLastSpanStart, iLastSpanStart + 1 );
			SpannableStringBuilder spanStr = new SpannableStringBuilder(cLastSpanText);		
			CharacterStyle[] charStylesOfLastText = spanStr.getSpans(0, spanStr.length(), CharacterStyle.class);	

			
			// 마지막 스타일이 문서 스타일과 동일하다면, 
			if( isDocStyle(charStylesOfLastText) )
			{				
				// Converts the window index to a document offset. For example, with the cursor at
				// 150 and a span at window index 30: 150 - 100 + 30 = 80.
				if( iCursorPos < iBefRange )
					iLastDupSpanStart = iLastSpanStart;
				else
					iLastDupSpanStart = iCursorPos - iBefRange + iLastSpanStart; 
				
				mBefDupSpanString = curNearSpanBuilder.subSequence(iLastDupSpanStart, curNearSpanBuilder.length()).toString();
			}
			else
				mBefDupSpanString = null;
			
		}// end of has span

		
		// When no spans are found, this stays -1 and mBefDupSpanString keeps its earlier value.
		return iLastDupSpanStart;
		
	}
 

	boolean isComposingSpanBoundary( int aComposingLen)
	{
		// find current position.
		int iCurPos = Utils.getCursorPos( mIC );
		// Start of the composing text: a cursor at 10 with 3 composing characters gives 7.
		int iRealCurPos = iCurPos - aComposingLen;

		if( mDocText != null )
		{
			// Only positions greater than 1 and inside mDocText are checked. The two-character
			// window, for example indices 6 and 7 for position 7, clips every span to it, so a
			// start or end at window index 1 means a span edge falls exactly at the composing
			// start. A span covering both characters gives 0 and 2 and is not a boundary.
			if( iRealCurPos > 1 & mDocText.length() > iRealCurPos )
			{
				CharSequence textAroundCur = mDocText.subSequence(iRealCurPos - 1, iRealCurPos + 1);
				SpannableStringBuilder spanStr = new SpannableStringBuilder(textAroundCur);

				CharacterStyle[] charStyles = spanStr.getSpans(0, spanStr.length(), CharacterStyle.class);	

				for( int i = 0; i < charStyles.length; i++)
				{
					int spanStart = spanStr.getSpanStart(charStyles[i]);
					int spanEnd = spanStr.getSpanEnd(charStyles[i]);
					if( spanEnd == 1 | spanStart == 1)
						return true;
				}
			}

			return false;
		}
		
		return true;
	}
	
	void setDocText()
	{
		// Up to 10000 characters on each side, with styles; indices into mDocText equal document
		// offsets only while the text before the cursor is shorter than that.
		int iTextRangeHalf = 10000;
		
		CharSequence textBef = mIC.getTextBeforeCursor( iTextRangeHalf, 1 );
		CharSequence textAft = mIC.getTextAfterCursor( iTextRangeHalf, 1 );

		if( textBef == null )
			textBef = "";
		
		if( textAft == null )
			textAft = "";
		
		SpannableStringBuilder DocTextSpanBuilder = new SpannableStringBuilder(textBef);
		DocTextSpanBuilder.append( textAft );

		mDocText = DocTextSpanBuilder.subSequence(0, DocTextSpanBuilder.length() );		
		
	}
	
	/**
	 * spannableStringBuilder가 cursor 전에 적용된 span style을 리턴함
	 * @param aCurBefPos 커서로부터의 서치 길이
	 * @return 적후된 style 을 리턴함.
	 */
	CharacterStyle[] getTextStylesBefCursor( int aCurBefPos )
	{
		CharSequence cSeqBefCursor = null;
		CharacterStyle[] styles = null;
		
		// A selection takes priority over the text before the cursor; flag 1 keeps the spans.
		CharSequence cSelected = mIC.getSelectedText(1);
		if( cSelected == null)
			cSeqBefCursor =  mIC.getTextBeforeCursor( aCurBefPos, 1 );
		else
			cSeqBefCursor = cSelected;

		if( cSeqBefCursor == null )
			return styles;

		int iLen = cSeqBefCursor.length();
		if( iLen > 0 )
		{
			// Trims to the last character that is neither a newline nor a space: "ab \n" becomes
			// "b". If every character is whitespace, the whole sequence is kept, and spans from
			// all of it are returned.
			for( int i = iLen - 1; i >= 0; i--)
			{
				if( cSeqBefCursor.charAt(i) != '\n' & cSeqBefCursor.charAt(i) != ' ')
				{
					cSeqBefCursor = cSeqBefCursor.subSequence(i, i + 1 );
					break;
				}
			}
		}


		if( cSeqBefCursor == null )
			return styles;
		
		SpannableStringBuilder befCurSpanBuilder = new SpannableStringBuilder(cSeqBefCursor);

		int iTextBefCurLen = befCurSpanBuilder.length();
		// Empty text returns null rather than an empty array.
		if( iTextBefCurLen > 0 )
			styles = befCurSpanBuilder.getSpans(0, iTextBefCurLen, CharacterStyle.class);

		return styles;
		
	}
	
	

	CharSequence getTextWithDocStyle( String aStr )
	{
		SpannableString spanCurStr = new SpannableString(aStr);

		// EXCLUSIVE_INCLUSIVE lets characters typed at the end of the string extend each document
		// span.
		int iSpanFlag = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
		mItDocStyle = mStyleRangeDoc.values().iterator();
		while( mItDocStyle.hasNext() ){
			CharacterStyle cStyle = mItDocStyle.next();
			spanCurStr.setSpan(cStyle, 0, spanCurStr.length(), iSpanFlag);

		}

		return spanCurStr;
	}

	
	CharSequence getTextWithDocStyle_ex( String aStr, int aCurPos )
	{
		// The result depends on the branches below only for the duplicated-span case; otherwise it
		// is decided by mIsDocStyleNew.
		int iComposingLen = mContext.mComposing.length();
		CharSequence cSeqTextBef = null;
		
		if( aCurPos > 0 )
		{	//앞에 붙는 텍스트			
			cSeqTextBef = mComposingFirstStyleText;
		}
		else if( iComposingLen == -1 )
		{	//뒤에 붙는 텍스트

			SpannableStringBuilder spanBefStr = null;
			int iDupSpanStart = getDupStyleCurPos( spanBefStr );
	
			if( iDupSpanStart != -1 & mBefDupSpanString !=null )
			{
				int iCurPos = Utils.getCursorPos( mIC );
				mIC.setComposingRegion( iDupSpanStart, iCurPos );

				return mBefDupSpanString + aStr;
			}
		}
		else if( iComposingLen != 0 )
		{	// 가운데 붙는 텍스트			

			cSeqTextBef =  mIC.getTextBeforeCursor( aStr.length(), 1 );
			if( cSeqTextBef != null && cSeqTextBef.length() > 0)
				cSeqTextBef = cSeqTextBef.subSequence( 0, 1 );

		}
		
		if( cSeqTextBef == null )
			cSeqTextBef = "null";
		
		SpannableStringBuilder spanBefStr = new SpannableStringBuilder(cSeqTextBef);
		CharacterStyle[] charStylesOfLastText = spanBefStr.getSpans(0, spanBefStr.length(), CharacterStyle.class);	

		CharacterStyle[] stylesBefCur = null;
		if( iComposingLen == 0 )
		{
			stylesBefCur = getTextStylesBefCursor( 100 );
		}

		int iCurPos = Utils.getCursorPos( mIC );
		
		CharSequence charSeqStr; 
		// Document styles are applied once after a change, and then the flag is cleared, so later
		// calls return plain text until a style changes again.
		if( mIsDocStyleNew )
		{
			charSeqStr = getTextWithDocStyle( aStr );
			updateDocStyle  (false);
		}
		else
		{
			charSeqStr = aStr;
		}
		
		return charSeqStr;
	}


	CharSequence getTextWithStyle_ex(int aStyleRange, String aComposing, int aCurPos)
	{
		if( aStyleRange == STYLE_RANGE_NONE )
		{
			return aComposing;
		}
	
		CharSequence StyleText = aComposing;

		if( aStyleRange == STYLE_RANGE_WORD )
		{
		
			SpannableString spanCurStr = new SpannableString(aComposing);

			// SPAN_COMPOSING marks the spans an InputConnection removes when composing finishes,
			// so these styles last only for the composition.
			spanCurStr.setSpan(mComposingMarkSpan, 0, spanCurStr.length(), Spannable.SPAN_COMPOSING);

			mItWordStyle = null;


			// 문서 스타일과 comopsing style 동일하게 적용
			if( mStyleRangeWord.size() > 0 )
				mItWordStyle = mStyleRangeWord.values().iterator();
			else if( mStyleRangeDoc.size() > 0 && mIsDocStyleNew )
			{
				mItWordStyle = mStyleRangeDoc.values().iterator();
				updateDocStyle  (false);
			}

			if( mItWordStyle != null )
			{
				while( mItWordStyle.hasNext() ){
					CharacterStyle cStyle = mItWordStyle.next();
					spanCurStr.setSpan(cStyle, 0, spanCurStr.length(), Spannable.SPAN_COMPOSING);
				}
			}
			else if( isStyleReseted( STYLE_RANGE_DOC) == false )
			{
				CharacterStyle[] stylesBefCur = getTextStylesBefCursor( 100 );

				if( stylesBefCur != null )
				{
					for( int i = 0; i < stylesBefCur.length; i++ )
					{
						CharacterStyle cStyle = stylesBefCur[i];
						spanCurStr.setSpan(cStyle, 0, spanCurStr.length(), Spannable.SPAN_COMPOSING);
					}
				}
			}

			StyleText = spanCurStr;
		}
		else if( aStyleRange == STYLE_RANGE_DOC )
		{
			StyleText = getTextWithDocStyle( aComposing, aCurPos );
		}
		return StyleText;
	}
	

	CharSequence getTextWithStyle( CharSequence aString, CharacterStyle aStyle )
	{
		SpannableString spanCurStr = new SpannableString(aString);
		spanCurStr.setSpan(aStyle, 0, spanCurStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanCurStr;
	}

	/**
	 * Walks the spans from last to first and stops at the first composing-mark span. It keeps the
	 * first colour, the first size (relative and absolute share one slot) and the first StyleSpan
	 * met. For example, [bold, red, mark, blue, size] yields size and blue only.
	 */
	CharSequence getTextWithStyles( CharSequence aString, CharacterStyle[] aStyles )
	{
		boolean isSetSpan = false;
		// etc bold, align color, etc
		
		boolean isFirstColor = true;
		boolean isFirstSize = true;		// relative, absolute all possible
		boolean isFirstBold = true;
		
		SpannableString spanCurStr = new SpannableString(aString);
		if( aStyles != null )
		{
			for( int i = aStyles.length - 1; i >= 0; i-- )
			{
				// stop at the composing mark
				if( aStyles[i].getClass() == mComposingMarkSpanType  )
					break;
								
				if( aStyles[i].getClass() == ForegroundColorSpan.class & isFirstColor )
				{
					isSetSpan = true; 
					isFirstColor = false;
				}
				else if( aStyles[i].getClass() == RelativeSizeSpan.class & isFirstSize )
				{
					isSetSpan = true;
					isFirstSize = false;
				}
				else if( aStyles[i].getClass() == AbsoluteSizeSpan.class & isFirstSize )
				{
					isSetSpan = true;
					isFirstSize = false;
				}
					
				else if( aStyles[i].getClass() == StyleSpan.class & isFirstBold )
				{
					isSetSpan = true;
					isFirstBold = false;
				}
				
				if( isSetSpan )
					spanCurStr.setSpan(aStyles[i], 0, spanCurStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				isSetSpan = false;
			}
		}
		
		return spanCurStr;
	}
	

	CharSequence getTextWithStyle( int aStyleRange, String aString )
	{
		// Same as the three-argument form with cursor position 0.
		return getTextWithStyle( aStyleRange, aString, 0 );
	}

	/**
	 * Applies just the one stored style for aKey; a missing key gives an unstyled SpannableString.
	 */
	CharSequence getTextWithSpan(int aStyleRange, int aKey, String aString)
	{
		CharacterStyle style = null;
		SpannableString spanCurStr = new SpannableString(aString);

		if( aStyleRange == STYLE_RANGE_WORD )
			style = mStyleRangeWord.get(aKey);
		else if( aStyleRange == STYLE_RANGE_DOC )
			 style = mStyleRangeDoc.get(aKey);

		if( style != null )
			spanCurStr.setSpan(style, 0, spanCurStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
		
		return spanCurStr;
	}


	

	void setTextWithStyle(int aStyleRange, String aComposing )
	{
		CharSequence StyleText ;
		if( mUseTextStyle )
			StyleText = getTextWithStyle( aStyleRange, aComposing, 0 );
		else
			StyleText = aComposing;
		
		// Word scope first records a delete entry in the keyboard's input history and then
		// replaces the composing text; document scope commits the text.
		if( aStyleRange == STYLE_RANGE_WORD )
		{
			mContext.addInputHistory(DInputHistoryManager.COMMAND_DEL, LatinIME.KEYCODE_DELETE, null, -2);
			mIC.setComposingText( StyleText, 1 );
		}
		else if( aStyleRange == STYLE_RANGE_DOC )
			mIC.commitText(StyleText, 1 );
	}

	/**
	 * Colours the first character red only when the text has more than one character; the argument
	 * itself is changed and returned.
	 */
	CharSequence getTextWithDiviedSpan( SpannableStringBuilder aSpanStr )
	{
		// place divider at begining of text.

		if( aSpanStr.length() > 1 )		
			aSpanStr.setSpan( new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return aSpanStr;
	}

	void setStyleOnSelectedText()
	{
		// get curPost, selectedText, 
		CharSequence selectedText = mIC.getSelectedText(0);
		if( selectedText == null )
			return;
		
		selectedText = getTextWithDocStyle( selectedText.toString());
		
		getTextWithDiviedSpan( new SpannableStringBuilder(selectedText) );
	
		ExtractedTextRequest req = new ExtractedTextRequest();
		req.token = 0;
		req.flags = InputConnection.GET_TEXT_WITH_STYLES;
		req.hintMaxLines = 10;
		req.hintMaxChars = 10000;
		ExtractedText et = mIC.getExtractedText(req, InputConnection.GET_EXTRACTED_TEXT_MONITOR);
		  
		if (et == null) {
			Log.e(TAG, "GetExtractedText..error ");
		} else {
			int selectionStart = et.selectionStart;
			int selectionEnd = et.selectionEnd;
			// Offsets in extracted text are relative to startOffset: with startOffset 200 and
			// selection 5..9, the region is 200 + 5 to 200 + 9, that is 205..209. The commit then
			// replaces that region with the styled text.
			mIC.setComposingRegion( et.startOffset + selectionStart, et.startOffset + selectionEnd );			
			if( selectedText.length() != -2 ){
				mIC.commitText( selectedText, 1);				
			}
			else
			{
				BaseInputConnection fic = (BaseInputConnection)mIC;
				fic.getEditable();
				Spannable spanStr = (Spannable)et.text;

				StyleSpan[] styleSpans = spanStr.getSpans(selectionStart, selectionEnd, StyleSpan.class);
				boolean exists = false;
				for( int i = 0; i < styleSpans.length; i++)
				{
					if( styleSpans[i].getStyle() == Typeface.BOLD )
					{
						spanStr.removeSpan( styleSpans[i]);
						exists = true;
					}

				}
				
				if( exists == false )
				{
					spanStr.setSpan(new StyleSpan(Typeface.BOLD), selectionStart, selectionEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
				}
			}
			// Re-selects the same range, so the restyled text stays selected.
			mIC.setSelection( et.startOffset + selectionStart,  et.startOffset + selectionEnd );
			// If there is no selection or extraction fails, this is not reached and the flag stays
			// set.
			updateDocStyle( false );
			
		}
		    
		
	}
	CharSequence getTextWithDocStyle( String aStr, int aCurPos )
	{
		CharSequence CharSeqResult = aStr;
		// With no document styles, the text is returned unchanged whatever the flag.
		if( mStyleRangeDoc.size() == 0 )
		{
			return CharSeqResult;
		}
	
		Log.d( TAG, "setSpans..0 " );
	
		CharSequence cSeqBefCursor = null;
		SpannableStringBuilder spanBefStr = null;

		if( mIsDocStyleNew == false )
		{
		}
		else
		{	
			// The flag is cleared before the result is built, so document styles go onto this one
			// string only, without touching the selection.
			updateDocStyle( false );
			
			if( aCurPos > 0 )
			{	//앞에 붙는 텍스트			
				cSeqBefCursor = mComposingFirstStyleText;
			}
			else if( mContext.mComposing.length() == -1 )
			{	//뒤에 붙는 텍스트
				spanBefStr = null;
				int iDupSpanStart = getDupStyleCurPos( spanBefStr );
				if( iDupSpanStart != -1 & mBefDupSpanString !=null )
				{
					int iCurPos = Utils.getCursorPos( mIC );
					mIC.setComposingRegion( iDupSpanStart, iCurPos );

					return mBefDupSpanString + aStr;
				}
			}
			else
			{	// 중간에 붙는 텍스트			

				cSeqBefCursor =  mIC.getTextBeforeCursor( aStr.length() + 1, 1 );
				if( cSeqBefCursor != null && cSeqBefCursor.length() > 0)
				{
					CharSequence cSeqLast = cSeqBefCursor.subSequence(0, 1);
					cSeqBefCursor = cSeqLast;					
				}

			}
			
			Log.d( TAG, "setSpans..1 " );
			
			if( cSeqBefCursor == null )
				cSeqBefCursor = "null";
			
			spanBefStr = new SpannableStringBuilder(cSeqBefCursor);
			CharacterStyle[] charStylesOfLastText = spanBefStr.getSpans(0, spanBefStr.length(), CharacterStyle.class);	

			Log.d( TAG, "setSpans..2 " );

			int iCurPos = Utils.getCursorPos( mIC );

			Log.d( TAG, "setSpans..3 " );

			// The result is aStr carrying every document style.
			CharSeqResult = getTextWithDocStyle( aStr );

			Log.d( TAG, "setSpans..4 " );

		}
		return CharSeqResult;
		
	}

	CharSequence getTextWithStyle( int aStyleRange, String aComposing, int aCurPos )
	{

		if( aStyleRange == STYLE_RANGE_NONE )
			return aComposing;
		
		CharSequence StyleText = aComposing;

		if( aStyleRange == STYLE_RANGE_WORD )
		{
			SpannableString spanCurStr = new SpannableString(aComposing);
			StyleText = spanCurStr;
			
			// 문서 스타일과 comopsing style 동일하게 적용
			if( mStyleRangeWord.size() > 0 & mContext.mIsSpanIncluded == false)
				mItWordStyle = mStyleRangeWord.values().iterator();

			else if( mStyleRangeDoc.size() > 0 )
			{
				// While document styles are unchanged, the styles of the last visible character
				// before the cursor are copied, except size spans, and the text returns early
				// without the composing mark.
				if( mIsDocStyleNew == false )
				{
					CharacterStyle[] stylesBefCur = getTextStylesBefCursor( 100 );

					if( stylesBefCur != null )
					{
						for( int i = 0; i < stylesBefCur.length; i++ )
						{
							CharacterStyle cStyle = stylesBefCur[i];
							if( cStyle.getClass() != AbsoluteSizeSpan.class & cStyle.getClass() != RelativeSizeSpan.class )
								spanCurStr.setSpan(cStyle, 0, spanCurStr.length(), Spannable.SPAN_COMPOSING);
						}
					}

					return StyleText;
				}
				else
					mItWordStyle = mStyleRangeDoc.values().iterator();
	
			}

			// When neither branch assigns mItWordStyle, this loop walks the iterator it held from
			// before this call.
			while( mItWordStyle.hasNext() ){
				CharacterStyle cStyle = mItWordStyle.next();
				spanCurStr.setSpan(cStyle, 0, spanCurStr.length(), Spannable.SPAN_COMPOSING);
			}
			
			// The mark span is added after the styles, on every path that reaches here.
			spanCurStr.setSpan(mComposingMarkSpan, 0, spanCurStr.length(), Spannable.SPAN_COMPOSING);

		}
		else if( aStyleRange == STYLE_RANGE_DOC )
		{
			StyleText = getTextWithDocStyle( aComposing, aCurPos );
		}
		return StyleText;
	}
	
	/**
	 * Applies the alignment and styles to the text between the first two occurrences of token,
	 * then deletes both tokens. If either token is absent, end stays -1 and the text returns
	 * unchanged.
	 */
	public static CharSequence setSpanBetweenTokens(CharSequence text, 
			String token, AlignmentSpan.Standard aAlignment, CharacterStyle... cs)
	{
		// Start and end refer to the points where the span will apply
		int tokenLen = token.length();
		int start = text.toString().indexOf(token) + tokenLen;
		int end = text.toString().indexOf(token, start);

		if (start > -1 && end > -1) 
		{
			// Copy the spannable string to a mutable spannable string
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);

			if( aAlignment != null )
				ssb.setSpan(aAlignment, start, end, 0);
			for (CharacterStyle c : cs) 
				ssb.setSpan(c, start, end, 0);

			// Delete the tokens before and after the span
			ssb.delete(end, end + tokenLen);
			ssb.delete(start - tokenLen, start);

			text = ssb;
		}

		return text;
	}
}
