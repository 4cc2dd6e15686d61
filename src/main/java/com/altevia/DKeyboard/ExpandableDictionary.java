package com.altevia.DKeyboard;

/**
 * In-memory word source. Suggest uses only its case folding, to compare typed characters with
 * suggested ones.
 */
public class ExpandableDictionary extends Dictionary {

    public static char toLowerCase(char c) {
        // ASCII letters are folded directly; everything else goes through Character.
        if (c >= 'A' && c <= 'Z') {
            return (char) (c | 32);
        }
        return (c > 127) ? Character.toLowerCase(c) : c;
    }
}
