/*
 * Holds the action strings that components use to signal tunnel start, autostart, restart and
 * stop, status clearing, DNS, route, IP and byte-count updates, and list enable or disable.
 * Receivers compare the exact string, so refer to these fields rather than retyping values.
 */
package com.neusoft.neusoftsslvpn;

public class BroadcastMessage {
	public static final String START_VPN = "com.neusoft.openvpn.start";
	public static final String AUTOSTART_VPN = "com.neusoft.openvpn.autostart";
	public static final String RESTART_VPN = "com.neusoft.openvpn.restart";
	public static final String STOP_VPN = "com.neusoft.openvpn.stop";
	public static final String CLEAR_STATUS = "com.neusoft.openvpn.clearstatus";
	public static final String SHOW_DNS = "com.neusoft.openvpn.show.dns";
	public static final String SHOW_IPROUTEDEST = "com.neusoft.show.iproutedest";
	public static final String GET_IP = "com.neusoft.openvpn.ip";
	public static final String GET_BYTECOUNT = "com.neusoft.openvpn.sendandreceive.data";
	public static final String LIST_ENABLE = "com.neusoft.list.enable";
	public static final String LIST_DISABLE="com.neusoft.list.diable";
	
	
}
