/*
 * Shows a floating popup window whose content and button actions depend on a popup ID given to the
 * constructor. setView inflates one shared layout and reveals only the parts that mode needs: a
 * message, a name field, key-edit fields, a checklist, or a send-text bar flanked by key pads.
 * mItemTouchListener flips each list row's dScrollItem.mCheck. mBtnTouchListener later reads those
 * checks and, by button tag and mPopupID, saves, opens or deletes profiles and macros, persists
 * settings and menu checks, launches packages or sends text to the keyboard service, and in most
 * paths then calls dismiss. dismiss clears the shared dInfo input flags, undoes what showKeyboard
 * changed, and tears the window down only once.
 */
package com.altevia.DService;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altevia.ttgamekey.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class dWinPopup extends dWin
{
	private final String TAG = "SDI_WinPopup";
	/**
	 * D is true, so every debug log call in this class is active.
	 */
	private final boolean D = true;
	
	/**
	 * Used as a popup ID beside the ID_ constants: in this mode button 2 disconnects Bluetooth and
	 * button 1 sends a keyboard message over the inside service.
	 */
	public final static int POPUP_DISCONNECT = 30;

	/**
	 * With a count of 1, setView hides btn_1 and btn_3 and leaves only btn_2; with 2 it hides
	 * btn_3; any other value keeps all three.
	 */
	final static int BTN_CNT_1 = 1;
	public final static int BTN_CNT_2 = 2;
	public final static int BTN_CNT_3 = 3;

	/**
	 * Set to true only at the end of setView for a recognized popup ID; dismiss checks it and
	 * resets it, so onDestory runs at most once per shown popup.
	 */
	boolean mIsViewExisted = false;
	
	int mPopupID;
	int mBtnCnt;
	
	ViewGroup mlProfile;
	ViewGroup mChildLayout;
	
	String mStrTitle;
	String mStrMsg;
	TextView mTViewTitle;
	TextView mTViewMsg;
	
	/**
	 * Shared by the save modes, which take a file name, and the send mode, which takes text to
	 * send; dismiss hides the soft keyboard from it.
	 */
	dEditTextPreIme mETextInput;
	/**
	 * Assigned only in ID_EDIT_BUTTON mode, so these two fields stay null in every other mode.
	 */
	EditText mEtKeyProLabel;
	EditText mEtKeyProCode;
	
	/**
	 * Read only by the delayed runnable in getEditTextLayout.
	 */
	WindowManager.LayoutParams mParams;
	ViewGroup.LayoutParams mMainLayouParms;
	
	/**
	 * The negative values are stored as view tags; mBtnTouchListener recovers them with
	 * Integer.parseInt on the tag's text and routes its switch on them.
	 */
	final static int VIEW_TAG_BTN_1 = -20;
	final static int VIEW_TAG_BTN_2 = -21;
	final static int VIEW_TAG_BTN_3 = -22;
	
	/**
	 * Passed to setItems, which ignores its argument and builds the rows from the popup ID
	 * instead.
	 */
	protected int [][] mMenuItems = new int[][]{};

	public static final int ID_MSG_NORMAL = 0;
	public static final int ID_MSG_EXIT_MAIN_MENU = 1;
	public static final int ID_MSG_RMT_TTK_CHK = 2;
	public static final int ID_MACRO_SAVE= 4;
	public static final int ID_MACRO_OPEN = 5;
	public static final int ID_PROFILE_SAVE	= 6;
	public static final int ID_PROFILE_OPEN = 7;
	public static final int ID_PROFILE_DELETE = 8;
	public static final int ID_CHK_MENU_MAIN = 9;
	public static final int ID_CHK_SETTINGS = 10;
	public static final int ID_EDIT_BUTTON = 15;	
	public static final int ID_SEL_BUTTON_IMG = 16;	
	public static final int ID_CHK_TTK_SEL = 20;
	public static final int ID_CHK_ROOTING = 21;
	public static final int ID_CHK_PKG_EXEC = 22;
	public static final int ID_SEND_MSG = 23;

	/**
	 * Set through setPkgID; button 2 launches this package in ID_CHK_PKG_EXEC mode.
	 */
	String mPkgID;
	/**
	 * Set by showKeyboard; dismiss restores the menu window flags only when this is true.
	 */
	boolean mIsKeyboardShown = false;
	
	public static final String APP_LAUNCHER = "com.android.launcher";
	public static final String APP_SETTINGS = "com.android.settings";
	
	/**
	 * Handles the three bottom buttons: ACTION_DOWN gives press feedback, ACTION_CANCEL resets it
	 * and gives up the gesture, and ACTION_UP resets it and runs the action for the tag and popup
	 * mode.
	 */
	OnTouchListener mBtnTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int iAction = -1;
			int iViewTag;
			String sViewTag;
			
			if(D)Log.d(TAG, "TouchListener Action1 :" + event.getAction()+ "\t X :" + event.getRawX() + "\t Y :" + event.getRawY());			
			
			iAction = event.getAction();
			// The view must carry the integer tag set in setView; a view without a tag would throw
			// here.
			sViewTag = v.getTag().toString();
			iViewTag = Integer.parseInt(sViewTag);
			
			if(D)Log.d(TAG, "TouchListener getTag1 :" + iViewTag);
			
			if(iAction == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundResource(R.drawable.btn_rect_bgr_off);
			}
			else if (iAction == MotionEvent.ACTION_CANCEL)
			{
				v.setPadding(0, 0, 0, 0);
				v.setBackgroundColor(Color.TRANSPARENT);
				// Returning false on cancel reports the event as not handled; the button stays in
				// its reset look.
				return false;
			}
			else if(iAction == MotionEvent.ACTION_UP)
			{
				v.setPadding(0, 0, 0, 0);
				v.setBackgroundColor(Color.TRANSPARENT);

				switch(iViewTag)
				{
				// Button 3's label is set per mode by setView, for example hide in the exit popup
				// and OK or play in the open popups.
				case VIEW_TAG_BTN_3:
					
					if(mPopupID == ID_MSG_EXIT_MAIN_MENU)
					{
						Utils.execPKG(mContext, APP_LAUNCHER);
					}
					else if(mPopupID == ID_SEND_MSG)
					{
						sendMsg(false);
						return true;
					}
					else if(mPopupID == ID_PROFILE_OPEN | mPopupID == ID_MACRO_OPEN)
					{
						int iCnt = mScrollItems.size();						
						for(int index = 0; index < iCnt; index++)
						{
							dScrollItem scrItem = mScrollItems.get(index);
							if(scrItem.mCheck == 1)
							{
								if(mPopupID == ID_PROFILE_OPEN)
								{
									openProfile(mScrollItems.get(index).mTitle);
								}
								else
								{
									openMacro(mScrollItems.get(index).mTitle);
								}
								return true;
							}
						}
					}
					
					if(D)Log.d(TAG, "VIEW_TAG_BTN_2..1..mDService.BTDisconnect() ");
					
					break;
					
				// Button 2 is labelled OK by default, and Delete, Exit or send-with-Enter in other
				// modes.
				case VIEW_TAG_BTN_2:

					if(mPopupID == dWinPopup.POPUP_DISCONNECT)
					{
						mDService.BTDisconnect();
					}
					else if(mPopupID == ID_PROFILE_SAVE | mPopupID == ID_MACRO_SAVE)
					{
						// An empty name makes saveProfile do nothing, but the popup is still
						// dismissed below.
						saveProfile(mETextInput.getText().toString());
					}
					else if(mPopupID == ID_EDIT_BUTTON)
					{
						// The pad changed is the one whose tag setSinglePadInfo stored in
						// mCallerID, so setSinglePadInfo must run before this button is pressed.
						String sKeyLabel = mEtKeyProLabel.getText().toString();						
						String sKeyCode = mEtKeyProCode.getText().toString();						
						dWinSinglePad sPad = mDService.mMultiPad.getPad(mCallerID);
						
						// Returning false here skips the dismiss, so the popup stays open.
						if(sPad == null) return false;
						
						// The label is kept only when a key code is also given; an empty code
						// clears the label.
						if(sKeyCode.length() > 0)
						{
							sPad.setKeyLabel(sKeyLabel);
						}
						else
						{
							sPad.setKeyLabel("");
						}
						
						// A code that is not empty and is not "-1" turns the pad into a key button
						// with that code; otherwise the pad becomes a touch button with pointer
						// index 2.
						if(sKeyCode.length() > 0 & !sKeyCode.equals("-1"))
						{
							sPad.setKeyCode(sKeyCode);
							sPad.mWinType = TYPE_KEY_BUTTON;
						}
						else
						{							
							sPad.mWinType = TYPE_TCH_BUTTON;
							sPad.mPointerIndex = 2;
						}						
					}
					else if(mPopupID == ID_PROFILE_DELETE | mPopupID == ID_MACRO_OPEN | mPopupID == ID_PROFILE_OPEN)
					{
						int iCnt = mScrollItems.size();
						
						for(int index = 0; index < iCnt; index++)
						{
							dScrollItem scrItem = mScrollItems.get(index);
							if(scrItem.mCheck == 1)
							{
								String sFile = dInfo.getFileDir(mContext) + dInfo.getProfDir(mPopupID) + "/" + scrItem.mTitle + ".prof";
								File file = new File(sFile);
								file.delete();
							}
						}
					}
					else if(mPopupID == ID_CHK_MENU_MAIN)
					{
						int iCnt = mScrollItems.size();
						
						for(int index = 0; index < iCnt; index++)
						{
							// Row index i is written into column 3 of the main-menu table row with
							// the same index.
							dWinMenuMain.getMenuItem(mContext)[index][3] = mScrollItems.get(index).mCheck;
						}
						
						// The menu bar is refreshed from the updated table so the new checks show
						// at once, using a row height of 40 dp.
						mDService.mMenuCtrl.setItems(dWinMenuMain.getMenuItem(mContext));
						mDService.mMenuCtrl.setScrollItems(mDService.mMenuCtrl.mInnerLayout, mDService.mMenuCtrl.mScrollItems, 0, 40);
						
						// Saved under the name the menu bar reads in this mode (dWinMenuMain).
						String sPrefName = dInfo.mIsInputDevMode ? "chk_ppad_menu_main" : "chk_mpad_menu_main";
						String sPrefVer = dInfo.getPrefVer(sPrefName);						
						// The version token is appended so that setItems can detect a stored value
						// written by another version from its last comma-separated token, and then
						// reset it.
						String sDefault = Utils.getItemChecks(dWinMenuMain.getMenuItem(mContext), 3) + sPrefVer;	
						Utils.SavePref(mContext, "default", sPrefName, sDefault);
					}
					else if(mPopupID == ID_CHK_SETTINGS)
					{
						int iCnt = mScrollItems.size();
						
						for(int index = 0; index < iCnt; index++)
						{
							// Each row's check is written back into column 2 of the settings table
							// as "0" or "1". The matching dInfo flag is updated by the preference
							// name in column 1, and the boolean is saved under that name.
							mDService.mMenuCtrl.ITEM_SETTINGS_CHECK[index][2] = String.valueOf(mScrollItems.get(index).mCheck);
							
							boolean isTrue = false;
							
							if(mScrollItems.get(index).mCheck == 1) isTrue = true;
							
							String sCurPrefName = mDService.mMenuCtrl.ITEM_SETTINGS_CHECK[index][1];
							if("mpad_vibrate_on".equalsIgnoreCase(sCurPrefName))
							{
								dInfo.mIsMPadVibrateOn = isTrue;
							}
							else if("mpad_menu_move_on".equalsIgnoreCase(sCurPrefName))
							{
								dInfo.mIsMPadMenuMoveOn = isTrue;			
							}
							else if("mpad_display_touch_point".equalsIgnoreCase(sCurPrefName))
							{
								dInfo.mDisplayTouchPoint = isTrue;		

								// Turning the touch-point display on or off also tells the
								// service, with a suffix of 1 or 0.
								String sMsg = "showPointer__" + mScrollItems.get(index).mCheck;	
								mDService.sendText(DService.ADDR_SERVICE, DConnection.SERVICE_OUTSIDE, DPacket.CMD_NORMAL, sMsg);
									
							}
							else return false;
							
							Utils.SavePref(mContext, "default", mDService.mMenuCtrl.ITEM_SETTINGS_CHECK[index][1], isTrue);
						}
					}
					else if(mPopupID == ID_MSG_EXIT_MAIN_MENU)
					{
						// Exiting sends the "setFinish" text to the main activity and destroys the
						// menu control.
						mDService.sendPacket(DConnection.SERVICE_INSIDE, DPacket.PID_TXT, DService.ADDR_MAIN_ACTIVITY, DPacket.CMD_NORMAL, "setFinish".getBytes());
						mDService.mMenuCtrl.onDestory();
					}
					else if(mPopupID == ID_CHK_TTK_SEL)
					{
						// The layout mode is set before the package launches.
						dInfo.mInitLayoutMode = 1;
						Utils.execPKG(mContext, "com.altevia.dooMacro");
					}
					else if(mPopupID == ID_CHK_ROOTING)
					{
						Utils.execUri(mContext, "http://blog.example/1182");
					}
					else if(mPopupID == ID_CHK_PKG_EXEC)
					{
						Utils.execPKG(mContext, mPkgID);
					}
					else if(mPopupID == ID_SEND_MSG)
					{
						// This sends the text and then an Enter; the return keeps the popup open
						// for more input.
						sendMsg(true);
						return true;
					}
					
					if(D)Log.d(TAG, "VIEW_TAG_BTN_2..1..mDService.BTDisconnect() ");
		
					break;
		
				// Button 1 defaults to Cancel; besides the messages below, it only resets the
				// D-pad before dismissing.
				case VIEW_TAG_BTN_1:
					
					if(mPopupID == POPUP_DISCONNECT)
					{
						byte [] bPacket = mDService.mDPacket.make(DPacket.CMD_KBD_MSG, "setKeyProboardMax".getBytes());							
						mDService.sendPacket(DConnection.SERVICE_INSIDE, bPacket);
					}
					else if(mPopupID == ID_SEND_MSG)
					{
						mDService.sendText(DService.ADDR_KBD, DConnection.SERVICE_OUTSIDE, DPacket.CMD_KBD_MSG, "setKeyProboardMax");
					}

					// Hiding and then showing the D-pad resets its visibility to visible, whatever
					// state it was in before.
					mDService.setDPadVisibility(View.INVISIBLE);
					mDService.setDPadVisibility(View.VISIBLE);
					
					break;
															
				}
				
				// Every path that leaves the switch with break hides the keyboard and dismisses
				// the popup.
				Utils.hideKeyBoard(mContext, mETextInput);
				dismiss();				
			}
			return true;
		}
	};
	
	public void setTitle(String aTitle)
	{
		mTViewTitle.setText(aTitle);
		// The message view shows mStrMsg with the title in parentheses, for example "Run" and
		// "Game" give "Run ( Game )"; a null mStrMsg prints as "null".
		mTViewMsg.setText(mStrMsg + " ( " + aTitle + " )");
	}
	
	public void setTitle(int aRscID)
	{
		mTViewTitle.setText(getResources().getString(aRscID));
	}
	
	public void setMessage(int aRscID)
	{
		mTViewMsg.setText(getResources().getString(aRscID));
	}

	public void setPkgID(String aPkgID)
	{
		mPkgID = aPkgID;
	}
	
	/**
	 * Attached to the hidden cancel field, the name/text input and the key-edit fields; it acts
	 * only on ACTION_DOWN.
	 */
	OnKeyListener mOnKeyListener = new OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			if(D)Log.d(TAG, "onKey :" + keyCode);

			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch(keyCode) {
				// Home and Back are handled the same way. In send mode they first restore the
				// keyboard and hide it. They return false, so the key event still goes on to other
				// handlers.
				case KeyEvent.KEYCODE_HOME:
					if(mPopupID == ID_SEND_MSG)
					{
						mDService.sendText(DService.ADDR_KBD, DConnection.SERVICE_OUTSIDE, DPacket.CMD_KBD_MSG, "setKeyProboardMax");
						Utils.hideKeyBoard(mContext, mETextInput);	
					}
					dismiss();
					break;
				case KeyEvent.KEYCODE_BACK:
					if(mPopupID == ID_SEND_MSG)
					{
						mDService.sendText(DService.ADDR_KBD, DConnection.SERVICE_OUTSIDE, DPacket.CMD_KBD_MSG, "setKeyProboardMax");
						Utils.hideKeyBoard(mContext, mETextInput);	
					}
					dismiss();
					break;
				case KeyEvent.KEYCODE_ENTER:
					// Enter sends the text without an added Enter only when the selected keyboard
					// is not the one named in dInfo.TTK_NAME_SELECTED. In the save modes it saves
					// and dismisses. Enter is consumed in every mode.
					if((mPopupID == ID_SEND_MSG) & !Utils.isKeyboardSelected(mContext, dInfo.TTK_NAME_SELECTED)) sendMsg(false);
			    	
					if(mPopupID == ID_PROFILE_SAVE | mPopupID == ID_MACRO_SAVE)
					{
						saveProfile(mETextInput.getText().toString());
						dismiss();
					}
					return true;
				}
			}
			
			return false;
		}
	};
	
	
	/**
	 * Marks remote input as active before each edit; dismiss clears the flag.
	 */
	TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	dInfo.mIsRemoteInput = true;
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	if(D)Log.d(TAG, "TextWatcher :" + s);
        }
        public void afterTextChanged(Editable s) {
        	if(D)Log.d(TAG, "TextWatcher :" + s);
        }
    };
    
	/**
	 * The base class sets up the window from the type, position and size. mPopupID and mBtnCnt
	 * must be assigned before setView, because setView branches on both.
	 */
	public dWinPopup(Context aContext, int aPopupID, int aBtnCnt, final int aType, int aPosX, int aPosY, int aWidth, int aHeight)
	{
		super(aContext, aType, aPosX, aPosY, aWidth, aHeight);
		
		mPopupID = aPopupID;
		mBtnCnt = aBtnCnt;

		setView();
	}

	void setView()
	{
		mMainLLayout = (LinearLayout) inflate(mContext, R.layout.win, null);
		mInnerLayout = (FrameLayout)mMainLLayout.findViewById(R.id.frame_layout);		
		
		mChildLayout = (LinearLayout) inflate(mContext, R.layout.popup_ok_cancel, null);
		LinearLayout lLayoutTitle = (LinearLayout) mChildLayout.findViewById(R.id.llayout_title);
		FrameLayout layout = (FrameLayout) mChildLayout.findViewById(R.id.flayout_main); 
			
		// Default labels are Cancel/OK/OK; mode branches may replace them, and they are applied to
		// the buttons only at the end of setView.
		String sBtn1 = getResources().getString(R.string.cancel);
		String sBtn2 = getResources().getString(R.string.ok);
		String sBtn3 = getResources().getString(R.string.ok);
		
		mTViewTitle =	(TextView)mChildLayout.findViewById(R.id.tView_title);//4.참조하여 해당 버튼을 설정한다.
		mTViewMsg =	(TextView)mChildLayout.findViewById(R.id.tView_msg);
		TextView txtBtn1	= 	(TextView)mChildLayout.findViewById(R.id.btn_1);		
		TextView txtBtn2 = 	(TextView)mChildLayout.findViewById(R.id.btn_2);		
		TextView txtBtn3 = 	(TextView)mChildLayout.findViewById(R.id.btn_3);
		EditText eTextCancel = (EditText)mChildLayout.findViewById(R.id.eText_cancel);
		mETextInput = (dEditTextPreIme)mChildLayout.findViewById(R.id.eText_input);
		
		ScrollView view = (ScrollView)mChildLayout.findViewById(R.id.scroll_profile);
		ListView itemList = (ListView)mChildLayout.findViewById(R.id.item_list);
		mlProfile = (LinearLayout)mChildLayout.findViewById(R.id.llayout_profile);

		txtBtn1.setOnTouchListener(mBtnTouchListener);
		txtBtn2.setOnTouchListener(mBtnTouchListener);
		txtBtn3.setOnTouchListener(mBtnTouchListener);
		txtBtn1.setTag(VIEW_TAG_BTN_1);
		txtBtn2.setTag(VIEW_TAG_BTN_2);
		txtBtn3.setTag(VIEW_TAG_BTN_3);
		
		// The hidden cancel field takes focus so that Back and Home reach mOnKeyListener in modes
		// without a visible input field.
		eTextCancel.setFocusable(true);
		eTextCancel.requestFocus();
		eTextCancel.setOnKeyListener(mOnKeyListener);

		ViewGroup.LayoutParams marginParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mInnerLayout.addView(mChildLayout, marginParams);
		
		if(mBtnCnt == BTN_CNT_1)
		{
			txtBtn1.setVisibility(View.GONE);
			txtBtn3.setVisibility(View.GONE);
		}
		else if(mBtnCnt == BTN_CNT_2)
		{
			txtBtn3.setVisibility(View.GONE);
		}

		// Message-only modes show a text and no input field; the exit popup hides the title row.
		if(mPopupID == ID_MSG_NORMAL | mPopupID == ID_MSG_EXIT_MAIN_MENU | mPopupID == ID_MSG_RMT_TTK_CHK 
				| mPopupID == ID_CHK_TTK_SEL | mPopupID == ID_CHK_ROOTING | mPopupID == ID_CHK_PKG_EXEC)
		{
			if(mPopupID == ID_MSG_EXIT_MAIN_MENU)
			{
				lLayoutTitle.setVisibility(View.GONE);
				mStrMsg = getResources().getString(R.string.menu_popup_msg_exit);
				sBtn2 = getResources().getString(R.string.menu_exit);
				sBtn3 = getResources().getString(R.string.menu_hide);		
			}
			else if(mPopupID == ID_MSG_RMT_TTK_CHK)
			{
				mStrTitle = getResources().getString(R.string.popup_title_rmt_ttk_check);
				mStrMsg = getResources().getString(R.string.popup_msg_rmt_ttk_check);
			}
			else if(mPopupID == ID_CHK_TTK_SEL)
			{
				mStrTitle = getResources().getString(R.string.popup_title_game_ttk_check);
				mStrMsg = getResources().getString(R.string.popup_msg_game_ttk_check);
			}			
			else if(mPopupID == ID_CHK_ROOTING)
			{
				mStrTitle = getResources().getString(R.string.popup_title_game_rooting_check);
				mStrMsg = getResources().getString(R.string.popup_msg_game_rooting_check);
			}
			else if(mPopupID == ID_CHK_PKG_EXEC)
			{
				mStrMsg = getResources().getString(R.string.popup_msg_pkg_exec);
			}

			mTViewMsg.setVisibility(View.VISIBLE);
			initFrame();
		}
		else if(mPopupID == ID_PROFILE_SAVE | mPopupID == ID_MACRO_SAVE)
		{
			mStrTitle = getResources().getString(R.string.title_profile_save);
			if(mDService.mMultiPad.mPrevProfName != null) mETextInput.setText(mDService.mMultiPad.mPrevProfName);
			 
			if(dInfo.mIsInputDevMode)
			{
				String sPkgName = Utils.getPackageName(mContext, 2);
				String sProfName = sPkgName.replace(".", "");
				sProfName = sProfName.replace(System.getProperty("line.separator"), " ");
			
				if(mPopupID == ID_PROFILE_SAVE)
				{
					mETextInput.setText(sProfName);
				}
				else if(mPopupID == ID_MACRO_SAVE)
				{
					mETextInput.setText("M_" + sProfName);
				}
			}
			
			mETextInput.setVisibility(View.VISIBLE);
			mETextInput.requestFocus();
			mETextInput.setOnKeyListener(mOnKeyListener);
			mETextInput.addTextChangedListener(mTextEditorWatcher);
			showKeyboard();
			initFrame();
			
			// Stays true while a save popup is open; dismiss resets it.
			dInfo.mIsInputDevText = true;
		}
		else if(mPopupID == ID_SEND_MSG)
		{
			sBtn2 = getResources().getString(R.string.label_send_enter);
			sBtn3 = getResources().getString(R.string.label_send_key);
			mETextInput.setVisibility(View.VISIBLE);	
			mETextInput.requestFocus();
			mETextInput.setOnKeyListener(mOnKeyListener);

			ViewGroup.LayoutParams childParams = mChildLayout.getLayoutParams();
			ViewGroup.LayoutParams titleParams = lLayoutTitle.getLayoutParams();
			FrameLayout.LayoutParams bodyParams = (FrameLayout.LayoutParams)mETextInput.getLayoutParams();
			
			// When the named keyboard is selected, the input is collapsed to zero height, only
			// Cancel is shown, the button row is narrowed to 200 dp, and the text watcher is
			// attached.
			if(Utils.isKeyboardSelected(mContext, dInfo.TTK_NAME_SELECTED))
			{
				lLayoutTitle.setPadding(0, (int)(10 * DService.mScale), 0, 0);
				titleParams.height = (int)(50 * DService.mScale);
				bodyParams.height = (int)(0 * DService.mScale);
				
				mStrTitle = getResources().getString(R.string.popup_title_remote_ttk);
				txtBtn2.setVisibility(View.GONE);
				txtBtn3.setVisibility(View.GONE);

				LinearLayout lLayoutOkCancel = (LinearLayout) mChildLayout.findViewById(R.id.llayout_ok_cancel);
				ViewGroup.LayoutParams okCancelParams = lLayoutOkCancel.getLayoutParams();
				
				okCancelParams.width = Utils.DpToPix(mContext, 200);
				lLayoutOkCancel.setLayoutParams(okCancelParams);
				
				mETextInput.addTextChangedListener(mTextEditorWatcher);
			}
			else
			{
				// Otherwise the title row shrinks to 10 units and the input gets 60 units of
				// height, both scaled by DService.mScale.
				titleParams.height = (int)(10 * DService.mScale);
				bodyParams.height = (int)(60 * DService.mScale);
			}
			
			lLayoutTitle.setLayoutParams(titleParams);
			mETextInput.setLayoutParams(bodyParams);
			
			showKeyboard();
			
			childParams.width = mWinWidth - mWinHeight * 2;
			
			mChildLayout.setLayoutParams(childParams);
			mChildLayout.setX(mWinHeight);
			
			dInfo.mIsBtnMovable = false;
			
			int iPadding = Utils.DpToPix(mContext, 5);
			int iWidth = mWinHeight / 2;
			int iHeight = mWinHeight / 2;
			
			marginParams.width = iWidth;
			marginParams.height = iHeight;
			
			mInnerLayout.setBackgroundResource(R.drawable.popup_bgr);
			
			dWinSinglePad btnLeft1 = new dWinSinglePad(mContext, TYPE_KEY_BUTTON, -1, String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN), 0, 0, 0, 0, 0, 0, iWidth, iHeight, "Down");
			btnLeft1.mDisplayView.setPadding(iPadding, iPadding, iPadding, iPadding);
			mInnerLayout.addView(btnLeft1, marginParams);
	
			dWinSinglePad btnLeft2 = new dWinSinglePad(mContext, TYPE_KEY_BUTTON, -1, String.valueOf(KeyEvent.KEYCODE_VOLUME_UP), 0, 0, 0, 0, 0, 0, iWidth, iHeight, "Up");
			btnLeft2.setX(iWidth);
			btnLeft2.setY(0);
			btnLeft2.mDisplayView.setPadding(iPadding, iPadding, iPadding, iPadding);
			mInnerLayout.addView(btnLeft2, marginParams);

			dWinSinglePad btnLeft3 = new dWinSinglePad(mContext, TYPE_KEY_BUTTON, -1, String.valueOf(KeyEvent.KEYCODE_HOME), 0, 0, 0, 0, 0, 0, iWidth, iHeight, "Home");
			btnLeft3.setX(0);
			// Because iWidth equals iHeight (both half the window height), using iWidth for Y
			// places the pad on the second row.
			btnLeft3.setY(iWidth);
			btnLeft3.mDisplayView.setPadding(iPadding, iPadding, iPadding, iPadding);
			mInnerLayout.addView(btnLeft3, marginParams);
	
			dWinSinglePad btnLeft4 = new dWinSinglePad(mContext, TYPE_KEY_BUTTON, -1, String.valueOf(KeyEvent.KEYCODE_BACK), 0, 0, 0, 0, 0, 0, iWidth, iHeight, "Back");
			btnLeft4.setX(iWidth);
			btnLeft4.setY(iWidth);
			btnLeft4.mDisplayView.setPadding(iPadding, iPadding, iPadding, iPadding);
			mInnerLayout.addView(btnLeft4, marginParams);
			
			dWinSinglePad btnRight1 = new dWinSinglePad(mContext, TYPE_MOUSE_PAD, dWinMultiPad.PIDX_MOUSE, "-1", 0, 0, 0, 0, Utils.BpToPix(mContext,0,0), Utils.BpToPix(mContext,1,0), mWinHeight, mWinHeight, "Mouse");
			btnRight1.setX(mWinWidth - mWinHeight);
			btnRight1.mDisplayView.setPadding(iPadding, iPadding, iPadding, iPadding);			
			
			// The mouse pad uses the full window height as both sides, unlike the half-size key
			// pads.
			marginParams.width = mWinHeight;			
			marginParams.height = mWinHeight;
			
			mInnerLayout.addView(btnRight1, marginParams);

			initFrame();
		}
		else if(mPopupID == ID_EDIT_BUTTON)
		{
			mStrTitle = getResources().getString(R.string.title_profile_save);
			
			LinearLayout lLayout = (LinearLayout) mChildLayout.findViewById(R.id.layout_edit_button);
			lLayoutTitle.setVisibility(View.GONE);
			lLayout.setVisibility(View.VISIBLE);
			
			TextView tvKeyLabel = (TextView) mChildLayout.findViewById(R.id.tv_key_label);
			TextView tvKeyCode = (TextView) mChildLayout.findViewById(R.id.tv_key_code);
			
			tvKeyLabel.setText("Label");
			tvKeyCode.setText("Code");
			
			mEtKeyProLabel = (EditText) mChildLayout.findViewById(R.id.et_key_label);
			mEtKeyProCode = (EditText) mChildLayout.findViewById(R.id.et_key_code);
			
			mEtKeyProLabel.requestFocus();
			mEtKeyProLabel.setOnKeyListener(mOnKeyListener);
			mEtKeyProCode.setOnKeyListener(mOnKeyListener);

			new Handler().postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					Utils.showKeyboard(mContext, mEtKeyProLabel);
				}
			}, 300);
			
			initFrame();
		}
		else if(mPopupID == ID_PROFILE_OPEN | mPopupID == ID_PROFILE_DELETE | mPopupID == ID_MACRO_OPEN 
				| mPopupID == ID_CHK_MENU_MAIN | mPopupID == ID_CHK_SETTINGS | mPopupID == ID_SEL_BUTTON_IMG)
		{
			if(mPopupID == ID_PROFILE_OPEN | mPopupID == ID_MACRO_OPEN)
			{				
				mStrTitle = getResources().getString(R.string.title_profile_open);
				sBtn2 = getResources().getString(R.string.delete);
				sBtn3 = getResources().getString(R.string.ok);
				
				if(mPopupID == ID_MACRO_OPEN)
				{
					mStrTitle = getResources().getString(R.string.title_profile_open_macro);
					if(dWinSinglePad.mSelectedTag == 0) sBtn3 = getResources().getString(R.string.play);
				}				
			}
			else if(mPopupID == ID_PROFILE_DELETE)
			{
				mStrTitle = getResources().getString(R.string.title_profile_delete);
				sBtn2 = getResources().getString(R.string.delete);
			}
			else if(mPopupID == ID_CHK_MENU_MAIN)
			{
				mStrTitle = getResources().getString(R.string.title_menu_check);
			}			
			else if(mPopupID == ID_CHK_SETTINGS)
			{
				mStrTitle = getResources().getString(R.string.title_mpad_settings);
			}
			else if(mPopupID == ID_SEL_BUTTON_IMG)
			{
				mStrTitle = getResources().getString(R.string.title_menu_check);
			}
						
			itemList.setVisibility(View.VISIBLE);
			setListView(itemList);		
			
			initFrame();
		}
		else
		{
			// An unknown popup ID returns before the window flags are set and before
			// mIsViewExisted is set, so dismiss will not call onDestory for it.
			return;
		}
		
		// The flags are replaced with FLAG_KEEP_SCREEN_ON alone; without FLAG_NOT_FOCUSABLE the
		// window can take focus and key input.
		mWinParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mWinManager.updateViewLayout(mMainLLayout, mWinParams);

		mIsViewExisted = true;

		mTViewTitle.setText(mStrTitle);
		mTViewMsg.setText(mStrMsg);
		txtBtn1.setText(sBtn1);
		txtBtn2.setText(sBtn2);
		txtBtn3.setText(sBtn3);
		
		bringToFront();
	}
	
	/**
	 * Builds the rows with setItems and hands the same mScrollItems and mItemTouchListener to the
	 * adapter, so row touches change the items that mBtnTouchListener reads later.
	 */
	void setListView(ListView aList)
	{
		setItemTouchListener(mItemTouchListener);
		setItems(mMenuItems);
		setSize();		
		
		ListAdapter listAdapter = new dScrollItemAdapter(mContext, mPopupID, mScrollItems, mItemTouchListener);
		
		aList.setAdapter(listAdapter);
		aList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	/**
	 * These track the chosen radio row in ID_SEL_BUTTON_IMG mode; they are -1 and null until the
	 * first pick.
	 */
	private int mSelectedPosition = -1; 
	private RadioButton mSelectedRB;

	public OnTouchListener mItemTouchListener = new OnTouchListener() 
	{
		@Override
		public boolean onTouch(View aView, MotionEvent event)
		{
			int iAction = -1;
			Object oTag;
			String sViewTag;
			View v = null;
			int iType = 0;
			boolean isProcessed = false;
			
			if(D)Log.d(TAG, "TouchListener Action1 :" + event.getAction()+ "\t X :" + event.getRawX() + "\t Y :" + event.getRawY());
			
			iAction = event.getAction();
			oTag = aView.getTag();
			sViewTag = oTag.toString();
			
			if(D)Log.d(TAG, "TouchListener getTag1 :" + sViewTag);
			
			// item type: 1 text, 2 check box, 3 icon
			if(aView instanceof ImageView)
			{
				v = aView;
				iType = 3;
			}			
			else if(aView instanceof CheckBox)
			{
				v = aView;
				iType = 2;
			}
			else if(aView instanceof TextView)
			{
				v = aView;
				iType = 1;
			}
			else
			{
				// Any other view type is consumed with no effect.
				return true;
			}
			
			// Views with a non-integer tag are left unprocessed and return false.
			if(Utils.isInteger(sViewTag))
			{
				dScrollItem scrItem;
				int iViewTag = Integer.parseInt(sViewTag);
				Point curPos = new Point();
				curPos.x = (int) event.getRawX();
				curPos.y = (int) event.getRawY();
				
				switch (iAction) {
				case MotionEvent.ACTION_DOWN:
					// DOWN and MOVE only record raw screen positions in the base fields; selection
					// happens on UP.
					mFirstPos = curPos;
					mLastPos = mFirstPos;
					break;

				case MotionEvent.ACTION_UP:

					// Tapping a row's text in an open popup opens that file directly, without
					// using the checks.
					if(iType == 1 & (mPopupID == ID_PROFILE_OPEN | mPopupID == ID_MACRO_OPEN))
					{
						String sPFileName = mScrollItems.get(iViewTag).mTitle;
						if(mPopupID == ID_PROFILE_OPEN)
						{
							openProfile(sPFileName);
						}
						else
						{
							openMacro(sPFileName);
						}
					}
					else if((iType == 2) & ((mPopupID == ID_MACRO_OPEN) | (mPopupID == ID_PROFILE_OPEN) | (mPopupID == ID_PROFILE_DELETE) | (mPopupID == ID_CHK_MENU_MAIN) | (mPopupID == ID_CHK_SETTINGS)))
					{
						// A check-box tap flips mCheck between 0 and 1 and keeps the box in step
						// with it.
						scrItem = mScrollItems.get(iViewTag);
						if(scrItem.mCheck == 1)
						{
							scrItem.mCheck = 0;
						}
						else
						{
							scrItem.mCheck = 1;
						}
						
						((CheckBox)aView).setChecked((scrItem.mCheck == 0) ? false : true);
					}
					else if(mPopupID == ID_SEL_BUTTON_IMG)
					{
						// A radio tap unchecks the previously chosen radio and clears its item,
						// then checks the new one. For example, picking row 2 and then row 5
						// leaves item 2 at 0 and item 5 at 1; tapping the same row again keeps it
						// checked.
						if(iViewTag != mSelectedPosition & mSelectedRB != null) // if the selection has changed
						{
							mSelectedRB.setChecked(false);
							dScrollItem item = mScrollItems.get(mSelectedPosition);
							if(item.mCheck == 1)
							{
								item.mCheck = 0;
							}
						}
						mSelectedPosition = iViewTag;
						mSelectedRB = (RadioButton)aView;

						dScrollItem item = mScrollItems.get(iViewTag);
						if(item.mCheck == 0)
						{
							item.mCheck = 1;
						}

						mSelectedRB.setChecked((item.mCheck == 0) ? false : true);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					mLastPosPrev = mLastPos;
					mLastPos = curPos;
					break;

				case MotionEvent.ACTION_CANCEL:
					v.setPadding(0, 0, 0, 0);
					v.setBackgroundColor(Color.TRANSPARENT);
					break;
				}
			
				isProcessed = true;
			}
			
			return isProcessed;
		}
	};
	
	public void setSinglePadInfo(dWinSinglePad aPad)
	{
		if(mPopupID == ID_EDIT_BUTTON)
		{
			// The pad's tag must be an Integer; it becomes mCallerID, which button 2 later uses to
			// find the pad to update.
			mCallerID = (Integer)aPad.getTag(); 

			mEtKeyProLabel.setText(Utils.nvl(aPad.mKeyLabel));
			mEtKeyProCode.setText(String.valueOf(aPad.mKeyCode));
		}
	}
	
	LinearLayout getEditTextLayout()
	{
		// Builds a centered EditText wired to mOnKeyListener; 500 ms later the window in mParams
		// is updated with FLAG_KEEP_SCREEN_ON.
		LinearLayout mainLayout = new LinearLayout(mContext);
		LinearLayout subLayout = new LinearLayout(mContext);
		subLayout.setOrientation(LinearLayout.VERTICAL);	                
		ViewGroup.LayoutParams layoutParamsSub = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		EditText eText = new EditText(mContext);
		
		mainLayout.setGravity(Gravity.CENTER);
		subLayout.setGravity(Gravity.CENTER);
		eText.setGravity(Gravity.CENTER);
		eText.setHint("Remote input test..");
		eText.setOnKeyListener(mOnKeyListener);
		
		subLayout.addView(eText, layoutParamsSub);                
		mainLayout.addView(subLayout, layoutParamsSub);

		eText.setFocusable(true); 
		eText.requestFocus(); 
		new Handler().postDelayed(new Runnable() 
	    {  
	      public void run() 
	      {   
	    	  mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			  mWinManager.updateViewLayout(mMainLLayout, mParams);
	      }
	    }, 500);
		
		return mainLayout;
	}
	
	/**
	 * Changes the menu window flags so the keyboard can open for mETextInput; dismiss restores
	 * FLAG_NOT_FOCUSABLE when mIsKeyboardShown is set.
	 */
	void showKeyboard()
	{
		mDService.mMenuCtrl.setWinFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Utils.showKeyboard(mContext, mETextInput);
		mIsKeyboardShown = true;
	}
	
	void openMacro(String sPFileName) 
	{
		// The path is built from the macro profile dir regardless of mPopupID.
		String sGProfile = Utils.getFileFullName(dInfo.getFileDir(mContext), dInfo.getProfDir(ID_MACRO_OPEN) + "/" + sPFileName + ".prof");
		
		// With no pad selected (tag 0), the macro goes to the mouse cursor and gets its repeat
		// interval from the file. Otherwise the pad with that tag in mBtnHash gets it, and the tag
		// is reset to 0 so the next open targets the cursor again.
		if(dWinSinglePad.mSelectedTag == 0)
		{
			mDService.mMouseCursor.mMacro = mDService.mMultiPad.openMacro(sGProfile, true);
			mDService.mMouseCursor.mMacro.mFile = sPFileName;
			mDService.mMultiPad.setRptInterval(sGProfile, mDService.mMouseCursor.mMacro);
		}
		else
		{
			dWinSinglePad btn = mDService.mMultiPad.mBtnHash.get(dWinSinglePad.mSelectedTag);
			btn.mMacro = mDService.mMultiPad.openMacro(sGProfile, false);
			btn.mMacro.mFile = sPFileName;
			
			dWinSinglePad.mSelectedTag = 0;
		}
		
		if(D)Log.d(TAG, "ID_PROFILE_OPEN..1");
		Utils.hideKeyBoard(mContext, mETextInput);			
		if(D)Log.d(TAG, "ID_PROFILE_OPEN..2");
		dismiss();
	}

	/**
	 * Loads the profile, shows its buttons, dismisses the popup, and then sends "checkRooting" to
	 * the service.
	 */
	void openProfile(String sPFileName) 
	{
		String sGProfile = Utils.getFileFullName(dInfo.getFileDir(mContext), dInfo.getProfDir() + "/" + sPFileName + ".prof");
		mDService.mMultiPad.openGProfile(sGProfile);
		mDService.mMultiPad.showButtons(0);
		
		if(D)Log.d(TAG, "ID_PROFILE_OPEN..1");
		Utils.hideKeyBoard(mContext, mETextInput);			
		if(D)Log.d(TAG, "ID_PROFILE_OPEN..2");
		dismiss();
		mDService.sendPacket(DConnection.SERVICE_OUTSIDE, DPacket.PID_TXT, DService.ADDR_SERVICE, DPacket.CMD_NORMAL, "checkRooting".getBytes());
	}
	
	/**
	 * Rebuilds rows in the given container at a fixed 25 scaled units high; at scale 2 rows are 50
	 * px, icons 50x50 and lower text 48x15. Each row is a FrameLayout tagged with its index and
	 * wired to mItemTouchListener. A null list gives no rows, and aItemGroupID only appears in the
	 * log.
	 */
	@Override
	void setScrollItems(ViewGroup aScrollViewInner, List<dScrollItem> aItems, int aItemGroupID, int iHeightDP)
	{
		aScrollViewInner.removeAllViews();
		
		int iHeight = aScrollViewInner.getHeight();
		
		if(iHeight == 0) iHeight = mWinParams.height - (int)(3 * DService.mScale);
		iHeight = (int)(25 * DService.mScale);
		ViewGroup.LayoutParams lParms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iHeight);
		ViewGroup.LayoutParams lParmsICon = new ViewGroup.LayoutParams(iHeight, iHeight);
		ViewGroup.LayoutParams lParmsText = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iHeight);
		ViewGroup.LayoutParams lParmsTextUpper = new ViewGroup.LayoutParams(iHeight - 2, iHeight * 7 / 10);
		ViewGroup.LayoutParams lParmsTextLower = new ViewGroup.LayoutParams(iHeight - 2, iHeight * 3 / 10);
		mWidthOfScrollItems = 0;		
		
		int iSize = 0; 		
		
		if(aItems != null) iSize = aItems.size();
		if(D)Log.d(TAG, "setScrollICons aItemGroupID, iItemSize.." + aItemGroupID + ", " + iSize);
			
		for(int index = 0; index < iSize; index++)
		{
			dScrollItem barItem = aItems.get(index);			

			FrameLayout lLayout = new FrameLayout(mContext);
			lLayout.setOnTouchListener(mItemTouchListener);
			lLayout.setTag(index);
			
			CheckBox chkBox = new CheckBox(mContext);
			
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.gravity = Gravity.RIGHT;
			ImageView img = new ImageView(mContext);
			
			byte [] bIcon = barItem.mICon;
			
			// The icon bitmap is decoded for every row, even for row types that never add the
			// image.
			img.setImageDrawable(new BitmapDrawable(mContext.getResources(), Utils.convertBytesToBitmap(bIcon)));

			TextView tvWord = new TextView(mContext);
			tvWord.setText(barItem.mTitle);
			tvWord.setTextSize(TEXT_SIZE);
			tvWord.setTextColor(Color.WHITE);
			tvWord.setGravity(Gravity.CENTER);		
			tvWord.setSelected(true);			
			
			if(barItem.mDataType == dScrollItem.TYPE_TEXT)
			{
				lLayout.addView(tvWord, lParmsTextLower);
			}	
			else if(barItem.mDataType == dScrollItem.TYPE_ICON)
			{
				lLayout.addView(img, lParmsICon);
			}
			else if(barItem.mDataType == dScrollItem.TYPE_ICON_TEXT_CHECK)
			{
				lLayout.addView(tvWord, lParmsText);				
				lLayout.addView(chkBox, params2);
			}
	
			// Rows of any other data type are added empty.
			aScrollViewInner.addView(lLayout, lParms);			
		}
	}
	
	void sendMsg(boolean aAddEnter)
	{
		// Sends "commit__" with the text and a trailing space to the keyboard address. With
		// aAddEnter it then sends "00010__onRelea__2". The field is cleared afterwards, so
		// repeated sends start from empty text.
		String sMsg = "commit__" + mETextInput.getText() + " ";	
		mDService.sendText(DService.ADDR_KBD, DConnection.SERVICE_OUTSIDE, DPacket.CMD_KBD_MSG, sMsg);
		if(aAddEnter)
		{
			sMsg = String.format("%05d", 10) + "__onRelea__2";
			mDService.sendText(DService.ADDR_KBD, DConnection.SERVICE_OUTSIDE, DPacket.CMD_NORMAL, sMsg);
		}
		mETextInput.setText("");
	}
	
	void saveProfile(String aName) 
	{
		// An empty name does nothing; otherwise dots are stripped, for example "my.set" is saved
		// as "myset".
		if(aName.length() > 0)
		{
			String sName = aName.replace(".", "");
			
			if(mPopupID == ID_PROFILE_SAVE)
			{
				mDService.mMultiPad.saveGProfile(sName);
			}
			else if(mPopupID == ID_MACRO_SAVE)
			{
				// In macro mode the mouse cursor's current macro is renamed before being saved.
				mDService.mMouseCursor.mMacro.mFile = sName;				
				mDService.mMultiPad.saveMacro(mDService.mMouseCursor.mMacro);			
			}
		}
	}
	
	/**
	 * Ignores aMenu and rebuilds mScrollItems by popup ID; it returns the row count, or 0 when the
	 * directory listing is null.
	 */
	@Override
	int setItems(int[][] aMenu)
	{
		mScrollItems.clear();
		
		if(mPopupID == ID_PROFILE_OPEN | mPopupID == ID_MACRO_OPEN | mPopupID == ID_PROFILE_DELETE)
		{
			String[] fileList = Utils.getFileList(dInfo.getFileDir(mContext) + dInfo.getProfDir(mPopupID));

			if(fileList == null) return 0;
			
			Arrays.sort(fileList);
			
			for(int i=0; i < fileList.length; i++)
			{
				// Only names with exactly one dot and a "prof" extension, in any case, become
				// rows: "x.PROF" is kept and "a.b.prof" is skipped. mTextRscID holds the index in
				// the sorted listing, which counts skipped files too.
				String[] sFileName = fileList[i].split("\\.");
				if(sFileName.length == 2)
				{
					if(!sFileName[1].equalsIgnoreCase("prof")) continue;
					
					dScrollItem scrItem = new dScrollItem(); 
						
					if(mPopupID == ID_PROFILE_OPEN | mPopupID == ID_MACRO_OPEN )
					{
						scrItem.mDataType = dScrollItem.TYPE_TEXT;
						scrItem.mWidth = mWinWidth;
						
						scrItem.mDataType = dScrollItem.TYPE_TEXT_CHECK;
						scrItem.mWidth = mWinWidth - (int)(30 * DService.mScale);
					}
					else if(mPopupID == ID_PROFILE_DELETE)
					{
						scrItem.mDataType = dScrollItem.TYPE_TEXT_CHECK;
						scrItem.mWidth = mWinWidth - (int)(30 * DService.mScale);					
					}
					
					scrItem.mTitle = sFileName[0];
					scrItem.mTextRscID = i;
					scrItem.mIConRscID = 0;					
					scrItem.mCheck = 0;
					
					mScrollItems.add(scrItem);
				}
			}
		}
		else if(mPopupID == ID_CHK_MENU_MAIN)
		{
			int[][] mainMenu = dWinMenuMain.getMenuItem(mContext);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			
			String sPrefName = dInfo.mIsInputDevMode ? "chk_ppad_menu_main" : "chk_mpad_menu_main";
			String sPrefVer = dInfo.getPrefVer(sPrefName);
			String sDefault = Utils.getItemChecks(mainMenu, 3) + sPrefVer;
			String sPrefValues = sp.getString(sPrefName, "");
			String [] sItemChecked = sPrefValues.split(",");			

			// An empty stored value splits to one empty token; that, or a last token that differs
			// from the version, rewrites the default synchronously and uses it.
			if(sItemChecked[0].length() == 0 | !sItemChecked[sItemChecked.length - 1].equals(sPrefVer))
			{
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(sPrefName, sDefault);
		        editor.commit();
		        sItemChecked = sDefault.split(",");
			}
			
			for(int i=0; i < mainMenu.length; i++)
			{
				// Skipped plus rows still consume index i, so checks are read by table index, not
				// by row count.
				if(mainMenu[i][1] == R.string.menu_item_plus) continue;
				
				dScrollItem scrItem = new dScrollItem(); 
				
				scrItem.mDataType = dScrollItem.TYPE_ICON_TEXT_CHECK;
				scrItem.mTextRscID = mainMenu[i][1];				
				
				scrItem.mTitle = Utils.getStringAt(getResources().getString(scrItem.mTextRscID),":", 1);
				// A non-numeric stored token makes parseInt throw here.
				scrItem.mCheck = Integer.parseInt(sItemChecked[i]);
				
				scrItem.mWidth = mWinWidth - (int)(30 * DService.mScale);
				
				Drawable dIcon = getResources().getDrawable(mainMenu[i][2]);
				scrItem.mICon = Utils.convertBitmapToBytes(((BitmapDrawable)dIcon).getBitmap());				
				
				mScrollItems.add(scrItem);
			}			
		}
		else if(mPopupID == ID_CHK_SETTINGS)
		{
			String[][] mainMenu = mDService.mMenuCtrl.ITEM_SETTINGS_CHECK;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			
			for(int i=0; i < mainMenu.length; i++)
			{
				dScrollItem scrItem = new dScrollItem(); 
				
				scrItem.mDataType = dScrollItem.TYPE_TEXT_CHECK;
				scrItem.mTitle = mainMenu[i][0];
				
				// Column 2 gives the default ("1" means on); a boolean already stored under the
				// column-1 name takes precedence.
				boolean bDefault = mainMenu[i][2].equalsIgnoreCase("1");				
				scrItem.mCheck = (sp.getBoolean(mainMenu[i][1], bDefault)) ? 1 : 0;
				
				scrItem.mWidth = mWinWidth - (int)(30 * DService.mScale);				
				
				mScrollItems.add(scrItem);
			}			
		}
		else if(mPopupID == ID_SEL_BUTTON_IMG)
		{
			// Image selection reads ITEM_MENU and the mpad preference name in either mode, and
			// builds radio rows.
			int[][] mainMenu = dWinMenuMain.ITEM_MENU;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			
			String sPrefVer = dInfo.getPrefVer("chk_mpad_menu_main");
			String sDefault = Utils.getItemChecks(mainMenu, 3) + sPrefVer;
			String sPrefValues = sp.getString("chk_mpad_menu_main", "");
			String [] sItemChecked = sPrefValues.split(",");			

			if(sItemChecked[0].length() == 0 | !sItemChecked[sItemChecked.length - 1].equals(sPrefVer))
			{
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("chk_mpad_menu_main", sDefault);
		        editor.commit();
		        sItemChecked = sDefault.split(",");
			}
			
			for(int i=0; i < mainMenu.length; i++)
			{
				if(mainMenu[i][1] == R.string.menu_item_plus) continue;
				
				dScrollItem scrItem = new dScrollItem(); 
				
				scrItem.mDataType = dScrollItem.TYPE_ICON_RADIO;
				scrItem.mTextRscID = mainMenu[i][1];				
				scrItem.mTitle = Utils.getStringAt(getResources().getString(scrItem.mTextRscID),":", 1);
				scrItem.mCheck = Integer.parseInt(sItemChecked[i]);				
				scrItem.mWidth = mWinWidth - (int)(30 * DService.mScale);
				
				Drawable dIcon = getResources().getDrawable(mainMenu[i][2]);
				scrItem.mICon = Utils.convertBitmapToBytes(((BitmapDrawable)dIcon).getBitmap());
				
				mScrollItems.add(scrItem);
			}			
		}
		
		if(D)Log.d(TAG, "mItems..init ");			
		
		return mScrollItems.size();		
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
        super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Only logs; this override does not position any child views.
		if(D)Log.d(TAG, "onLayout start..2");
	}
	
	private boolean isSystemPackage(PackageInfo pkgInfo)
	{
	    // True when the FLAG_SYSTEM bit is set in the package's application flags.
	    return ((pkgInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
	}	
	
	public void removeView()
	{
		// Removes the window only when mIsGrpWinService is set, fetching the WindowManager again
		// first.
		if(mIsGrpWinService)
		{
			mWinManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
			mWinManager.removeView(mMainLLayout);
		}
	}	
	
	void dismiss()
	{
		// These dInfo flags are cleared on every call, even when the view was already torn down.
		dInfo.mIsRemoteInput = false;		
		dInfo.mIsInputDevText = false;		

		if(mIsKeyboardShown)
		{
			if(mETextInput != null) Utils.hideKeyBoard(mContext, mETextInput);
			if(mDService.mMenuCtrl != null) mDService.mMenuCtrl.setWinFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}

		// mIsViewExisted is reset before onDestory, so a second dismiss skips teardown.
		if(mMainLLayout != null & mIsViewExisted) 
		{
			mIsViewExisted = false;
			onDestory();
			
		}
	}
}
