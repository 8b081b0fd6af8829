/*
 * Holds one saved connection as plain strings, with a getter and setter for each field and no
 * checks, so any field may be null.
 */
package com.neusoft.neusoftsslvpn.db;

/**
 * One saved connection, a row of conn_list.
 */
public class ConnectionInfoModel {
	/**
	 * A model built in code, as AppHarness.saved does, leaves _id null.
	 */
	private String _id;
	private String name;
	private String ip;
	private String username;
	private String password;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
