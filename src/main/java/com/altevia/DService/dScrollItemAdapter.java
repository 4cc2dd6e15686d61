/*
 * Builds the rows of a scroll list from dScrollItem objects, one LinearLayout per row whose
 * children are picked by the item's mDataType. Rows are recycled through a ViewHolder kept in the
 * row's tag, and each getView call rebinds the icon, title, check state and position tags, whether
 * the row is new or reused. The given touch listener goes on every row's check box and radio
 * button, and on the title only in the profile-open and macro-open lists. Each of those views is
 * tagged with its Integer position so the listener can find the item.
 */
package com.altevia.DService;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.altevia.ttgamekey.R;

import java.util.List;

public class dScrollItemAdapter extends BaseAdapter {
	private final String TAG = "SDI_ScrollItemAdapter";
	private final boolean D = false;
		
	Context mContext;
	
	int mScrollID;
	List<dScrollItem> mItemList;
	ViewGroup.LayoutParams mlParms;
	ViewGroup.LayoutParams mlParmsICon;
	ViewGroup.LayoutParams mlParmsText;
	View.OnTouchListener mItemTouchListener;
	int mIconSize;

	/**
	 * Row and icon heights are 35 × DService.mScale (70 px at scale 2); the 200 px text width is
	 * only a template that getView copies and resizes for each row.
	 */
	public dScrollItemAdapter(Context aContext, int aScrollID, List<dScrollItem> aItemList,
			View.OnTouchListener aViewTouchListener) {
		super();
		
		mContext = aContext;
		mScrollID = aScrollID;
		mItemList = aItemList;
		mItemTouchListener = aViewTouchListener;
		
		mIconSize = (int)(45.0f * DService.mScale);
		Log.d("SDI_ApkAdapter", "ApkAdapter.. mScale, mIconSize.." + DService.mScale + "," + mIconSize);
		
		int iHeight = (int)(35.0f * DService.mScale);
		// layout
		mlParms = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				iHeight
				);
        mlParmsICon = new ViewGroup.LayoutParams(
                iHeight,
        		iHeight
                );
        mlParmsText = new ViewGroup.LayoutParams(
        		200,
                iHeight
               );        
	}
	
	public int getCount() {
		return mItemList.size();
	}

	public Object getItem(int position) {
		return mItemList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * One view type per data type (TYPE_TEXT to TYPE_ICON_RADIO), so a row is only recycled for an
	 * item of the type it was built for.
	 */
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * Returns mDataType unchanged, so it must lie in 0..5 to stay within getViewTypeCount, as
	 * ListView requires.
	 */
	public int getItemViewType(int position) {
		return mItemList.get(position).mDataType;
	}
	
	private class ViewHolder {
		ImageView mImg;
		TextView mTitle;
		CheckBox mChkBox;
		RadioButton mRadioBtn;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		dScrollItem barItem = mItemList.get(position);
		Log.d("SDI_ApkAdapter", "position.." + position + convertView);
		
		// padding
		int iPadding = (int)(4.0f * DService.mScale);	// normal icon padding
		// The small-button item gets twice the normal padding, e.g. 8 px instead of 4 px at scale
		// 1.
		if (barItem.mTextRscID == R.string.menu_btn_small)
			iPadding = (int)(8.0f * DService.mScale);
		
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout lLayout = new LinearLayout(mContext);
			
			ImageView img = new ImageView(mContext);
			img.setImageDrawable(new BitmapDrawable(mContext.getResources(), 
					Utils.convertBytesToBitmap(barItem.mICon)));			
			img.setPadding(iPadding, iPadding, iPadding, iPadding);
			
			TextView tvWord = new TextView(mContext);
			tvWord.setText(barItem.mTitle);
			tvWord.setTextSize(dWin.TEXT_SIZE);
			tvWord.setTextColor(Color.WHITE);
			tvWord.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			if (mScrollID == dWinPopup.ID_PROFILE_OPEN | mScrollID == dWinPopup.ID_MACRO_OPEN) {
				tvWord.setOnTouchListener(mItemTouchListener);
				tvWord.setTag(Integer.valueOf(position));
			}
		
			// The check box and radio button are built for every row, even for types that never
			// add them, so the holder's fields are never null when the rebind below runs.
			CheckBox chkBox = new CheckBox(mContext);
			chkBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);			
            chkBox.setOnTouchListener(mItemTouchListener);
            chkBox.setTag(Integer.valueOf(position));
            
            RadioButton radioBtn = new RadioButton(mContext);
            radioBtn.setGravity(Gravity.CENTER | Gravity.CENTER);			
            radioBtn.setOnTouchListener(mItemTouchListener);
            radioBtn.setTag(Integer.valueOf(position));            
            
			// The child views are chosen once, from the item's type when the row is first built. A
			// recycled row keeps those children; it only comes back for an item of the same type.
			// Each row gets its own text params, so setting this row's text width leaves the others'.
			mlParmsText = new ViewGroup.LayoutParams(mlParmsText);
			if (barItem.mDataType == dScrollItem.TYPE_TEXT) {
				mlParmsText.width = barItem.mWidth;
				lLayout.addView(tvWord, mlParmsText);
			}
			else if (barItem.mDataType == dScrollItem.TYPE_ICON) {
				lLayout.addView(img, mlParmsICon);
			}
			else if (barItem.mDataType == dScrollItem.TYPE_ICON_TEXT) {
				// Text width is mWidth minus the icon cells: with mWidth 300 and a 70 px icon,
				// icon-text gives 230, text-check gives 300 − 77 = 223, and icon-text-check gives
				// 160.
				mlParmsText.width = barItem.mWidth - mlParmsICon.height;
				lLayout.addView(img, mlParmsICon);
				lLayout.addView(tvWord, mlParmsText);
			}
			else if (barItem.mDataType == dScrollItem.TYPE_TEXT_CHECK) {
				mlParmsText.width = barItem.mWidth - (mlParmsICon.height + 7)*1;
				lLayout.addView(tvWord, mlParmsText);
				lLayout.addView(chkBox, mlParmsICon);
			}
			else if (barItem.mDataType == dScrollItem.TYPE_ICON_TEXT_CHECK) {
				mlParmsText.width = barItem.mWidth - mlParmsICon.height*2;
				lLayout.addView(img, mlParmsICon);
				lLayout.addView(tvWord, mlParmsText);
				lLayout.addView(chkBox, mlParmsICon);
			}
			else if (barItem.mDataType == dScrollItem.TYPE_ICON_RADIO) {
				mlParmsText.width = barItem.mWidth - mlParmsICon.height*2;
				lLayout.addView(img, mlParmsICon);
				lLayout.addView(radioBtn, mlParmsICon);
			}			
			
			holder.mImg = img;
			holder.mTitle = tvWord;
			holder.mChkBox = chkBox;
			holder.mRadioBtn = radioBtn;
			
			convertView = lLayout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		// Rebinding runs for new and recycled rows alike. The icon bytes are decoded again on each
		// call, and the position tags are reset so a reused row reports the item it now shows.
		holder.mImg.setImageDrawable(new BitmapDrawable(mContext.getResources(), 
				Utils.convertBytesToBitmap(barItem.mICon)));
		holder.mImg.setPadding(iPadding, iPadding, iPadding, iPadding);
		holder.mTitle.setText(barItem.mTitle);
		if (mScrollID == dWinPopup.ID_PROFILE_OPEN | mScrollID == dWinPopup.ID_MACRO_OPEN) {
			holder.mTitle.setOnTouchListener(mItemTouchListener);
			holder.mTitle.setTag(Integer.valueOf(position));
		}
		
		holder.mChkBox.setTag(Integer.valueOf(position));
		// A nonzero mCheck means checked; both controls are set even when the row shows only one
		// of them, or neither.
		holder.mChkBox.setChecked(barItem.mCheck!=0);
		holder.mChkBox.setOnTouchListener(mItemTouchListener);
		
		holder.mRadioBtn.setTag(Integer.valueOf(position));
		holder.mRadioBtn.setChecked(barItem.mCheck!=0);
		holder.mRadioBtn.setOnTouchListener(mItemTouchListener);
		
		return convertView;
	}
	
}
