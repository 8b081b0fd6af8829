/*
 * Assigns the integer what-codes that Handler messages are switched on. Each value must stay
 * unique, or one message would be handled by another's branch.
 */
package com.neusoft.neusoftsslvpn;

// handler消息定义
public class MessageDefine {
	/**
	 * GETLIST sits at 100, apart from the 1 to 18 run below, so a new code must avoid both.
	 */
	public static final int GETLIST = 100;
	public static final int SEND_USER_PASSWORD = 1;
	public static final int SHOW_VPN_FATAL_ERROR = 2;
	public static final int SET_STATE_CONNECTING = 3;
	public static final int SUCCESSFULLY_DOWNLOADED = 4;
	public static final int FAILED_DOWNLOAD = 5;
	public static final int CLOSE_DOWNLOAD_THREAD = 6;
	public static final int USER_EXIST = 7;
	public static final int SET_STATE_CONNECTED = 8;
	public static final int ENABLE_CONNECT = 9;
	public static final int SET_CONNECTE_TIME = 10;
	public static final int SET_DNS = 11;
	public static final int SET_IPROUTEDEST= 12;
	public static final int CHANGETXT= 13;
	public static final int CHANGENABLE= 14;
	public static final int STARTANIMATION=15;
	public static final int STOPANIMATION=16;
	public static final int AOTUCONNECT=17;
	public static final int HTTPERROR=18;
}
