/*
 * Routes table reads and writes to database helpers by pairing a database ID and a table ID with
 * schema arrays built from dDatabase. The constructor fills the static arrays, so it must run
 * before getColumn or any instance method. Each instance method obtains a dDBHelper through
 * getInstance with the full schema of the chosen database, stores it in mDBHelper and makes one
 * helper call. The overloads that take a name first overwrite the shared name slot and then
 * delegate, so the new name stays in effect for later calls on that ID. All fields but mContext
 * are static and shared by every instance.
 */
package com.altevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class dDBMediator {

	/**
	 * Passed unchanged as the last argument of dDBHelper.insert; this class does not interpret
	 * either value.
	 */
	public static final int WORK_ID_NOT_QUERY = 0;
	public static final int WORK_ID_QUERY = 1;
	Context mContext;
	/**
	 * Directory string copied from the dDatabase instance and passed to every getInstance call.
	 */
	public static String mDBPath = null;
	public static dDatabase mDatabase = null;

	/**
	 * Refers to the same array as dDatabase.mNames, so writing a slot here also changes the name
	 * seen through dDatabase.
	 */
	public static String[] mDBs = null;
	/**
	 * First index is a database ID, second a table ID within it; only ID_MAIN holds two tables,
	 * group_code at 0 and memo at 1, and every other database holds one table at 0. mColumns,
	 * mTypes, mKeys and mIndexs follow the same layout.
	 */
	public static String[][] mTables = null;
	public static String[][][] mColumns = null;
	public static String[][][] mTypes = null;
	public static String[][][] mKeys = null;
	public static String[][][] mIndexs = null;

	/**
	 * Holds the helper from the most recent call; each method reassigns it before use.
	 */
	public static dDBHelper mDBHelper = null;
	public static dDBHelper mMainDB = null;

	public dDBMediator(Context aContext) {
		mContext = aContext;

		// Each construction replaces every static field, including the dDatabase tables.
		// dDatabase builds mDBPath from getFileDir(null), so the folder is resolved here first.
		com.altevia.DService.dInfo.getFileDir(aContext);
		mDatabase = new dDatabase();
		mDBPath = mDatabase.mDBPath;
		mDBs = mDatabase.mNames;
		mTables = new String[][] { { mDatabase.mDicEN.mTableName }, { mDatabase.mDicZH.mTableName },
				{ mDatabase.mDicKO.mTableName }, { mDatabase.mGroup.mTableName, mDatabase.mMemo.mTableName }, { mDatabase.mApp.mTableName } };
		mColumns = new String[][][] { { mDatabase.mDicEN.mColumns }, { mDatabase.mDicZH.mColumns }, { mDatabase.mDicKO.mColumns },
				{ mDatabase.mGroup.mColumns, mDatabase.mMemo.mColumns }, { mDatabase.mApp.mColumns } };
		mTypes = new String[][][] { { mDatabase.mDicEN.mTypes }, { mDatabase.mDicZH.mTypes }, { mDatabase.mDicKO.mTypes },
				{ mDatabase.mGroup.mTypes, mDatabase.mMemo.mTypes }, { mDatabase.mApp.mTypes } };
		mKeys = new String[][][] { { mDatabase.mDicEN.mKeys }, { mDatabase.mDicZH.mKeys }, { mDatabase.mDicKO.mKeys },
				{ mDatabase.mGroup.mKeys, mDatabase.mMemo.mKeys }, { mDatabase.mApp.mKeys } };
		mIndexs = new String[][][] { { mDatabase.mDicEN.mIndexs }, { mDatabase.mDicZH.mIndexs }, { mDatabase.mDicKO.mIndexs },
				{ mDatabase.mGroup.mIndexs, mDatabase.mMemo.mIndexs }, { mDatabase.mApp.mIndexs } };

	}

	/**
	 * Works only after a constructor has run; for example getColumn(dDatabase.ID_ADDR, 0, 2)
	 * returns "icon". IDs out of range throw ArrayIndexOutOfBoundsException.
	 */
	public static String getColumn(int aDBID, int aTableID, int aColumnID) {
		return mColumns[aDBID][aTableID][aColumnID];
	}

	/**
	 * Passes the table's key columns to the helper along with the rows; for the three dictionary
	 * databases that key array is null.
	 */
	public void insert(int aDBID, int aTableID, ArrayList<ContentValues> aCValues, int aWorkID) {

		mDBHelper = dDBHelper.getInstance(mContext, mDBPath, mDBs[aDBID], mTables[aDBID], mColumns[aDBID], mTypes[aDBID], mKeys[aDBID],
				mIndexs[aDBID]);
		mDBHelper.insert(mTables[aDBID][aTableID], aCValues, mKeys[aDBID][aTableID], aWorkID);
	}

	public void insert(int aDBID, String aDBName, int aTableID, ArrayList<ContentValues> aCValues, int aWorkID) {

		// Replaces the stored name for this ID, so later calls that omit a name use it too.
		mDBs[aDBID] = aDBName;

		insert(aDBID, aTableID, aCValues, aWorkID);
	}

	public void delete(int aDBID, int aTableID, String selection, String[] selectionArgs) {
		mDBHelper = dDBHelper.getInstance(mContext, mDBPath, mDBs[aDBID], mTables[aDBID], mColumns[aDBID], mTypes[aDBID], mKeys[aDBID],
				mIndexs[aDBID]);

		mDBHelper.delete(mTables[aDBID][aTableID], selection, selectionArgs);

	}

	/**
	 * Reads every row of one table and copies the schema's columns into one ContentValues per row.
	 * A null or empty cursor yields an empty list, and the cursor is closed here.
	 */
	public ArrayList<ContentValues> query(int aDBID, int aTableID) {

		ArrayList<ContentValues> appContents = new ArrayList<ContentValues>();

		ContentValues params = null;

		mDBHelper = dDBHelper.getInstance(mContext, mDBPath, mDBs[aDBID], mTables[aDBID], mColumns[aDBID], mTypes[aDBID], mKeys[aDBID],
				mIndexs[aDBID]);
		Cursor cur = mDBHelper.getAll(mTables[aDBID][aTableID]);

		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					params = new ContentValues();
					int iColumCnt = mColumns[aDBID][aTableID].length;
					for (int i = 0; i < iColumCnt; i++) {
						String sColumn = mColumns[aDBID][aTableID][i];
						String type = mTypes[aDBID][aTableID][i];
						// Types are compared by exact text, ignoring case: "INT" matches the
						// group_code and memo columns, but "INTEGER" does not, so a dictionary
						// freq value goes through the getString branch and is stored as a String.
						if ("BLOB".equalsIgnoreCase(type)) {
							params.put(sColumn, cur.getBlob(cur.getColumnIndex(sColumn)));
						} else if ("INT".equalsIgnoreCase(type)) {
							params.put(sColumn, cur.getInt(cur.getColumnIndex(sColumn)));
						} else {
							params.put(sColumn, cur.getString(cur.getColumnIndex(sColumn)));
						}
					}
					appContents.add(params);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return appContents;
	}

	public ArrayList<ContentValues> query(int aDBID, String aDBName, int aTableID) {

		mDBs[aDBID] = aDBName;

		return query(aDBID, aTableID);
	}

	public void execSQL(int aDBID, String aSQL) {
		mDBHelper = dDBHelper.getInstance(mContext, mDBPath, mDBs[aDBID], mTables[aDBID], mColumns[aDBID], mTypes[aDBID], mKeys[aDBID],
				mIndexs[aDBID]);
		mDBHelper.execSQL(aSQL);
	}

	/**
	 * The cursor is returned open, so the caller must close it.
	 */
	public Cursor query(int aDBID, int aTableID, String selection, String[] selectionArgs, String[] columns, String sortOrder) {
		mDBHelper = dDBHelper.getInstance(mContext, mDBPath, mDBs[aDBID], mTables[aDBID], mColumns[aDBID], mTypes[aDBID], mKeys[aDBID],
				mIndexs[aDBID]);
		return mDBHelper.query(mTables[aDBID][aTableID], selection, selectionArgs, columns, sortOrder);
	}

	/**
	 * aSql must name its own tables; aDBID only selects which database's helper runs it.
	 */
	public Cursor query(int aDBID, String aSql, String[] selectionArgs) {
		mDBHelper = dDBHelper.getInstance(mContext, mDBPath, mDBs[aDBID], mTables[aDBID], mColumns[aDBID], mTypes[aDBID], mKeys[aDBID],
				mIndexs[aDBID]);
		return mDBHelper.query(aSql, selectionArgs);
	}

	/**
	 * Passes the table index itself to the helper, whereas insert and delete pass the table name
	 * taken from mTables.
	 */
	public void createTable(int aDBID, int aTableID) {
		mDBHelper = dDBHelper.getInstance(mContext, mDBPath, mDBs[aDBID], mTables[aDBID], mColumns[aDBID], mTypes[aDBID], mKeys[aDBID],
				mIndexs[aDBID]);
		mDBHelper.createTable(aTableID);
	}
}
