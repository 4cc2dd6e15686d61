/*
 * Downloads files over HTTP on background threads and handles the results on a handler. The
 * constructor resolves a local path inside the app files directory and starts a DownloadThread.
 * When the thread finishes, it posts the data ID and saved path to mHandlerAfterDown. For the four
 * version groups, the handler reads the downloaded list and compares each entry's time with the
 * "id:time" string saved in SharedPreferences under the group key. It starts more DownloadThreads
 * for changed entries, rewrites the saved string and deletes the list, and for the keyboard group
 * it asks the constructor's handler to check again after twelve hours.
 */
package com.altevia.DService;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class dDownloadManager {
	private final boolean D = false;
	String TAG = "SDI_download";
	DownloadManager mDownloadManager;
    /**
     * Sentinel data ID that DownloadThread puts in place of the keyboard group's ID when that
     * download fails with an IOException, so the handler still gets a message.
     */
    public static String DATA_ID_NOT_CONNECTED = "not_connected";
    /**
     * Each group ID is also the SharedPreferences key that holds that group's saved "id:time,"
     * list, and the data ID that sends the handler into the version comparison.
     */
    public static String DATA_GROUP_KBD = "version_kbd";
    public static String DATA_GROUP_MPAD = "version_mpad";
    public static String DATA_GROUP_GAMEKEY = "version_gamekey";
    public static String DATA_GROUP_GAMEPAD = "version_gamepad";
    
	String mFileName = "확장자를 포함한 파일명";
	String File_extend = "확장자명";
	String mFileURL = "웹서버 쪽 파일이 있는 경로/fileName";
	String mSavePathName;
	String mPrefVersion;
	Context mContext;
	String mDataID; // 전달 받은 데이터에 대한 내용 ID
	String mDestSubDir;
    private String downloadCompleteIntentName = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
    private IntentFilter downloadCompleteIntentFilter = new IntentFilter(downloadCompleteIntentName);
    List<Integer> mRequestIDs = new ArrayList<Integer>();
    int mGrpDataDownLoadCnt = 0;
    int mRequestIDCnt;
    ProgressBar loadingBar;
    long mDownloadID;
    Handler mHandler;
    DownloadThread dThread;
    /**
     * The what value of the delayed re-check message sent to mHandler.
     */
    final int WHAT_CHECK_VERSION = 0;
    
    /**
     * Last download ID seen by downloadCompleteReceiver, so a repeated broadcast for the same ID
     * is ignored.
     */
    long mPrevDownloadID = 0;
    
    public dDownloadManager(Context aContext, String aDataID, String aUrlFull, String aDestSubDir, Handler aAfterDown, List<VersionData> aVersionDatas) {
    	mContext = aContext;
    	mDataID = aDataID;
    	mFileURL = aUrlFull;
    	mDestSubDir = aDestSubDir;
    	// Field initializers run before this body, so a non-null list replaces the default empty
    	// list declared below, while null keeps it.
    	if ( aVersionDatas != null )
    		mVersionDatas = aVersionDatas;
    	
    	// 파일 이름만
    	String[] sUrlFull = mFileURL.split("/");
    	mFileName = sUrlFull[sUrlFull.length - 1];
    	if ( mDestSubDir != null )
    		mFileName = mDestSubDir + "/" + mFileName;
    	
    	mHandler  = aAfterDown;
    	
		String sFullName = getFullName(mFileURL, mDestSubDir);
		// A null path means the URL's file name would resolve outside the files directory, so
		// nothing is downloaded.
		if ( sFullName != null ) {
			// mHandlerAfterDown is already built by the field initializers when the thread starts
			// here.
			DownloadThread dThread = new  DownloadThread(mDataID, mFileURL, sFullName);
			dThread.start();
		}
    }
	
	/**
	 * One parsed line of a version list: mURL holds the third field, and the handler leaves
	 * mIsUpdate false.
	 */
	public class VersionData {
		String mID;
		String mUpdateTime;
		String mURL;
		boolean mIsUpdate;
	}

	/**
	 * Returns the mURL of the first entry whose ID equals aDataID, or null when none matches. An
	 * empty list gets a single 1 s sleep on the calling thread, so entries the handler adds
	 * meanwhile can be found; if the list is still empty the result is null.
	 */
	public static String getVersionDataValue(List<VersionData> aVersionDatas, String aDataID) {
		String sValue = null;
		
		if ( aVersionDatas.size() == 0 ) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		for (int i=0; i<aVersionDatas.size(); i++) {
			VersionData dVerData = aVersionDatas.get(i);
			if ( dVerData.mID.equals(aDataID) ) {
				sValue = dVerData.mURL;
				break;
			}
		}
		
		return sValue;
	}
	
	List<dDownloadManager.VersionData> mVersionDatas = new ArrayList<dDownloadManager.VersionData>();
	/**
	 * Created on the thread that constructs this object, so handleMessage runs on that thread's
	 * looper. Each message carries "data_id" and "save_file" from DownloadThread.
	 */
	public Handler mHandlerAfterDown = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			String sWorkID = Msg.getData().getString("data_id");
			String sSaveFile = Msg.getData().getString("save_file");
					
			// Here the saved file is only opened to check that it exists. A missing file returns
			// before the version list is cleared; otherwise the list is emptied, so
			// getVersionDataValue finds nothing.
			if ( sWorkID.equals(DATA_ID_NOT_CONNECTED) ) {
				FileInputStream fis;
				try {
					fis = new FileInputStream(sSaveFile);
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
					return;
				}
				BufferedReader buffreader = new BufferedReader(new InputStreamReader(fis));

				mVersionDatas.clear();
				try { buffreader.close(); } catch (IOException e) { }

			} else {
	    		if ( sWorkID.equals(DATA_GROUP_GAMEKEY) |
	    			 sWorkID.equals(DATA_GROUP_GAMEPAD) |
	    			 sWorkID.equals(DATA_GROUP_MPAD) |
	    			 sWorkID.equals(DATA_GROUP_KBD) ) {
	    			
	    			// The group ID becomes the preferences key that is both read and rewritten
	    			// below.
	    			mPrefVersion = sWorkID;
	    			
					FileInputStream fis;
					try {
						fis = new FileInputStream(sSaveFile);
					} catch (FileNotFoundException e2) {
						e2.printStackTrace();
						return;
					}
					BufferedReader buffreader = new BufferedReader(new InputStreamReader(fis));

					SharedPreferences pref;
					SharedPreferences.Editor editor;
					
					pref = PreferenceManager.getDefaultSharedPreferences(mContext);
					// Selected languages are cut to their first two characters, e.g. "en_US"
					// becomes "en", to match the two-letter suffix of dictionary IDs.
					String[] selectedLangs = pref.getString("selected_languages", "").split(",");

					for (int i = 0; i < selectedLangs.length; i++) {
						if ( selectedLangs[i].length() >= 2 )
							selectedLangs[i] = selectedLangs[i].substring(0, 2);
					}
					
					int iSavedDatasCnt = 0;
	    			String[] sSavedDatas = pref.getString(mPrefVersion, "").split(",");
	    			
	    			// "".split(",") yields one empty string, so an empty preference counts as zero
	    			// entries. A saved "a:1,b:2," splits into two entries, because trailing empty
	    			// parts are dropped.
	    			if ( !sSavedDatas[0].equals("") )
	    				iSavedDatasCnt = sSavedDatas.length;

	    			String[] sSavedDataIDs = new String[iSavedDatasCnt];
	    			String[] sSavedDataTimes = new String[iSavedDatasCnt];
	    	    	
	    			for (int i=0; i<iSavedDatasCnt; i++) {
		    			String[] sData = sSavedDatas[i].split(":");
		    			
		    			// An entry without a colon leaves its ID and time slots null.
		    			if ( sData.length >= 2 ) {
		    				sSavedDataIDs[i] = sData[0];
		    				sSavedDataTimes[i] = sData[1];
		    			}
	    			}
	    			
    				// The list is rebuilt from the downloaded file only, so IDs missing from it
    				// drop out of mVersionDatas and out of the saved string.
    				mVersionDatas.clear();
	    			editor = pref.edit();

	    			String sUpdateData = "";
	            	String line;
					try {
						// Each line is "id,time,url[,subdir]". The first line with fewer than
						// three fields ends the loop, and any later lines are ignored.
						while ((line = buffreader.readLine()) != null) {
							String sReadDataDestSubDir = null;
							String[] sReadData = line.split(",");
							if ( sReadData.length < 3 )
								break;
							
							String sReadDataID = sReadData[0].trim();
							String sReadDataTime = sReadData[1].trim();
							String sReadDataURL = sReadData[2].trim();
							if ( sReadData.length > 3 )
								sReadDataDestSubDir = sReadData[3].trim(); 
							
							// The result is used as an index into sSavedDataIDs, with -1 meaning
							// the ID was not saved before.
							int iWorkSeq = Utils.Contains(sReadDataID, sSavedDataIDs);
							boolean isUpdate = false;
					    	
							VersionData dVer = new VersionData();
					    	dVer.mID = sReadDataID;
					    	dVer.mUpdateTime = sReadDataTime;
					    	dVer.mURL = sReadDataURL;
					    	dVer.mIsUpdate = false;
					    	// Every parsed entry is kept, whether or not it needs an update, so
					    	// its new time is written back below.
					    	mVersionDatas.add(dVer);
					    	
				    		// A new ID always updates. A known ID updates only when the time text
				    		// differs, e.g. saved "20" against read "21".
				    		if ( iWorkSeq == -1 ) {
				    			isUpdate = true;
				    		} else {
				    			if ( !sReadDataTime.equals(sSavedDataTimes[iWorkSeq]) )
				    				isUpdate = true;
					    	}
				    		
				    		// Help entries are limited to the device language: Korean devices skip
				    		// IDs containing "eng", and all others skip IDs containing "kor".
				    		if ( dVer.mID.contains("help") ) {
				    			// 도움말 파일은(ver.xml) 언어가 같은 데이터만 저장한다.
		    	                if ( Utils.getDefaultLang(mContext).contains("ko") ) {
		    	                	if ( dVer.mID.contains("eng") )
		    	                		isUpdate = false;
		    	                } else {
		    	                	if ( dVer.mID.contains("kor") )
		    	                		isUpdate = false;
		    	                }
				    		}

				    		int iReadDataIDLen = 0;
							// Lines with a subdirectory field are files to download. Three-field
							// lines only store their URL in preferences under their own ID.
							if ( sReadData.length > 3 ) {
								iReadDataIDLen = sReadDataID.length()  ;	
								// IDs shorter than six characters are not downloaded, since the
								// prefix test needs six.
								if ( iReadDataIDLen >= 6 & isUpdate ) {
						    		if ( sReadDataID.substring(0, 6).equals("db_dic") ) {
						    			// 한/영사전 데이터를 받아야 하는지 언어별 체크 기능
			    						String sLangID = sReadDataID.substring(iReadDataIDLen - 2, iReadDataIDLen);
			    						if ( Utils.Contains(sLangID, selectedLangs) >= 0 ) {
			    							// A path outside the files directory gives null and
			    							// the download is skipped, though the entry's time is
			    							// still saved below.
			    							String sLocalPath = getFullName(sReadDataURL, sReadDataDestSubDir);
			    							if ( sLocalPath != null )
			    								new DownloadThread(sReadDataID, sReadDataURL, sLocalPath).start();
			    						}
						    		} else {
										String sLocalPath = getFullName(sReadDataURL, sReadDataDestSubDir);
										if ( sLocalPath != null )
											new DownloadThread(sReadDataID, sReadDataURL, sLocalPath).start();
						    		}
								}
							} else {
					    		if ( isUpdate ) {
					    			editor.putString(sReadDataID, sReadDataURL);
					    			editor.commit();
					    		}
					    	}
						}
						
						for (int i=0; i<mVersionDatas.size(); i++) {
							dDownloadManager.VersionData dVer = mVersionDatas.get(i);
							
							// Builds the saved format of "id:time," per entry, e.g.
							// "kbd_a:5,kbd_b:7,", which the parsing above reads back.
							sUpdateData += dVer.mID + ":" + dVer.mUpdateTime + ",";
						}
						
		    			editor.putString(mPrefVersion, sUpdateData);
		    			editor.commit();
		    			
				            File file = new File(sSaveFile);
				            if(file.exists()){
				                file.delete();
				            }
				            
				            Message msg = new Message();
				            Bundle data = new  Bundle();
				            
				    		data.putString("data_id", sWorkID);
				    		data.putString("save_file", sSaveFile);
				    		msg.setData(data);
				    		msg.what = WHAT_CHECK_VERSION;
				    		// Only the keyboard group schedules a re-check: 1000*60*60*12 =
				    		// 43,200,000 ms, twelve hours, posted to mHandler as
				    		// WHAT_CHECK_VERSION.
				    		if ( mHandler != null & sWorkID.equals(DATA_GROUP_KBD) )
				    			mHandler.sendMessageDelayed(msg, (1000 * 60 * 60) * 12);
					} catch (IOException e) {
						// A read error returns without saving the version string; the finally
						// block still closes the reader.
						e.printStackTrace();
						return;
					} finally {
						try { buffreader.close(); } catch (IOException e) { }
					}
	    		} else if ( sWorkID.contains("product_url1") ) { // 상품명 으로 받은 걸 처리할 때
					if ( sWorkID.length() == 15) {
						String sItemName = sWorkID.substring(0, 12);
						String sDest = sWorkID.substring(13, 15);
					}
	    		} else if ( sWorkID.equals("product_url1") ) {
	    		} else if ( sWorkID.equals("product_img1") ) {
	    		}				
			}
		} // public void handleMessage(Message Msg) {
	}; // 	Handler mHandlerAfterDown = new Handler() {


	/**
	 * Builds the local path from the files directory, plus aDestSubDir appended with no separator
	 * added, and the last URL segment. Returns null when that path leaves the files directory, and
	 * otherwise creates the subdirectory if it is absent.
	 */
	String getFullName(String aUrlFull, String aDestSubDir) {
    	String sDestDir = dInfo.getFileDir(mContext);
		String[] sUrlFull = aUrlFull.split("/");
		String sFileName = sUrlFull[sUrlFull.length - 1];
		
		if ( aDestSubDir != null )
			sDestDir = dInfo.getFileDir(mContext) + aDestSubDir;
		
    	String sFullName = sDestDir + "/" + sFileName;
		
		if ( !isInFileDir(sFullName) ) {
			Log.d(TAG, "Invalid file path.." + sFullName);
			return null;
		}
		
		if ( aDestSubDir != null ) {
			File dir = new File(sDestDir);
			if (!dir.exists()) {
				// mkdir creates only one level, and a failure is only logged; the path is still
				// returned.
				if ( !dir.mkdir() ) {
					Log.d(TAG, "Can't make directory.." + sDestDir);
				}
			}
		}
		
		return sFullName;
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test. The trailing separator keeps a sibling such as "/data/files2/x" from matching the base
	 * "/data/files"; any IOException counts as outside.
	 */
	private boolean isInFileDir(String aPath) {
		try {
			String sBase = new File(dInfo.getFileDir(mContext)).getCanonicalPath();
			String sPath = new File(aPath).getCanonicalPath();
			if ( !sBase.endsWith(File.separator) )
				sBase = sBase + File.separator;
			return sPath.startsWith(sBase);
		} catch (IOException e) {
			return false;
		}
	}
	
    private void showDownloadFile(){
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
    
        File file = new File(mSavePathName);
        if(File_extend.equals("mp3")){                         //오디오
            intent.setDataAndType(Uri.fromFile(file), "audio/*");
        }
        else if(File_extend.equals("mp4")){                    //비디오
            intent.setDataAndType(Uri.fromFile(file), "video/*");
        }
        else if(File_extend.equals("jpg") || File_extend.equals("jpeg") || File_extend.equals("JPG")
                || File_extend.equals("gif") || File_extend.equals("png")
                || File_extend.equals("bmp")){        //이미지
            intent.setDataAndType(Uri.fromFile(file), "image/*");
        }
        else if(File_extend.equals("txt")){                              //텍스트
            intent.setDataAndType(Uri.fromFile(file), "text/*");
        }
        else if(File_extend.equals("doc") || File_extend.equals("docx")){ //MS워드
            intent.setDataAndType(Uri.fromFile(file), "application/msword");
        }
        else if(File_extend.equals("xls") || File_extend.equals("xlsx")){ //엑셀
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        }
        else if(File_extend.equals("ppt") || File_extend.equals("pptx")){ //파워포인트
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
        }
        else if(File_extend.equals("pdf")){                         //PDF
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        }
        mContext.startActivity(intent);
    }
    
    /**
     * Counts a completion once per distinct download ID. Only a new ID in the MPAD group while the
     * count is 0 raises mGrpDataDownLoadCnt, to 1.
     */
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            
            if (mPrevDownloadID != id) {
				if ( mGrpDataDownLoadCnt == 0 & mDataID.equals(dDownloadManager.DATA_GROUP_MPAD) ) {
					mGrpDataDownLoadCnt++;
			    }
				
				mPrevDownloadID = id;
            }
        }
    }; 
    
    /**
     * Downloads one URL to one local file, then posts its data ID and path to mHandlerAfterDown.
     */
    class DownloadThread extends Thread {
        String mDataID;
        String mServerUrl;
        String mLocalPath;
        
        DownloadThread(String aDataID, String serverPath, String localPath) {
            mDataID = aDataID;
            mServerUrl = serverPath;
            mLocalPath = localPath;
        }
        
        @Override
        public void run() {
        	
			Message msg = new Message();
			Bundle data = new  Bundle();
			
    		data.putString("data_id", mDataID);
    		data.putString("save_file", mLocalPath);
        	
			{
		        try{
		            URL url = new URL(mServerUrl);
		            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		            // A negative content length is only logged, and reading still goes on.
		            if(conn.getContentLength()<0) {
		                Log.d(TAG, "Download error.. not connected");
		            }
		            // Copies in 4096-byte chunks until read returns 0 or less; FileOutputStream
		            // truncates any existing file first.
		            byte[] tmpByte = new byte[4096];
		            InputStream is = conn.getInputStream();
		            File file = new File(mLocalPath);
		            FileOutputStream fos = new FileOutputStream(file);
		            int bytesRead;
		            while((bytesRead=is.read(tmpByte))>0) {
		                fos.write(tmpByte, 0, bytesRead);
		            }
		            is.close();
		            fos.close();
		            conn.disconnect();
		        } catch(MalformedURLException e) {
		        	if ( e != null)
		        		Log.e("ERROR1", e.getMessage());
		        	// A malformed URL ends the thread with no message sent.
		        	return;
		        }catch(IOException e){
		        	if ( e != null & e.getMessage() != null )
		        		Log.e("ERROR2", e.getMessage());

		            // 연결 실패 시 키보드 버전 데이터만 미연결 상태로 처리한다.
					if ( mDataID.equals(DATA_GROUP_KBD) ) {
						// Only the keyboard group reports a connection failure, by swapping its ID
						// for DATA_ID_NOT_CONNECTED; other groups end with no message.
						data.putString("data_id", DATA_ID_NOT_CONNECTED);
					} else {
		            	return;
		            }
		        } catch(Exception e) {
		            // Any other exception is reported through Utils.sendLog with the SDK level and
		            // brand, and no message is sent.
		            Utils.sendLog(mContext, "Error", "DownLoadManager DownloadThread error", dInfo.mSdkInt + "," + dInfo.mBrand);
		            return;
		        }

				msg.setData(data);
				if ( mHandlerAfterDown != null )
					mHandlerAfterDown.sendMessage(msg);
			}
	    }
	} // class DownloadThread extends Thread {
}
