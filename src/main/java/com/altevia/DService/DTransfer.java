package com.altevia.DService;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevia.database.dDBMediator;
import com.altevia.database.dDatabase;
import com.altevia.ttgamekey.R;

import java.io.IOException;
import java.util.ArrayList;

public class DTransfer {
	private final static String	TAG = "SDI_Transfer";
	private static final boolean D = false;
	
	final int BUF_SIZE = 990;
	byte[] mDServiceID = {0x00, 0x00, 0x00, 0x00};
	int totalBytesRead = 0;
	ArrayList<App> mDApps = new ArrayList<App>();
	App mDApp = new App();
	ProgressDialog mProgressDlg = null;
	
	// sendObj variables
	final int OBJ_ID_ICONS	= 0;
	final int OBJ_ID_SCREEN	= 1;
	final String OBJ_ID_SCREEN_NAME = "screen";
	final String SCREEN_IMG_PATH = Utils.GetSDCardPath() + "/screen.png";
	int	mObjID;
	
	// recvObj variables
	byte[]	mTotalReadBuf;
	ArrayList<ContentValues> mAppContents = new ArrayList<ContentValues>();
	int mTaskCnt = 0;
	int mRecvCnt = 0;
	
	// runCMD variables
	String[] mExcCmd = {"su", "-c", ""};
	
	// setScrollViews variables
	public static int	mScrollHeight = 40;
	int mCurrentPanelSource = 0;
	public final static int	ITEM_SRC_ID_NONE	= 0;
	public final static int	ITEM_SRC_ID_LOCAL	= 1;
	public final static int	ITEM_SRC_ID_REMOTE	= 2;
	public final static int	ITEM_SRC_ID_RESIZE	= 3;
	
	static final int VIEW_TAG_Transparent = -2;
	
	static final int VIEW_TAG_Menu10 = -10;
	static final int VIEW_TAG_Menu11 = -11;
	static final int VIEW_TAG_Menu12 = -12;
	static final int VIEW_TAG_Menu13 = -13;
	static final int VIEW_TAG_Menu14 = -14;
	
	Context mContext;
	public View mView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	DService mDService;
	public ImageView	mTransparentBackGround;
	public TextView		mModeState;
	public EditText mEditTextFocus;
	View mWaitMsg;
	
	public DTransfer(Context context)
	{
		mContext = context;
		mDService = (DService)context;
	}

	public void sendObj(byte[] aObjInfo)
	{		
		if(aObjInfo.length < 1)
			return;
				
		mObjID = aObjInfo[0];
		
		Thread sendThread = new Thread()
		{
			public void run()
			{
				App app = new App();
				PackageManager pkgManager = mContext.getPackageManager();
				String pkgName = null;
				String appName = null;
				int localCnt = 0;
				int nTaskCount = 0;
				byte sendingType = 0;
				Bitmap bitMapImage = null;
				int iconTotalLeng = 0;
				int remainedIconLeng = 0;
				byte[] totalIcon;
				byte[] sendingIcon;
				int AppsCount = 0;
				int nEnd = 0;
				int nStart = 0;
				int i=0;
				Drawable mDrawable;
				BitmapFactory.Options	mOptions;
				boolean	isHighDPISize, isMiddleDPISize;
				
				if(mObjID == OBJ_ID_ICONS)
				{
					DService.mView_FavoriteApp.LoadCheckedAppList();
					DService.mView_FavoriteApp.removeUninstalledApps(pkgManager);
					AppsCount = DService.mView_FavoriteApp.mFavoriteApps.size();					
				}
				else if(mObjID == OBJ_ID_SCREEN)
					AppsCount = 1;
				
				for(i=0; i < AppsCount; i++)
				{
					nTaskCount++;
					
					try
					{
						if(mObjID == OBJ_ID_ICONS)
						{
							pkgName = DService.mView_FavoriteApp.mFavoriteApps.get(i).getAsString(dDatabase.mGroup.CODE);
							appName = pkgName;
							if(pkgName.equalsIgnoreCase(View_FavoriteApp.APP_LAUNCHER))
								mDrawable = mContext.getResources().getDrawable(R.drawable.ic_home);
							else if(pkgName.equalsIgnoreCase(View_FavoriteApp.APP_SETTINGS))
							{
								mDrawable = pkgManager.getApplicationIcon(View_FavoriteApp.APP_SETTINGS);
								if (mDrawable == null)
								{
									mDrawable = mContext.getResources().getDrawable(R.drawable.app_icon_settings);
								}
							}
							else
								mDrawable = pkgManager.getApplicationIcon(pkgName);
							
							bitMapImage = Utils.DrawableToBitmap(mDrawable);
						}
						else if(mObjID == OBJ_ID_SCREEN)
						{
							pkgName = OBJ_ID_SCREEN_NAME;
							appName = OBJ_ID_SCREEN_NAME;
							mOptions = new BitmapFactory.Options();
							isHighDPISize = (DService.mDWidth > 2500) | (DService.mDHeight > 2500);
							isMiddleDPISize = (DService.mDWidth > 1500) | (DService.mDHeight > 1500);
							if(isHighDPISize)
								mOptions.inSampleSize = 7;
							else if(isMiddleDPISize)
								mOptions.inSampleSize = 5;
							else
								mOptions.inSampleSize = 3;
							
							bitMapImage = BitmapFactory.decodeFile(SCREEN_IMG_PATH, mOptions);
						}
		
						if (bitMapImage == null) return;
	
						app.mPackageName = pkgName;
						app.mLabel = appName;
						app.mIcon = Utils.convertBitmapToBytes(bitMapImage);
						
						totalIcon = Utils.serializeObject(app);
						iconTotalLeng = totalIcon.length;
						remainedIconLeng = iconTotalLeng;
						
						while(remainedIconLeng > 0)
						{							
							if(remainedIconLeng > BUF_SIZE)
							{
								nStart = iconTotalLeng - remainedIconLeng;
								nEnd = nStart + BUF_SIZE;
								remainedIconLeng -= BUF_SIZE;
							}
							else
							{
								nStart = iconTotalLeng - remainedIconLeng;
								nEnd = nStart + remainedIconLeng;
								remainedIconLeng = 0;
							}
							
							localCnt++;
							sendingIcon = Utils.SubBytes(totalIcon, nStart, nEnd);
							
							if((localCnt ==1) & (nTaskCount == 1))		//In the Beginning
								sendingType = DPacket.CMD_OBJ_GROUP_START;
							
							if(remainedIconLeng == 0)
							{
								localCnt = 0;
								
								// -2 marks the last object, -1 the end of one object
								if(AppsCount == nTaskCount)
									sendingType = DPacket.CMD_OBJ_GROUP_END;
								else
									sendingType = DPacket.CMD_OBJ_END;
								
								sendingIcon = Utils.CombineBytes(sendingIcon, new byte[BUF_SIZE - sendingIcon.length]);
							}
														
							byte[] msg = mDService.mDPacket.make(DPacket.PID_OBJ, DService.ADDR_SERVICE,
									new byte[]{sendingType}, sendingIcon);
							
							mDService.sendMessage(msg);
							
							sendingType = 0;
						}//while loop
					}catch (android.content.pm.PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}//for loop  
			}
		};
		
		if(mObjID == OBJ_ID_SCREEN)
		{
			String cmd = "screencap -p " + SCREEN_IMG_PATH;
			boolean isCaptureScreen = RunCMD(cmd);
			
			if(isCaptureScreen)
				sendThread.start();
		}
		else
			sendThread.start();
	}

	// the panel (View_Panel) holds and shows the items
	void setItems(int aSourceID) { DService.mView_Panel.setPanelItems(aSourceID); }
	void setScrollViews(int aSourceID)
	{
		setItems(aSourceID);
		DService.mView_Panel.mAppContents = mAppContents;
		DService.mView_Panel.setScrollViews(aSourceID);
	}

	public void recvObj(byte sendingType, byte[] buf)
	{
		try
		{
			if (buf != null)
			{
				totalBytesRead += buf.length;
				mTotalReadBuf = Utils.CombineBytes(mTotalReadBuf, buf);
				
				if(sendingType == DPacket.CMD_OBJ_GROUP_START)
				{
					mAppContents = new ArrayList<ContentValues>();
				}
				
				if(sendingType == DPacket.CMD_OBJ_GROUP_END | sendingType == DPacket.CMD_OBJ_END)
				{
					mDApp = (App) Utils.deserializeObject(mTotalReadBuf);
					mTotalReadBuf = null;
					totalBytesRead = 0;
					if (mDApp == null)
					{
						mTaskCnt = 0;
						mRecvCnt = 0;
						return;
					}

					if(!mDApp.mPackageName.equalsIgnoreCase(OBJ_ID_SCREEN_NAME))
					{
						ContentValues cValues = new ContentValues();
						cValues.put(dDatabase.mApp.PKG_NAME, mDApp.mPackageName);
						cValues.put(dDatabase.mApp.LABEL, mDApp.mLabel);
						cValues.put(dDatabase.mApp.ICON, mDApp.mIcon);
						mAppContents.add(cValues);
					}

					if(sendingType == DPacket.CMD_OBJ_GROUP_END)
					{
						mTaskCnt = 0;
						mRecvCnt = 0;
						
						if(mDApp.mPackageName.equalsIgnoreCase(OBJ_ID_SCREEN_NAME))
						{
							DService.mMultiPad.setMousePadImg(new BitmapDrawable(mContext.getResources(), Utils.convertBytesToBitmap(mDApp.mIcon)));
						}
						else
						{
							setScrollViews(ITEM_SRC_ID_REMOTE);
							if(DService.mPairedAddr != null)
							{
								// the cache of the paired device: the database named by its address
								dDBMediator.mDBs[dDatabase.ID_ADDR] = DService.mPairedAddr;
								DService.mDMediator.delete(dDatabase.ID_ADDR, 0, null, null);
								DService.mDMediator.insert(dDatabase.ID_ADDR, DService.mPairedAddr, 0, mAppContents, 1);
							}							
							mAppContents = new ArrayList<ContentValues>();
						}
					
						if(mProgressDlg != null)
						{
							mProgressDlg.dismiss();
							mProgressDlg = null;
						}
						
						if(mWaitMsg != null)
						{
							WindowManager mSystemService = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
							mSystemService.removeView(mWaitMsg);
						}							
					}
				}
			}
		}catch(Exception e){
			Log.e(TAG, "recvObj fail.. " + e.toString());
			mTotalReadBuf = null;
			totalBytesRead = 0;
		}
	}

	boolean RunCMD(String aCMD)
	{
		boolean ret = false;
		
		try {
			mExcCmd[2] = aCMD;
			
			long s_time = SystemClock.uptimeMillis();
			Log.d(TAG, "start..");
			Process mProcess = DService.mRuntime.exec(mExcCmd);
			try {
				mProcess.waitFor();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.d(TAG, "waitFor fail..");
			}
			int exitValue = mProcess.exitValue();
			long e_time = SystemClock.uptimeMillis();
			Log.d(TAG, "exitValue.." + exitValue + ", " + (e_time - s_time));
			
			if(exitValue == 0)
				ret = true;
			else
				ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "mRuntime error.. " + e.toString());
			ret = false;
		}
		
		return ret;
	}
	
	public void showWaitMsg()
	{
		mWaitMsg = View.inflate(mContext, R.layout.panel_wait_msg, null);
		mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 
												WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
		mParams.gravity = Gravity.CENTER;
		WindowManager mSystemService = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mSystemService.addView(mWaitMsg, mParams);
	}
	
	View.OnTouchListener mViewTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			Log.d(TAG, "TouchListener Action1 :" + event.getAction() + "\t X :" + event.getRawX() + "\t Y :" + event.getRawY());
			
			int iAction = event.getAction();
			String	tagStr		= v.getTag().toString();
			int tag = Integer.parseInt(tagStr);
			Log.d(TAG, "TouchListener getTag1 :"+tag);
			
			// tags -10 .. -14 are the menu buttons
			boolean isLessRange = VIEW_TAG_Menu10 >= tag;
			boolean isGreaterRange = VIEW_TAG_Menu14 <= tag;
			
			if(isLessRange & isGreaterRange)
			{
				ImageView mImage = (ImageView)v;
				
				if(iAction == MotionEvent.ACTION_DOWN)
					mImage.setBackgroundResource(R.drawable.btn_keyboard_key_normal_on_stone);
				else if (iAction == MotionEvent.ACTION_UP)
				{
					mImage.setPadding(0, 0, 0, 0);
					mImage.setBackgroundResource(R.drawable.btn_keyboard_key_normal_off_stone);
				}
			}
			
			if(tag == VIEW_TAG_Transparent)
			{
				if(iAction == MotionEvent.ACTION_DOWN)
				{
					if(DService.mConnectionMode == 0 | DService.mConnectionMode == 1)
					{
						hidePanel();
					}
					else if(DService.mConnectionMode == 2 | DService.mConnectionMode == 3)
						mDService.setConnectionMode(1);
					
					DService.mView_MousePad.setVisibility(View.INVISIBLE);
				}
			}
			else if(tag == VIEW_TAG_Menu10)
			{					
				if(iAction == MotionEvent.ACTION_UP)
				{
					hidePanel();
					Utils.execPKG(mContext, DeviceListActivity.class);
				}
			}
			else if(tag == VIEW_TAG_Menu11)
			{
				if (iAction != MotionEvent.ACTION_DOWN) return true;		
				
				if(DService.mConnectionMode == 2)
				{
					mDService.sendPacket(DConnection.SERVICE_OUTSIDE, DPacket.PID_OBJ, DService.ADDR_SERVICE,
							DPacket.CMD_OBJ_SEND, new byte[]{0x00});
				}
				else
				{
					if(mCurrentPanelSource == ITEM_SRC_ID_REMOTE)
					{
						DService.mView_Panel.setPanelItems(ITEM_SRC_ID_NONE);
						DService.mView_Panel.setScrollViews(ITEM_SRC_ID_LOCAL);
					}
				}				
			}
			else if(tag == VIEW_TAG_Menu12)
			{
				if(iAction == MotionEvent.ACTION_UP)
					DService.mView_FavoriteApp.setView();
			}
			else if(tag == VIEW_TAG_Menu13)
			{
				if(iAction ==  MotionEvent.ACTION_UP)
				{
					if(DService.mConnectionMode == 0)
					{
						hidePanel();
						Utils.execPKG(mContext, DeviceListActivity.class);
					}
					else if(DService.mConnectionMode == 1 | DService.mConnectionMode == 3)
						mDService.setConnectionMode(2);
					else if(DService.mConnectionMode == 2)
						mDService.setConnectionMode(2);
					
					DService.mView_MousePad.setVisibility(View.INVISIBLE);
				}
			}
			else if(tag == VIEW_TAG_Menu14)
			{
				if(iAction != MotionEvent.ACTION_DOWN)
					return true;
				
				if(DService.mView_MousePad.getVisibility() == View.INVISIBLE)
				{
					mTransparentBackGround.setBackgroundResource(R.drawable.btn_stone_background);
					DService.mView_MousePad.setVisibility(View.VISIBLE);
				}
				else
					DService.mView_MousePad.setVisibility(View.INVISIBLE);
			}			
			else // app icon selected
			{
				ImageView mImage = (ImageView)v;
				String pkgName = null;
				
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mImage.setPadding(2,2,2,2);
					mImage.setBackgroundColor(Color.BLACK);
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					mImage.setPadding(0, 0, 0, 0);
					mImage.setBackgroundResource(R.drawable.btn_stone_background);					
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					mImage.setPadding(0, 0, 0, 0);
					mImage.setBackgroundResource(R.drawable.btn_stone_background);
					
					pkgName = mAppContents.get(tag).getAsString(dDatabase.mApp.PKG_NAME);
					
					// in remote mode the app is launched on the peer device
					if(DService.mConnectionMode == 2)
					{
						byte[] sendingAppName = pkgName.getBytes();
						byte[] cmdRemoteExe = new byte[]{DPacket.CMD_EXECUTE};
						byte[] message = mDService.mDPacket.make(DPacket.PID_TXT, DService.ADDR_SERVICE, cmdRemoteExe, sendingAppName);
						mDService.sendMessage(message);
					}
					else
					{
						hidePanel();
						Utils.execPKG(mContext, pkgName);
					}
				}

				Log.d(TAG, "event.getAction = " + event.getAction());					
			}
			
			return true;				
		}	
	};
	
	void hidePanel()
	{
		Utils.hideKeyBoard(mContext, mEditTextFocus);		
		DService.setSubViewVisibility(DService.SUB_VIEW_PANEL, View.INVISIBLE);
		DService.setSubViewVisibility(DService.SUB_VIEW_MOUSE_PAD, View.INVISIBLE);
	}
}
