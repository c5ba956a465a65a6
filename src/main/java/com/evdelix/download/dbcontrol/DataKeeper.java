/*
 * Stores download task records in the SQLite table downloadinfo, one row per taskID, and reads
 * them back as SQLDownLoadInfo objects. Each method opens a writable database from the helper,
 * does its work and closes it. The db field is reused by every call.
 */
package com.evdelix.download.dbcontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdelix.download.dbcontrol.bean.SQLDownLoadInfo;

import java.util.ArrayList;

public class DataKeeper {

	private SQLiteHelper dbhelper;
	private SQLiteDatabase db;
	/**
	 * Counts failed save attempts in saveDownLoadInfo; it is reset to zero when a call finishes.
	 */
	private int doSaveTimes = 0;

	public DataKeeper(Context context) {
		dbhelper = new SQLiteHelper(context);
	}

	public void deleteAllDownLoadInfo() {
		db = dbhelper.getWritableDatabase();
		db.delete("downloadinfo", null, null);

		db.close();
	}

	public void deleteDownLoadInfo(String taskID) {
		db = dbhelper.getWritableDatabase();
		db.delete("downloadinfo", "taskID = ? ",
				new String[] { taskID });

		db.close();
	}

	public ArrayList<SQLDownLoadInfo> getAllDownLoadInfo() {
		ArrayList<SQLDownLoadInfo> list = new ArrayList<SQLDownLoadInfo>();
		SQLDownLoadInfo info;
		db = dbhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"SELECT * from downloadinfo", null);
		// Each row becomes one SQLDownLoadInfo; an empty table yields an empty list.
		while (cursor.moveToNext()) {
			info = new SQLDownLoadInfo();
			info.setDownloadSize(cursor.getLong(cursor
					.getColumnIndex("downLoadSize")));
			info.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
			info.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
			info.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
			info.setUrl(cursor.getString(cursor.getColumnIndex("url")));

			info.setTaskID(cursor.getString(cursor.getColumnIndex("taskID")));
			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}

	public void saveDownLoadInfo(SQLDownLoadInfo info) {
		Cursor cursor = null;
		ContentValues values = new ContentValues();
		values.put("taskID", info.getTaskID());
		values.put("downLoadSize", info.getDownloadSize());
		values.put("fileName", info.getFileName());
		values.put("filePath", info.getFilePath());
		values.put("fileSize", info.getFileSize());
		values.put("url", info.getUrl());
		 
		try {
			db = dbhelper.getWritableDatabase();
			// Looking up the taskID first makes the save an upsert: an existing row is updated in
			// place, otherwise a new row is inserted.
			cursor = db.rawQuery("SELECT * from downloadinfo WHERE taskID = ? ",
					new String[] { info.getTaskID() });
			if (cursor.moveToNext()) {
				db.update("downloadinfo", values,
						"taskID = ? ", new String[] { info.getTaskID() });
			} else {
				db.insert("downloadinfo", null, values);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			// retry up to five times before giving up
			doSaveTimes++;
			// The method calls itself while the count is below 5. Five failures in a row raise the
			// count to 1, 2, 3, 4 and 5, so the fifth failed attempt ends the recursion and resets
			// the count.
			if(doSaveTimes < 5)
				saveDownLoadInfo(info);
			else
				doSaveTimes= 0;
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		// Clearing the count here lets the next save start with a fresh set of attempts.
		doSaveTimes= 0;
	}

}
