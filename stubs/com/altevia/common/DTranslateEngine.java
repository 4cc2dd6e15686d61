// Stand-in for the outside translation engines that DualTranslator calls (not a real translation
// service): a small HTTP answerer on this machine. It serves the two translate requests
// DualTranslator sends, at <address>/google (answer as JSON) and <address>/ms (answer as XML),
// where <address> is what start() returns and DualTranslator.URL_ENGIN_GOOGLE / URL_ENGIN_MS are
// set to. It translates word by word between English and Korean with its own small word table and
// keeps words it does not know; a request with another key than its own is refused (403).
package com.altevia.common;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class DTranslateEngine {
	private static final String TAG = "SDI_TranslateEngine";
	// { English, Korean }
	private static final String[][] WORDS = {
		{ "hello", "안녕하세요" }, { "world", "세계" }, { "game", "게임" }, { "keyboard", "키보드" },
		{ "memo", "메모" }, { "help", "도움말" }, { "save", "저장" }, { "exit", "종료" },
		{ "text", "글" }, { "key", "키" }, { "phone", "전화기" }, { "friend", "친구" }
	};
	String mKey;
	HttpServer mServer;

	public DTranslateEngine(String aKey) {
		mKey = aKey;
	}

	/** Listens on this machine at a free port and returns the address, e.g. http://127.0.0.1:port */
	public String start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/google", aEx -> answer(aEx, false));
		mServer.createContext("/ms", aEx -> answer(aEx, true));
		mServer.start();
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	void answer(HttpExchange aEx, boolean aIsMS) throws IOException {
		Map<String, String> mapQuery = new HashMap<String, String>();
		String sQuery = aEx.getRequestURI().getRawQuery();
		for (String sPair : (sQuery == null ? "" : sQuery).split("&")) {
			int iEq = sPair.indexOf('=');
			if (iEq > 0)
				mapQuery.put(sPair.substring(0, iEq), URLDecoder.decode(sPair.substring(iEq + 1), "UTF-8"));
		}
		String sText = mapQuery.get(aIsMS ? "text" : "q");
		String sFrom = mapQuery.get(aIsMS ? "from" : "source");
		String sTo = mapQuery.get(aIsMS ? "to" : "target");
		int iCode = 200;
		String sBody;
		if (!mKey.equals(mapQuery.get(aIsMS ? "appId" : "key"))) {
			iCode = 403;
			sBody = "invalid key";
		} else if (sText == null || sFrom == null || sTo == null) {
			iCode = 400;
			sBody = "text, from and to are needed";
		} else {
			String sOut = translate(sText, sFrom, sTo);
			if (aIsMS)
				sBody = "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">"
						+ sOut.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
			else
				sBody = "{\"data\":{\"translations\":[{\"translatedText\":" + JSONObject.quote(sOut) + "}]}}";
		}
		Log.d(TAG, "answer.. " + iCode + "," + sFrom + "," + sTo + "," + sText);
		byte[] bBody = sBody.getBytes("UTF-8");
		aEx.getResponseHeaders().set("Content-Type", (aIsMS ? "application/xml" : "application/json") + "; charset=utf-8");
		aEx.sendResponseHeaders(iCode, bBody.length);
		OutputStream os = aEx.getResponseBody();
		os.write(bBody);
		os.close();
	}

	static String translate(String aText, String aFrom, String aTo) {
		// column of the word table; -1 for a language it has no words for
		int iFrom = aFrom.startsWith("ko") ? 1 : aFrom.startsWith("en") ? 0 : -1;
		int iTo = aTo.startsWith("ko") ? 1 : aTo.startsWith("en") ? 0 : -1;
		String[] sWords = aText.split(" ", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sWords.length; i++) {
			String sOut = sWords[i];
			for (String[] pair : WORDS) {
				if (iFrom >= 0 && iTo >= 0 && iFrom != iTo && pair[iFrom].equalsIgnoreCase(sWords[i])) {
					sOut = pair[iTo];
					break;
				}
			}
			sb.append(i > 0 ? " " : "").append(sOut);
		}
		return sb.toString();
	}
}
