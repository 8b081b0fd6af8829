/*
 * Shows the live tunnel status: elapsed connect time, the two addresses, DNS, route segments and
 * traffic counters, all driven by broadcasts. The data lives in static fields of the application
 * class (isConnected, DNS, ipRouteDest, remoteIP), which the handler reads and clearData resets. A
 * receiver registered in onCreateView and removed in onDestroyView dispatches on each action.
 * Address and traffic text is set directly from the receiver, while DNS and route updates are
 * posted through the handler. A background thread ticks once a second and hands the formatted time
 * to the handler. The clearstatus broadcast, or being disconnected when the view is built, wipes
 * the fields and stops that thread.
 */
package com.neusoft.neusoftsslvpn.activity;

import static com.neusoft.neusoftsslvpn.NeusoftClientApplication.DNS;
import static com.neusoft.neusoftsslvpn.NeusoftClientApplication.ipRouteDest;
import static com.neusoft.neusoftsslvpn.NeusoftClientApplication.isConnected;
import static com.neusoft.neusoftsslvpn.NeusoftClientApplication.remoteIP;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neusoftsslvpn.MessageDefine;
import com.neusoft.neusoftsslvpn.R;

import java.util.List;

public class Frag2Activity extends Fragment implements View.OnClickListener {
	private TextView client_connect_time,server_ip,client_ip,dns,data_sent,data_receive,netSector;
	private ImageView segment_arrow;
	private LinearLayout ll_segment_arrow;
	/**
	 * Written by the timer thread when it starts, so the elapsed time counts from the latest IP
	 * broadcast.
	 */
	private long startTime;
	/**
	 * At most one timer is kept here; it is replaced on each IP broadcast and interrupted on clear
	 * or when the view is destroyed.
	 */
	private Thread timeThread = null;
		
	/**
	 * Bound to the thread that creates the fragment, which lets the timer thread pass text that it
	 * must not set on views itself.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MessageDefine.SET_CONNECTE_TIME:
				String currentTime = (String) msg.obj;
				
				client_connect_time.setText(currentTime);
				break;
			case MessageDefine.SET_DNS:
				dns.setText(DNS);
				break;
			case MessageDefine.SET_IPROUTEDEST:
				// Only the first segment is shown inline; with two or more, the arrow appears and
				// tapping its row opens the full list.
				if(ipRouteDest.size()>0){
					netSector.setText(ipRouteDest.get(0));
				}
				
				if(ipRouteDest.size()>1){
					segment_arrow.setVisibility(View.VISIBLE);
				}
				
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag2layout, null);
		initView(view);
		// Registered on every view creation; onDestroyView unregisters it, so the two calls stay
		// paired.
		registerBroadcast();//注册广播接收器
		return view;
	}

	private void registerBroadcast(){
		IntentFilter ipfilter = new IntentFilter();
		ipfilter.addAction("com.neusoft.openvpn.ip");
		ipfilter.addAction("com.neusoft.openvpn.sendandreceive.data");
		ipfilter.addAction("com.neusoft.openvpn.clearstatus");
		ipfilter.addAction("com.neusoft.openvpn.show.dns");
		ipfilter.addAction("com.neusoft.show.iproutedest");
		getActivity().registerReceiver(mReceiver, ipfilter);
	}
	
	private void initView(View view){
		
		client_connect_time = (TextView) view.findViewById(R.id.client_connect_time);
		server_ip = (TextView) view.findViewById(R.id.server_ip);
		client_ip = (TextView) view.findViewById(R.id.client_ip);
		dns = (TextView) view.findViewById(R.id.dns);
		data_sent = (TextView) view.findViewById(R.id.data_sent);
		data_receive = (TextView) view.findViewById(R.id.data_receive);
		netSector = (TextView) view.findViewById(R.id.netSector);
		segment_arrow = (ImageView) view.findViewById(R.id.segment_arrow);
		ll_segment_arrow = (LinearLayout) view.findViewById(R.id.ll_segment_arrow);

		ll_segment_arrow.setOnClickListener(this);
		// isConnected is static, so a session still running when the view is rebuilt keeps its
		// shown data.
		if (!isConnected) {
			clearData();//初始化时没连接vpn,清空已有数据
		}
		

	}

	private void clearData() {
		// Resets the shared static state as well as the labels, so anything else reading DNS or
		// ipRouteDest sees them cleared.
		isConnected = false;
		DNS = "";
		ipRouteDest.clear();
		client_connect_time.setText("");
		server_ip.setText("");
		client_ip.setText("");
		dns.setText("");
		netSector.setText("");
		// Counters show zero with the unit rather than going blank.
		data_sent.setText("0" + getString(R.string.unit));
		data_receive.setText("0" + getString(R.string.unit));
		segment_arrow.setVisibility(View.GONE);
		// The interrupt makes the timer's sleep throw, ending its loop; clearing the field lets
		// the next IP broadcast start a new one.
		if (timeThread != null) {
			timeThread.interrupt();
			timeThread = null;
		}
	}

	private void setStateInfo(Intent intent){
		setIP(intent);
		// The old timer is stopped before a new one starts, so two threads never post competing
		// times.
		if (timeThread != null) {
			timeThread.interrupt();
		}
		timeThread = new Thread(runTime);
		timeThread.start();
	}
	
	private void setIP(Intent intent){
		// Addresses are only filled while connected; the value read from "remouteIP" is also
		// stored in the shared remoteIP.
		if(isConnected){
			String localIp = intent.getStringExtra("localIP");
			String remoteIp = intent.getStringExtra("remouteIP");
			
			server_ip.setText(localIp);
			client_ip.setText(remoteIp);
			remoteIP = remoteIp;
		}
	}
	
	private void setUpAndDownData(Intent intend) {
		// The broadcast must carry this bundle; getLong gives 0 for a missing "in" or "out".
		Bundle mBundle = intend.getBundleExtra("send_and_receive");
		Long in = mBundle.getLong("in");
		Long out = mBundle.getLong("out");
		// "out" feeds the sent label and "in" the received label; for example out = 2048 shows
		// "2048" followed by the unit string.
		data_sent.setText(String.format("%s %s", out, getString(R.string.unit)));
		data_receive.setText(String.format("%s %s", in, getString(R.string.unit)));
	}

	/**
	 * ip广播接收器
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only clearstatus acts while disconnected; the IP action restarts the timer and also
			// refreshes DNS and routes.
			if ("com.neusoft.openvpn.ip".equals(action)) {
				if (isConnected) {
					setStateInfo(intent);
				
					handler.obtainMessage(MessageDefine.SET_DNS).sendToTarget();
					handler.obtainMessage(MessageDefine.SET_IPROUTEDEST).sendToTarget();
				}
			} else if ("com.neusoft.openvpn.sendandreceive.data"
					.equals(action)) {
				if (isConnected) {
					setUpAndDownData(intent);
				}
			} else if ("com.neusoft.openvpn.clearstatus".equals(action)) {
				clearData();
			} else if ("com.neusoft.openvpn.show.dns".equals(action)) {
				if (isConnected){
					handler.obtainMessage(MessageDefine.SET_DNS).sendToTarget();
				}
			}else if ("com.neusoft.show.iproutedest".equals(action)) {
				if (isConnected){
					handler.obtainMessage(MessageDefine.SET_IPROUTEDEST).sendToTarget();
				}
			}
		}
	};
	private Runnable runTime = new Runnable() {
		public void run() {
			startTime = System.currentTimeMillis();
			while (true) {
				try {
					Thread.sleep(1000);
					long now = System.currentTimeMillis();
					// For example 3725 seconds gives hour 1, min (3725 - 3600) / 60 = 2, sec 3725
					// % 60 = 5, shown as "01:02:05" after the status label.
					long longtime = (now - startTime) / 1000;
					long hour = longtime / 3600;
					long min = (longtime - hour * 3600) / 60;
					long sec = longtime % 60;
					String time = String.format("%s %02d:%02d:%02d", getString(R.string.frag2_connectstate), hour, min,
							sec);
					handler.obtainMessage(MessageDefine.SET_CONNECTE_TIME,time).sendToTarget();
					// The check comes after posting, so one last tick is shown before the thread
					// ends on disconnect.
					if(!isConnected){
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	};
	private void showSegmentDialog(List<String> segmentList) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.segment_list, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				getActivity());
		dialog.setView(v);
		
		ListView lv =  (ListView) v.findViewById(R.id.segment_list);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1,
				segmentList) {
			// Every row is disabled, so the dialog only displays the segments and does not react
			// to taps.
			@Override
			public boolean isEnabled(int position) {
				
				return false;
				
			}
		};
		lv.setAdapter(mAdapter);
				
		dialog.setCancelable(true);
		dialog.show();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this, broadcasts no longer reach views that are gone; the timer is stopped for the
		// same reason.
		getActivity().unregisterReceiver(mReceiver);
		if (timeThread != null) {
			timeThread.interrupt();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_segment_arrow:
			// Same threshold as the arrow's visibility, so the dialog opens only when the arrow is
			// shown.
			if(ipRouteDest.size()>1){			
				showSegmentDialog(ipRouteDest);
			}
			break;
		}
	}
}
