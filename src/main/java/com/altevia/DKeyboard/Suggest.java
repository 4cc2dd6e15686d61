/*
 * Looks up word suggestions and translations in per-language SQLite tables through a dDBMediator,
 * and loads those tables from bundled asset and XML files. setSuggestions runs a prefix query once
 * at least two characters are typed, and fills one shared list that getSuggestions returns.
 * getWordDesc finds the rev codes of a word, re-encodes each code for the target language with
 * deEnCrypt, and collects the distinct words that carry the result. The BinaryDictionary and
 * string pool are set up only by the constructors that take dictionary data. The CandidateView is
 * set only by the first constructor, and getWordDesc writes into it.
 */
package com.altevia.DKeyboard;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.altevia.database.dDBMediator;
import com.altevia.database.dDatabase;
import com.altevia.ttgamekey.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Suggest implements Dictionary.WordCallback {
	private final boolean D = false;
    private static String TAG = "SDI_Suggest";
	
    public static final int CORRECTION_NONE = 0;
    public static final int CORRECTION_BASIC = 1;
    public static final int CORRECTION_FULL = 2;
    public static final int CORRECTION_FULL_BIGRAM = 3;
    
    private int mCorrectionMode = CORRECTION_BASIC;
    public static final int APPROX_MAX_WORD_LENGTH = 32;

    // Maximum possible bigram frequency
    public static final int MAXIMUM_BIGRAM_FREQUENCY = 127;
    
    public static final double BIGRAM_MULTIPLIER_MIN = 1.2;
    public static final double BIGRAM_MULTIPLIER_MAX = 1.5;
    
    private static final int PREF_MAX_BIGRAMS = 60;

    private int mPrefMaxSuggestions = 12;

    /**
     * Sized from mPrefMaxSuggestions when the object is built, which gives 12 slots.
     */
    private int[] mPriorities = new int[mPrefMaxSuggestions];
    private int[] mBigramPriorities = new int[PREF_MAX_BIGRAMS];

    private boolean mHaveCorrection;
    private CharSequence mOriginalWord;
    private String mLowerOriginalWord;
    private boolean mIsFirstCharCapitalized;
    private boolean mIsAllUpperCase;
    /**
     * getNextLettersFrequencies returns this array by reference, so every caller shares this one
     * array.
     */
    private int[] mNextLettersFrequencies = new int[1280];
    /**
     * setSuggestions clears and refills this list, and getSuggestions hands out this same
     * instance.
     */
    private List<String> mSuggestionWords = new ArrayList<String>();
    private BinaryDictionary mMainDict;
    private Dictionary mUserDictionary;
    private Dictionary mUserBigramDictionary;
    private Dictionary mContactsDictionary;
    ArrayList<CharSequence> mBigramSuggestions = new ArrayList<CharSequence>();
    private Dictionary mAutoDictionary;
    
    /**
     * Reusable StringBuilders, filled by initPool and topped up by collectGarbage until the pool
     * reaches the preferred suggestion count.
     */
    private ArrayList<CharSequence> mStringPool = new ArrayList<CharSequence>();

    public static final int DIC_USER_TYPED = 0;
    public static final int DIC_MAIN = 1;
    public static final int DIC_USER = 2;
    public static final int DIC_AUTO = 3;
    public static final int DIC_CONTACTS = 4;
    public static final int DIC_TYPE_LAST_ID = 4;

    private boolean mAutoTextEnabled;
    static final int LARGE_DICTIONARY_THRESHOLD = 200000;
    
    private dDBMediator mDBMediator;
    
    private CandidateView mCandidateView;

    private Context mContext;
    public void setAutoTextEnabled(boolean enabled) {
        mAutoTextEnabled = enabled;
    }

    public int getCorrectionMode() {
        return mCorrectionMode;
    }
    
    public void setCorrectionMode(int mode) {
        mCorrectionMode = mode;
    }

    /**
     * True only when the main dictionary has more than 200000 entries; the resource-id constructor
     * uses this to decide whether to look for a plugin dictionary, and it needs mMainDict to be
     * set.
     */
    public boolean hasMainDictionary() {
        return mMainDict.getSize() > LARGE_DICTIONARY_THRESHOLD;
    }

    public int getApproxMaxWordLength() {
        return APPROX_MAX_WORD_LENGTH;
    }

    public void setUserDictionary(Dictionary userDictionary) {
        mUserDictionary = userDictionary;
    }
    public void setContactsDictionary(Dictionary userDictionary) {
        mContactsDictionary = userDictionary;
    }
    public void setAutoDictionary(Dictionary autoDictionary) {
        mAutoDictionary = autoDictionary;
    }
    public void setUserBigramDictionary(Dictionary userBigramDictionary) {
        mUserBigramDictionary = userBigramDictionary;
    }
    
    public void setMaxSuggestions(int maxSuggestions) {
    }

    public Suggest(Context context, CandidateView aCandidateView) {
    	mContext = context;
    	mCandidateView = aCandidateView;
    	mDBMediator = new dDBMediator(mContext);
    }
    /**
     * Loads the bundled dictionary first; if it is no larger than the threshold, a plugin
     * dictionary for the device locale's language replaces it, and the bundled one is closed so
     * its resources are released.
     */
    public Suggest(Context context, int[] dictionaryResId) {
        mContext = context;
        mDBMediator = new dDBMediator(mContext);
        mMainDict = new BinaryDictionary(context, dictionaryResId, DIC_MAIN);
        if (!hasMainDictionary()) {
        	Locale locale = context.getResources().getConfiguration().locale;
            BinaryDictionary plug = PluginManager.getDictionary(context, locale.getLanguage());
            if (plug != null) {
                mMainDict.close();
                mMainDict = plug;
            }
        }
        initPool();
    }

    public Suggest(Context context, ByteBuffer byteBuffer) {
        mMainDict = new BinaryDictionary(context, byteBuffer, DIC_MAIN);
        initPool();
    }
    
    /**
     * Adds 12 builders, each with a starting capacity of the approximate maximum word length of
     * 32.
     */
    private void initPool() {
    	for (int i = 0; i < mPrefMaxSuggestions; i++) {
            StringBuilder sb = new StringBuilder(getApproxMaxWordLength());
            mStringPool.add(sb);
    	}
    }
    /**
     * Checks whether the suggestion shares enough characters with the original,
     * counting characters shifted by one position as matches too.
     * @param original
     * @param suggestion
     * @return
     */
    private boolean haveSufficientCommonality(String original, CharSequence suggestion) {
        // lenMin is the shorter length, so only the shared prefix is compared. Example: "teh" vs
        // "the" gives 1 direct match and 2 shifted matches, and 2 >= 2 passes.
        final int originalLength = original.length();
        final int suggestionLength = suggestion.length();
        final int lenMin = originalLength < suggestionLength ? originalLength : suggestionLength;
        if (lenMin <= 2) return true;
        
        int commonLen = 0;
        int swapCnt = 0;
        // swapCnt counts direct matches as well as characters found one position later in the
        // suggestion, so it never drops below commonLen.
        for (int i = 0; i < lenMin; ++i) {
            char origChar = ExpandableDictionary.toLowerCase(original.charAt(i));
            if (origChar == ExpandableDictionary.toLowerCase(suggestion.charAt(i))) {
            	commonLen++;
            	swapCnt++;
            } else {
            	// The i + 1 bound keeps the look-ahead inside the suggestion.
            	if (i + 1 < suggestionLength && (origChar == ExpandableDictionary.toLowerCase(suggestion.charAt(i + 1)))) {
            		swapCnt++;
            	}
            }
        }
        commonLen = Math.max(commonLen, swapCnt);
        if (lenMin <= 4) {
            return commonLen >= 2;
        } else {
            // Longer words need a strict majority: with lenMin 6, at least 4 positions must count.
            return commonLen > lenMin / 2;
        }
    }

    /**
     * Same shape as the top-level dWord; because it is an inner class, each instance needs an
     * enclosing Suggest.
     */
    public class dWord1 {
    	public String mCode;
    	public String mText;
    	public String getText() {
    		return mText;
    	}
    }
    
    /**
     * Recreates the table and fills it from a comma-separated asset file.
     * @param aDBID
     * @param aTableID
     */
    void InsertDic(int aDBID, int aTableID, String aFileName, int aInsertCnt) {
    	ArrayList<ContentValues> contents = new ArrayList<ContentValues>();
    	mDBMediator = new dDBMediator(mContext);
    	// Dropping and recreating the table gives an empty table, so loading again does not
    	// duplicate rows.
    	mDBMediator.execSQL(aDBID, "DROP TABLE IF EXISTS " + mDBMediator.mTables[aDBID][aTableID]);
    	mDBMediator.createTable(aDBID, aTableID);   	
    	
    	InputStream iDicFile = null;
        AssetManager am = mContext.getResources().getAssets();
        try { iDicFile = am.open(aFileName); } catch (IOException e) {e.printStackTrace();}

        int iCnt = 0;
        int iWordCode = 0;
        int iTotalCnt = 0;
        
        InputStreamReader inputreader = null;
        String sCharSetName = null;
        // The Chinese table (index 0) is stored as UTF-16, the others as EUC-KR
        sCharSetName = (aTableID == 0) ? "UTF-16" : "euc-kr";
        
        try { 
        	inputreader = new InputStreamReader(iDicFile, sCharSetName);
        } catch (UnsupportedEncodingException e) {e.printStackTrace(); return;}
        BufferedReader buffreader = new BufferedReader(inputreader);
        
        String line; 
        try {
			while ((line = buffreader.readLine()) != null) {
				
				// Each line needs at least four comma-separated fields; for table 0 it also needs
				// one extra field per character of the first field, or indexing throws.
				String[] sDataArray = line.split(",");		
                int iWordLen = sDataArray[0].length();
                
                String sEtc = "";                
                
                // Fields from index 3 onward are joined, one per character of the word: a
                // 2-character word joins fields 3 and 4.
                if (aTableID == 0) {
	    			for (int i = 0; i < iWordLen; i++) {
	    				sEtc = sEtc + sDataArray[i + 3];
	    			}
                } else {
                	// Outside table 0, sEtc stays null, so column 3 keeps field 3 as put below.
                	sEtc = (aTableID == 0) ? sDataArray[3] : null;
                }
                
                iCnt++;
                // Word codes are a running count that starts at 1 and runs through the whole file;
                // it is not reset per batch.
                iWordCode++;
                
                ContentValues cValues = new ContentValues();                
                cValues.put(mDBMediator.mColumns[aDBID][aTableID][0], sDataArray[0]);
                cValues.put(mDBMediator.mColumns[aDBID][aTableID][1], sDataArray[1]);
                cValues.put(mDBMediator.mColumns[aDBID][aTableID][2], iWordCode);
                cValues.put(mDBMediator.mColumns[aDBID][aTableID][3], sDataArray[3]);
                
                // A second put on the same column replaces the field-3 value with the joined text.
                if (sEtc != null) cValues.put(mDBMediator.mColumns[aDBID][aTableID][3], sEtc);

                contents.add(cValues);
                
                // Rows are sent in batches of aInsertCnt: with 500 and 1200 lines, two full
                // batches are inserted here and 200 rows after the loop.
                if (iCnt >= aInsertCnt) {
                	mDBMediator.insert(aDBID, aTableID, contents, 0);
                	iTotalCnt += iCnt;
                	iCnt = 0;
                	contents.clear();                	
                }

			}
			// Insert the remaining partial batch
			if (!contents.isEmpty()) {
				mDBMediator.insert(aDBID, aTableID, contents, 0);
				iTotalCnt += iCnt;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the BufferedReader also closes the reader and asset stream it wraps.
			try { buffreader.close(); } catch (IOException e) {e.printStackTrace();}
		}
    }
    
	public void InsertDic() {
		ArrayList<ContentValues> contents = new ArrayList<ContentValues>(); 
		// Empties the English table before reloading it.
		mDBMediator.delete(dDatabase.ID_DIC_EN, dDatabase.mDicEN.mTableID,  null, null);		
		
		// Opens the database under the English name and closes it at once, which creates the file
		// if it is absent.
		mContext.openOrCreateDatabase(dDatabase.mNames[dDatabase.ID_DIC_EN], Context.MODE_PRIVATE, null).close();
		
		String sWord = "";
		String sFreq = "";
		int iCnt = 0;
		int iTotalCnt = 0;
		int iInsertCnt = 500;
		
		mContext.getResources();

		// The parser starts at START_DOCUMENT; the loop inspects the current event and then
		// advances, stopping at END_DOCUMENT.
		XmlPullParser parser = mContext.getResources().getXml(R.xml.en_us_wordlist_half); 
		try {
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				int iType = parser.getEventType();
				String sName = parser.getName();
				if (iType == XmlPullParser.START_TAG) {
					// The first attribute of each w element is taken as its frequency, whatever
					// that attribute is named.
					if (sName.equals("w")) sFreq = parser.getAttributeValue(0);
				} else if (iType == XmlPullParser.TEXT) {
						// Any text event overwrites sWord, including whitespace between elements;
						// the text inside a w element is the last one before its end tag, so that
						// is what the row stores.
						sWord = parser.getText();
				} else if (iType == XmlPullParser.END_TAG && sName.equals("w")) {
					// Every "w" end tag emits a row. Word and frequency are reset afterwards, so a row
					// carries only values seen since the previous end tag.
					ContentValues cValues = new ContentValues();
					cValues.put(dDatabase.mDicEN.mColumns[0], sWord);
					// The same frequency string goes into both column 1 and column 2.
					cValues.put(dDatabase.mDicEN.mColumns[1], sFreq);
					cValues.put(dDatabase.mDicEN.mColumns[2], sFreq);
					contents.add(cValues);
					
					sFreq = "";
					sWord = "";
					iCnt++;
					
					// Batches of 500 rows; the final partial batch is inserted after the loop.
					if (iCnt >= iInsertCnt){
						mDBMediator.insert(dDatabase.ID_DIC_EN, dDatabase.mDicEN.mTableID, contents, 0);
						iTotalCnt += iCnt;
						iCnt = 0;
						contents.clear();
					}
				}
				parser.next();
			}
			// Insert the remaining partial batch
			if (!contents.isEmpty()) {
				mDBMediator.insert(dDatabase.ID_DIC_EN, dDatabase.mDicEN.mTableID, contents, 0);
				iTotalCnt += iCnt;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

    /**
     * Returns null for a negative language id or a failed query; otherwise it returns a list,
     * possibly empty, of distinct translations in the order found.
     */
    public List<String> getWordDesc(String sStr, int aInputLangDB, int aOutputLangDB) {
    	List<String> sDescs = null;
    	if ((aInputLangDB < 0) | (aOutputLangDB < 0)) return null;

    	// Needs mCandidateView, which only the CandidateView constructor sets.
    	mCandidateView.mSuggestWordDescs.clear();
    	
    	String sSearchWord = sStr;

		String sFromTable = mDBMediator.mTables[aInputLangDB][0];

		// sqlEscapeString quotes the word so it is matched as a literal; higher-frequency entries
		// come first, and that order decides the order of the result.
		String sSqlInputWordCode = "select rev from " + sFromTable + " where word = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(sSearchWord)) + " order by freq desc";

		Cursor curWordCode;
		Cursor curWordDesc;
		sDescs = new ArrayList<String>(); 
		curWordCode =  mDBMediator.query(aInputLangDB, sSqlInputWordCode, null); 		
		if (curWordCode != null) {
			if (curWordCode.moveToFirst()){
				do {
					// get wordDesc..
					String sToTable = mDBMediator.mTables[aOutputLangDB][0];
					// Converts the source-language code to the target language's code; a code that
					// cannot be decoded becomes 0, and the query then looks up rev 0.
					int iDeEnCrypt = deEnCrypt(curWordCode.getInt(0), dDatabase.mLangNames[aInputLangDB], dDatabase.mLangNames[aOutputLangDB]);
					String sSqlOutWordDesc = "select distinct word from " + sToTable + " where rev = " + iDeEnCrypt;
					curWordDesc = mDBMediator.query(aOutputLangDB, sSqlOutWordDesc, null);

					// A failed lookup for any one code abandons the whole result and returns null,
					// after the outer cursor is closed.
					if (curWordDesc == null) {
						curWordCode.close();
						return null;
					}
					if (curWordDesc.moveToFirst()) {
						do {
							String sDesc = curWordDesc.getString(0);
							// The contains check keeps only the first occurrence, so a translation
							// reached through several codes is listed once.
							if (!sDescs.contains(sDesc)) sDescs.add(sDesc);
						} while (curWordDesc.moveToNext());
					}						
					curWordDesc.close();
				} while (curWordCode.moveToNext());
			}
			curWordCode.close();
		} else {
			return null;
		}
    	return sDescs;
    }
    
	private void setSuggestions(WordComposer wordComposer, int aInputLangDB) {
		int iWordLimitSize = 2;
		// Clearing first means an early return or a short word leaves the list empty, not holding
		// the previous results.
		mSuggestionWords.clear();

		if ((wordComposer == null) | (aInputLangDB == -1)) {
			return;
		}
		
		String sSearchWord = wordComposer.getTypedWord().toString();
		
		String sTableName = mDBMediator.mTables[aInputLangDB][0];
		String sql;
		// The Chinese database is matched on its pinyin column, the others on the word itself. Both are
		// prefix matches capped at 50, highest frequency first.
		if (aInputLangDB == dDatabase.ID_DIC_ZH){
			// The % is appended before escaping, which makes this a prefix match; for example,
			// typing "ca" gives the pattern ca%.
			sql = "select distinct word from dic_zh where pinyin like " + DatabaseUtils.sqlEscapeString(sSearchWord + "%") + " order by freq desc limit 50";
		} else {
			sql = "select distinct word from " + sTableName + " where word like " + DatabaseUtils.sqlEscapeString(sSearchWord + "%") + " order by freq desc limit 50" ;
		}

		Cursor cur;
		int iCount = 0;
		// With fewer than two typed characters no query runs and the list stays empty.
		if (wordComposer.size() >= iWordLimitSize) {
			cur = mDBMediator.query(aInputLangDB, sql, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						mSuggestionWords.add(cur.getString(0));
						iCount++;
					} while (cur.moveToNext());			
				}
				cur.close();
			}

		}
	}

    /**
     * Returns the shared mSuggestionWords list, so the next call refills the same list a caller
     * may still hold.
     */
    public List<String> getSuggestions(WordComposer wordComposer, int aInputLangDB) {
    	setSuggestions(wordComposer, aInputLangDB);
    	return mSuggestionWords;
    }

    public int[] getNextLettersFrequencies() {
        return mNextLettersFrequencies;
    }
    
    private void removeDupes() {
    }
    
    private void removeFromSuggestions(int index) {
    }

    public boolean hasMinimalCorrection() {
        return mHaveCorrection;
    }
    
    /**
     * Matches only when lengths are equal and the candidate starts uppercase. lowerOriginalWord
     * must already be lowercase.
     */
    private boolean compareCaseInsensitive(final String lowerOriginalWord,
            final char[] word, final int offset, final int length) {
        final int originalLength = lowerOriginalWord.length();
        // With "hello", the word "Hello" matches; "hello" fails because its first letter is
        // lowercase, and "Hello!" fails on length.
        if (originalLength == length && Character.isUpperCase(word[offset])) {
            for (int i = 0; i < originalLength; i++) {
                if (lowerOriginalWord.charAt(i) != Character.toLowerCase(word[offset + i])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean addWord(final char[] word, final int offset, final int length,
            final int freq, final int dicTypeId, final Dictionary.DataType dataType) {
		return true;
    }
    
    /**
     * Finds a word from the list of bigram suggestions. 
     */
    private int searchBigramSuggestion(char[] word, int offset, int length) {
    	// Search for the word and return the index if present.
    	final int bigramSuggestSize = mBigramSuggestions.size();
    	// The comparison is exact and case-sensitive; the method returns the first matching index,
    	// or -1.
    	for (int i = 0; i < bigramSuggestSize; ++i) {
    		if (mBigramSuggestions.get(i).length() == length) {
    			boolean chk = true;  
            	for (int j = 0; j < length; ++j) {
            		if (mBigramSuggestions.get(i).charAt(j) != word[offset + j]) {
            			chk = false;
            			break;
            		}
            	}
            	if (chk) {
        			return i;
        		}
    		}
    	}    	
    	
    	return -1;
    }
        
    public boolean isValidWord(CharSequence word) {
        // Any non-null, non-empty sequence counts as valid; no dictionary is consulted.
        return (word == null || word.length() == 0) ? false : true;
    }

    
    /**
     * Returns reusable StringBuilder entries from the end of the list to the
     * string pool, then clears the list.
     */
    private void collectGarbage(ArrayList<CharSequence> suggestions, int prefMaxSuggestions) {
        int poolSize = mStringPool.size();
        int garbageSize = suggestions.size();
        // Walks from the end and keeps only StringBuilders, stopping once the pool holds
        // prefMaxSuggestions; the list is cleared afterwards however many builders were kept.
        while (poolSize < prefMaxSuggestions && garbageSize > 0) {
            CharSequence garbage = suggestions.get(garbageSize - 1);
            if (garbage != null && garbage instanceof StringBuilder) {
                mStringPool.add(garbage);
                poolSize++;
            }
            garbageSize--;
        }
        if (poolSize == prefMaxSuggestions + 1) {
            Log.w("Suggest", "String pool got too big: " + poolSize);
        }
        suggestions.clear();
    }
    

    /**
     * Only the main dictionary is closed here; dictionaries passed in through the setters are not
     * closed.
     */
    public void close() {
        if (mMainDict != null) {
            mMainDict.close();
        }
    }

    /**
     * Builds a code from a 2-bit language prefix, the binary digits of aCode and a 3-bit language
     * suffix. The prefix is bits 3 and 4 of the first character's binary string, with its first
     * bit forced to 1 so that the leading bit survives parsing and the prefix keeps its length.
     * The suffix is bits 3 to 5 of the second character's binary string. aLangFr needs two
     * characters whose binary strings have at least 6 digits. For example, prefix 10, code 5 (101)
     * and suffix 011 give 10101011, which is 171.
     */
    int enCrypt(int aCode, String aLangFr) {
    	String sBinBef = Integer.toBinaryString(aLangFr.charAt(0));
    	sBinBef = sBinBef.substring(iLenStart, iLenStart + iLenBef);
    	sBinBef = "1" + sBinBef.substring(1, iLenBef);
    	
    	String sBinAft = Integer.toBinaryString(aLangFr.charAt(1));
    	sBinAft = sBinAft.substring(iLenStart, iLenStart + iLenAft);
    	
    	// The joined string must fit in 31 digits or parseInt throws, so aCode must be
    	// non-negative and below 2^26.
    	int iEnCrypt = Integer.parseInt(sBinBef + Integer.toBinaryString(aCode) + sBinAft, 2);
    	return iEnCrypt;
    }
    
    /**
     * Strips the 2 prefix bits and the 3 suffix bits and reads what is left as the code: 171 is
     * 10101011, which leaves 101, or 5.
     */
    int deCrypt(int aCode, String aLangFr) {
    	int i = 0;
    	String sDeCrypt = Integer.toBinaryString(aCode);
    	// Codes too short to hold the two fixed parts and a code bit are reported and return 0,
    	// which deEnCrypt treats as failure.
    	if (sDeCrypt.length() <= iLenBef + iLenAft) {
    		Log.e(TAG, "deCrypt Error code.. " + aCode);
    		return i;
    	}
        i = Integer.parseInt(sDeCrypt.substring(iLenBef, sDeCrypt.length() - iLenAft), 2);
    	return i;
    }

    /**
     * Re-encodes a code for another language by decoding it and then encoding the result with
     * aLangTo's bits; a 0 from deCrypt is returned as 0.
     */
    int deEnCrypt(int aCode, String aLangFr, String aLangTo) {
    	int iEnCrypt = 0;
    	int iDeCrypt = deCrypt(aCode, aLangFr);
    	if (iDeCrypt == 0) return iEnCrypt;
    	return enCrypt(iDeCrypt, aLangTo);
    }
    
    /**
     * Bit layout shared by enCrypt and deCrypt: the start index into a character's binary string,
     * the prefix length and the suffix length; changing any of them changes how existing rev codes
     * split.
     */
    int iLenStart = 3;
    int iLenBef = 2;
    int iLenAft = 3;
}
