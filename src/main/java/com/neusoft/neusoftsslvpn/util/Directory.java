/*
 * Builds path strings for the client's log, VPN config, CA certificate and management socket,
 * mostly under the app's cache directory and for two helpers under external storage; no file is
 * created or checked.
 */
package com.neusoft.neusoftsslvpn.util;

import android.content.Context;
import android.os.Environment;

public class Directory {
	public static String getLogFilePath(Context context) {
		return context.getCacheDir() + "/client.log";
	}
	public static String getSDCardLogFilePath() {
		return Environment.getExternalStorageDirectory() + "/client.log";
	}
	public static String getSDCardPath(){
		return Environment.getExternalStorageDirectory() + "/";
	}
	/**
	 * The .ovpn suffix is always appended, so passing "work" yields <cache>/work.ovpn.
	 */
	public static String getVpnConfigFilePath(Context context,String fileName) {
		return context.getCacheDir() + "/" + fileName + ".ovpn";
	}
	public static String getCaCertificateFilePath(Context contxt) {
		return contxt.getCacheDir() + "/ca.crt";
	}
	
	public static String getSocketFilePath(Context contxt) {
		return contxt.getCacheDir().getAbsolutePath()+"/"+ "mgmtsocket";
	}
	
}
