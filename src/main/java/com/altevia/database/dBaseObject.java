/*
 * Holds one record's column values in a ContentValues map, plus a checked flag. Each setter
 * creates the map on first write. Getters return null, or 0 for numbers, when the map, the key or
 * a convertible value is missing, so a stored 0 can't be told apart from an absent one.
 */
package com.altevia.database;

import android.content.ContentValues;

public class dBaseObject {
    /**
     * Both are null here; static fields can only be hidden by a subclass, not overridden.
     */
    public static final String[] keys = null;
    public static final String[] types = null;

    protected ContentValues params = null;

    private boolean isChecked;


    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Stores the given reference and replaces any earlier map.
     */
    public void setParams(ContentValues params) {
        this.params = params;
    }

    public ContentValues getParams() {
        return this.params;
    }

    public String getParam(String key) {
        return (null != params) ? params.getAsString(key) : null;
    }

    public void setParam(String key, String value) {
        if (null == this.params) {
            this.params = new ContentValues();
        }
        params.put(key, value);
    }

    public void setParamInt(String key, int value) {
        if (null == this.params) {
            this.params = new ContentValues();
        }
        params.put(key, value);
    }

    public void setParamLong(String key, long value) {
        if (null == this.params) {
            this.params = new ContentValues();
        }
        params.put(key, value);
    }

    public int getParamInt(String key) {
        // ContentValues converts a stored string such as "12" to 12; a string that isn't a number
        // converts to null, so 0 is returned.
        return (null != params && params.containsKey(key) && params.getAsInteger(key) != null) ? params.getAsInteger(key) : 0;
    }

    public long getParamLong(String key) {
        return (null != params && params.containsKey(key) && params.getAsLong(key) != null) ? params.getAsLong(key) : 0;
    }
}
