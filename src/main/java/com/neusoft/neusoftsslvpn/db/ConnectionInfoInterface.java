/*
 * Declares the operations on saved connection entries: writing or refreshing one, listing,
 * trimming to 32 rows, lookups by credentials or name, counting, deleting and closing the
 * database.
 */
package com.neusoft.neusoftsslvpn.db;

import java.util.List;

public interface ConnectionInfoInterface {
	 public void addConn(ConnectionInfoModel conn);
	 public void deleteConn(String _id);
	 public List<ConnectionInfoModel> getConn();
	 public void updateConn(String _id,ConnectionInfoModel conn);
	 public void delMore32();
	 public void releaseDB();
	 public int isExist(String ip,String username,String userpsw);
	 public ConnectionInfoModel getExactConn();
	 public int getAllInfo();
	 public boolean dupName(String name,String server,String uname,String psw);
	 public void deleteAll();
}
