/*
 * Shows a floating strip of icon items built from files instead of a resource table; the base
 * constructor builds nothing because the table is empty and setItems(int[][]) is overridden. show
 * makes the multi pad visible, fills mScrollItems by mGamePadMode and turns them into views tagged
 * with their index. A release on an item comes back through onTouchUp, which applies a button
 * image, opens the button chooser, runs a keyboard or rooting check on the multi pad, or closes
 * the window.
 */
package com.altevia.DService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altevia.ttgamekey.R;

import java.util.Arrays;
import java.util.List;

public class dWinGameList extends dWinMenu {
    private static final boolean D = false;
    private static final String TAG = "SDI_View_WinDPad";
   
    /**
     * Values of mGamePadMode; the default 0 matches none of them, so a touched game item other
     * than Close or Add only opens the button chooser and returns false.
     */
    public static int MODE_KEY_PAD       = 1;
    public static int MODE_TCH_PAD       = 2;
    public static int MODE_BUTTON_IMG    = 3;    
    private static final int[][] ITEM_MENU = {};
    
    public int mGamePadMode = 0;
    
	public dWinGameList(Context context, int aType, int aPosX, int aPosY, int aWidth, int aHeight) {
		super(context, aType, dWinGameList.ITEM_MENU, aPosX, aPosY, aWidth, aHeight);
	}
	
	void setProfiles(List<dWinMultiPad.GameProf> aGameProfiles) {
	}
	
	@Override
	boolean onTouchUp(View aView, MotionEvent event, int iItem) {
		// Items are told apart only by title, compared without case, so any item titled Close or
		// Add takes those branches whatever its position.
		boolean bHandled = true;
		dScrollItem scrItem = mScrollItems.get(iItem);
		
		if (scrItem.mTitle.equalsIgnoreCase("Close")) {
			onDestory();
		} 
		else if (mGamePadMode == MODE_BUTTON_IMG) {
			// The billing branch runs only when the app is neither purchased nor pro; either flag
			// alone leads to applying the image.
			boolean bLimitedVersionPurchase = !dInfo.mIsPurchase;
			boolean bLimitedVersionPro      = !dInfo.mIsPro;

			if ( bLimitedVersionPurchase & bLimitedVersionPro ) {
    			// Asks the main activity, through command 20 on the service packet channel, to
    			// start billing; the strings are read 500 ms later on the calling thread's
    			// handler.
    			mDService.sendPacket(20,
        				             (byte)0,
        				             DService.ADDR_MAIN_ACTIVITY,
        				             (byte)0,
                                     "billingServiceStart".getBytes());
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run(){
                       	String sTitle = null;
                    	String sMsg = null;
                    	
                        if ((!dInfo.mIsPurchase)) {
                        	sTitle = getResources().getString(R.string.popup_title_purchase_thema);
                        	sMsg   = getResources().getString(R.string.popup_msg_purchase_thema);
                        }
                    }
                }, 500);
			} 
			else { // Purchase or Pro Version
				// Applying an image turns the frame entry off and the immovable entry on, hands
				// the image path to the multi pad and stores it under mpad_default_button_img in
				// the default preferences.
				mDService.mMenuCtrl.enableMenu(R.string.menu_show_frame, false);
				mDService.mMenuCtrl.enableMenu(R.string.menu_immovable, true);
				mDService.mMultiPad.setBtnImg(scrItem.mTitle);
				Utils.SavePref(mContext, "default", "mpad_default_button_img", scrItem.mTitle);
			}
    	} 
		else if (scrItem.mTitle.equalsIgnoreCase("Add")) {
			// 버튼 선택창 출력 & 현재 입력창 Invisible
			mDService.mMultiPad.showButtons(iItem);
			// Add flips the two menu entries the other way round from the image branch before
			// closing.
			mDService.mMenuCtrl.enableMenu(R.string.menu_immovable,  false);
			mDService.mMenuCtrl.enableMenu(R.string.menu_show_frame, true);
			onDestory();
		} 
		else {
			// 버튼 선택창 출력 & 현재 입력창 Invisible			
			mDService.mMultiPad.showButtons(iItem);
			String sChkStr;
			
			// Keypad mode sends checkKbd and touchpad mode checkRooting; any other mode returns
			// false with the chooser already shown and the window still open.
			if (this.mGamePadMode == MODE_KEY_PAD)
				sChkStr = "checkKbd";
			else if (this.mGamePadMode == MODE_TCH_PAD)
				sChkStr = "checkRooting";
			else
				return false;
			
			mDService.mMultiPad.RemoteExecPKG(iItem, sChkStr);
			onDestory();
		}
		
		return bHandled;
	}
	
	/**
	 * Returns 0 without touching mScrollItems, so the base constructor leaves the list empty.
	 */
	@Override
	int setItems(int[][] aMenu) {
		return 0;
	}
	
	/**
	 * Button images: one item per file of the buttons folder, titled with its full name (what
	 * setBtnImg takes). Game lists: the game of the profile file aFile, which is loaded into the
	 * multi pad, and "Add". "Close" ends every list.
	 */
	int setItems(String aFile) {
		// Rebuilt from scratch on every call. Example: three image files, one of which cannot be
		// decoded, give two image items plus Close and a result of 3; a profile with no buttons
		// gives only Close.
		mScrollItems.clear();
		if (mGamePadMode == MODE_BUTTON_IMG) {
			String sDir = dInfo.getFileDir(mContext) + dInfo.DIR_MPAD_BUTTONS;
			String[] sFiles = Utils.getFileList(sDir);
			if (sFiles != null) {
				Arrays.sort(sFiles);
				for (String sFile : sFiles) {
					Bitmap bitmap = Utils.LoadBitmapFromInputFile(sDir + "/" + sFile);
					if (bitmap != null) addItem(sDir + "/" + sFile, bitmap);
				}
			}
		} else if (!Utils.isEmpty(aFile) && Utils.isFileExist(aFile)) {
			mDService.mMultiPad.openGProfile(aFile);
			dWinMultiPad.GameProf gProfile = mDService.mMultiPad.mGProfile;
			if (gProfile.mBtnList.size() > 0) {
				Bitmap bitmap = Utils.isEmpty(gProfile.mImgUrl) ? null
						: Utils.LoadBitmapFromInputFile(Utils.getFileFullName(dInfo.getFileDir(mContext), gProfile.mImgUrl));
				if (bitmap == null) bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_joystick);
				addItem(Utils.isEmpty(gProfile.mPkgTitle) ? Utils.nvl(gProfile.mName) : gProfile.mPkgTitle, bitmap);
				addItem("Add", BitmapFactory.decodeResource(getResources(), R.drawable.btn_circle_add));
			}
		}
		addItem("Close", BitmapFactory.decodeResource(getResources(), R.drawable.menu_close_mpad));
		return mScrollItems.size();
	}

	/**
	 * Each item goes to the end of the list, so the call order sets the display order.
	 */
	void addItem(String aTitle, Bitmap aIcon) {
		dScrollItem scrItem = new dScrollItem();
		scrItem.mDataType = dScrollItem.TYPE_ICON_TEXT;
		scrItem.mTitle = aTitle;
		scrItem.mIConBitmap = aIcon;
		scrItem.mCheck = 1;
		mScrollItems.add(scrItem);
	}

	/** The first item carries tag 0, which dWinMenu hands to this form. */
	@Override
	boolean onTouchUp(View aView, MotionEvent event) {
		// The size check keeps the item lookup off an empty list; any other tag, the window's own
		// included, is just consumed.
		if (aView != null && Integer.valueOf(0).equals(aView.getTag()) && mScrollItems.size() > 0)
			return onTouchUp(aView, event, 0);
		return true;
	}
	
	@Override
	void setScrollItems(ViewGroup aScrollViewInner, List<dScrollItem> aItems, int aItemGroupID, int iHeightDP) {
		int iPadding = (int)(3.0f*DService.mScale);
		aScrollViewInner.removeAllViews();
		int iHeight;
		
		{ 
			// calculate size
			iHeight = aScrollViewInner.getHeight();
			
			// Before the first layout pass the inner view reports 0, so the window height less 3
			// dp is used instead.
			if (iHeight == 0)
				iHeight  = mWinParams.height - (int)(3.0f * DService.mScale);
		}
		
		// Each item is an iHeight square; the icon takes 70% and the caption 30% of it, both 2 px
		// narrower. Example: iHeight 100 gives a 98x70 icon over a 98x30 caption.
		ViewGroup.LayoutParams lParms = new ViewGroup.LayoutParams(iHeight, iHeight);
		ViewGroup.LayoutParams lParmsICon = new ViewGroup.LayoutParams(iHeight-2, iHeight * 7 / 10);
		ViewGroup.LayoutParams lParmsText = new ViewGroup.LayoutParams(iHeight-2, iHeight * 3 / 10);
		
    	mWidthOfScrollItems = 0;
		int iSize  = 0;
		
		if (aItems != null)
			iSize  = aItems.size();
		
		for (int iIndex = 0; iIndex < iSize; iIndex++) {
			dScrollItem barItem = aItems.get(iIndex);
			
			LinearLayout lLayout = new LinearLayout(mContext);
			lLayout.setOrientation(LinearLayout.VERTICAL);
			lLayout.setOnTouchListener(mItemTouchListener);
			// Tags start at 0; the shared listener hands tag 0 to the two-argument onTouchUp.
			lLayout.setTag(iIndex);

			ImageView img = new ImageView(mContext);
			img.setImageBitmap(barItem.mIConBitmap);
			
			TextView tvWord = new TextView(mContext);
			tvWord.setText(barItem.mTitle);                	
			tvWord.setTextSize(13);
			tvWord.setTextColor(Color.WHITE);
			tvWord.setGravity(Gravity.CENTER);
			tvWord.setSingleLine(true);
			tvWord.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// A marquee only scrolls while the TextView is selected, so long titles such as image
			// paths keep moving.
			tvWord.setSelected(true);
			
			if (barItem.mDataType == dScrollItem.TYPE_ICON_TEXT) {
				// "Close" and "Add" keep their icon unscaled
				if (!barItem.mTitle.equalsIgnoreCase("Close") & !barItem.mTitle.equalsIgnoreCase("Add")) {
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					img.setPadding(iPadding, 0, iPadding, 0);				
				}
								
				lLayout.addView(img, lParmsICon);            
                lLayout.addView(tvWord, lParmsText);        
            } 
            else {
				img.setPadding(iPadding, iPadding, iPadding, iPadding);
                lLayout.addView(img, lParms);
            }
            
            // Each item adds its width, iHeight, to the width total. dWinMenu compares this total
            // with the scroll view width before it allows dragging.
            mWidthOfScrollItems += lParms.width;
            aScrollViewInner.addView(lLayout, lParms);
        }
	}
	
	/**
	 * Does nothing when the service has no multi pad, since the items and their touch actions all
	 * go through it.
	 */
	void show(String aFile) {
		if (mDService.mMultiPad != null) {
			mDService.mMultiPad.setVisibility(View.VISIBLE);
			setItems(aFile);
			setScrollItems(mInnerLayout, mScrollItems, 0, 100);
		}
	}
}
