/*
 * Builds a floating panel in its own overlay window: a row of menu buttons and a strip of app
 * icons that come either from the local favorite list or from the paired device. setPanelItems
 * fills mAppContents according to the source being switched to, and setScrollViews turns that list
 * into touchable icons whose tags are list indices. ThreadIconSend serializes each favorite app
 * and sends it in fixed-size chunks, and writeBufferIcon reassembles such chunks, rebuilds the
 * strip and stores the list in the database. One touch listener serves every view and dispatches
 * on the integer tag each view carries.
 */
package com.altevia.DService;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altevia.database.dDBMediator;
import com.altevia.database.dDatabase;
import com.altevia.ttgamekey.R;

import java.util.ArrayList;

public class View_Panel extends View {
	private static final String TAG = "SDI_View_Panel";
	private static final boolean D = true;
	public View mView;
	private WindowManager.LayoutParams mParams;
	private WindowManager mWindowManager;
	public EditText mEditTextFocus;
	public TextView mModeState;
	public ImageView mTransparentBackGround;
	Context mContext; 
	private EditableInputConnection mEii;
	/*
	* DService Stuff!
	*/
	static final int VIEW_TAG_Menu10 = -10;
	/**
	 * Menu tags run from -10 down to -14 so that the touch listener can test the whole menu range
	 * with one pair of comparisons, while app icons use non-negative tags equal to their list
	 * index.
	 */
	static final int VIEW_TAG_Menu11 = -11;
	static final int VIEW_TAG_Menu12 = -12; 
	static final int VIEW_TAG_Menu13 = -13;
	static final int VIEW_TAG_Menu14 = -14;
	static final int VIEW_TAG_Transparent = -2;
	/* DService File, Object Cmd */
	final int BUF_SIZE = 990;
	/**
	 * Base edge length of each icon in the strip, multiplied by DService.mScale to get pixels, so
	 * a scale of 1.5 gives 60 by 60.
	 */
	public static int mScrollHeight = 40;
	byte[] mDServiceID = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00}; 
	/**
	 * totalBytesRead and mTotalReadBuf hold the chunks of the object being received;
	 * writeBufferIcon resets both once an object is complete.
	 */
	int totalBytesRead = 0; 
	byte[] mTotalReadBuf;
	ArrayList<App> mDApps = new ArrayList<App>();
	App mDApp = new App();	
	ProgressDialog mProgressDlg = null;
	public static final int ITEM_SRC_ID_NONE = 0;
	public static final int ITEM_SRC_ID_LOCAL = 1;
	public static final int ITEM_SRC_ID_REMOTE   = 2;
	/**
	 * Records which list mAppContents currently holds; setPanelItems compares it with the
	 * requested source to decide whether to rebuild, clear or keep the list.
	 */
	int mCurrentPanelSource = ITEM_SRC_ID_NONE;
	/**
	 * Each entry holds mApp columns 0 to 2: package name, label and icon bytes. Icon tags index
	 * into this list, so it must not change between building the strip and handling a touch on it.
	 */
	ArrayList<ContentValues> mAppContents = new ArrayList<ContentValues>();
	View mWaitMsg;
	DService mDService;
	int mRecvObjCnt = 0;
	
	public View_Panel(Context context) {
		super(context);
		mContext = context;
		// The context must be the DService instance, since the panel reads its transfer, packet
		// and connection state throughout.
		mDService = (DService) context;
		mView = inflate(mContext, R.layout.panel, null);
		mEditTextFocus = (EditText) mView.findViewById(R.id.editTextFocus);
		// Shares the focus field with the transfer object so both work on the same text input.
		mDService.mDTransfer.mEditTextFocus = mEditTextFocus;
		mModeState = (TextView) mView.findViewById(R.id.text_mode_state);
		mModeState.setText("Disconnected");
		mTransparentBackGround = (ImageView) mView.findViewById(R.id.transparentbackground);
		mTransparentBackGround.setOnTouchListener(mViewTouchListener);
		mTransparentBackGround.setTag(VIEW_TAG_Transparent);
		/*
		 * Menu Buttons Definition
		 */
		ImageView menu0 = (ImageView) mView.findViewById(R.id.menu0);
		ImageView menu1 = (ImageView) mView.findViewById(R.id.menu1);
		ImageView menu2 = (ImageView) mView.findViewById(R.id.menu2);
		ImageView menu3 = (ImageView) mView.findViewById(R.id.menu3);
		ImageView menu4 = (ImageView) mView.findViewById(R.id.menu4);
		menu0.setOnTouchListener(mViewTouchListener);
		menu1.setOnTouchListener(mViewTouchListener);
		menu2.setOnTouchListener(mViewTouchListener);
		menu3.setOnTouchListener(mViewTouchListener);
		menu4.setOnTouchListener(mViewTouchListener);
		menu0.setTag(VIEW_TAG_Menu10);
		menu1.setTag(VIEW_TAG_Menu11);
		menu2.setTag(VIEW_TAG_Menu12);
		menu3.setTag(VIEW_TAG_Menu13);
		menu4.setTag(VIEW_TAG_Menu14);
		/*
		 * ScrollViews definition
		 */
		setScrollViews(ITEM_SRC_ID_LOCAL);
		// Full-screen overlay window that keeps the screen on; it is added invisible and shown
		// later through setVisibilityInner.
		mParams = new WindowManager.LayoutParams(
				   WindowManager.LayoutParams.MATCH_PARENT, 
				   WindowManager.LayoutParams.MATCH_PARENT, 
				   WindowManager.LayoutParams.TYPE_PHONE,
				   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON	, 
				   PixelFormat.TRANSLUCENT);
		mParams.gravity = Gravity.TOP;
		mView.setVisibility(View.INVISIBLE);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); 
		wm.addView(mView, mParams);
		mView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(D) Log.d(TAG, "makeViewPanel start..hasFocus.." + hasFocus);
			}
		});
		
	}
	public View_Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusableInTouchMode(true); 
		setFocusable(true); 

	}
	
	public void showKeyboard(){
		mEditTextFocus.requestFocus();
		Utils.showKeyboard(mContext, mEditTextFocus);
	}
	public void hideKeyboard(){
		Utils.hideKeyBoard(mContext, mEditTextFocus);
	}
	
	public void setPanelItems(int aSourceID){
		// Case A is the first load of the local list and case B is a return from the remote list
		// to the local one; both rebuild from the favorites.
		boolean bCaseA = mCurrentPanelSource == ITEM_SRC_ID_NONE && aSourceID == ITEM_SRC_ID_LOCAL; 
		boolean bCaseB = aSourceID == ITEM_SRC_ID_LOCAL && mCurrentPanelSource == ITEM_SRC_ID_REMOTE;
		// Rebuilding also needs the favorite view to exist; without it the source stays as it was,
		// so a later call can still take this branch.
		if(bCaseA | bCaseB ){
			 PackageManager pkgManager = mContext.getPackageManager();
			 pkgManager.getInstalledApplications(PackageManager.GET_META_DATA);
			  
			 if(DService.mView_FavoriteApp != null){
				 DService.mView_FavoriteApp.LoadCheckedAppList();
				 int iPkgSize =  DService.mView_FavoriteApp.mFavoriteApps.size();  
				 Drawable dIcon = null; 
				 if(mAppContents == null | mAppContents.size() > 0) mAppContents.clear();
				if(D)Log.d(TAG, "makeViewPanel start..1");
				for(int index =0; index < iPkgSize; index++){
					String sPkgName = DService.mView_FavoriteApp.mFavoriteApps.get(index).getAsString(dDatabase.mGroup.CODE); 
					try {
						// The launcher entry always uses the bundled home icon, and settings falls
						// back to a bundled icon when the package icon is null.
						if(sPkgName.equalsIgnoreCase(View_FavoriteApp.APP_LAUNCHER)){
							dIcon= getResources ().getDrawable (R.drawable.ic_home);
						}else if(sPkgName.equalsIgnoreCase(View_FavoriteApp.APP_SETTINGS)){
							dIcon = pkgManager.getApplicationIcon(View_FavoriteApp.APP_SETTINGS);
							if (dIcon == null) { 
								dIcon= getResources ().getDrawable (R.drawable.app_icon_settings);
							} 
						}else{
							dIcon = pkgManager.getApplicationIcon(sPkgName);
						} 
						// Package name goes into both the name and the label column, as no
						// separate label is read here.
						ContentValues cValues = new ContentValues();
						cValues.put(dDatabase.mApp.mColumns[0], sPkgName);
						cValues.put(dDatabase.mApp.mColumns[1], sPkgName);
						cValues.put(dDatabase.mApp.mColumns[2], Utils.convertBitmapToBytes(Utils.DrawableToBitmap(dIcon)));
						mAppContents.add(cValues);						
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						if(D)Log.e(TAG, e.toString());
						Toast.makeText(mContext,"setPanelItems.." + "\n" +
								 e.toString() , Toast.LENGTH_LONG).show();
					}
				}
				mCurrentPanelSource = aSourceID;
			 }
		}else if(aSourceID == ITEM_SRC_ID_REMOTE && mCurrentPanelSource  == ITEM_SRC_ID_LOCAL){
			mCurrentPanelSource = aSourceID;
			mAppContents.clear();
		}else{
			mCurrentPanelSource = aSourceID;
		}
	}
	public void setScrollViews(int aSourceID){
		LinearLayout scrollViewInner = (LinearLayout) mView.findViewById(R.id.scrollview_inner_layout_center);
		// Old icons are removed first so the strip always matches the list built below.
		scrollViewInner.removeAllViews();
		setPanelItems(aSourceID);
		// An empty list after the refresh, such as the remote list right after a switch, is filled
		// from the stored app table of the paired device when an address is known.
		if(mAppContents.size() == 0){
			if(DService.mPairedAddr != null){
				// 4: app table
				mAppContents = DService.mDMediator.query(4, DService.mPairedAddr, 0); 
			} 
		}
		
		int iItemSize = mAppContents.size() ; 
		if(D)Log.d(TAG, "makeViewPanel iItemSize.." + iItemSize); 
			
		ViewGroup.LayoutParams lParms = new ViewGroup.LayoutParams((int) (mScrollHeight * DService.mScale),
				(int) (mScrollHeight * DService.mScale));  
		for(int i=0;i<iItemSize;i++){
			ImageView img = new ImageView(mContext);  
			// The tag is the index into mAppContents; the touch listener uses it to find the
			// package name.
			img.setTag(i);  
			byte[] bIcon = mAppContents.get(i).getAsByteArray(dDatabase.mApp.ICON);
			img.setImageDrawable(new BitmapDrawable(mContext.getResources(), Utils.convertBytesToBitmap(bIcon)));
			img.setOnTouchListener(mViewTouchListener); 
			scrollViewInner.addView(img, lParms);
		} 
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

	}
	public void setVisibilityInner(int aVisible){
		mView.setVisibility(aVisible);
	}
		
	/**
	 * Runs on its own thread because it encodes every icon and sends one packet per chunk. The
	 * favorites are reloaded and uninstalled ones removed before counting, so iAppsSize matches
	 * the list actually walked.
	 */
	void ThreadIconSend() {
		Thread sendThread = new Thread() {
			public void run() {
				App app = new App ();
				byte[] buf = null;
				Context context = mContext.getApplicationContext();
				ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
				int iIconCnt = 0;
				int iTaskCnt = 0;
				byte CMD = (byte)0x00;
				Drawable dIcon;
	            PackageManager pkgManager = mContext.getPackageManager();
	            mDService.mView_FavoriteApp.LoadCheckedAppList();
	            mDService.mView_FavoriteApp.removeUninstalledApps(pkgManager);
	            int iAppsSize = mDService.mView_FavoriteApp.mFavoriteApps.size();
				for(int index=0;index<iAppsSize;index++)
				{
					// Counted before the try, so an app that fails still uses up its position and
					// the last app is recognised by iAppsSize == iTaskCnt.
					iTaskCnt+=1;
						try {
							String sPkgName,sClsName; 
							sPkgName = mDService.mView_FavoriteApp.mFavoriteApps.get(index).getAsString(dDatabase.mGroup.CODE);
							sClsName = sPkgName;
							if(sPkgName.equalsIgnoreCase(View_FavoriteApp.APP_LAUNCHER)){
								dIcon= getResources ().getDrawable (R.drawable.ic_home);
							}else if(sPkgName.equalsIgnoreCase(View_FavoriteApp.APP_SETTINGS)){
								dIcon = pkgManager.getApplicationIcon(View_FavoriteApp.APP_SETTINGS);
								if (dIcon == null) { 
									dIcon= getResources ().getDrawable (R.drawable.app_icon_settings);
								} 
							}else{
								dIcon = pkgManager.getApplicationIcon(sPkgName);
							} 							
							app.mPackageName = sPkgName;
							app.mLabel = sClsName;
							app.mIcon = Utils.convertBitmapToBytes(Utils.DrawableToBitmap(dIcon));
							byte[] b = Utils.serializeObject(app);
							int iTotalLen = b.length;	// Total Length
							int iRemain = iTotalLen;
							int iStartPos = 0;
							int iEndPos = iTotalLen;
							// Splits the object into BUF_SIZE slices. For a 2000-byte object:
							// [0,990) leaves 1010, [990,1980) leaves 20, then [1980,2000) ends the
							// loop.
							while(iRemain > 0){
								if(iRemain > BUF_SIZE){
									iStartPos = iTotalLen - iRemain;
									iEndPos = iStartPos + BUF_SIZE;
									iRemain -= BUF_SIZE;
								}
								else{
									iStartPos = iTotalLen - iRemain;
									iEndPos = iTotalLen;
									iRemain = 0;
								}
								iIconCnt++;
								Log.d(TAG, "iTaskCnt.. " + iTaskCnt + ", cnt.. " + iIconCnt);
								buf = Utils.SubBytes(b, iStartPos, iEndPos);
								// The first chunk of the first app marks the group start. The end
								// check runs after this one, so an object that fits in one chunk
								// carries its end command instead.
								if(iIconCnt == 1 & iTaskCnt == 1)
									CMD = DPacket.CMD_OBJ_GROUP_START;
								// The last chunk of every app gets OBJ_END, or GROUP_END for the
								// final app. It is then padded with zero bytes to a full BUF_SIZE,
								// so the 20-byte tail above gets 970 bytes of padding.
								if(iRemain == 0){
									iIconCnt = 0;
									if(iAppsSize == iTaskCnt){
										CMD = DPacket.CMD_OBJ_GROUP_END;
									}else{
										CMD = DPacket.CMD_OBJ_END;
									}
									byte[] space =  new byte[BUF_SIZE - buf.length]; 
									buf = Utils.CombineBytes(buf, space);
								}
								byte[] packet = mDService. mDPacket.make(DPacket.PID_OBJ, DService.ADDR_SERVICE , new byte[]{CMD}, buf);
								Log.d(TAG, "startSend() buf:" + buf.length + ", " + packet.length);
								mDService.sendMessage(packet);
								// Middle chunks are sent with command 0x00, so only the first and
								// last chunks carry a marker.
								CMD = 0x00;
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					 
				}
			}
		};

		sendThread.start();
	}
	/**
	 * Receives one chunk per call and always appends it, padding included. The group start also
	 * resets the list and shows the wait message; each end command deserializes the collected
	 * bytes into one App entry; the group end shows the strip and saves it.
	 */
	public void writeBufferIcon(byte bCMD, byte[] buf) {
		Log.d(TAG, "writeBufferIcon bCMD:" +bCMD + ", mRecvObjCnt:" +mRecvObjCnt);
		if (buf != null) {
			try {
				totalBytesRead += (buf.length);
				mTotalReadBuf = Utils.CombineBytes(mTotalReadBuf, buf); 
				Log.d(TAG, "writeBufferFile totalBytesRead.. " + totalBytesRead);
				
				if(bCMD == DPacket.CMD_OBJ_GROUP_START){
					// remote first, so that setScrollViews at the end keeps the received list
					setPanelItems(ITEM_SRC_ID_REMOTE);
					mAppContents = new ArrayList<ContentValues>();
					mProgressDlg = new ProgressDialog(mContext.getApplicationContext());
					mProgressDlg.setMessage("receiving ICON from Paired Device..");
					showWaitMsg();
				}
				if (bCMD == DPacket.CMD_OBJ_GROUP_END || bCMD == DPacket.CMD_OBJ_END) {
					// The buffer and count are cleared right after decoding so the next object's
					// chunks start from empty.
					mDApp = (App)Utils.deserializeObject(mTotalReadBuf);
					mTotalReadBuf = null;
					totalBytesRead = 0;
					ContentValues cValues = new ContentValues();
					cValues.put(dDatabase.mApp.mColumns[0], mDApp.mPackageName);
					cValues.put(dDatabase.mApp.mColumns[1], mDApp.mLabel);
					cValues.put(dDatabase.mApp.mColumns[2], mDApp.mIcon);
					mAppContents.add(cValues);
					Log.d(TAG, "writeBuffer mRecvObjCnt.. " + ++mRecvObjCnt);
					
					if(bCMD == DPacket.CMD_OBJ_GROUP_END){
						mRecvObjCnt = 0;
						// Rebuilds the icons from the received list, because REMOTE to REMOTE
						// leaves mAppContents untouched.
						setScrollViews(ITEM_SRC_ID_REMOTE);
						
						if(DService.mPairedAddr != null){
							// the app table, in the database named by the paired address
							dDBMediator.mDBs[dDatabase.ID_ADDR] = DService.mPairedAddr;
							// The old rows are deleted before the insert so the table holds only
							// the latest received list.
							DService.mDMediator.delete(dDatabase.ID_ADDR, 0, null, null);
							DService.mDMediator.insert(dDatabase.ID_ADDR, DService.mPairedAddr, 0, mAppContents, 1);
						}
						if(mProgressDlg != null){
							mProgressDlg.dismiss();
							mProgressDlg = null;
						}
						// Removes the overlay added by showWaitMsg at the group start.
						if(mWaitMsg != null){
							WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); 
							wm.removeView(mWaitMsg);
						}
					}					
				}
			} catch (Exception e) {
				if (D) Log.d(TAG, "writeBufferIcon Exception is "+e.getMessage());
			}
		}
	}
	/**
	 * Adds a small centered overlay on top of the panel; it stays until writeBufferIcon removes it
	 * at the group end.
	 */
	public void showWaitMsg(){
		mWaitMsg =  inflate(mContext, R.layout.panel_wait_msg, null);
		mParams = new WindowManager.LayoutParams(
				   WindowManager.LayoutParams.WRAP_CONTENT, 
				   WindowManager.LayoutParams.WRAP_CONTENT, 
				   WindowManager.LayoutParams.TYPE_PHONE,
				   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON	, 
				   PixelFormat.TRANSLUCENT);
		mParams.gravity = Gravity.CENTER;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); 
		wm.addView(mWaitMsg, mParams);
	}
	/**
	 * Hides through the transfer object and also clears the dark background that the mouse-pad
	 * button may have set.
	 */
	void hidePanel(){
		mDService.mDTransfer.hidePanel();
		mTransparentBackGround.setBackgroundColor(Color.TRANSPARENT);
	}
	OnTouchListener mViewTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			Log.d(TAG, "TouchListener Action1 :" + event.getAction() + "\t X :" + event.getRawX() + "\t Y :" + event.getRawY());
			int iAction = event.getAction();
			// Every view given this listener carries an Integer tag, so parsing succeeds; negative
			// values are fixed controls and others are icon indices.
			String sViewTag  =  v.getTag().toString();
			int iViewTag =Integer.parseInt(sViewTag);
			Log.d(TAG, "TouchListener getTag1 :" + iViewTag);
			// Only the five menu buttons, tags -10 to -14, get the pressed and released button
			// images.
			if((iViewTag <= VIEW_TAG_Menu10) & (VIEW_TAG_Menu14 <= iViewTag)){
				ImageView iv = (ImageView)v;
				if(iAction == MotionEvent.ACTION_DOWN){
					iv.setBackgroundResource(R.drawable.btn_keyboard_key_normal_on_stone);
				}else if(iAction == MotionEvent.ACTION_UP){
					iv.setPadding(0, 0, 0, 0);
					iv.setBackgroundResource(R.drawable.btn_keyboard_key_normal_off_stone);
				}
			}
			/*
			  Transparent image view
			 */
			if(iViewTag == VIEW_TAG_Transparent){
				// The transparent background passes its touches to the transfer object's listener
				// and returns its result instead of always consuming.
				return mDService.mDTransfer.mViewTouchListener.onTouch(v, event);
			}
			/*
			 * Menu0
			 */
			else if(iViewTag == VIEW_TAG_Menu10){
				if(iAction == MotionEvent.ACTION_UP){  
					hidePanel();
					Utils.execPKG(mContext, DeviceListActivity.class);
				}
			}
			/*
			 * Menu1
			 */
			else if(iViewTag == VIEW_TAG_Menu11){
				if(iAction == MotionEvent.ACTION_DOWN){
					// In mode 2 this asks the other side to send its icon list, which arrives
					// through writeBufferIcon. Otherwise it shows the local list again if the
					// remote one is shown.
					if(DService.mConnectionMode == 2){
						mDService.sendPacket(DConnection.SERVICE_OUTSIDE, DPacket.PID_OBJ,
								DService.ADDR_SERVICE, DPacket.CMD_OBJ_SEND,
										new byte[] {(byte) 0x00});
					}else{
						if(mCurrentPanelSource == ITEM_SRC_ID_REMOTE){
							// Setting NONE first makes the following LOCAL request take case A in
							// setPanelItems and reload the favorites.
							DService.mView_Panel.setPanelItems(ITEM_SRC_ID_NONE);
							DService.mView_Panel.setScrollViews(ITEM_SRC_ID_LOCAL);
						}
					}
				}
			}
			/*
			 * Menu2
			 */
			else if(iViewTag == VIEW_TAG_Menu12){
				if(iAction == MotionEvent.ACTION_UP){
					hideKeyboard(); 
					DService.mView_FavoriteApp.setView();
				} 
				
			}
			/*
			 * Menu3
			 */
			else if(iViewTag == VIEW_TAG_Menu13){
				if(iAction == MotionEvent.ACTION_UP){
					// Mode 0 opens the device list; modes 1, 2 and 3 all switch to mode 2. The
					// mouse pad is hidden in every case.
					if(DService.mConnectionMode == 0){
						hidePanel();
						Utils.execPKG(mContext, DeviceListActivity.class);
					}else if(DService.mConnectionMode == 1 | DService.mConnectionMode == 3){
						mDService.setConnectionMode(2);
					}else if(DService.mConnectionMode == 2 ){
						mDService.setConnectionMode(2);
					} 
					DService.mView_MousePad.setVisibility(View.INVISIBLE);
				}
			}
			/*
			 * Menu4 Touch Panel 
			 */
			else if(iViewTag == VIEW_TAG_Menu14){
				// Toggles the mouse pad on press; showing it also gives the transparent background
				// a visible backdrop.
				if(iAction == MotionEvent.ACTION_DOWN){
					if(DService.mView_MousePad.getVisibility() == View.INVISIBLE){
						mTransparentBackGround.setBackgroundResource(R.drawable.btn_stone_background);
						DService.mView_MousePad.setVisibility(View.VISIBLE);
					}
					else{
						DService.mView_MousePad.setVisibility(View.INVISIBLE);
					}
				}
			}
			/*
			 * mDApps Touch
			 */
			else{
				ImageView iv = (ImageView)v;
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Pressing an icon draws a 2-pixel black border through padding; release or
					// cancel restores the stone background.
					iv.setPadding(2, 2, 2, 2);
					iv.setBackgroundColor(Color.BLACK);
				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					iv.setPadding(0, 0, 0, 0);
					iv.setBackgroundResource(R.drawable.btn_stone_background);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					iv.setPadding(0, 0, 0, 0);
					iv.setBackgroundResource(R.drawable.btn_stone_background);
					v.getTag();
					// The tag index selects the package from the list the strip was built from.
					String sPakageName = mAppContents.get(iViewTag).getAsString(dDatabase.mApp.PKG_NAME);
					/*
					 * Server Mode this 
					 */
					if(DService.mConnectionMode != 2){
					 	hidePanel();
						Utils.execPKG(mContext,sPakageName);
					// Client Mode this
					}else{ 
				        // The package name is sent as its bytes in the platform's default charset,
				        // with CMD_EXECUTE in the command byte, so the other device launches it.
				        byte[] sbytes = sPakageName.getBytes();
					        byte[] buf = new byte[] {
					            DPacket.CMD_EXECUTE
					        };
					        byte[] packet = mDService.mDPacket.make(DPacket.PID_TXT, DService.ADDR_SERVICE, buf, sbytes);
					        Log.d(TAG, "startSend() buf:" + sbytes.length + ", " + packet.length);
					        mDService.sendMessage(packet);
					}
				}
				
				Log.d(TAG, "event.getAction = " + event.getAction());
		    }
			// Every touch except on the transparent background is consumed, so the views behind
			// never receive it.
			return true;
		}
		
	};
	/**
	 * An input connection specific to the input panel.
	 */
	public class EditableInputConnection extends BaseInputConnection {
		String mText = new String();
		private SpannableStringBuilder mEditable;
		private final View mView;

		public EditableInputConnection(View textview) {
			// True marks this as a full editor, so the base class works with the editable returned
			// by getEditable.
			super(textview, true);
			mView = textview;
			mEditable = (SpannableStringBuilder) Editable.Factory.getInstance()
					.newEditable("composer");
		}

		@Override
		public Editable getEditable() {
			return mEditable;
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			return super.commitText(text, newCursorPosition);
		}

		@Override
		public boolean setComposingText(CharSequence text, int newCursorPosition) {
			return super.setComposingText(text, newCursorPosition);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			return super.sendKeyEvent(event);
		}
	}

	/**
	 * Marks this view as a text editor so the input method can attach to it.
	 */
	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	/*
	 * Supplies the editable input connection used by the input method.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.actionLabel = null;
		outAttrs.label = "Composer Test";
		outAttrs.inputType = EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
		// Created once and reused, so repeated requests from the input method share the same
		// buffer.
		if (mEii == null) {
			mEii = new EditableInputConnection(this);
		}
		return mEii;
	}

	/**
	 * Shows the soft keyboard when the touch is released.
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// The keyboard is forced open on release, and the event is then consumed whatever the base
		// class returned.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Make sure we have the input method.
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.showSoftInput(this,
					InputMethodManager.SHOW_FORCED);

		}
		return true;
	}

}
