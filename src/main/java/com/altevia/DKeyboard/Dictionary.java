package com.altevia.DKeyboard;

/**
 * Base of the word sources that Suggest can hold. The lookups themselves run on the SQLite
 * dictionaries (dic_en, dic_zh, dic_ko), so a Dictionary here only reports words to a WordCallback
 * and releases what it holds on close.
 */
abstract public class Dictionary {

    /**
     * Kind of entry reported through WordCallback.addWord.
     */
    public static enum DataType {
        UNIGRAM, BIGRAM
    }

    /**
     * Receives the words a dictionary finds. Returning false stops the dictionary from reporting
     * more words.
     */
    public interface WordCallback {
        boolean addWord(char[] word, int wordOffset, int wordLength, int frequency,
                int dicTypeId, DataType dataType);
    }

    /**
     * Releases the dictionary's resources; nothing is held by default.
     */
    public void close() {
    }
}
