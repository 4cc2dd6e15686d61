package com.altevia.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.inputmethod.InputConnection;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Runs a translation request on an AsyncTask and posts the result to a Handler as a Bundle, or
 * puts it in place of the input text through an InputConnection.
 */
public class DualTranslator {
    private static final String TAG = "SDI_DualTranslator";
    boolean D = true;

    public static final int ENGIN_GOOGLE = 1;
    public static final int ENGIN_MS = 2;
    // Addresses of the engines' translate requests: settings, empty until set
    public static String URL_ENGIN_GOOGLE = "";
    public static String URL_ENGIN_MS = "";

    int mTransEngin;  //_GOOGLE, _MS
    String mInputText;
    String mLangFrom;
    String mLangTo;
    String mOutputText;
    InputConnection mInputCon;
    int mInputTextLength;
    String mRefID;
    String mKey;
    Handler mHadlerResult;
    int mWorkID;

    public DualTranslator(int aTransEngin, String aRefID, String aKey, Handler aHandler, int aWorkID) {
        mTransEngin = aTransEngin;
        mRefID = aRefID;
        mKey = aKey;
        mHadlerResult = aHandler;
        mWorkID = aWorkID;
    }

    /**
     * This constructor sets no handler and no work id, so mHadlerResult stays null and mWorkID
     * stays 0. The translation replaces the aInputTextLength characters before the cursor.
     */
    public DualTranslator(int aTransEngin, String aRefID, String aKey, InputConnection aIC, int aInputTextLength) {
        mTransEngin = aTransEngin;
        mRefID = aRefID;
        mKey = aKey;
        mInputCon = aIC;
        mInputTextLength = aInputTextLength;
    }

    public void execute(String aInputText, String aLangFrom, String aLangTo) {
        mInputText = aInputText;
        mLangFrom = aLangFrom;
        mLangTo = aLangTo;
        // Null or empty input skips the task. The handler gets "NULL__Input data is null" under
        // "data" right away, with no "WorkID" entry; an input connection is left as it is.
        if (mInputText != null && mInputText.length() >= 1) {
            TranslateAsyncTask transAsyncTask = new TranslateAsyncTask();
            transAsyncTask.execute(mInputText);
        } else {
            if (D) {
                Log.d(TAG, "DualTranslator mInputText .. NULL ");
            }
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("data", "NULL" + "__" + "Input data is null");
            msg.setData(data);
            if (mHadlerResult != null)
                mHadlerResult.sendMessage(msg);
        }
    }

    // Delivers the result to the handler together with the work id
    class TranslateAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String sResult = null;
            try {
                String sText = URLEncoder.encode(params[0], "UTF-8");
                String sKey = URLEncoder.encode(mKey == null ? "" : mKey, "UTF-8");
                HttpURLConnection conn;
                if (mTransEngin == ENGIN_MS) {
                    conn = (HttpURLConnection) new URL(URL_ENGIN_MS + "?appId=" + sKey + "&text=" + sText
                            + "&from=" + mLangFrom + "&to=" + mLangTo).openConnection();
                } else {
                    conn = (HttpURLConnection) new URL(URL_ENGIN_GOOGLE + "?key=" + sKey + "&q=" + sText
                            + "&source=" + mLangFrom + "&target=" + mLangTo).openConnection();
                    if (mRefID != null)
                        conn.setRequestProperty("Referer", mRefID);
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                InputStream is = conn.getInputStream();
                byte[] buf = new byte[4096];
                for (int iRead; (iRead = is.read(buf)) > 0;)
                    bos.write(buf, 0, iRead);
                is.close();
                conn.disconnect();
                String sAnswer = bos.toString("UTF-8");
                if (mTransEngin == ENGIN_MS) {
                    // <string xmlns="...">text</string>
                    XmlPullParser xpp = Xml.newPullParser();
                    xpp.setInput(new StringReader(sAnswer));
                    xpp.nextTag();
                    sResult = xpp.nextText();
                } else {
                    // {"data":{"translations":[{"translatedText":"text"}]}}
                    sResult = new JSONObject(sAnswer).getJSONObject("data").getJSONArray("translations")
                            .getJSONObject(0).getString("translatedText");
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground.. " + e.toString());
            }
            return sResult;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * AsyncTask runs this on the UI thread. The handler receives the text under "data" and the
         * id under "WorkID". Without a handler a translation replaces the input text.
         */
        @Override
        protected void onPostExecute(String result) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("data", result);
            data.putInt("WorkID", mWorkID);
            msg.setData(data);
            if (mHadlerResult != null) {
                mHadlerResult.sendMessage(msg);
            } else if (result != null) {
                mInputCon.deleteSurroundingText(mInputTextLength, 0);
                mInputCon.commitText(result, 1);
            }
            super.onPostExecute(result);
        }
    }
}
