/*
 * Settings tab: three checkboxes saved in the private "config" preferences, plus a row that
 * exports the log and starts an email. Each checkbox commits its new value at once, and onResume
 * reloads all three from the stored values. Tapping the log row copies logs to external storage
 * through IOUtil. A -1 result posts message 2, which shows a no-storage toast. Otherwise a worker
 * thread gathers device info and posts it as message 1, and the handler then builds the email on
 * the main thread.
 */
package com.neusoft.neusoftsslvpn.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.neusoftsslvpn.BaseActivity;
import com.neusoft.neusoftsslvpn.R;
import com.neusoft.neusoftsslvpn.util.Directory;
import com.neusoft.neusoftsslvpn.util.IOUtil;

import java.io.File;

public class Frag3Activity extends Fragment implements View.OnClickListener {
	private RelativeLayout  email_log;
	private CheckBox  isWriteLog, isAutoReconnect, isAutoConnect;
	/**
	 * Assigned in initView during onCreateView, which runs before onResume reads it.
	 */
	private SharedPreferences prefs = null;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries the device info string, used as the email body.
			if (1 == msg.what) {
				sendEmail((String) msg.obj, getString(R.string.email_subject));
			} else if (2 == msg.what) {
				BaseActivity.showToast(getActivity(), getString(R.string.frag3_nosdcard), Toast.LENGTH_LONG);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag3layout, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Each setting defaults to false when never saved; setting the box fires its listener,
		// which just commits the same value back.
		isAutoConnect.setChecked(prefs.getBoolean("isAutoConnect", false));
		
		isAutoReconnect.setChecked(prefs.getBoolean("isAutoReconnect", false));
		
		isWriteLog.setChecked(prefs.getBoolean("isWriteLog", false));
	}
	
	private void initView(View view){
		prefs = getActivity().getSharedPreferences("config",Activity.MODE_PRIVATE);
		email_log = (RelativeLayout) view.findViewById(R.id.email_log);
		isAutoConnect = (CheckBox) view.findViewById(R.id.auto_launch);
		isAutoReconnect = (CheckBox) view.findViewById(R.id.auto_reconnection);
		isWriteLog = (CheckBox) view.findViewById(R.id.is_log);
		
		email_log.setOnClickListener(this);

		isAutoConnect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
								
				if(isChecked){
					// commit writes synchronously, so the value is stored before the callback
					// returns.
					prefs.edit().putBoolean("isAutoConnect", true).commit();
				}else{
					prefs.edit().putBoolean("isAutoConnect", false).commit();
				}
			}
			});

		isAutoReconnect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					prefs.edit().putBoolean("isAutoReconnect", true).commit();
				}else{
					prefs.edit().putBoolean("isAutoReconnect", false).commit();
				}
			}
			});

		isWriteLog.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					prefs.edit().putBoolean("isWriteLog", true).commit();
				}else{
					prefs.edit().putBoolean("isWriteLog", false).commit();
				}
			}
			});
	}
	
	/*
	 * 含附件的邮件
	 */
	public void sendEmail(String emailBody,String emailSubject) {
		File file = new File(Directory.getSDCardLogFilePath());
		Intent email;
		// When the log file exists it is attached and sent as a binary stream; otherwise a mailto
		// SENDTO intent carries only the subject and body.
		if (file.exists()) {
			email = new Intent(android.content.Intent.ACTION_SEND);
			email.putExtra(android.content.Intent.EXTRA_SUBJECT,emailSubject);// 主题
			email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody); // 内容
			email.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file)); // 附件
			email.setType("application/octet-stream");// 其他的均使用流当做二进制数据来发送
		} else {
			Uri uri = Uri.parse("mailto:");
			email = new Intent(Intent.ACTION_SENDTO);
			email.setData(uri);
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);// 主题
			email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody); // 内容
		}
		// A chooser lets the user pick the app that handles the intent built above.
		startActivity(Intent.createChooser(email, getString(R.string.email_title)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.email_log:
			int result = IOUtil.dirLogWriteToSDCard(getActivity());
			// -1 is the only result treated as failure and is shown as the no-storage toast.
			if(-1 == result){
				handler.obtainMessage(2).sendToTarget();
			}else{
				// Device info is gathered off the main thread, and the result is handed back
				// through the handler.
				Thread email_log_thread= new Thread(new Runnable() {
					@Override
					public void run() {
						String phone_info = BaseActivity.getMobile(getActivity());
						handler.obtainMessage(1, phone_info).sendToTarget();	
					}
				});
				email_log_thread.start();
			}
			break;
		}
	}

}
