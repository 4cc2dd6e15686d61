/*
 * Data for one scroll-list row: dScrollItemAdapter builds the row from mDataType, one of the TYPE_
 * values, sizes it from mWidth and checks it when mCheck is nonzero.
 */
package com.altevia.DService;

import android.graphics.Bitmap;

class dScrollItem {
	static final int TYPE_TEXT = 0;
	static final int TYPE_ICON = 1;
	static final int TYPE_ICON_TEXT = 2;
	static final int TYPE_ICON_TEXT_CHECK = 3;
	static final int TYPE_TEXT_CHECK = 4;
	static final int TYPE_ICON_RADIO = 5;
	
	byte[] mICon;
	int mIConRscID;
	Bitmap mIConBitmap;
	String mTitle;
	int mTextRscID;
	String mTitleDesc;
	int mCheck;
	int mDataType;
	String mID;
	
	int mWidth;
	
}
