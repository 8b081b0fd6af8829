/*
 * Application object holding connection state in static fields, plus a database helper and the
 * currently selected connection record in instance fields.
 */
package com.neusoft.neusoftsslvpn;

import android.app.Application;

import com.neusoft.neusoftsslvpn.db.ConnectionInfoInterfaceImpl;
import com.neusoft.neusoftsslvpn.db.ConnectionInfoModel;

import java.util.ArrayList;
import java.util.List;

public class NeusoftClientApplication extends Application {

	/**
	 * Static, so these values are shared by every component in the process and outlive any single
	 * activity.
	 */
	public static boolean isConnected = false; // 标示本次链接成功
	public static boolean havaConnected = false;// 标示用户是否链接
	public static String remoteIP = "";
	public static String DNS = "";
	public static List<String> ipRouteDest = new ArrayList<String>();

	/**
	 * Null until onCreate runs; after that getDbTool returns the helper built with this
	 * application as its context.
	 */
	public ConnectionInfoInterfaceImpl dbTool = null;
	/**
	 * Starts as an empty model rather than null; setPubConn swaps the reference without copying
	 * it.
	 */
	public ConnectionInfoModel pubConn = new ConnectionInfoModel();

	public ConnectionInfoModel getPubConn() {
		return pubConn;
	}

	public void setPubConn(ConnectionInfoModel pubConn) {
		this.pubConn = pubConn;
	}

	public ConnectionInfoInterfaceImpl getDbTool() {
		return dbTool;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbTool = new ConnectionInfoInterfaceImpl(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
