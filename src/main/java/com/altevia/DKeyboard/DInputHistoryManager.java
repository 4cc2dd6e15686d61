/*
 * Keeps a bounded undo/redo history of text insertions and deletions made through an
 * InputConnection. add records each edit with its cursor position. It drops any redo entries past
 * mHistotyPos and trims the oldest entry once the list exceeds mHistoryManagerMaxNum. undo and
 * redo move mHistotyPos back or forward, place the cursor at the recorded position, and then
 * delete or commit the recorded text. While mBCtrlOn is set, key 118 records a clipboard paste
 * padded with spaces and key 120 records deleting the selection.
 */
package com.altevia.DKeyboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import java.util.LinkedList;

public class DInputHistoryManager {
	private static final String TAG = "SDI_DInputHistoryManager";

	final private boolean D=false;
	
	boolean mIsSelectionTextCalled=false;
	int mHistoryManagerMaxNum=20;
	LinkedList<DInputCommand> mDTextInputCommands = new LinkedList<DInputCommand>();
	/**
	 * Count of commands currently applied, from 0 to the list size; entries at this index and
	 * beyond can be redone.
	 */
	int mHistotyPos = 0;
	
	public class DInputCommand {
		int mCommandID;
		int mPos;
		CharSequence mInputText;
	}
	
	DualKeyboard mContext;
	
	DInputHistoryManager(Context aContext){
		mContext = (DualKeyboard)aContext;
		mContext.getCurrentInputConnection();
	}
	
	public static final int WORK_MOVE_ON_COMPOSING = 1;
	public static final int WORK_NORMAL = 0;
	
	public static final int COMMAND_ADD = 1;
	public static final int COMMAND_DEL = 2;
	
	void add1(InputConnection aIC, int aCommandID, int aKeycode, int aCursorPos) {
		Character dText = new Character((char)aKeycode);
		CharSequence s = dText.toString();
	}	
	
	
	void add(InputConnection aIC, int aCommandID, int aWorkID, int aKeycode, CharSequence aText, int aCursorPos) {
		DInputCommand dTInputCmd = new DInputCommand();
		CharSequence sText= null;
		
		// A delete key keeps aText even when it is null; otherwise a keycode becomes a
		// one-character string, and keycode 0 with no text records nothing.
		if ((aText != null) | (aKeycode == LatinIME.KEYCODE_DELETE)) {
			sText = aText;
		} else {
			if (aKeycode == 0) return;
			sText = Character.toString((char)aKeycode);
		}
		
		ExtractedText et = aIC.getExtractedText(new ExtractedTextRequest(), 0);
		// Without extracted text nothing is recorded.
		if (et != null) {
			if (aWorkID == WORK_MOVE_ON_COMPOSING) {
				dTInputCmd.mPos = aCursorPos;
			} else if (aWorkID == WORK_NORMAL) {
				if (aCursorPos > 0) {
					dTInputCmd.mPos = aCursorPos;
				} else {
					// A position of 0 or less is an offset from the lower end of the selection;
					// e.g. selection 5..8 with aCursorPos -1 gives 4.
					dTInputCmd.mPos = (et.selectionStart < et.selectionEnd ? et.selectionStart:et.selectionEnd) + aCursorPos;
				}
			}

			//negative 위치에 대한 guard
			if (dTInputCmd.mPos < 0) return;
			
			if (mContext.mBCtrlOn == true) {
 
				//ctrl + v
				if (aKeycode == 118) {
					CharSequence sExText = et.text;
					int iTotalLen = sExText.length();

					//ctrl+v 시 붙여넣을 텍스트 앞뒤에 공백을 자동으로 삽입
					sText =  getClipboardText();
					
					if (sText == null || sText.length() == 0) return;
					
					SpannableStringBuilder sTextSpanBdr = new SpannableStringBuilder(sText); 
					char cCh = 0;
					// At position 0, cCh stays 0 and the start check below skips the leading
					// space.
					if (dTInputCmd.mPos > 0) {
						cCh = aIC.getTextBeforeCursor(1,0).charAt(0);
					}
					
					if (cCh!='\n' & cCh!=' ' & dTInputCmd.mPos!=0) {
						if (sText.charAt(0)!='\n' & sText.charAt(0)!=' ') {
							sText = sTextSpanBdr.insert(0,Character.toString(' '));
						}
					}
					try {
						cCh = 0;
						if (dTInputCmd.mPos < iTotalLen) {
							cCh = aIC.getTextAfterCursor(1,0).charAt(0);
						}
					} catch (Exception e) {
						return;
					}
					// Example: pasting "ab" between two letters becomes " ab ", while a
					// neighbouring space or newline suppresses that side's padding.
					if (cCh!='\n' & cCh!=' ' & dTInputCmd.mPos!=iTotalLen) {
						int iLastPos = sText.length()-1; 
						if (sText.charAt(iLastPos)!='\n' & sText.charAt(iLastPos)!=' ') {
							sText = sTextSpanBdr.append(' ');
						}
					}

				} else if (aKeycode == 120) {
					aCommandID = COMMAND_DEL;
					sText = aIC.getSelectedText(0);
					if (sText == null) {
						return;
					}
				
				} else if ((aKeycode == 99) | (aKeycode == 97)) {
					// Ctrl with key 99 or 97 records nothing.
					return;
				}
			
			}	
			
			dTInputCmd.mCommandID = aCommandID;
			if (aCommandID == COMMAND_ADD) {
				dTInputCmd.mInputText = sText;
			} else if (aCommandID == COMMAND_DEL) {
				String sExText;
				int len = 1;
				
				if (aKeycode == LatinIME.KEYCODE_DELETE ) {
					sExText = et.text.toString();
					// Only the start index is checked; substring takes the one character just
					// after mPos.
					if (!(sExText.length() >= dTInputCmd.mPos & dTInputCmd.mPos >= 0)) {
						return;
					}
					dTInputCmd.mInputText = sExText.substring(dTInputCmd.mPos, dTInputCmd.mPos+len);
				} else {
					dTInputCmd.mInputText = sText;
				}
			}
			int iSize = mDTextInputCommands.size();

			//현재 위치 이후의 redo 기록은 버림
			if (mHistotyPos < iSize) {
				// Removes entries from the tail downward so the remaining indexes stay valid.
				int i=iSize-1;
				for (; i >= mHistotyPos; i--) {
					mDTextInputCommands.remove(i);
				}
			}
			
			mDTextInputCommands.add(dTInputCmd);
			
			mHistotyPos++;
			
			// Dropping the oldest entry shifts every index down by one, so the position follows
			// it.
			if (mHistoryManagerMaxNum < mDTextInputCommands.size()) {
				mDTextInputCommands.removeFirst();
				mHistotyPos--;
			}
		}
	}
	
	CharSequence getClipboardText() {
		CharSequence sClipText=null;

		ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard.getPrimaryClip() != null) {
			ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
			sClipText = item.getText();
		}
		
		return sClipText;
	}
	
	
	
	void undo(InputConnection aIC) {
		//undo 기록이 없으면 아무것도 하지 않음
		if (mHistotyPos != 0 ) {
			// The entry just before mHistotyPos is the most recently applied one.
			DInputCommand dTInputCmd = mDTextInputCommands.get(mHistotyPos-1);
			// Collapses the cursor at the recorded position; added text is then deleted after it,
			// or deleted text is re-inserted.
			aIC.setSelection(dTInputCmd.mPos, dTInputCmd.mPos);
			if (dTInputCmd.mCommandID == COMMAND_ADD) {
				int iDelLength = dTInputCmd.mInputText.length();
				aIC.deleteSurroundingText(0, iDelLength);
			} else if(dTInputCmd.mCommandID == COMMAND_DEL) {
				int iDelLength = dTInputCmd.mInputText.length();
				if (iDelLength >  0) aIC.commitText(dTInputCmd.mInputText, 1);
			}
			mHistotyPos--;
		}
	}	
	
	void redo(InputConnection aIC) {
		
		if (mHistotyPos < mDTextInputCommands.size()) {
			// Replays the entry at mHistotyPos, doing the inverse of undo.
			DInputCommand dTInputCmd = mDTextInputCommands.get(mHistotyPos);
			aIC.setSelection(dTInputCmd.mPos, dTInputCmd.mPos);
			if (dTInputCmd.mCommandID == COMMAND_DEL) {
				int iDelLength = dTInputCmd.mInputText.length();
				aIC.deleteSurroundingText(0, iDelLength);
			} else if(dTInputCmd.mCommandID == COMMAND_ADD) {
				int iDelLength = dTInputCmd.mInputText.length();
				if (iDelLength >  0) aIC.commitText(dTInputCmd.mInputText, 1);
			}
			mHistotyPos++;
		}
	}
	
	void reset() {
		mHistotyPos = 0;
		if (mDTextInputCommands!=null) {
			mDTextInputCommands.clear();
		}
	}
	
	public void setHistoryMax(int aCount) {
		// Takes effect on the next add; a lower limit trims only one entry per add, so an existing
		// longer list shrinks no further.
		mHistoryManagerMaxNum = aCount;
	}
}
