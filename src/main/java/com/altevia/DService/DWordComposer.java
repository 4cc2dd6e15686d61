package com.altevia.DService;

import android.content.Context;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * EditText that stands in as the text editor for the soft keyboard. It forwards every commit,
 * composing update and Delete/Enter key over mDConnection, and keeps a local copy of the typed
 * text in the inner connection.
 */
public class DWordComposer extends EditText {
	private static final String TAG = "SDI_WordComposer";
	private static final boolean D = true;
	
	private EditableInputConnection mInputConnection;
	private EditorInfo mEditorInfo;
	Context mContext;
	DConnection mDConnection = null;
	
	public DWordComposer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setFocusableInTouchMode(true);
		setFocusable(true);
		Log.d(TAG, "DWordComposer create 1..");
	}
	public DWordComposer(Context context) {
		super(context);
		
		mContext = context;
		setFocusableInTouchMode(true);
		setFocusable(true);
		Log.d(TAG, "DWordComposer create 0..");
	}
	public DWordComposer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d(TAG, "DWordComposer create 2..");
		
	}

	/**
	 * The input connection is built eagerly here so that mInputConnection exists before any
	 * keyboard attaches.
	 */
	public void setConnection(DConnection aDConnection){
		mDConnection = aDConnection;
		
		mEditorInfo = new EditorInfo();
		onCreateInputConnection(mEditorInfo);
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if(D) Log.d(TAG, "onTouchEvent = " + event.getAction());
		// The keyboard is forced up on finger release only when DService.mPro_id is 15; for other
		// values the touch just reaches the base EditText.
		if(DService.mPro_id == 15 && event.getAction() == MotionEvent.ACTION_UP){
			mEditorInfo = new EditorInfo();
			onCreateInputConnection(mEditorInfo);
		    
			InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

	        imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);

		}
		// Returns true whatever super returned, so this view always consumes the touch.
		return true;
	}
	
	public void showKeyboard(){
		mEditorInfo = new EditorInfo();
		onCreateInputConnection(mEditorInfo);
	    
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
	}
	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	/**
	 * Fills outAttrs on every call but always returns the same connection object. This keeps mText
	 * and the composing state across keyboard reattachments.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		Log.d(TAG, "onCreateInputConnection .. ");
		
		outAttrs.actionLabel = null;
		outAttrs.label = "Composer Test";
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN;
		
		if(mInputConnection == null)
			mInputConnection = new EditableInputConnection(this);
		return mInputConnection;
	}
	
	void setText1(String aText){
		setText(aText);
		
	}
	
	/**
	 * Sends only when Utils.isKeyboardSelected returns false for dInfo.TTK_NAME_SELECTED. A null
	 * connection or null message sends nothing. aCMD is cut to its low byte.
	 */
	void write(int aCMD, String aMsg) {
		// Check that there's actually something to send
		if(Utils.isKeyboardSelected(mContext, dInfo.TTK_NAME_SELECTED) == false){
			if(mDConnection != null && aMsg != null) {

			byte byCMD = (byte)aCMD;

			// The payload is the message's bytes in the platform default charset (UTF-8 on
			// Android).
			byte[] send = aMsg.getBytes();
			// This four-byte field is always {0, 0, 0, 1}, whatever the payload length.
			byte[] byOutDataLen = new byte[4];
			byOutDataLen[0] = 0;
			byOutDataLen[1] = 0;
			byOutDataLen[2] = 0;
			byOutDataLen[3] = 1;
				
			byte[] byArg = new byte[1];
			byArg[0] = byCMD;
			byte[] byOutData = new byte[send.length];

			for(int i = 0; i < send.length; i++){
				byOutData[i] = send[i];
			}

			mDConnection.write(DConnection.SERVICE_OUTSIDE, DPacket.PID_TXT, byOutDataLen, byArg, byOutData);
			}
		}
	}
	
	/**
	 * Mirrors the keyboard's output into mText by replaying commits, composing updates and
	 * deletes.
	 */
	public class EditableInputConnection extends BaseInputConnection {
		private SpannableStringBuilder mEditable;
		private final View mView;
		
		// IME키보드 동작방식이 전부 공백이 넘어오고
		// compsing에서 실제 텍스트가 넘어온다.
		// 공백을 먹이 위해서 캐릭터 수를 사용해서 만들어내야 함.
		
		String mText = "";
		String mComposingTextPrev = "";
		String mComposingTextCur = "";
		int iValidLen = 0;
		
		public EditableInputConnection(View textview) {
			super(textview, true);
			if(D) Log.d(TAG, "EditableInputConnection = ");
			mView = textview;
			// The editable starts out holding "composer", not empty text.
			mEditable = (SpannableStringBuilder) Editable.Factory.getInstance().newEditable("composer");
		}

		@Override
		public Editable getEditable() {
			return mEditable;
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			String sSendMsg = "Commit__" + text + "__" + 1;
			write(1, sSendMsg);
			/*
			commit되면 조합중인 글자는 확정 되므로 널값을 만든다.
			
			S	a	
			commit	composing
			a
			*/
			if(D) Log.d(TAG,"commitText: " + newCursorPosition + "," + text);
			if(mComposingTextCur.length() > 0){// commit되면 composint중인 text 다음에 0~1byte 는 커밋된다. 따라서 이를 잘라야 한다.
				iValidLen = mText.length()-mComposingTextPrev.length(); 
				// iValidLen goes negative when the composing text is longer than mText, for
				// example after deletes; trimming is then skipped. Example: mText "ab가", prev "가",
				// commit "각" gives 3-1=2, so "ab", then "ab각".
				if(iValidLen >= 0 && mText.length() >= iValidLen)
					mText = mText.substring(0, iValidLen);//back key로 지우지만 이전 composing text가 남아 있음. 이것을 지워줌

				mComposingTextPrev = "";
			}
			
			mText += text;
			Log.d(TAG, "commitText=> " + mText);
			
			return super.commitText(text, newCursorPosition);
		}
		
		@Override
		public boolean setComposingText(CharSequence text, int newCursorPosition) {
			String sSendMsg = "Composing__" + text + "__" + 1;
			write(1, sSendMsg);
			
			if (mComposingTextPrev.isEmpty()) {
		        mComposingTextPrev = text.toString();
		        mComposingTextCur = text.toString();
		    }else{
		           // compsing에서 실제 텍스트가 넘어온다.  공백을  먹이 위해서 캐릭터 수를 사용해서 만들어내야 함.
		           // 텍스트 입력을 중간에 위치 된 상태여서 composing 이완성(노말 or 삭제) 되었을때 텍스트중 해당 위치에 있는 텍스트를 삭제 해야 한다. 그러므로 루틴필요
		           // 다른 부분을 지우지 않기 위해 mText에서는 이전 조합 부분을 지우고 다시 현재 조합 부분을 붙인다.
		           mComposingTextCur = text.toString();
		           
		           iValidLen = mText.length()-mComposingTextPrev.length(); 

		           if(iValidLen >= 0 && mText.length() >= iValidLen)
		        	   mText = mText.substring(0, iValidLen);//back key로 지우지만 이전 composing text가 남아 있음. 이것을 지워줌

		           // The next update trims this one; an empty composing text ends the run, so the next
		           // update is appended without trimming.
		           mComposingTextPrev = mComposingTextCur;
		           
		    }
			
			mText += mComposingTextCur;
			
			Log.d(TAG, "setComposingText: " + newCursorPosition + "," + text);
			Log.d(TAG, "setComposingText=> " + mText);
			
			return super.setComposingText(text, newCursorPosition);
		}
		
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			String sSendMsg = "";
			int 	key = 0;
			if( event.getAction() == KeyEvent.ACTION_DOWN){
				int kEvt = event.getKeyCode();
				if (kEvt == KeyEvent.KEYCODE_DEL || kEvt == KeyEvent.KEYCODE_ENTER ) 
				{
					if(kEvt == KeyEvent.KEYCODE_ENTER)key= 10;
					else						key = -5;

					if(D) Log.d(TAG,"sendKeyEvent = " + event.getKeyCode());
				    	
					// %05d zero-pads with the sign: Enter 10 gives "00010", Delete -5 gives
					// "-0005".
					sSendMsg = String.format("%05d", key) + "__onPress__" + Integer.toString(2);
					write(0, sSendMsg);
					sSendMsg = String.format("%05d", key) + "__onRelea__" + Integer.toString(2);
					write(0, sSendMsg);

					// Delete drops one char from mText; an empty mText is left as is.
					if(kEvt == KeyEvent.KEYCODE_DEL && mText.length()>0){
						mText = mText.substring(0,mText.length() - 1);
						Log.d(TAG, "sendKeyEvent back=> " + mText);
					}
					
					return true;
				}
			}
			
			return super.sendKeyEvent(event);
		}
		
		
	}
	
	private IKeyPreIme mIKeyPreImeListener;
	public interface IKeyPreIme{
		public void onKeyPreIme(int keyCode, KeyEvent event);
	}
	public void setKeyProPreImeListener(IKeyPreIme aListener){
		mIKeyPreImeListener = aListener;
	}

	/**
	 * The listener only observes. Returning false lets normal pre-IME dispatch go on.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {	
		if(mIKeyPreImeListener !=null){
			mIKeyPreImeListener.onKeyPreIme(keyCode, event);
		}
		return false;
	}	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		if(D) Log.d(TAG, "DWordComposer onKeyDown = " + keyCode);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
        if (D) Log.d(TAG, "DWordComposer onSaveInstanceState = ");
        return super.onSaveInstanceState();
    }	
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		return super.dispatchKeyEventPreIme(event);
	}
}
