/*
 * Shows installed packages in a list, one row per package with its icon, its label and a check
 * box, sized from the display scale. The check list is read by position next to the package list,
 * so the two must have the same length and order. Each box carries its row position as its tag,
 * which lets one touch listener supplied by the caller work out which entry a touch belongs to.
 */
package com.altevia.DService;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of installed apps: icon, label and a check box whose tag is the row position, so the
 * shared touch listener toggles the matching entry of the check list.
 */
public class ApkAdapter extends BaseAdapter {
	Context mContext;
	List<PackageInfo> mPackageList;
	/**
	 * Matches mPackageList entry by entry: entry i is the checked state of package i. getView
	 * reads it and never writes it.
	 */
	List<Boolean> mCheckList;
	PackageManager mPackageManager;
	View.OnTouchListener mItemTouchListener;

	public ApkAdapter(Context aContext, List<PackageInfo> aPackageList, List<Boolean> aCheckList,
			PackageManager aPackageManager, View.OnTouchListener aViewTouchListener) {
		super();
		mContext = aContext;
		mPackageList = aPackageList;
		mCheckList = aCheckList;
		mPackageManager = aPackageManager;
		mItemTouchListener = aViewTouchListener;
	}

	public int getCount() {
		return mPackageList.size();
	}

	public Object getItem(int position) {
		return mPackageList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a new row on every call and ignores convertView, so the icon and label are loaded
	 * again each time a row is shown.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		PackageInfo pi = mPackageList.get(position);
		// Row height is 45 dp in pixels. With mScale 2.0 that is 90, so the icon and the check box
		// are 90 by 90 squares.
		int iHeight = (int)(45.0f * DService.mScale);

		LinearLayout lLayout = new LinearLayout(mContext);
		ImageView img = new ImageView(mContext);
		img.setImageDrawable(pi.applicationInfo.loadIcon(mPackageManager));

		TextView tvWord = new TextView(mContext);
		tvWord.setText(pi.applicationInfo.loadLabel(mPackageManager));
		tvWord.setTextColor(Color.WHITE);
		tvWord.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		CheckBox chkBox = new CheckBox(mContext);
		chkBox.setChecked(mCheckList.get(position));
		chkBox.setTag(Integer.valueOf(position));
		chkBox.setOnTouchListener(mItemTouchListener);

		lLayout.addView(img, new LinearLayout.LayoutParams(iHeight, iHeight));
		// Width 0 with weight 1 gives the label all the width that the icon and the box leave
		// free.
		lLayout.addView(tvWord, new LinearLayout.LayoutParams(0, iHeight, 1));
		lLayout.addView(chkBox, new LinearLayout.LayoutParams(iHeight, iHeight));
		return lLayout;
	}
}
