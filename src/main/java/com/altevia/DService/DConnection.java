package com.altevia.DService;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
* BT 메세지를 Service로 보내기 위한 connection 클래스
* Service에 메세지를 보내고 콜백을 받는다.
* 
*/
public class DConnection {

	// Debugging
	private static final String TAG = "SDI_DConnection";
	private static final boolean D = false;
	private static final boolean DT = false;
	public static final int SERVICE_BT_DISCONNECT 		= 0;
	public static final int SERVICE_BT_INIT 		= 1;
	public static final int SERVICE_BT_CONNECT 	= 2;
	
	public static final int BT_STATE_CONNECT_NONE  	= 0; 
	public static final int BT_STATE_CONNECT_IN  	= 1; 
	public static final int BT_STATE_CONNECT_OUT  	= 2; 
	
	public static final int INFO_BTAdapter_ENABLED 	= 2;
	public static final int INFO_MODE_DService 	= 0;
	public static final int INFO_MODE_BTService 	= 1;
	final static String SERVICE_PKG = "com.altevia.DService";
	final static String SERVICE_CLS = "com.altevia.DService.DService";
	public static final int MESSAGE_READ = 2;
	
	public static final int SERVICE_OUTSIDE = 10;
	public static final int SERVICE_INSIDE = 20;
	Context mContext;
	String mReadData;
	String mErrorMsg;
	
	Handler			mHandler;
	byte[] 		mAppID;
	public static final int APP_ID_LENGTH = 20;
	
	/**
	 * Static, so shared by every DConnection. Only setConnectionState with the key "DualService"
	 * changes it.
	 */
	private static int	mConnectionState = BT_STATE_CONNECT_NONE;

	public DPacket mDPacket;

    Intent			mIntent;
	public Boolean	mBindCheck = false;

	/**
	 * Static: the last instance to connect sets it, and any disconnect clears it for all
	 * instances.
	 */
	static IWriteService mIWriteService;
	
	/**
	 * Constructor.
	 * @param aPacketID packet ID
	 * @param aAppID appID
	 * @param aContext context
	 * @param aHandler AppMsgHandler
	 */
	public DConnection(byte aPacketID, byte[] aAppID, Context aContext, Handler aHandler) {
		// mAppID shares the target array of mDPacket, which every write overload needs.
		mDPacket = new DPacket(aPacketID, aAppID);
		mAppID = mDPacket.mTargetID;
		mContext = aContext;
		mHandler = aHandler;
		bindBTService();
	}
	
	/**
	 * Constructor.
	 * @param aActivity activity
	 * @param aHandler AppMsgHandler
	 */
	public DConnection(Activity aActivity, Handler aHandler) {
		// The ID must be set before binding, since onServiceConnected registers with mAppID.
		setAppID(aActivity.getClass().getName());
		mDPacket = new DPacket(DPacket.PID_TXT_CLS, mAppID);
		mContext = aActivity.getApplicationContext();
		mHandler = aHandler;
		bindBTService();
	}	
	
	/**
	 * Constructor.
	 * @param aContext context
	 * @param aHandler AppMsgHandler
	 */
	
	public DConnection(Context aContext, Handler aHandler) {
		setAppID("ClassName");
		mDPacket = new DPacket(DPacket.PID_TXT_CLS, mAppID);
		mContext = aContext;
		mHandler = aHandler;
		bindBTService();
	}
	
	/**
	 * Constructor.
	 * @param aClassName className
	 * @param aContext context
	 * @param aHandler AppMsgHandler
	 */
	public DConnection(String aClassName, Context aContext, Handler aHandler) {
		setAppID(aClassName);
		mDPacket = new DPacket(DPacket.PID_TXT_CLS, mAppID);
		mContext = aContext;
		mHandler = aHandler;
		bindBTService();
	}
	
	/**
	 * Service 에서 연결상태를 Set
	 */
	public static void setConnectionState( String aKey , int aState) {
		if(aKey.equals(DService.BT_NAME)) mConnectionState = aState;
	}
	
	/**
	 * Service의 연결상태를 get
	 */
	public static int getConnectionState() {		
		return mConnectionState;
	}
	
	/**
	 * Service와의 연결
	 */
	public boolean bindBTService() {
		try {
			mIntent = new Intent();
			mIntent.setClass(mContext, DService.class);
			// Started as well as bound, so the service keeps running after unbindService until
			// destroy(true) stops it.
			mContext.startService(mIntent);
			mBindCheck = mContext.bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
		} catch(Exception e) {
			Log.d(TAG, "Unable excute service.. Class Not Found.. ");
		}
		
		// Always true. Whether binding succeeded is in mBindCheck.
		return true;
	}
	
	/**
	 * state get function
	 */
	public static int getState(int aStateID) {
		// -2 means there is no service connection or the remote call failed.
		int iState = -2;
		if(mIWriteService !=null) {
			try {
				iState = mIWriteService.getState(aStateID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return iState;
	}
	
	/**
	 * 메세지를 출력한다.
	 * @param aMsg 보낼 메세지
	 */
	public void write(String aMsg) {
		// Binding completes asynchronously, so writes before onServiceConnected, or after a
		// disconnect, are silently dropped.
		if(mBindCheck & (mIWriteService!=null)) {
			try{
				String sData = mDPacket.make(aMsg);
				mIWriteService.write(sData);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 메세지를 출력한다.
	 * @param aServiceID 전송할 서비스 (Outside : 외부, Inside : 자기자신)
	 * @param aMsg byte로 변환된 메세지.
	 */
	public void write(int aServiceID, byte[] aMsg) {
		if(mBindCheck & (mIWriteService!=null)) {
			try {
				byte[] sData = mDPacket.make(aMsg);
				mIWriteService.writeV2(aServiceID, sData);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
	}
	
	/**
	 * 메세지를 출력한다.
	 * @param aServiceID 전송할 서비스 (Outside : 외부, Inside : 자기자신)
	 * @param aMsg byte로 변환된 메세지.
	 */
	public void write(int aServiceID, byte aCMD, byte[] aMsg) {
		if(mBindCheck & (mIWriteService!=null)) {
			try {
				byte[] sData = mDPacket.make(aCMD, aMsg);
				mIWriteService.writeV2(aServiceID, sData);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 메세지를 출력한다.
	 * @param aServiceID 서비스ID 
	 * @param aAppID Target ID
	 * @param aMsg byte로 변환된 메세지.
	 */
	public void write(int aServiceID, byte[] aAppID, byte[] aMsg) {
		if(mBindCheck & (mIWriteService!=null)) {
			try {
				byte[] sData = mDPacket.make(aAppID, aMsg);
				mIWriteService.writeV2(aServiceID, sData);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 메세지를 출력한다.
	 * @param aServiceID 전송할 서비스 (Outside : 외부, Inside : 자기자신)
	 * @param aPID		Packet id
	 * @param aTarget	Target ID
	 * @param aCMD		Packet Control 하기 위한 CMD
	 * @param aMsg		출력메세지. Byte 단위
	 */
	public void write(int aServiceID, byte aPID, byte[] aTarget, byte[] aCMD, byte[] aMsg) {
		if(mBindCheck & (mIWriteService!=null)) {
			try {
				byte[] sData = mDPacket.make(aPID, aTarget, aCMD, aMsg);
				mIWriteService.writeV2(aServiceID, sData);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * AppID를 설정한다.
	 * @param aAppID String type의 appID
	 */
	public void setAppID(String aAppID) {
		// Pads with '0' or truncates to 20 chars: "Main" becomes "Main0000000000000000". Non-ASCII
		// characters make getBytes return more than 20 bytes.
		if(aAppID.length() >= APP_ID_LENGTH)
			mAppID = aAppID.substring(0, APP_ID_LENGTH).getBytes();
		else
			mAppID = ( aAppID + "00000000000000000000" ).substring(0, APP_ID_LENGTH).getBytes();
	}
	
	/**
	 * Returns the pending message and clears it. The result is null until mErrorMsg is first set,
	 * then empty.
	 */
	public String getMessage() {
		String sMessage = mErrorMsg;
		mErrorMsg="";
		return sMessage;
	}
	
	/**
	 * 서비스를 종료한다.
	 * @param aStopService 완전히 서비스를 종료할 것 인지 구분한다.
	 */
	public void destroy(boolean aStopService) {
		if( (mConnection!=null) & mBindCheck) {		
			// Unregistering throws NullPointerException if the service already disconnected. Both
			// failures are ignored so unbinding still happens.
			try {
				mIWriteService.unregisterCallback(mIWriteClient);
			} catch (RemoteException e) {	
			} catch (NullPointerException e) {
			}
			mContext.unbindService(mConnection);
			if((mIntent!=null) & aStopService ) mContext.stopService(mIntent);
			// Cleared so a second destroy does nothing.
			mBindCheck = false;
		}
	}
	
    ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service disconnects unexpectedly
    	public void onServiceDisconnected(ComponentName aName) {
    		mIWriteService =null;
    		mBindCheck = false;
    	}
    	
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName aName, IBinder aService) {
        	mIWriteService = IWriteService.Stub.asInterface(aService);
        	mBindCheck = true;
        	try { 
        		// Registers again on every reconnect, identifying this client by mAppID.
        		mIWriteService.registerCallback(mIWriteClient, mAppID);
        	} catch (RemoteException e) {
        		e.printStackTrace();
        	}
        }
    };
    
    private IWriteClient mIWriteClient = new IWriteClient.Stub() {
		public void write(byte[] aReadData) throws RemoteException {
			// Runs on a binder thread. The raw bytes go to mHandler's thread as MESSAGE_READ, with
			// both args -1.
			mReadData = new String(aReadData,0,aReadData.length); 
			mHandler.obtainMessage(MESSAGE_READ, -1, -1, aReadData).sendToTarget();
		}
	};
}
