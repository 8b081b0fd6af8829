/*
 * Creates and opens the SQLite database of saved connection entries, with a single conn_list table
 * holding name, server address, user name, password and an update time stamp. getInstance lazily
 * builds one helper and shares it for the rest of the process.
 */
package com.neusoft.neusoftsslvpn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConnectionInfoDBHelper extends SQLiteOpenHelper{
	
	private static final String DATABASE_NAME = "connectionInfo.db";
	private static final int VERSION = 1;
	private static ConnectionInfoDBHelper myDB = null;
	public ConnectionInfoDBHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}
	
	/**
	 * The context of the first call is the one kept; contexts passed later are ignored once the
	 * helper exists.
	 */
	public static ConnectionInfoDBHelper getInstance(Context context){
		if(myDB == null){
			myDB = new ConnectionInfoDBHelper(context);
		}
		return myDB;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// updatetime is filled in at insert time with the local time, and queries order rows by it
		// to put the newest first.
		String sql = "create table if not exists conn_list(_id integer primary key autoincrement, name varchar not null , ip varchar not null , username varchar not null , password varchar not null ,updatetime not null default (datetime('now','localtime')))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
