package com.altevia.DService;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altevia.ttgamekey.R;

import java.util.HashMap;
import java.util.Set;

/**
 * This Activity appears as a dialog. It lists any paired devices and
 * devices detected in the area after discovery. When a device is chosen
 * by the user, the MAC address of the device is sent through the DConnection.
 */
public class DeviceListActivity extends Activity {
	// Debugging
    private static final String TAG = "SDI_DeviceListActivity";
    private static final boolean D = true;
    
    
	// Member fields
	private BluetoothAdapter mBtAdapter;
	
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	Button mScanButton;
	
	// Return Intent extra
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	
	DConnection mDualConnection = null;
	
	boolean bShowDeviceList = false;
	/**
	 * A one-byte zero payload, used for the disconnect and init writes.
	 */
	byte[] bNull = {0};
	HashMap<String, String> mMacAddrs = new HashMap<String, String>();
	public CharSequence[] items = {"google", "Apple", "Sample"};
	public boolean[] checkedItems = new boolean[items.length];
	/**
	 * Passed to DConnection; handleMessage is empty, so messages sent to it are dropped.
	 */
	Handler mHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg){
	    };
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
	
		// Setup the window
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_list);
		
		// Each activity instance opens its own connection; onDestroy releases it with
		// destroy(false).
		mDualConnection = new DConnection(DPacket.PID_TXT, new byte[]{0x01,0x01,0x01,0x00},DeviceListActivity.this ,mHandler);
		int iConState = DConnection.getState(DConnection.INFO_MODE_DService);
		
		if(D) Log.d(TAG, "+++ DeviceList onCreate +++" + " iConState.." + iConState);
		
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			  
		// The device list appears only when the service's mode is 0 and the device has a Bluetooth
		// adapter. Any other state, or no adapter, brings up dialog 30 instead.
		if(iConState == 0 &&
			mBtAdapter != null ){
			
			// enable() returns before the radio is on, so the state is checked again after 2000
			// ms. If it is still off then, or the activity is gone, no list is shown.
			boolean bBTEnabled = mBtAdapter.isEnabled();
			if(bBTEnabled)
				showDeviceList();
			else{
				//여기서 안켜져 있는 경우 다이얼로그로 요청하는데... 켜면 굳이 요의 없음. 
				//알아서 켜주고
				mBtAdapter.enable();
				// 2초 뒤 켜졌으면 리스트 표시
				Handler handler = new Handler();
	            handler.postDelayed(new Runnable() {
	            	@Override
	                public void run() {
	            		boolean bBTEnabled = mBtAdapter.isEnabled();
	            		if(bBTEnabled && !isDestroyed()){
	            			showDeviceList();
	            		}
	                }
	            }, 2000);
			}
			
		}else {
			showDialogBox(30);
		}		
	}
	
	/**
	 * Only IDs 20 and 30 have their own text and actions. Other IDs show the default strings, and
	 * their positive button does nothing.
	 */
	void showDialogBox(int aDlgID){
		String sTitle = "확인요청";
		String sMessage = "내용 확인 하세요";
		String sPositiveBtn = "확인";
		String sNeutralBtn = "보류";
		String sCancelBtn = "취소";
		
    	if(aDlgID == 20){
    		sTitle = "블루투스 권한 요청";
    		sMessage = "앱에서 블루투스를 사용하고자 합니다";
    		
    	}else if(aDlgID == 30){
    		sTitle = getResources().getString(R.string.deviceList_dlg_title);
    		sMessage = getResources().getString(R.string.deviceList_dlg_msg);
    		sPositiveBtn = getResources().getString(R.string.deviceList_dlg_disconnect);
    		sNeutralBtn = getResources().getString(R.string.deviceList_dlg_reconnect);
    		sCancelBtn = getResources().getString(R.string.deviceList_dlg_cancle);
    	}
    	
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_DARK);		
		
		alertDialog.setTitle(sTitle);
		alertDialog.setMessage(sMessage);	
	    
	    alertDialog.setPositiveButton(sPositiveBtn,
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	if(aDlgID == 20){
	                		showDeviceList();
	                	}else if(aDlgID == 30){
	                		// Sends the disconnect and then closes the activity.
	                		mDualConnection.write(DConnection.SERVICE_BT_DISCONNECT, bNull);
	                		finish();
	                	}
	                }
	            });
	    
	    if(aDlgID == 30){
	    	alertDialog.setNeutralButton(sNeutralBtn, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Sends the disconnect, then shows the list again in this same activity, if there is
					// a Bluetooth adapter.
					mDualConnection.write(DConnection.SERVICE_BT_DISCONNECT, bNull);
					if(mBtAdapter != null)
						showDeviceList();
				}
			});
	    }
	    alertDialog.setNegativeButton(sCancelBtn,
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
                		//DeviceList 당시 취소를 네거티브로 누를 경우 finish 하는 걸로 한다.
                		finish();	                    
	                }
	            });

	    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		 @Override
    		 public boolean onKey(DialogInterface dialog, int keyCode,
    				 KeyEvent event) {
	    		 // This listener runs for both the down and the up of Back. Returning false keeps
	    		 // the dialog's own Back handling.
	    		 if(D) Log.d(TAG, "DeviceList onKey.." + keyCode);
    			 // 뒤로가기 버튼에 대해서 재연결 하지 않도록 한다.

    			 if(keyCode == KeyEvent.KEYCODE_BACK){
                		finish();	                    
    			 }
    			 return false; 
    		 } 
	     });

	    alertDialog.show();			
	}
	
	
    /**
     * onDestroy unregisters mReceiver only when this flag is set, so it is set before anything
     * else here.
     */
    void showDeviceList(){
    	bShowDeviceList = true;
    
		if(mDualConnection != null){
			int iConState = DConnection.getState(DConnection.INFO_MODE_BTService);
			
			// The init goes out each time the list is shown.
			if(D) Log.d(TAG, "+++ showDeviceList +++ BTService state.." + iConState);
			
			// 보류(0x01)면 연결 기다림 (0x00)이면 없애달라 요청함
			mDualConnection.write(DConnection.SERVICE_BT_INIT, bNull);
			
			if(D) Log.d(TAG, "+++ Start setResult +++");
			// The chosen address is sent through DConnection, not a result Intent. No other
			// setResult call is made in this activity.
			setResult(Activity.RESULT_CANCELED);
			
			mScanButton = (Button) findViewById(R.id.title_new_devices);
			
			// Returns false so the button's normal handling still runs. The scan starts on
			// release. Padding scales with DService.mScale: at 2.0 it is 10 px.
			mScanButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View aView, MotionEvent aEvent) {
					int iAction = aEvent.getAction();			
					
					View v = Utils.getViewCasted(aView);
					if(v ==null)
						return false;
					
					if(iAction == MotionEvent.ACTION_DOWN){
						
						v.setBackgroundResource(R.drawable.btn_keyboard_key_dark_active_holo);
						
						int iPadding = (int)(5.f * DService.mScale);
						
						v.setPadding(iPadding, iPadding, iPadding, iPadding);
					}
					else if(iAction == MotionEvent.ACTION_UP) {
						v.setBackgroundResource(R.drawable.btn_keyboard_key_light_pressed_holo);
						
						doDiscovery();
					} 
					
					return false;
				}
			});
	
			try{
				// Initialize array adapters. One for already paired devices and
				// one for newly discovered devices
				if(D) Log.d(TAG, "+++ Start mPairedDevicesArrayAdapter +++");
				mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
				mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
	
				if(mPairedDevicesArrayAdapter == null || mNewDevicesArrayAdapter == null){
					return;
				}
				
				// Find and set up the ListView for paired devices
				ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
				if(pairedListView==null){
					return;
				}
				
				pairedListView.setAdapter(mPairedDevicesArrayAdapter);
				pairedListView.setOnItemClickListener(mDeviceClickListener);
	
				// Find and set up the ListView for newly discovered devices
				if(D) Log.d(TAG, "+++ Start newDevicesListView +++");
				ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
				if( newDevicesListView==null){
					return;
				}
				newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
				newDevicesListView.setOnItemClickListener(mDeviceClickListener);
	
				// Register for broadcasts when a device is discovered
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
				this.registerReceiver(mReceiver, filter);
	
				// Register for broadcasts when discovery has finished
				filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				this.registerReceiver(mReceiver, filter);
	
				// Get a set of currently paired devices
				if(D) Log.d(TAG, "+++ Start mBtAdapter +++");
				Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
	
				// If there are paired devices, add each one to the ArrayAdapter
				boolean isPairedDevicesExist = false;
				if (pairedDevices != null) {
					isPairedDevicesExist = (pairedDevices.size() > 0);
				}
				
							
				if (isPairedDevicesExist) {
					findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
					for (BluetoothDevice device : pairedDevices) {
						String deviceName = device.getName();
						String deviceAddr = device.getAddress();
						// Entries are keyed by the shown text in mMacAddrs. A device named as an
						// earlier one of another address is shown with its address too.
						if(deviceAddr != null  & deviceName != null){
							if(mMacAddrs.containsKey(deviceName) && !deviceAddr.equals(mMacAddrs.get(deviceName)))
								deviceName = deviceName + "\n" + deviceAddr;
							mPairedDevicesArrayAdapter.add(deviceName);
							mMacAddrs.put(deviceName, deviceAddr);
						}
					}
				} else {
					String noDevices = getResources().getText(R.string.none_paired).toString();
					mPairedDevicesArrayAdapter.add(noDevices);
				}
			}catch(NullPointerException nullEx){
				Log.e(TAG, "+++ showDeviceList NullPointerException +++");
			}
		}
    }
    

    
    /**
     * Start device discover with the BluetoothAdapter
     */
    private void doDiscovery() {
        if(D) Log.d(TAG, "doDiscovery()");

    	// The button shows the scanning text even when this call cancels a running scan.
    	// ACTION_DISCOVERY_FINISHED resets it.
    	mScanButton.setText(R.string.scanning);
    	
        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }else{
			    // The found list is cleared only when a new scan starts.
			    mNewDevicesArrayAdapter.clear();
			  // Request discover from BluetoothAdapter
		    mBtAdapter.startDiscovery();
		}
    }
    
    // The on-click listener for all devices in the ListViews
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        // The address is found by the shown text. The "none" placeholder rows have no map entry,
        // so clicking them only stops discovery.
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Cancel discovery because it's costly and we're about to connect
            mBtAdapter.cancelDiscovery();

            // Look up the device MAC address by the name shown in the View
            String info = ((TextView) v).getText().toString();
            String address = mMacAddrs.get(info);
            
            if(address != null){
            	// Sends the MAC address bytes as the connect, then closes.
            	mDualConnection.write(DConnection.SERVICE_BT_CONNECT, address.getBytes());
            	
            	finish();
            }
        }
    };

    
    /**
     * The BroadcastReceiver that listens for discovered devices and
     * resets the scan button text when discovery is finished
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        
        	if(D) Log.d(TAG, "BroadcastReceiver action start");
        	
            String action = intent.getAction();

            if(D) Log.d(TAG, "BroadcastReceiver action.." + action);

        	String noDevices ;
        	noDevices = getResources().getText(R.string.none_found).toString();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
                if(device == null)
                	return;
                
                String sDevName = device.getName();
        		String sDevAddr = device.getAddress();
        		
        		// Devices with no name are skipped, because the list and the address map are keyed
        		// by name.
        		if(sDevName == null | sDevAddr== null )
        		{
                	if(D) Log.d(TAG, "sDevName is null");
        			return;
        		}

        		// If it's already paired, skip it, because it's been listed already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                	if(mMacAddrs.containsKey(sDevName) && !sDevAddr.equals(mMacAddrs.get(sDevName)))
                		sDevName = sDevName + "\n" + sDevAddr;
                	
    				// When the "none found" text is first, a new device goes in before it.
    				if (mNewDevicesArrayAdapter.getCount() > 0) {
    					String firstItem = mNewDevicesArrayAdapter.getItem(0);
    					if (firstItem.equals(noDevices)) {
    						mNewDevicesArrayAdapter.insert(sDevName, 0);
    					} else {
    						mNewDevicesArrayAdapter.add(sDevName);
    					}
    				} else {
    					mNewDevicesArrayAdapter.add(sDevName);
    				}
    				
    				mMacAddrs.put(sDevName,sDevAddr);
                }
            // When discovery is finished, reset the scan button text
            }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	
            	//보통은 아무것도 안찾았을때 "None" 만 표시하지만
            	//Dialog를 먼저 표시하고 뒤에 안보일때는 딜레이를 주고 해결해 본다.
            	Handler handler = new Handler();
			    // The placeholder is added after 100 ms, and only if nothing was found by then.
			    handler.postDelayed(new Runnable() {
			    	@Override
			        public void run() {
			    		if (mNewDevicesArrayAdapter.getCount() == 0) {
							mNewDevicesArrayAdapter.add(noDevices);
						}
			        }
			    }, 100);
            	mScanButton.setText(R.string.button_scan);
            }
            
            if(D) Log.d(TAG, "BroadcastReceiver action.. end");
        }
    };

    @Override    // called when keystroke occurs...  
    public boolean onKeyDown(int KeyCode, KeyEvent event) { 
    	if(event.getAction() == KeyEvent.ACTION_DOWN) {
    		if(D) Log.d(TAG, "Device List onKeyDown.. ");
    		if (KeyCode == KeyEvent.KEYCODE_BACK) {                       // back key closes the activity
    			finish();
    			return true;
    		}   
    	}
    	return super.onKeyDown(KeyCode, event);		
    }  
	@Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
		if(D) Log.d(TAG, "onDestroy mReceiver.. " + mReceiver);
		// The receiver is unregistered only when showDeviceList has run.
		if(bShowDeviceList == true){
			this.unregisterReceiver(mReceiver);
		}
    	if(mDualConnection != null){
    		if(D) Log.d(TAG, "unbindService mConnection.. ");
			mDualConnection.destroy(false);
    		
    	}
    }
}
