/*
 * Lists the saved connection profiles in an expandable list where only one group stays open at a
 * time. After the layout is set, initView posts GETLIST to the activity's own handler. That
 * handler reads the connections through the application's database tool, turns each into a string
 * map with an "isSelected" flag, and builds the adapter over that list, giving the adapter this
 * handler as well. Message 0 refreshes the list and message 1 closes the screen. Group clicks
 * toggle a row's flag, and expanding a group collapses every other group and clears its flag.
 */
package com.neusoft.neusoftsslvpn.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;

import com.neusoft.neusoftsslvpn.BaseActivity;
import com.neusoft.neusoftsslvpn.MessageDefine;
import com.neusoft.neusoftsslvpn.NeusoftClientApplication;
import com.neusoft.neusoftsslvpn.R;
import com.neusoft.neusoftsslvpn.adapter.ExpandableListAdapter;
import com.neusoft.neusoftsslvpn.db.ConnectionInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConnectionInfoActivity extends BaseActivity{
	private ExpandableListView listView = null;
	private ExpandableListAdapter adapter = null;
	/**
	 * The single list behind the adapter; the click and expand listeners index it by group
	 * position, so its order must match the adapter's groups.
	 */
	private List<HashMap<String, String>> infoList = new ArrayList<HashMap<String,String>>();
	private HashMap<String, String> map = null;
	private NeusoftClientApplication application = null;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				finish();
				break;
			// Runs after onCreate returns, so listView is already found; adapter is only created
			// here, and the listeners below rely on it existing.
			case MessageDefine.GETLIST: {
				List<ConnectionInfoModel> connList = application.getDbTool().getConn();
				
				if (!connList.isEmpty()) {
					for (int i = 0; i < connList.size(); i++) {
						map = new HashMap<String, String>();
						map.put("_id",connList.get(i).get_id());
						map.put("ServiceName", connList.get(i).getName());
						map.put("ServiceIP", connList.get(i).getIp());
						map.put("UserName",connList.get(i).getUsername());
						map.put("UserPassWord",connList.get(i).getPassword());
						// Every row starts unselected; "1" marks the row the user toggled by
						// clicking.
						map.put("isSelected", "0");
						
						infoList.add(map);
					}
				}
				
				// With no saved connections the adapter is still built over an empty list, so the
				// view always gets an adapter.
				adapter = new ExpandableListAdapter(infoList,
						ConnectionInfoActivity.this,
						handler, application);
				listView.setAdapter(adapter);
				break;
				}
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题

		setContentView(R.layout.connlist);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		initView();
	}
	
	private void initView(){
		application = (NeusoftClientApplication) getApplication();

		listView = (ExpandableListView) findViewById(R.id.conn_lsv);
		listView.setGroupIndicator(null); // 不展示箭头标识
		handler.obtainMessage(MessageDefine.GETLIST).sendToTarget();
		
	
		listView.setOnGroupClickListener(new OnGroupClickListener() {//添加选择更新
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Toggle: "0" becomes "1", and any other value becomes "0".
				if ("0".equals(infoList.get(groupPosition).get("isSelected"))){
					
					infoList.get(groupPosition).put("isSelected", "1");
				} else {
					infoList.get(groupPosition).put("isSelected", "0");
				}
				adapter.notifyDataSetChanged();
				// Returning false keeps the default expand/collapse, which in turn fires
				// onGroupExpand below.
				return false;
			}
		});
		
		  listView.setOnGroupExpandListener(new OnGroupExpandListener() {
			  public void onGroupExpand(int groupPosition) {
		  
			   // For example, with three groups and group 1 expanding, groups 0 and 2 are
			   // collapsed and reset to "0", leaving group 1 the only open row.
			   for (int i = 0; i < adapter.getGroupCount(); i++) { 
				   if (groupPosition != i) {
					   listView.collapseGroup(i); 
					   infoList.get(i).put("isSelected","0");
				   } 
			   } 
			  	} 
		  });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen here, and the event still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
