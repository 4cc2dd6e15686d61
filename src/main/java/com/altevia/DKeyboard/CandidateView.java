package com.altevia.DKeyboard;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altevia.DService.Utils;
import com.altevia.DService.dInfo;
import com.altevia.database.dDBMediator;
import com.altevia.database.dDatabase;
import com.altevia.ttgamekey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard's input view: a row of words (suggestions for the word being composed, or the
 * descriptions of a word) above a row of items, which by mode are the control bar, the style items
 * of a range, the favourite apps or the bar item editor.
 */
public class CandidateView extends LinearLayout {
	private static final String TAG = "SDI_CandidateView";
	final private boolean D = false;

	public static final int MODE_BAR = 0;
	public static final int MODE_STYLE_WORD = 1;
	public static final int MODE_STYLE_DOC = 2;
	public static final int MODE_FAVORITE = 3;
	public static final int MODE_EDIT_BAR_ITEM = 7;

	/**
	 * Tag of the item that leads back to the control bar.
	 */
	static final int TAG_BACK = 0;

	/**
	 * Control bar items: key code (R.integer), icon, shown (1) or not (0). Which items are shown is
	 * saved in the preference chk_kbd_menu_candidate, the flags followed by its version, as the
	 * menu bar saves its own items. The bar item editor (last) is always shown.
	 */
	static final int[][] ITEM_BAR =
			{{ R.integer.key_ctrl_undo			, R.drawable.menu_undo				, 1 },
			 { R.integer.key_ctrl_redo			, R.drawable.menu_redo				, 1 },
			 { R.integer.key_ctrl_sty_word		, R.drawable.menu_style_word_bold_on	, 1 },
			 { R.integer.key_ctrl_sty_doc		, R.drawable.menu_style_doc_bold_on	, 1 },
			 { R.integer.key_ctrl_dict			, R.drawable.menu_dict				, 1 },
			 { R.integer.key_ctrl_favorite		, R.drawable.menu_favorite			, 1 },
			 { R.integer.key_ctrl_panel_show	, R.drawable.menu_home				, 1 },
			 { R.integer.key_ctrl_sty_word_bold	, R.drawable.menu_style_word_bold_on	, 0 },
			 { R.integer.key_ctrl_sty_word_color, R.drawable.menu_style_word_color	, 0 },
			 { R.integer.key_ctrl_sty_doc_bold	, R.drawable.menu_style_doc_bold_on	, 0 },
			 { R.integer.key_ctrl_sty_doc_color	, R.drawable.menu_style_doc_color	, 0 },
			 { R.integer.key_ctrl_bar_add		, R.drawable.menu_bar_add			, 1 },
			};

	/**
	 * Style items of a range; DInputStyle keys its styles by these string ids.
	 */
	static final int[] ITEM_STYLE = { R.string.span_symbol_bold, R.string.span_symbol_color,
			R.string.span_symbol_size, R.string.span_symbol_align, R.string.span_symbol_clear };

	LatinIME mService;
	int mMode = MODE_BAR;
	int[][] mBarItems;

	/**
	 * Descriptions of a word (Suggest.getWordDesc clears it) and suggestions, as shown.
	 */
	public List<String> mSuggestWordDescs = new ArrayList<String>();
	ArrayList<String> mSuggestions = new ArrayList<String>();
	ArrayList<String> mFavoriteApps = new ArrayList<String>();

	LinearLayout mWordLayout;
	LinearLayout mItemLayout;
	int mItemSize;

	public CandidateView(Context context) {
		super(context);
		// The context must be the input method, or this cast throws.
		mService = (LatinIME) context;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
		mItemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());

		mWordLayout = addRow();
		mItemLayout = addRow();

		loadBarItems();
		setItemFavoriteApps();
		showItems(MODE_BAR);
	}

	private LinearLayout addRow() {
		HorizontalScrollView scroll = new HorizontalScrollView(getContext());
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		scroll.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, mItemSize));
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, mItemSize));
		return row;
	}

	/**
	 * Takes the saved flags only when they carry the current version, like the menu bar.
	 */
	void loadBarItems() {
		mBarItems = new int[ITEM_BAR.length][];
		for (int i = 0; i < ITEM_BAR.length; i++) mBarItems[i] = ITEM_BAR[i].clone();

		String sPrefVer = dInfo.getPrefVer(dInfo.PREF_CHK_KBD_MENU_CANDIDATE);
		String[] sItemChecked = PreferenceManager.getDefaultSharedPreferences(getContext())
				.getString(dInfo.PREF_CHK_KBD_MENU_CANDIDATE, "").split(",");
		if (sItemChecked[sItemChecked.length - 1].equals(sPrefVer)) {
			for (int i = 0; i < sItemChecked.length - 1 && i < mBarItems.length; i++) {
				mBarItems[i][2] = Integer.parseInt(sItemChecked[i]);
			}
		}
	}

	void saveBarItems() {
		String sPrefVer = dInfo.getPrefVer(dInfo.PREF_CHK_KBD_MENU_CANDIDATE);
		Utils.SavePref(getContext(), "default", dInfo.PREF_CHK_KBD_MENU_CANDIDATE, Utils.getItemChecks(mBarItems, 2) + sPrefVer);
	}

	/**
	 * Opens the bar item editor (MODE_EDIT_BAR_ITEM): every item shows, a tap shows or hides it
	 * on the bar, and the editor item saves the choice and goes back to the bar. Any other mode
	 * is shown as it is.
	 */
	public void editBarItem(int aMode) {
		if (mMode == MODE_EDIT_BAR_ITEM && aMode != MODE_EDIT_BAR_ITEM) saveBarItems();
		showItems(aMode);
	}

	/**
	 * Reads the favourite apps (group 1 of the main database's group table) that
	 * View_FavoriteApps saves, and shows them if their row is open.
	 */
	public void setItemFavoriteApps() {
		dDBMediator dbMediator = new dDBMediator(getContext());
		ArrayList<ContentValues> apps = dbMediator.query(dDatabase.ID_MAIN, dDatabase.mGroup.mTableID);
		mFavoriteApps.clear();
		for (ContentValues app : apps) {
			Integer iGroup = app.getAsInteger(dDatabase.mGroup.ID);
			if (iGroup != null && iGroup == 1) mFavoriteApps.add(app.getAsString(dDatabase.mGroup.CODE));
		}
		if (D) Log.d(TAG, "setItemFavoriteApps.." + mFavoriteApps);
		if (mMode == MODE_FAVORITE) showItems(MODE_FAVORITE);
	}

	/**
	 * Shows the words; null clears the row. The list is copied, since Suggest reuses its own.
	 */
	public void setSuggestions(List<String> aSuggestions) {
		mSuggestions.clear();
		if (aSuggestions != null) mSuggestions.addAll(aSuggestions);
		showWords(mSuggestions);
	}

	public void setWordDescs(List<String> aDescs) {
		mSuggestWordDescs.clear();
		if (aDescs != null) mSuggestWordDescs.addAll(aDescs);
		showWords(mSuggestWordDescs);
	}

	private void showWords(List<String> aWords) {
		mWordLayout.removeAllViews();
		for (String sWord : aWords) {
			TextView tv = new TextView(getContext());
			tv.setText(sWord);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(mItemSize / 4, 0, mItemSize / 4, 0);
			tv.setTag(sWord);
			tv.setOnClickListener(mWordClickListener);
			mWordLayout.addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Fills the item row for a mode. Outside the bar, the first item leads back to it.
	 */
	public void showItems(int aMode) {
		mMode = aMode;
		mItemLayout.removeAllViews();
		if (aMode != MODE_BAR) addItem(getResources().getDrawable(R.drawable.menu_left), TAG_BACK, 1.0f);

		if (aMode == MODE_BAR) {
			for (int[] item : mBarItems) {
				if (item[2] == 1 | item[0] == R.integer.key_ctrl_bar_add) addItem(getResources().getDrawable(item[1]), item[0], 1.0f);
			}
		} else if (aMode == MODE_EDIT_BAR_ITEM) {
			// Hidden items are shown faint; the editor item itself closes the editor.
			for (int[] item : mBarItems) {
				addItem(getResources().getDrawable(item[1]), item[0], (item[2] == 1 | item[0] == R.integer.key_ctrl_bar_add) ? 1.0f : 0.3f);
			}
		} else if (aMode == MODE_STYLE_WORD | aMode == MODE_STYLE_DOC) {
			int iRange = (aMode == MODE_STYLE_WORD) ? DInputStyle.STYLE_RANGE_WORD : DInputStyle.STYLE_RANGE_DOC;
			for (int iSpanName : ITEM_STYLE) {
				TextView tv = new TextView(getContext());
				tv.setText(getResources().getString(iSpanName));
				tv.setTextColor(mService.mInputStyle.containsSpan(iRange, iSpanName) ? Color.YELLOW : Color.WHITE);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tv.setGravity(Gravity.CENTER);
				tv.setTag(iSpanName);
				tv.setOnClickListener(mStyleClickListener);
				mItemLayout.addView(tv, new LayoutParams(mItemSize, mItemSize));
			}
		} else if (aMode == MODE_FAVORITE) {
			PackageManager pm = getContext().getPackageManager();
			for (String sPkg : mFavoriteApps) {
				try {
					addItem(pm.getApplicationInfo(sPkg, 0).loadIcon(pm), sPkg, 1.0f);
				} catch (PackageManager.NameNotFoundException e) {
					Log.d(TAG, "Not installed.." + sPkg);
				}
			}
			addItem(getResources().getDrawable(R.drawable.menu_item_grp_chk), R.integer.key_ctrl_bar_item_grp_chk, 1.0f);
		}
	}

	private void addItem(Drawable aIcon, Object aTag, float aAlpha) {
		ImageView img = new ImageView(getContext());
		img.setImageDrawable(aIcon);
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		img.setPadding(mItemSize / 8, mItemSize / 8, mItemSize / 8, mItemSize / 8);
		img.setAlpha(aAlpha);
		img.setTag(aTag);
		img.setOnClickListener(mItemClickListener);
		mItemLayout.addView(img, new LayoutParams(mItemSize, mItemSize));
	}

	/**
	 * Finds the item view tagged with a key code resource, a package or a style; null when it is
	 * not shown.
	 */
	public View findItem(Object aTag) {
		return mItemLayout.findViewWithTag(aTag);
	}

	View.OnClickListener mWordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mService.pickSuggestion((String) v.getTag());
		}
	};

	View.OnClickListener mStyleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int iRange = (mMode == MODE_STYLE_WORD) ? DInputStyle.STYLE_RANGE_WORD : DInputStyle.STYLE_RANGE_DOC;
			mService.onStyleItem(iRange, (Integer) v.getTag(), null);
			showItems(mMode);
		}
	};

	View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object oTag = v.getTag();
			if (oTag instanceof String) {
				// a favourite app
				Intent intent = getContext().getPackageManager().getLaunchIntentForPackage((String) oTag);
				if (intent != null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
				return;
			}
			int iTag = (Integer) oTag;
			if (iTag == TAG_BACK) {
				editBarItem(MODE_BAR);
			} else if (mMode == MODE_EDIT_BAR_ITEM && iTag != R.integer.key_ctrl_bar_add) {
				for (int[] item : mBarItems) {
					if (item[0] == iTag) item[2] = (item[2] == 1) ? 0 : 1;
				}
				showItems(MODE_EDIT_BAR_ITEM);
			} else {
				mService.onKey(getResources().getInteger(iTag));
			}
		}
	};
}
