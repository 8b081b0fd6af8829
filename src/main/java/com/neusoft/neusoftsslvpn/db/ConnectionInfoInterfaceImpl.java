/*
 * Stores and queries saved connection entries in conn_list through the shared
 * ConnectionInfoDBHelper. Rows are keyed in practice by the ip, username and password triple.
 * updateConn uses isExist to choose between refreshing an existing row's name and time stamp or
 * inserting a new row. After an insert, delMore32 trims the table so that getConn's 32-row limit
 * covers every row. Each method stores its database handle in the db field, which releaseDB later
 * closes together with the helper.
 */
package com.neusoft.neusoftsslvpn.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ConnectionInfoInterfaceImpl implements ConnectionInfoInterface {
	private ConnectionInfoDBHelper dbHelper = null;
	/**
	 * Overwritten by every method with its latest handle, so releaseDB closes only the most recent
	 * one.
	 */
	private SQLiteDatabase db = null;
	public ConnectionInfoInterfaceImpl(Context context) {
		dbHelper = ConnectionInfoDBHelper.getInstance(context);
	}

	@Override
	public void addConn(ConnectionInfoModel conn) {
		
	}

	@Override
	public void deleteConn(String _id) {
		db = dbHelper.getWritableDatabase();
		String sql = "delete from conn_list where _id=?";
		db.execSQL(sql, new String[] { _id });
	}

	@Override
	public List<ConnectionInfoModel> getConn() {
		List<ConnectionInfoModel> list = new ArrayList<ConnectionInfoModel>();
		db = dbHelper.getReadableDatabase();		
		// Newest first by updatetime, and capped at 32, the same cap that delMore32 enforces after
		// each insert.
		String sql = "select * from conn_list order by updatetime desc Limit 32";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			ConnectionInfoModel conn = new ConnectionInfoModel();
			String _id = cursor.getString(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String ip = cursor.getString(cursor.getColumnIndex("ip"));
			String username = cursor.getString(cursor.getColumnIndex("username"));
			String password = cursor.getString(cursor.getColumnIndex("password"));
			conn.set_id(_id);
			conn.setName(name);
			conn.setIp(ip);
			conn.setUsername(username);
			conn.setPassword(password);
			list.add(conn);
		}
		cursor.close();
		return list;
	}

	@Override
	public void updateConn(String _id,ConnectionInfoModel conn) {
		db = dbHelper.getWritableDatabase();
		String sql_update = "update conn_list set name=?, updatetime=datetime('now','localtime') where ip=? and username=? and password=?";
		String sql_add = "insert into conn_list (name,ip,username,password) values (?,?,?,?)";
		// isExist returns a row count, so only exactly one match takes the update path; 0 matches,
		// or 2 duplicates, lead to an insert.
		if(1 == isExist(conn.getIp(),conn.getUsername(),conn.getPassword())){
			db.execSQL(sql_update, new Object[]{conn.getName(),conn.getIp(),conn.getUsername(),conn.getPassword()});
		}else{
			db.execSQL(sql_add, new Object[]{conn.getName(),conn.getIp(),conn.getUsername(),conn.getPassword()});
			// Trimming follows only the insert, because an update does not change the number of
			// rows.
			delMore32();
		}
		
	}

	
	@Override
	public void delMore32() {
		db = dbHelper.getWritableDatabase();
		// Keeps the 32 rows with the newest updatetime; with 33 rows, the one updated longest ago
		// is removed.
		String delSql = "delete from conn_list where _id not in (select _id from conn_list order by updatetime desc  Limit 32)";
		db.execSQL(delSql);
	}

	@Override
	public int isExist(String ip,String username,String userpsw) {
		db = dbHelper.getReadableDatabase();
		int count = 0;
		String sql = "select count(1) dataNum from conn_list where ip=? and username=? and password=?";
		Cursor cursor = db.rawQuery(sql, new String[] { ip,username,userpsw });
		while(cursor.moveToNext()){
			count = cursor.getInt(cursor.getColumnIndex("dataNum"));
		}
		cursor.close();
		return count;
	}

	@Override
	public void releaseDB() {
		if(db!=null){
			db.close();
		}
		if(dbHelper!= null){
			dbHelper.close();
		}
	}

	@Override
	public ConnectionInfoModel getExactConn() {
		db = dbHelper.getReadableDatabase();		
		String sql = "select * from conn_list order by updatetime desc  limit 1";
		Cursor cursor = db.rawQuery(sql, null);
		ConnectionInfoModel conn = new ConnectionInfoModel();
		while(cursor.moveToNext()){			
			String _id = cursor.getString(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String ip = cursor.getString(cursor.getColumnIndex("ip"));
			String username = cursor.getString(cursor.getColumnIndex("username"));
			String password = cursor.getString(cursor.getColumnIndex("password"));
			conn.set_id(_id);
			conn.setName(name);
			conn.setIp(ip);
			conn.setUsername(username);
			conn.setPassword(password);
		}
		cursor.close();
		return conn;
	}

	@Override
	public int getAllInfo() {
		int count;
		db = dbHelper.getReadableDatabase();
		String sql = "select count(1) dataNum from conn_list";
		Cursor cursor = db.rawQuery(sql,null);
		count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	@Override
	public boolean dupName(String name, String server, String uname,String psw) {
		int count = 0;
		String savedIp = "";
		String savedUsername = "";
		String savedPassword = "";
		db = dbHelper.getReadableDatabase();
		String sql = "select count(name) dup from conn_list where name=?";
		String sql2 = "select ip,username,password from conn_list where name=?";
		Cursor cursor = db.rawQuery(sql, new String[] {name});
		Cursor cursor2 = db.rawQuery(sql2, new String[] {name});
		while(cursor.moveToNext()){
			count = cursor.getInt(cursor.getColumnIndex("dup"));
		}
		cursor.close();
		while(cursor2.moveToNext()){
			// Only the stored values are trimmed; the arguments are compared exactly as given.
			savedIp = cursor2.getString(cursor2.getColumnIndex("ip")).toString().trim();
			savedUsername = cursor2.getString(cursor2.getColumnIndex("username")).toString().trim();
			savedPassword = cursor2.getString(cursor2.getColumnIndex("password")).toString().trim();
		}
		cursor2.close();
		// With no row or several rows for the name, count is not 1, so the result is false.
		if(count == 1 && (!server.equals(savedIp) || !uname.equals(savedUsername) || !psw.equals(savedPassword))){
			return true;
		}
		return false;
	}

	@Override
	public void deleteAll() {
		db = dbHelper.getWritableDatabase();
		String sql = "delete from conn_list";
		db.execSQL(sql);
	}

}
