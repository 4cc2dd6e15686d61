/*
 * Builds a floating window, added through WindowManager over other apps, that lists the installed
 * non-system packages with a check per row. The checked packages are stored as favourite rows in
 * the main database's group table. setView inflates the panel and fills the list through
 * setScrollView, which loads the saved favourites first so their rows start checked. Touches
 * toggle checks in static parallel lists, and the save buttons write them back and refresh
 * DService.mView_Panel. The constructor casts its context to DService, so it needs one.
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

import com.altevia.database.dDBMediator;
import com.altevia.database.dDatabase;
import com.altevia.ttgamekey.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class View_FavoriteApp extends View {
    private static final boolean D = true;
	private static final String TAG = "View_FavoriteApp";
	Context mContext;
	public View mView;
	DService mDService;
	/**
	 * Tags for the panel buttons. They are negative so the touch listener can tell them from list
	 * rows, whose tags of zero or more it treats as row indexes.
	 */
	static final int VIEW_TAG_Menu20	= -20;
	static final int VIEW_TAG_Menu21	= -21;
	static final int VIEW_TAG_Menu22	= -22;
	static final int VIEW_TAG_Menu23	= -23;
	
	public View_FavoriteApp(Context context) {
        super(context);
        mContext = context;
        mDService = (DService)context;
        // the defaults only while no favourites are stored, so the saved ones outlive a restart
        if(DService.mDMediator.query(dDatabase.ID_MAIN, dDatabase.mGroup.mTableID).isEmpty())
            AddDefaultFavoriteApp();
	}

	public void setView() {
	    mView = inflate(mContext, R.layout.panel_check_items, null);
		ImageView menu0 = ((ImageView)mView.findViewById(R.id.menu0));
		ImageView menu1 = ((ImageView)mView.findViewById(R.id.menu1));
		
		menu0.setOnTouchListener(mViewTouchListener);
		menu1.setOnTouchListener(mViewTouchListener);

		menu0.setTag(VIEW_TAG_Menu20);
		menu1.setTag(VIEW_TAG_Menu21);
		
		setScrollView();
		
		// The window is the display height minus 200 px tall and 260 scale units wide. For
		// example, height 1920 and scale 2.0 give 1720 by 520.
		int iH = DService.mDHeight - 200;
		int iW = (int)(DService.mScale * 260);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                iW,
                iH,
				WindowManager.LayoutParams.TYPE_PHONE,
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 	
	            PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.addView(mView, params);
		// removeView checks this flag so it removes only a window that was added.
		mIsViewExisted = true;
	}
	
	// fills the list with the installed non-system packages
	void setScrollView() {
		// Must run first so mCheckedAppMap holds the saved packages when each row's check is set
		// below.
		LoadCheckedAppList();
		Log.d( TAG, "makeViewPanel start..1");
		mAppNames.clear();
		mAppNamesCheck.clear();
		PackageManager packageManager;
		packageManager = mContext.getPackageManager();
		// installed packages
		List<PackageInfo> packageList = packageManager
				.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		List<PackageInfo> packageList1 = new ArrayList<PackageInfo>();
				// Each non-system package goes into packageList1, mAppNames and mAppNamesCheck
				// together, so one index names the same app in all three.
				for (PackageInfo pi : packageList) {
					boolean b = isSystemPackage(pi);
					if (!b) {
						packageList1.add(pi);
						boolean bAppChecked = false;
						bAppChecked = mCheckedAppMap.containsKey(pi.packageName);
						Log.d("SDI_ApkAdapter", "getView sApkName.." +pi.packageName);
						mAppNames.add(pi.packageName);
						mAppNamesCheck.add(bAppChecked);
					}
				}
		
		apkList = (ListView) mView.findViewById(R.id.applist);
		// Get adapter and fill ListView
        ListAdapter listAdapter = new ApkAdapter(mContext, packageList1, mAppNamesCheck, packageManager, mViewTouchListener);
        apkList.setAdapter(listAdapter);
	}
    ListView apkList;
    PackageManager packageManager;
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
    
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d( TAG, "onLayout start..2");
	}
	
	public boolean onTouchEvent(MotionEvent event) {
	    int iAction = event.getAction();
	    if (iAction == MotionEvent.ACTION_OUTSIDE) {
	    	return true;
	    }
	    return true;
	}
    
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // A package counts as system when its ApplicationInfo flags carry FLAG_SYSTEM.
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true
                : false;
    }

    public void setVisibilityInner(int aVisible) {
    	mView.setVisibility(aVisible);
    }
    
    boolean mIsViewExisted = false;
    public void removeView() {
        if(mView != null&mIsViewExisted) {
            WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(mView);
        }
    }

    static HashMap<String, String> mCheckedAppMap = new HashMap<String, String>();
    String mSDCardPath = Utils.GetSDCardPath()+"/CheckedApp.txt";
    
    // the favourites (group_code rows, id 1) and their package names as the checked set
    public void LoadCheckedAppList() {
		// Also keeps the rows in mFavoriteApps, which removeUninstalledApps later trims.
		mFavoriteApps = DService.mDMediator.query(dDatabase.ID_MAIN, dDatabase.mGroup.mTableID);
		mCheckedAppMap.clear();
		for (ContentValues cValues : mFavoriteApps)
			mCheckedAppMap.put(cValues.getAsString(dDatabase.mGroup.CODE), "value");
	}

	/**
	 * Leaves out the favourites no longer installed (the launcher stands for home and stays), so
	 * that the first and the last icon a sender sends carry the start and end commands.
	 */
	public void removeUninstalledApps(PackageManager aPkgManager) {
		// Walks backwards so that removing index i does not shift entries not yet checked.
		for (int i = mFavoriteApps.size() - 1; i >= 0; i--) {
			String sPkgName = mFavoriteApps.get(i).getAsString(dDatabase.mGroup.CODE);
			try {
				if (!sPkgName.equalsIgnoreCase(APP_LAUNCHER))
					aPkgManager.getApplicationInfo(sPkgName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				mFavoriteApps.remove(i);
			}
		}
	}
    
    /**
     * Static, so every instance shares these lists and mCheckedAppMap; setScrollView clears and
     * refills them on each call.
     */
    static ArrayList<String> mAppNames = new ArrayList<String>();
    static ArrayList<Boolean> mAppNamesCheck = new ArrayList<Boolean>();

	public void SaveCheckedAppToDB() {
		int i = 0;		
		// refresh db
        mGroupContents.clear();

        // i counts every entry, checked or not, so it stays aligned with mAppNames. For example,
        // names [a, b, c] with checks [true, false, true] produce rows for a and c, each with
        // group id 1 and empty columns 2 and 3.
        for(boolean bAppCheck : mAppNamesCheck) {
			if(bAppCheck) {
		    	ContentValues cValues = new ContentValues();
		    	cValues.put(dDatabase.mGroup.mColumns[0], 1);
		    	cValues.put(dDatabase.mGroup.mColumns[1], mAppNames.get(i));
		    	cValues.put(dDatabase.mGroup.mColumns[2], "");
		    	cValues.put(dDatabase.mGroup.mColumns[3], "");
		    	mGroupContents.add(cValues);
			}
			i++;
		}
		
        // Clears the old favourites, re-adds the defaults and then inserts the new set, so the
        // table ends up holding the defaults followed by the checked apps.
        DService.mDMediator.delete(dDatabase.ID_MAIN, dDatabase.mGroup.mTableID, "id=?", new String[]{"1"});

		AddDefaultFavoriteApp();
 
		DService.mDMediator.insert(dDatabase.ID_MAIN, dDatabase.mGroup.mTableID, mGroupContents, 0);
		// Outside connection mode 2, the main panel reloads its items and its scroll view at index
		// 1 so the new favourites appear.
		if(DService.mConnectionMode!=2) {
			DService.mView_Panel.setPanelItems(0);
			DService.mView_Panel.setScrollViews(1);
		}
	}
	ArrayList<ContentValues> mGroupContents = new ArrayList<ContentValues>();
	
	/**
	 * Builds one group row per name in defaultFavoriteApps, in the same column layout as
	 * SaveCheckedAppToDB, and replaces all id 1 rows with them.
	 */
	public void AddDefaultFavoriteApp() {
		ArrayList<String> defaultFavoriteApps = new ArrayList<String>();
				
		ArrayList<ContentValues> dfAppsContents = new ArrayList<ContentValues>();
		ContentValues cValues;
		for(int i = 0; i < defaultFavoriteApps.size(); i++) {
	    	cValues = new ContentValues();
	    	cValues.put(dDatabase.mGroup.mColumns[0], 1);
	    	cValues.put(dDatabase.mGroup.mColumns[1], defaultFavoriteApps.get(i));
	    	cValues.put(dDatabase.mGroup.mColumns[2], "");
	    	cValues.put(dDatabase.mGroup.mColumns[3], "");
	    	dfAppsContents.add(cValues);	    	
		}
		
		// delete first then insert
        DService.mDMediator.delete(dDatabase.ID_MAIN, dDatabase.mGroup.mTableID, "id=?", new String[]{"1"});
        DService.mDMediator.insert(dDatabase.ID_MAIN, dDatabase.mGroup.mTableID, dfAppsContents, 0);
	}
	
	public static final String APP_LAUNCHER = "com.android.launcher";
	public static final String APP_SETTINGS = "com.android.settings";
	public ArrayList<ContentValues> mFavoriteApps = new ArrayList<ContentValues>();
	
	// event listener
	OnTouchListener mViewTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(D) Log.d(TAG, "TouchListener Action1 :"+event.getAction()+"\t X :"+event.getRawX()+"\t Y :"+event.getRawY());
			
			int iAction = event.getAction();
			// Tags were set as Integers, so their text form parses back to the same number.
			String sViewTag =  v.getTag().toString();
			int iViewTag = Integer.parseInt(sViewTag);
			
			if(D) Log.d(TAG, "TouchListener getTag1 :"+iViewTag);

			// Menu20 closes without saving, Menu21 closes and then saves, and Menu22 saves and
			// leaves the window open.
			if(iViewTag==VIEW_TAG_Menu20) {
				if(iAction==MotionEvent.ACTION_DOWN) {
					if(mView != null) {
						WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
						wm.removeView(mView);
						mIsViewExisted = false;
					}
				}
			}else if(iViewTag==VIEW_TAG_Menu21) {
				if(iAction==MotionEvent.ACTION_DOWN) {
					if(mView != null) {
						WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
						wm.removeView(mView);
						mIsViewExisted = false;
					}
					SaveCheckedAppToDB();
				}
			}else if(iViewTag==VIEW_TAG_Menu22) {
				if(iAction==MotionEvent.ACTION_DOWN) {
					SaveCheckedAppToDB();
				}
			}else if(iViewTag==VIEW_TAG_Menu23) {
				if(iAction==MotionEvent.ACTION_DOWN) {
					
					String sdCardPath = Utils.GetSDCardPath()+"/CheckedApp.txt";
					String sFileContent = Utils.ReadFileToString(sdCardPath);
				}
			} else if(iViewTag >= 0) {
				// A tag of zero or more is an index into mAppNamesCheck. Each release flips that
				// row's check, which SaveCheckedAppToDB later reads.
				if(event.getAction()==MotionEvent.ACTION_UP) {
					if(mAppNamesCheck.get(iViewTag)) {
						mAppNamesCheck.set(iViewTag, false);
					}else {
						mAppNamesCheck.set(iViewTag, true);
					}
				}
			}		
			// Returning false leaves the event to the view's own touch handling.
			return false;
		}	
	};
}
