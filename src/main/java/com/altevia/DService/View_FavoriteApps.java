/*
 * Shows a floating checklist of installed apps so the user can pick favourites, and stores the
 * picks in the group table. setView inflates the panel, fills the list through setScrollView and
 * adds the panel to the window manager as a phone-type overlay. setScrollView first reloads the
 * saved picks so each row starts with its stored check. mAppNames and mAppNamesCheck are parallel
 * lists indexed by row position: the shared touch listener flips a row's flag, and
 * SaveCheckedAppToDB turns every true flag back into a database row and then asks the keyboard's
 * candidate view to refresh its favourites.
 */
package com.altevia.DService;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altevia.DKeyboard.LatinIME;
import com.altevia.database.dDBMediator;
import com.altevia.database.dDatabase;
import com.altevia.ttgamekey.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class View_FavoriteApps extends View {
	private static final String TAG = "View_FavoriteApp";
	private static final  boolean D = true;
	/**
	 * Negative tags mark the panel's menu buttons, so they never collide with list rows, whose
	 * tags are positions from 0 upward.
	 */
	static final int VIEW_TAG_Menu20	= -20;
	static final int VIEW_TAG_Menu21	= -21;
	static final int VIEW_TAG_Menu22	= -22;
	static final int VIEW_TAG_Menu23	= -23;
	
	public View mView;
	ListView apkList;
	boolean mIsViewExisted = false;
	
	Context mContext;
	LatinIME mDKeyboard;
	String[] mDefaultApps;
	public static final String APP_LAUNCHER = "com.android.launcher";
	public static final String APP_SETTINGS = "com.android.settings";
	/**
	 * Shared by the menu buttons and the list rows, and it picks the action from the view's tag
	 * read as an integer. Every view given this listener needs a tag whose text parses as an int,
	 * or parseInt throws. It always returns false, so the touch is not consumed and the touched
	 * view still gets its normal handling.
	 */
	View.OnTouchListener mViewTouchListener = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d(TAG, "TouchListener Action1 :" + event.getAction() + "\t X :" + event.getRawX() + "\t Y :" + event.getRawY() );
			int iAction = event.getAction();
			String sViewTag = v.getTag().toString(); 
			int iViewTag = Integer.parseInt(sViewTag);
			Log.d(TAG, "TouchListener getTag1 :" + iViewTag );
			
			if (iViewTag == VIEW_TAG_Menu20)
			{
				if (iAction == MotionEvent.ACTION_DOWN)
				{
					if (mView != null)
					{
						// Menu20 closes the panel without saving, and mIsViewExisted is cleared so
						// that a later removeView call does not remove the same view again.
						WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
						wm.removeView (mView);
						mIsViewExisted = false;
					}
				}
			} else
					if (iViewTag == VIEW_TAG_Menu21)
					{
						if (iAction == MotionEvent.ACTION_DOWN)
						{
							//리스트의 체크항목을 빼내서 db에 저장하기
							if (mView != null)
							{
								WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
								wm.removeView (mView);
								mIsViewExisted = false;
							}
							// Menu21 closes the panel and then saves, while Menu22 below saves and
							// leaves the panel open.
							SaveCheckedAppToDB();
						}
					} else
							if (iViewTag == VIEW_TAG_Menu22)
							{
								if (iAction == MotionEvent.ACTION_DOWN)
								{
									//리스트의 체크항목을 빼내서 db에 저장하기
									SaveCheckedAppToDB();
								}
							} else
									if (iViewTag == VIEW_TAG_Menu23)
									{
										if (iAction == MotionEvent.ACTION_DOWN)
										{
											//file read test
											String sCheckedPath = Utils.GetSDCardPath() + "/CheckedApp.txt";
											// Reads the same CheckedApp.txt path that is held in
											// mSDCardPath; the returned text is not kept.
											Utils.ReadFileToString(sCheckedPath);
										}
									} else
									if (iViewTag >= 0)
									{
										// List rows are tagged with their position; toggle that row's check state
										if (event.getAction() == MotionEvent.ACTION_UP)
										{
											// Toggling happens only on ACTION_UP, so one tap flips
											// the flag once rather than on both down and up.
											if(mAppNamesCheck.get(iViewTag))
												mAppNamesCheck.set(iViewTag, false);
											else
												mAppNamesCheck.set(iViewTag, true);
										}
									}
			return false;
		}};
		
		/**
		 * setScrollView fills these two lists together, so they stay the same length and order,
		 * and index i in both refers to list row i.
		 */
		ArrayList<String> mAppNames = new ArrayList<String>();
		ArrayList<Boolean> mAppNamesCheck = new ArrayList<Boolean>();
		/**
		 * Keys are the saved package codes and values are a fixed placeholder, because only
		 * containsKey is consulted.
		 */
		HashMap<String, String> mCheckedAppMap = new HashMap<String, String>();
		
		String mSDCardPath = Utils.GetSDCardPath() + "/CheckedApp.txt";

		dDBMediator mDBMediator;
		ArrayList<ContentValues> mFavoriteApps = new ArrayList<ContentValues>();
		ArrayList<ContentValues> mGroupContents = new ArrayList<ContentValues>();
		

	public View_FavoriteApps(Context context, String[] aDefaultApps) {
		super(context);
		mContext = context;
		// The cast requires the context to be the LatinIME service; any other context throws
		// ClassCastException here.
		mDKeyboard = (LatinIME)context;
		mDefaultApps = aDefaultApps;
		AddDefaultApps(aDefaultApps);
		
		mDBMediator = new dDBMediator(mContext);
	}
	public void setView() {
		mView = inflate(mContext, R.layout.panel_check_items, null);

		final ImageView menu0	= (ImageView)mView.findViewById(R.id.menu0);
		final ImageView menu1	= (ImageView)mView.findViewById(R.id.menu1);
		
		menu0.setOnTouchListener(mViewTouchListener);		
		menu1.setOnTouchListener(mViewTouchListener);

		menu0.setTag(VIEW_TAG_Menu20);		
		menu1.setTag(VIEW_TAG_Menu21);
		
		setScrollView();
				
		// Width scales with DService.mScale (260 px at 1.0, 520 at 2.0), and height is
		// DService.mDHeight minus 200. TYPE_PHONE places the panel above ordinary app windows.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				(int)(260 * DService.mScale),
				(DService.mDHeight - 200),
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,
				PixelFormat.TRANSLUCENT);
		
		params.gravity = Gravity.CENTER;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.addView(mView, params);
		
		// This is set only after addView returns, so removeView acts only on a view that was
		// added.
		mIsViewExisted = true;
	}

	void setScrollView() {
		// This must run first, because the loop below reads mCheckedAppMap to set each row's
		// initial check.
		LoadFavoriteApps();
		
		Log.d(TAG, 	"makeViewPanel start..1");
		mAppNames.clear();
		mAppNamesCheck.clear();
		
		PackageManager pkgManager 				= mContext.getPackageManager();
		List<PackageInfo> packageList 			= pkgManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
		List<PackageInfo> showPkgList 			= new ArrayList<PackageInfo>();
		
		for(PackageInfo item1 : packageList)
		{
	        boolean isSysPkg 					= isSystemPackage(item1);
			// Keeps only non-system packages that are not in mDefaultApps. A user-installed
			// package listed in mDefaultApps is skipped, so it has no flag and SaveCheckedAppToDB
			// never writes it.
			if((!isSysPkg) & !(Arrays.asList(mDefaultApps).contains(item1.packageName )))
			{
				showPkgList.add(item1);
				// A row starts checked when its package name is one of the codes that
				// LoadFavoriteApps loaded.
				boolean bAppChecked = mCheckedAppMap.containsKey(item1.packageName);
				Log.d("SDI_ApkAdapter", "getView sApkName.." + item1.packageName);
				mAppNames.add(item1.packageName);
				mAppNamesCheck.add(bAppChecked);
			}
		}

		apkList 							= (ListView)mView.findViewById(R.id.applist);
	    // The adapter is passed mAppNamesCheck and the shared listener, which tie each row's
	    // touches to the flags that SaveCheckedAppToDB reads.
	    ListAdapter listAdapter				= new ApkAdapter(mContext, showPkgList, mAppNamesCheck, pkgManager, mViewTouchListener);
		apkList.setAdapter(listAdapter);	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.d(TAG, 	"onLayout start..2");
	}
	

	private boolean isSystemPackage(PackageInfo pkgInfo)
    {
          // A package counts as system when the FLAG_SYSTEM bit is set in its application flags.
          return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
    }

	public void setVisibilityInner(int aVisible)
	{
		mView.setVisibility(aVisible);
	}

	public void removeView ()
	{
		if (mView != null & mIsViewExisted)
		{
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView (mView);
		}
	}
	
	public void LoadFavoriteApps()
	{
		// Reads the group table from the main database, and each row's CODE value becomes a key in
		// mCheckedAppMap; duplicate codes collapse into one key.
		mFavoriteApps 			= mDBMediator.query(dDatabase.ID_MAIN, dDatabase.mGroup.mTableID);
		int iAppsSize = mFavoriteApps.size();
		// Cleared even when the query returns no rows, so no check from an earlier load stays.
		mCheckedAppMap.clear();
		if (mFavoriteApps.size() != 0) {
			for (int i = 0; i < iAppsSize; i++)
			{
				mCheckedAppMap.put(mFavoriteApps.get(i).getAsString(dDatabase.mGroup.CODE), "value");
			}
		} 

	}
	public void SaveCheckedAppToDB() {
		
		
		boolean bAppCheck;
		int i = 0;
		mGroupContents.clear();
		// i advances alongside the flags so the matching name comes from mAppNames; for example, a
		// checked flag at index 3 stores mAppNames.get(3).
		for (Boolean tmp : mAppNamesCheck)
		{
			bAppCheck = tmp;
			if (bAppCheck)
			{
				ContentValues cValues 			= new ContentValues();
				// Each saved row gets 1 in the first column, the package name in the second and
				// empty strings in the last two.
				cValues.put(dDatabase.mGroup.mColumns[0], 1);
				cValues.put(dDatabase.mGroup.mColumns[1], mAppNames.get(i));
				cValues.put(dDatabase.mGroup.mColumns[2], "");
				cValues.put(dDatabase.mGroup.mColumns[3], "");
	
				mGroupContents.add(cValues);
			}
			i++;
		}
		// Rows with id 1 are deleted before the new set is inserted, so apps that were unchecked
		// drop out; when nothing is checked, the insert gets an empty list.
		mDBMediator.delete(dDatabase.ID_MAIN, dDatabase.mGroup.mTableID, "id=?", new String[]{"1"});
		mDBMediator.insert(dDatabase.ID_MAIN, dDatabase.mGroup.mTableID, mGroupContents, 0);				
		
		
		
		// The candidate view is refreshed last, once the database holds the new set.
		mDKeyboard.mCandidateView.setItemFavoriteApps();	
		 
	}
	
	
	/**
	 * Builds one ContentValues per default package, using the same column layout as a saved
	 * favourite row.
	 */
	public void AddDefaultApps(String[] aDefaultApps) {
		ArrayList<ContentValues> dfAppsContents 			= new ArrayList<ContentValues>();
		for (int i=0; i<aDefaultApps.length; i++) {
			ContentValues cValues 			= new ContentValues();
			cValues.put(dDatabase.mGroup.mColumns[0], 1);
			cValues.put(dDatabase.mGroup.mColumns[1], aDefaultApps[i]);
			cValues.put(dDatabase.mGroup.mColumns[2], "");
			cValues.put(dDatabase.mGroup.mColumns[3], "");
			dfAppsContents.add(cValues);
		}
		
	}
	
	/**
	 * Consumes every touch that lands on this view itself.
	 */
	@Override

    public boolean onTouchEvent(MotionEvent event) {
    	
        

        return true;
    }
	
}
