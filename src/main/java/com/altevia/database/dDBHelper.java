/*
 * Manages one SQLite file at a directory path, with its schema given as parallel arrays: table
 * names, then per table its column names, column types and primary-key columns. getInstance caches
 * helpers by database name in a static list. The constructor builds the full path, and initialize
 * creates each missing directory, the file and the tables. Most methods open their own handle on
 * mDBPath, run one statement or query, and close it. The five-argument query instead goes through
 * SQLiteOpenHelper's getReadableDatabase, which opens the database by name.
 */
package com.altevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class dDBHelper extends SQLiteOpenHelper {

    /**
     * Shared by every instance. The lookup matches on database name only, so a later call with the
     * same name but a different path or schema gets the first helper.
     */
    private static List<dDBHelper> DBHelpers = new Vector<dDBHelper>();
    Context mContext = null;
    String TAG = "SDI_DBHelper";
    /**
     * Set to true only by a successful createTable(); initialize reads it.
     */
    private boolean tableCreated = false;
    private String mDBPath;
    private String mDBName;
    /**
     * Indexed by table position i: mColumns[i][j] pairs with mTypes[i][j], and mKeys[i] may be
     * null to mean no primary key.
     */
    private String[] mTables = null;
    private String[][] mColumns = null;
    private String[][] mKeys = null;
    private String[][] mTypes = null;
    private String[][] mIndexs = null;

    public dDBHelper(Context context, String aDBPath, String dbName, String[] aTables, String[][] aColumns, String[][] aTypes, String[][] aKeys, String[][] aIndexs) {
        // Version 1 with empty onCreate and onUpgrade, so all schema work happens in initialize
        // and createTable rather than in the open helper.
        super(context, dbName, null, 1);
        mContext = context;
        // For example, aDBPath "/sd/app" and dbName "a.db" give "/sd/app/a.db".
        mDBPath = aDBPath + "/" + dbName;
        mDBName = dbName;
        mTables =aTables;
        mColumns = aColumns;
        mKeys = aKeys;
        mTypes = aTypes;
        mIndexs = aIndexs;
        initialize();
    }

    public static dDBHelper getInstance(Context context, String aDBPath, String dbName, String[] aTables, String[][] aColumns, String[][] aTypes, String[][] aKeys, String[][] aIndexs) {
        // A null context returns null without looking in the cache.
        if (context != null) {
            for (dDBHelper dbHelper : DBHelpers) {
                if (dbHelper.mDBName.equals(dbName)) {
                    return dbHelper;
                }
            }

            dDBHelper dbHelper = new dDBHelper(context, aDBPath, dbName, aTables, aColumns, aTypes, aKeys, aIndexs);
            DBHelpers.add(dbHelper);
            return dbHelper;
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void initialize() {
        // Builds each parent level in turn, so parents exist before children. "/sd/app/a.db"
        // splits into "", "sd", "app", "a.db"; the loop skips the file name and yields "/", "//sd"
        // and "//sd/app", and File treats the doubled slash as one. A failed mkdir is only logged.
        String[] sDBPath = mDBPath.split("/");
        String sDBPathDir = "";
        for (int i=0; i < sDBPath.length-1; i++) {
            sDBPathDir = sDBPathDir + "/" + sDBPath[i];
            File dbDir = new File(sDBPathDir);
            if (!dbDir.exists()) {
                if (!dbDir.mkdir()) {
                    Log.d(TAG, "Can't make directory.." + dbDir);
                }
            }
        }
            File dbFile = new File(mDBPath);
            // Creates an empty file only when none exists; an existing file keeps its data.
            if (!dbFile.exists()) {
                try {
                    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                    db.close();
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        // tableCreated starts false in each new helper, so createTable runs on every construction;
        // CREATE TABLE IF NOT EXISTS leaves existing tables untouched.
        if (!isTableExist() ) {
            createTable();
        }
    }

    private Boolean isTableExist() {
        return tableCreated;
    }

     /**
      * For table "t" with columns id and name, types INTEGER and TEXT, and key id, the statement
      * is "CREATE TABLE IF NOT EXISTS t(id INTEGER,name TEXT, PRIMARY KEY(id))". An index error
      * from type arrays shorter than the column arrays is caught like any other failure.
      */
     public void createTable() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
            db.execSQL("PRAGMA encoding = 'UTF-8'");
            for (int i=0; i < mTables.length; i++) {
                int j;
                String sPrim = "";
                String sQuery = "CREATE TABLE IF NOT EXISTS " + mTables[i] +"(";
                for (j=0; j < mColumns[i].length; j++) {
                    if (j==0)
                        sQuery = sQuery + mColumns[i][j] + " " + mTypes[i][j];
                    else
                        sQuery = sQuery + "," + mColumns[i][j] + " " + mTypes[i][j];
                }

                if (mKeys[i] != null) {
                    for (j=0; j < mKeys[i].length; j++){
                        if (j == 0) {
                            sPrim = sPrim + ", PRIMARY KEY(" + mKeys[i][j];
                        }else
                            sPrim = sPrim + "," + mKeys[i][j];
                    }
                    sPrim = sPrim + ")";
                }
                sQuery = sQuery + sPrim + ")";
                db.execSQL(sQuery);
            }

            db.close();
            // Set only when every table statement succeeded. Any exception is logged, closes
            // the handle and leaves the flag false.
            tableCreated = true;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            if (db != null) db.close();
        }
    }

    /**
     * Builds the same statement for one table, but it catches nothing: open and statement errors
     * reach the caller. It also never sets tableCreated.
     */
    void createTable(int aTableID) {
        int j;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
        db.execSQL("PRAGMA encoding = 'UTF-8'");
        String sPrim = "";
        String sQuery = "CREATE TABLE IF NOT EXISTS " + mTables[aTableID] +"(";
        for (j=0; j < mColumns[aTableID].length; j++) {
            if (j==0)
                sQuery = sQuery + mColumns[aTableID][j] + " " + mTypes[aTableID][j];
            else
                sQuery = sQuery + "," + mColumns[aTableID][j] + " " + mTypes[aTableID][j];
        }

        if (mKeys[aTableID] != null) {
            for (j = 0; j < mKeys[aTableID].length; j++) {
                if (j == 0) {
                    sPrim = sPrim + ", PRIMARY KEY(" + mKeys[aTableID][j];
                } else
                    sPrim = sPrim + "," + mKeys[aTableID][j];
            }
            sPrim = sPrim + ")";
        }
        sQuery = sQuery + sPrim + ")";
        try {
            db.execSQL(sQuery);
        } finally {
            db.close();
        }
    }

    /**
     * Drops every listed table and recreates it empty, so all rows are lost. Failures are logged
     * and close the handle.
     */
    public void upgradeDB() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
            for (String tableName : mTables) {
                db.execSQL("DROP TABLE" + " IF EXISTS " + tableName);
            }
            db.close();
            // Runs only when every drop succeeded; createTable opens its own handle.
            createTable();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            if (db != null) db.close();
        }
    }

    /**
     * Errors are logged and close the handle, and the caller gets no result.
     */
    public void execSQL(String aSQL) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
            db.execSQL(aSQL);
            db.close();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            if (db != null) db.close();
        }
    }

    private void log(String info) {
        Log.d(TAG, "log.." + info);
    }

    /**
     * Opened read-only. getCount runs the query. The caller gets null both for zero rows and for
     * any error, and must close the returned cursor.
     */
    public synchronized Cursor query(String aSql, String[] aSelectionArgs) {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(mDBPath, null, SQLiteDatabase.OPEN_READONLY);
            if (db == null)
                return null;

            Cursor rs = db.rawQuery(aSql, aSelectionArgs);
            if (rs.getCount() == 0) {
                rs.close();
                db.close();
                return null;
            }
            db.close();
            return rs;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    public synchronized Cursor getAll(String tableName) {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(mDBPath, null, SQLiteDatabase.OPEN_READONLY);
            if (db == null)
                return null;

            // Same flow as the raw query, for "SELECT * FROM" the given table name, which is
            // joined into the text unescaped.
            String query = "SELECT ";
            query += "* ";
            query += " FROM " + tableName;
            log(query);
            Cursor rs = db.rawQuery(query, new String[]{});
            if (rs.getCount() == 0) {
                rs.close();
                db.close();
                return null;
            }
            db.close();
            return rs;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    /**
     * Unlike the other readers, this one isn't synchronized, returns a cursor even when it has no
     * rows, and catches only SQLiteException.
     */
    public Cursor query(String tableName, String selection, String[] selectionArgs, String[] columns, String sortOrder)
    {
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null)
                return null;

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(tableName);
            Cursor cursor =qb.query(db, columns, selection, selectionArgs, null, null, sortOrder);
            if (cursor != null)
            {
                return cursor;
            }
        }
        catch (SQLiteException ex)
        {
            Log.e(TAG, getClass().getSimpleName() + " - query - SQLiteException = " + ex.getMessage());
        }
        return null;
    }

    public synchronized boolean insert(String aTableName, List<ContentValues> aContentList, String[] aIDKey, int aWorkID) {

        if (aContentList == null) return false;
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
            if (db == null) return false;

            ContentValues values;
            int iKeyCnt = 0;
            String whereColumns = "";
            // For keys id and seq the clause is "id = ? and seq = ?". With null keys it stays
            // empty and iKeyCnt is 0.
            if (aIDKey != null) {
                iKeyCnt = aIDKey.length;
                for (int i=0; i < iKeyCnt; i++) {
                    if (i == 0)
                        whereColumns = whereColumns + aIDKey[i] + " = ?";
                    else
                        whereColumns = whereColumns + " and " + aIDKey[i] + " = ?";
                }
            }

            db.beginTransaction(); //트랜젝션을 시작...비 정상종료시 기존 데이터 유지...
            for (int i = 0; i < aContentList.size(); i++) {
                values = aContentList.get(i);
                if (aWorkID == dDBMediator.WORK_ID_NOT_QUERY) {
                    try {
                        // A failed plain insert is logged and the loop goes on; the rows already
                        // written stay in the transaction.
                        db.insert(aTableName, null, values);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                } else {
                    List<String> argArray = new ArrayList<String>();
                    for (int j = 0; j < iKeyCnt; j++) {
                        // Each key's value is read from the row itself as a string; a key missing
                        // from the row gives null.
                        argArray.add(values.getAsString(aIDKey[j]));
                    }
                    String[] whereArgs = argArray.toArray(new String[argArray.size()]);
                    try {
                        // Looks in the file written, through this handle. If the lookup throws,
                        // the catch inserts the row anyway.
                        Cursor cur = db.query(aTableName, aIDKey, whereColumns, whereArgs, null, null, null);
                        // No matching row means insert; otherwise every matching row is
                        // overwritten with all of this row's values, and the update count isn't
                        // checked.
                        if (cur.getCount() == 0) {
                            if (db.insert(aTableName, null, values) == -1 ) {
                                // roll back and release the database before giving up
                                cur.close();
                                db.endTransaction();
                                db.close();
                                return false;
                            }
                        } else {
                            db.update(aTableName, values, whereColumns, whereArgs);
                        }
                        cur.close();
                    } catch (Exception ex) {
                        //no table
                        db.insert(aTableName, null, values);
                        Log.e(TAG, ex.getMessage());
                    }
                }

            }

            // The commit covers the whole list; if this point isn't reached, ending the
            // transaction rolls it back.
            db.setTransactionSuccessful(); //데이터 처리 작업 완료...
            db.endTransaction();
            db.close();
            return true;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return false;
    }

    public synchronized void update(dBaseObject baseObject, String tableName, String idKey) {
        String query;
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
            if (db != null) {
                query = "SELECT ";
                query += idKey;
                query += " FROM " + tableName + " WHERE " + idKey + "=?";
                log(query);
                // A missing id becomes the text "null" through String.valueOf, so it matches only
                // a stored "null".
                Cursor cur = db.rawQuery(query, new String[] { String.valueOf(baseObject.getParam(idKey)) });
                int count = cur.getCount();
                // The update runs only when exactly one row matches; zero or several matches
                // change nothing.
                if (count == 1) {
                    db.update(tableName, baseObject.getParams(), idKey + "=?", new String[] { String.valueOf(baseObject.getParam(idKey)) });
                }
                cur.close();
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    int delete(String tableName, String selection, String[] selectionArgs)
    {
        int deleted = 0;
        try{
            // Throws on null or empty args; the empty catch swallows that, so only this log line
            // is skipped.
            Log.d("NAQ", "delete db:" + selection + "--" + selectionArgs[0]);
        }catch(Exception e){}

        try
        {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
            if (db != null)
            {
                // Returns the number of rows removed, or 0 when the open or delete throws a
                // SQLiteException.
                deleted = db.delete(tableName, selection, selectionArgs);
                db.close();
            }
        }
        catch(SQLiteException ex)
        {
            Log.d(this.TAG, getClass().getSimpleName() + " - query - SQLiteException = " + ex.getMessage());
        }
        return deleted;
    }

    private int count(String tableName, String selection, String[] selectionArgs) {
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
            if (db == null) return 0;
            // The selection is required: with an empty one the text ends in "WHERE" and the
            // SQLiteException path returns 0. The single result row holds the count in column 0.
            String sql = "SELECT count(*) FROM " + tableName + " WHERE " + selection;
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            int icount = cursor.getInt(0);
            cursor.close();
            return icount;
        }
        catch (SQLiteException ex)
        {
            Log.e(this.TAG, getClass().getSimpleName() + " - count - SQLiteException = " + ex.getMessage());
        }
        return 0;
    }

    public synchronized Cursor get(String tableName, String[] keys, String idKey, String id) {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(mDBPath, null, SQLiteDatabase.OPEN_READONLY);
            if (db == null)
                return null;

            String query = "SELECT ";
            query += "* ";
            // The key columns follow all columns; for keys {"a"} the text is "SELECT * ,a FROM t
            // WHERE id=?".
            for (String key : keys) {
                query += "," + key;
            }
            query += " FROM " + tableName + " WHERE " + idKey + "=?";
            log(query);
            Cursor rs = db.rawQuery(query, new String[]{ String.valueOf(id) });
            // Returns a cursor only when exactly one row matches the id; none or several give
            // null.
            if (rs.getCount() != 1) {
                rs.close();
                db.close();
                return null;
            }
            db.close();
            return rs;
        } catch (Exception ex) {
            log(ex.toString());
        }
        return null;
    }
}
