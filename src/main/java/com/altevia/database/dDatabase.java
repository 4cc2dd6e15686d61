/*
 * Declares the schema for five databases: three dictionary databases with one word table each, a
 * main database with group_code and memo tables, and a database with one App table. Each inner
 * class holds one table's name, column names, SQL types, key columns and index statements, where
 * position i of mTypes describes position i of mColumns. The constructor stores one instance of
 * each in static fields, which dDBMediator reads into its lookup arrays, so every new dDatabase
 * replaces the schema objects seen everywhere.
 */
package com.altevia.database;

import com.altevia.DService.dInfo;

/**
 * Schema definitions. The ID constants index mNames and dDBMediator's arrays.
 */
public class dDatabase {
	/**
	 * These IDs match positions in mNames; mLangNames covers only the first three, the dictionary
	 * IDs.
	 */
	public static final int ID_DIC_EN = 0;
	public static final int ID_DIC_ZH = 1;
	public static final int ID_DIC_KO = 2;
	public static final int ID_MAIN = 3;
	public static final int ID_ADDR = 4; // from 00.00.00.00.00.00

	public static String[] mNames = { "dic_en", "dic_zh", "dic_ko", "main", "00.00.00.00.00.00" };

	public static String[] mLangNames = { "en", "zh", "ko" };

	/**
	 * Instance field evaluated on each construction; getFileDir gets a null Context here, and the
	 * result is the file directory plus "/kbd/dic".
	 */
	public String mDBPath = dInfo.getFileDir(null) + "/kbd/dic";

	public static table_dic_en mDicEN;
	public static table_dic_zh mDicZH;
	public static table_dic_ko mDicKO;
	public static table_group_code mGroup;
	public static table_memo mMemo;
	public static app mApp;

	/**
	 * The inner classes are non-static, so they can only be created through an instance such as
	 * this one.
	 */
	public dDatabase() {
		mDicEN = new table_dic_en();
		mDicZH = new table_dic_zh();
		mDicKO = new table_dic_ko();
		mGroup = new table_group_code();
		mMemo = new table_memo();
		mApp = new app();
	}

	public class table_dic_en {

		/**
		 * Position of the table within its database's entry in dDBMediator's arrays; the three
		 * dictionaries and App each sit alone at 0.
		 */
		public final int mTableID = 0;
		public final String mTableName = "dic_en";
		public final String[] mColumns = { "word", "freq", "rev", "grp" };
		public final String[] mTypes = { "TEXT", "INTEGER", "INTEGER", "INTEGER" };
		public final String[] mKeys = null;
		/**
		 * Built from the fields above, giving "CREATE INDEX dic_en_idx_word ON dic_en(word)";
		 * mColumns must be declared before this initializer, because field initializers run in
		 * textual order.
		 */
		public final String[] mIndexs = new String[] { "CREATE INDEX " + mTableName + "_idx_" + mColumns[0] + " ON " + mTableName + "("
				+ mColumns[0] + ")" };

	}

	public class table_dic_zh {
		public final int mTableID = 0;
		public final String mTableName = "dic_zh";
		public final String[] mColumns = { "word", "freq", "rev", "grp", "pinyin" };
		public final String[] mTypes = { "TEXT", "INTEGER", "INTEGER", "INTEGER", "TEXT" };
		public final String[] mKeys = null;
		/**
		 * Indexes column 4, pinyin, instead of word, giving "CREATE INDEX dic_zh_idx_pinyin ON
		 * dic_zh(pinyin)".
		 */
		public final String[] mIndexs = new String[] { "CREATE INDEX " + mTableName + "_idx_" + mColumns[4] + " ON " + mTableName + "("
				+ mColumns[4] + ")" };

	}

	public class table_dic_ko {

		public final int mTableID = 0;
		public final String mTableName = "dic_ko";
		public final String[] mColumns = { "word", "freq", "rev", "grp" };
		public final String[] mTypes = { "TEXT", "INTEGER", "INTEGER", "INTEGER" };
		public final String[] mKeys = null;
		public final String[] mIndexs = new String[] { "CREATE INDEX " + mTableName + "_idx_" + mColumns[0] + " ON " + mTableName + "("
				+ mColumns[0] + ")" };

	}

	public class table_group_code {
		public final int mTableID = 0;
		public final String mTableName = "group_code";
		public final String[] mColumns = { "id", "code", "value1", "value2" };
		public final String[] mTypes = { "INT", "TEXT", "TEXT", "TEXT" };
		public final String[] mKeys = { "id", "code" };
		public final String[] mIndexs = null;

		/**
		 * Aliases read from mColumns, so renaming a column in the array renames the alias too.
		 */
		public final String ID = mColumns[0];
		public final String CODE = mColumns[1];
		public final String VALUE1 = mColumns[2];
		public final String VALUE2 = mColumns[3];
	}

	public class table_memo {
		/**
		 * It is 1 because memo comes after group_code in dDBMediator's ID_MAIN entry.
		 */
		public final int mTableID = 1;
		public final String mTableName = "memo";
		public final String[] mColumns = { "_id", "title", "note", "created", "modified" };
		public final String[] mTypes = { "INT", "TEXT", "TEXT", "INT", "INT" };
		public final String[] mKeys = { "_id" };
		public final String[] mIndexs = null;

		public final String ID = mColumns[0];
		public final String TITLE = mColumns[1];
		public final String NOTE = mColumns[2];
		public final String CREATED = mColumns[3];
	}

	public class app {
		/**
		 * The only table of database ID_ADDR, one database per paired address.
		 */
		public final int mTableID = 0;
		public final String mTableName = "App";
		public final String[] mColumns = { "pkgName", "label", "icon" };
		/**
		 * icon is the only BLOB column, and dDBMediator.query reads it with getBlob.
		 */
		public final String[] mTypes = { "TEXT", "TEXT", "BLOB" };
		public final String[] mKeys = { "pkgName" };
		public final String[] mIndexs = null;

		public final String PKG_NAME = mColumns[0];
		public final String LABEL = mColumns[1];
		public final String ICON = mColumns[2];

	}
}
