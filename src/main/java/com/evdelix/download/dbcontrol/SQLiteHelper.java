/*
 * Opens evdelix_download.db at version 1 and creates the downloadinfo table when the database file
 * is first created.
 */
package com.evdelix.download.dbcontrol;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存下载进度的数据库，DataKeeper读写其中的downloadinfo表
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "evdelix_download.db";
	private static final int VERSION = 1;

	public SQLiteHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes a repeated create harmless; id is generated, and taskID has no
		// uniqueness constraint in this schema.
		db.execSQL("CREATE TABLE IF NOT EXISTS downloadinfo ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "taskID TEXT, url TEXT, filePath TEXT, fileName TEXT, "
				+ "fileSize INTEGER, downLoadSize INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
