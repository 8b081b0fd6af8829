/*
 * Drives a VPN connection form whose connect button text also serves as the connection state: the
 * idle text, the connecting text, and any other text meaning connected. Pressing connect checks
 * the four fields, builds a URL from a string resource with URL-encoded credentials and starts an
 * HttpDownLoaderThread; that thread and the bound VpnService both receive the shared handler and
 * report back through its message codes. When a QUIT message arrives and a certificate file
 * exists, VPN consent is requested and onActivityResult starts the service. A broadcast receiver
 * reacts to stop, start and restart actions, shutdown and connectivity changes. onCreateView binds
 * the service and registers the receiver, and onDestroyView undoes both.
 */
package com.neusoft.neusoftsslvpn.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neusoftsslvpn.BaseActivity;
import com.neusoft.neusoftsslvpn.Constant;
import com.neusoft.neusoftsslvpn.NeusoftClientApplication;
import com.neusoft.neusoftsslvpn.R;
import com.neusoft.neusoftsslvpn.ca.HttpDownLoaderThread;
import com.neusoft.neusoftsslvpn.db.ConnectionInfoModel;
import com.neusoft.neusoftsslvpn.util.IOUtil;
import com.neusoft.neusoftsslvpn.util.NoDoubleClickListener;
import com.neusoft.neusoftsslvpn.util.RippleBackground;
import com.neusoft.neusoftsslvpn.util.SecretTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Implements View.OnClickListener for the four text fields, whose taps only re-enable editing. The
 * connect button uses the separate noDoubleClickListener.
 */
public class Frag1Activity extends Fragment implements View.OnClickListener {
	
	// nameList
	private TextView connect_hint = null;
	private EditText connect_name = null;
	private EditText connect_server = null;
	private EditText connect_username = null;
	private EditText connect_password = null;
	/**
	 * Its displayed text is read back by changeConnectState, the QUIT and CONNECTSTATE_RESTORE
	 * cases and stopVpnService to decide which state the connection is in.
	 */
	private SecretTextView connect_btn_save = null;
	
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. stopVpnService and
	 * onDestroyView check it for null before use.
	 */
	private com.neusoft.neusoftsslvpn.service.VpnService myService = null;
	/**
	 * The running certificate download, or null when none is active. It is stopped and cleared by
	 * PROGRESSDIALOG_CLOSE, by the cancel dialog and by onDestroyView.
	 */
	private HttpDownLoaderThread httpDownThread = null;
	private RippleBackground rippleBackground = null;
	private NeusoftClientApplication application = null;
	private SharedPreferences prefs = null;
	
	/**
	 * Request code for the system VPN consent activity, matched in onActivityResult. The QUIT case
	 * also passes it directly when consent is already held.
	 */
	private static final int REQUEST_CONFIG = Constant.ACTIVITY_RESULT_CODE;
	
	/**
	 * Message codes handled by the handler below. They are posted by this fragment and can also be
	 * posted by the download thread and the bound service, which are given the same handler.
	 */
	private static final int CONNECTING_WAIT = 1;
	private static final int NO_IP_ADDRESS = 2;
	private static final int IMMEDTATELY_STOP_VPNSERVICE = 3;
	private static final int QUIT = 4;
	private static final int STOP_VPNSERVICE = 5;
	private static final int PROGRESSDIALOG_CLOSE = 6;
	private static final int INCORRECT_AUTH = 7;
	private static final int CONNECT_SUCCESS = 8;
	private static final int CONNECTSTATE_RESTORE = 9;
	private static final int CONNECTSTATE_CHANGE = 13;
	private static final int EDT_ENABLE = 14;
	private static final int ANIMATION_START = 15;
	private static final int ANIMATION_STOP = 16;
	private static final int START_CONNECT = 17;
	private static final int SERVICE_UNREACHABLE = 18;
	
	/**
	 * Snapshot of the connection in use. It is filled from the database in initLastConnection,
	 * from the shared connection in onResume, and from the fields when a connect starts.
	 * CONNECT_SUCCESS writes it back to the shared connection and the database; until then each
	 * value is the empty string.
	 */
	private String currentConID = "";
	private String currentConName = "";
	private String currentConIP = "";
	private String currentConUserName = "";
	private String currentConUserPSW = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters are not taken from the
		// container.
		View view = inflater.inflate(R.layout.frag1layout, null);
		
		// Order matters: initView sets application and the widgets, and initLastConnection uses
		// both. prefs must be loaded before the auto-connect thread below reads it.
		initView(view);
		getAPPSharedPreferences();
		initLastConnection();
		registReceiver();
		
		// Auto-connect runs after a 700 ms delay, and only when isAutoConnect is set and the name
		// field is non-empty. It posts START_CONNECT so the connect logic itself runs on the main
		// thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (prefs.getBoolean("isAutoConnect", false)) {
					if (!"".equals(connect_name.getText().toString().trim())) {
						handler.obtainMessage(START_CONNECT).sendToTarget();
					}
				}
			}
		}).start();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Drops any wait dialog left open from before the fragment was paused.
		BaseActivity.closeCurrentDialog();
		
		// A shared connection with an id replaces the values initLastConnection loaded, so the
		// form shows the shared connection's fields.
		if (null != application.getPubConn().get_id()) {
			currentConID = application.getPubConn().get_id();
			currentConName = application.getPubConn().getName();
			currentConIP = application.getPubConn().getIp();
			currentConUserName = application.getPubConn().getUsername();
			currentConUserPSW = application.getPubConn().getPassword();
			connect_name.setText(currentConName);
			connect_server.setText(currentConIP);
			connect_username.setText(currentConUserName);
			connect_password.setText(currentConUserPSW);
		}
		
		// VpnService.prepare returns a non-null intent when this app no longer holds VPN consent.
		// A connection still flagged as connected is then torn down, and the button is locked
		// until the stop completes.
		if (NeusoftClientApplication.isConnected) {
			Intent intent = VpnService.prepare(getActivity());
			if (null != intent) {
				BaseActivity.showWaitDialog(getActivity(), getString(R.string.frag1_Disconnectting));
				NeusoftClientApplication.isConnected = false;
				connect_btn_save.setClickable(false);
				stopVpnService();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps unsaved edits in the shared connection object only. Neither its id nor the
		// database is changed here.
		if (application.getPubConn() != null) {
			application.getPubConn().setName(connect_name.getText().toString().trim());
			application.getPubConn().setIp(connect_server.getText().toString().trim());
			application.getPubConn().setUsername(connect_username.getText().toString().trim());
			application.getPubConn().setPassword(connect_password.getText().toString().trim());
		}
	}

	@Override
	public void onClick(View v) {
		// For each of the four fields this posts EDT_ENABLE with 1, so the fields become focusable
		// again. Any other view id is ignored.
		switch (v.getId()) {
		case R.id.connect_name:
			edtEnable(1);
			break;
		case R.id.connect_server:
			edtEnable(1);
			break;
		case R.id.connect_username:
			edtEnable(1);
			break;
		case R.id.connect_password:
			edtEnable(1);
			break;
		default:
			break;
		}
	}
	
	// Handler
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// The service asks for credentials; the current trimmed username and password fields
			// are sent, not the snapshot.
			case CONNECTING_WAIT:
				myService.sendUserAndPass(connect_username.getText()
						.toString().trim(), connect_password.getText()
						.toString().trim());
				break;
			case NO_IP_ADDRESS:
				connect_btn_save.setClickable(true);
				BaseActivity.showToast(getActivity(),
						getString(R.string.no_ip_addresss),
						Toast.LENGTH_SHORT);
				changeConnectTXT(getString(R.string.frag1_connect_state_1));
				break;
			case IMMEDTATELY_STOP_VPNSERVICE:
				myService.stopSelf();
				break;
			// Closes the wait dialog and disables the button. If a dialog is still showing after
			// that, nothing else happens. With a certificate present, consent is requested, or
			// granted directly when prepare returns null. Without one, the VPN is stopped and the
			// button returns to idle.
			case QUIT:
				BaseActivity.closeCurrentDialog();
				connect_btn_save.setClickable(false);
				if (null != BaseActivity.currentDialog) {
					if (BaseActivity.currentDialog.isShowing()) {
						break;
					}
				}
				if (IOUtil.isCAExist(getActivity())) {
					if (BaseActivity.isForeground(getActivity())) {
						BaseActivity.showToast(getActivity(), getString(R.string.download_success),
								Toast.LENGTH_SHORT);
					}
					Intent intent = VpnService.prepare(getActivity());
					if (null != intent) {
						try {
							startActivityForResult(intent, REQUEST_CONFIG);
						} catch (ActivityNotFoundException ane) {
							ane.printStackTrace();
						}
					} else {
						// prepare returned null, so consent is already held and the consent result
						// path is run at once with RESULT_OK.
						onActivityResult(REQUEST_CONFIG, Activity.RESULT_OK, null);
					}
				} else {
					stopVpnService();
					connect_btn_save.setClickable(true);
					if (!(connect_btn_save.getText().toString()
							.equals(getString(R.string.frag1_connect_state_1)))) {
						changeConnectTXT(getString(R.string.frag1_connect_state_1));
					}
				}
				break;
			// A non-empty "message" entry in the default preferences is treated as a server-side
			// failure and shown as the service-unreachable toast. The cancel dialog clears that
			// entry to suppress this toast.
			case STOP_VPNSERVICE:
				connect_btn_save.setClickable(true);
				IOUtil.deleteCA(getActivity());
				SharedPreferences tempPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				if (null != tempPreferences) {
					if (!"".equals(tempPreferences.getString("message", ""))) {
						BaseActivity.showToast(getActivity(), getString(R.string.service_unreachable), Toast.LENGTH_LONG);
					}
				}
				changeConnectTXT(getString(R.string.frag1_connect_state_1));
				break;
			// Stops the download with both the stop flag and an interrupt, then drops the
			// reference so a new connect creates a fresh thread.
			case PROGRESSDIALOG_CLOSE:
				BaseActivity.closeCurrentDialog();
				connect_btn_save.setClickable(true);
				if (httpDownThread != null) {
		            if (httpDownThread.isAlive()) {
		            	httpDownThread.setStop(true);
		            	httpDownThread.interrupt();
		            }
		            httpDownThread=null;
		        }
				break;
			case INCORRECT_AUTH:
				connect_btn_save.setClickable(true);
				stopVpnService();
				// Posted rather than run inline, so the dialog and thread cleanup happen after
				// this case finishes.
				handler.obtainMessage(PROGRESSDIALOG_CLOSE).sendToTarget();
				SharedPreferences message = PreferenceManager.getDefaultSharedPreferences(getActivity());
				if (null != message) {
					// Shows the server's stored message text only when it is non-empty.
					if (!"".equals(message.getString("message", ""))) {
						BaseActivity.showToast(getActivity(), message.getString("message", ""), Toast.LENGTH_LONG);
					}
				}
				changeConnectTXT(getString(R.string.frag1_connect_state_1));
				break;
			case CONNECT_SUCCESS:
				connect_btn_save.setClickable(true);
				changeConnectTXT(getString(R.string.frag1_connect_state_3));
				NeusoftClientApplication.havaConnected = true;
				// Persists the snapshot taken when the connect started, not the current field
				// text, into the shared connection and the database.
				application.pubConn.set_id(currentConID);
				application.pubConn.setName(currentConName);
				application.pubConn.setIp(currentConIP);
				application.pubConn.setUsername(currentConUserName);
				application.pubConn.setPassword(currentConUserPSW);
				application.getDbTool().updateConn(currentConID, application.pubConn);
				getActivity().sendStickyBroadcast(new Intent("com.neusoft.list.diable"));
				break;
			case CONNECTSTATE_RESTORE:
				BaseActivity.closeCurrentDialog();
				connect_btn_save.setClickable(true);
				if (!(connect_btn_save.getText().toString()
						.equals(getString(R.string.frag1_connect_state_1)))) {
					changeConnectTXT(getString(R.string.frag1_connect_state_1));
				}
				break;
			// The text in obj selects the button style and hint. The idle text shows the connect
			// hint, the connecting text hides the hint, and any other text shows the disconnect
			// hint. The text is swapped between hide and show calls on the SecretTextView.
			case CONNECTSTATE_CHANGE:
				BaseActivity.closeCurrentDialog();
				String currentTXT = msg.obj.toString();
				if (currentTXT.equals(getString(R.string.frag1_connect_state_1))) {
					connect_btn_save.setBackgroundResource(R.drawable.radiusbutton_style1);
					connect_hint.setVisibility(View.VISIBLE);
					connect_hint.setText(getString(R.string.frag1_hint_connect));
				} else if (currentTXT.equals(getString(R.string.frag1_connect_state_2))) {
					connect_btn_save.setBackgroundResource(R.drawable.radiusbutton_style2);
					connect_hint.setVisibility(View.INVISIBLE);
				} else {
					connect_btn_save.setBackgroundResource(R.drawable.radiusbutton_style3);
					connect_hint.setVisibility(View.VISIBLE);
					connect_hint.setText(getString(R.string.frag1_hint_disconnect));
				}
				connect_btn_save.hide();
				connect_btn_save.setText(currentTXT);
				connect_btn_save.show();
				break;
			case EDT_ENABLE:
				// The obj is an Integer from edtEnable, so its string form decides the value. For
				// example, edtEnable(1) gives "1" and makes all four fields focusable, while
				// edtEnable(0) gives "0" and makes them unfocusable.
				String flagString = msg.obj.toString();
				boolean flagBoolean = false;
				if ("1".equals(flagString)) {
					flagBoolean = true;
				}
				connect_name.setFocusable(flagBoolean);
				connect_name.setFocusableInTouchMode(flagBoolean);
				connect_server.setFocusable(flagBoolean);
				connect_server.setFocusableInTouchMode(flagBoolean);
				connect_username.setFocusable(flagBoolean);
				connect_username.setFocusableInTouchMode(flagBoolean);
				connect_password.setFocusable(flagBoolean);
				connect_password.setFocusableInTouchMode(flagBoolean);
				break;
			case ANIMATION_START:
				rippleBackground.startRippleAnimation();
				break;
			case ANIMATION_STOP:
				rippleBackground.stopRippleAnimation();
				break;
			case START_CONNECT:
				// Forces the idle text so that changeConnectState takes its connect branch
				// whatever the button showed before.
				connect_btn_save.setText(getString(R.string.frag1_connect_state_1));
				changeConnectState();
				break;
			case SERVICE_UNREACHABLE:
				connect_btn_save.setClickable(true);
				BaseActivity.showToast(getActivity(), getString(R.string.service_unreachable), Toast.LENGTH_LONG);
				changeConnectTXT(getString(R.string.frag1_connect_state_1));
				break;
			}
		}
		
	};
	
	// Receiver
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.neusoft.openvpn.restart".equals(action)) {
				stopVpnService();
				handler.obtainMessage(CONNECTSTATE_RESTORE).sendToTarget();
				getActivity().sendBroadcast(
						new Intent("com.neusoft.openvpn.start"));
				return;
			}
			
			// When the network comes back and auto-reconnect is off, the existing VPN is stopped.
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				if (BaseActivity.isNetworkAvailable(getActivity())) {
					if (!prefs.getBoolean("isAutoReconnect", false)) {
						stopVpnService();
					}
				}
				return;
			}
			
			if ("com.neusoft.openvpn.stop".equals(action)
					|| Intent.ACTION_SHUTDOWN.equals(action)) {
				stopVpnService();
				handler.obtainMessage(CONNECTSTATE_RESTORE).sendToTarget();
				return;
			}
			
			if ("com.neusoft.openvpn.start".equals(action)) {
				if (NeusoftClientApplication.havaConnected) {
					if (prefs.getBoolean("isAutoReconnect", false)) {
						changeConnectState();
					}
				}
			}
		}
	};
	
	/**
	 * Loads the database's current connection into the snapshot and fields. The result is
	 * dereferenced directly, so getExactConn must not return null.
	 */
	private void initLastConnection() {
		ConnectionInfoModel conn = application.getDbTool().getExactConn();
		currentConID = conn.get_id();
		currentConName = conn.getName();
		currentConIP = conn.getIp();
		currentConUserName = conn.getUsername();
		currentConUserPSW = conn.getPassword();
		connect_name.setText(currentConName);
		connect_server.setText(currentConIP);
		connect_username.setText(currentConUserName);
		connect_password.setText(currentConUserPSW);
	}
	
	/**
	 * The private "config" file holds isAutoConnect and isAutoReconnect. This is separate from the
	 * default preferences, which hold "message".
	 */
	private void getAPPSharedPreferences() {
		prefs = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	
	/**
	 * Registered on the activity and unregistered in onDestroyView, so the two calls must stay
	 * paired.
	 */
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.neusoft.openvpn.stop");
		filter.addAction(Intent.ACTION_SHUTDOWN);
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("com.neusoft.openvpn.start");
		filter.addAction("com.neusoft.openvpn.restart");
		getActivity().registerReceiver(mReceiver, filter);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void initView(View view) {
		// The application object is needed by initLastConnection and onResume, which run after
		// this method.
		application = (NeusoftClientApplication)getActivity().getApplication();
		rippleBackground=(RippleBackground)view.findViewById(R.id.content);
		// hint
		connect_hint = (TextView)view.findViewById(R.id.connect_hint);
		connect_hint.setText(getString(R.string.frag1_hint_connect));
		// nameList
		connect_name = (EditText)view.findViewById(R.id.connect_name);
		connect_server = (EditText)view.findViewById(R.id.connect_server);
		connect_username = (EditText)view.findViewById(R.id.connect_username);
		connect_password = (EditText)view.findViewById(R.id.connect_password);
		connect_btn_save = (SecretTextView)view.findViewById(R.id.connect_btn_save);
		connect_btn_save.setOnClickListener(noDoubleClickListener);
		connect_btn_save.setDuration(300);
		connect_btn_save.setIsVisible(true);
		// Each hint is wrapped in a 12 dip AbsoluteSizeSpan covering the whole string, since the
		// second argument true means the size is in dip.
		SpannableString s1 = new SpannableString(getString(R.string.frag1_edt1_hint));
		AbsoluteSizeSpan as1 = new AbsoluteSizeSpan(12,true);
		s1.setSpan(as1, 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		connect_name.setHint(new SpannedString(s1));
		SpannableString s2=new SpannableString(getString(R.string.frag1_edt2_hint));
		AbsoluteSizeSpan as2=new AbsoluteSizeSpan(12,true);
		s2.setSpan(as2,0, s2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		connect_server.setHint(new SpannedString(s2));
		SpannableString s3=new SpannableString(getString(R.string.frag1_edt3_hint));
		AbsoluteSizeSpan as3=new AbsoluteSizeSpan(12,true);
		s3.setSpan(as3,0, s3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		connect_username.setHint(new SpannedString(s3));
		SpannableString s4=new SpannableString(getString(R.string.frag1_edt4_hint));
		AbsoluteSizeSpan as4=new AbsoluteSizeSpan(12,true);
		s4.setSpan(as4,0, s4.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		connect_password.setHint(new SpannedString(s4));		
		// bind
		Intent intent = new Intent(getActivity(), com.neusoft.neusoftsslvpn.service.VpnService.class);
		getActivity().getApplicationContext().bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
		// write uncaught exceptions to a log file in the cache directory, then hand them on
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				StringBuilder sb = new StringBuilder();
				// The log holds the SDK level, device model, board and product, followed by the
				// stack trace.
				sb.append("Version code is " + android.os.Build.VERSION.SDK_INT+"\n");
				sb.append("Model is "+android.os.Build.MODEL+"\n");
				sb.append(android.os.Build.BOARD+"/"+android.os.Build.PRODUCT+"\n");
				sb.append(sw.toString());
				String savePath = "/data/data/com.neusoft.neusoftsslvpn/cache/";
				String fileName = "unexpected_error_for_neusoftClient.log";
				File f = new File(savePath + fileName);
				if (!f.exists()) {
					try {
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				try {
					// FileOutputStream opens without append, so each crash replaces the previous
					// log.
					OutputStream outStream = new FileOutputStream(f);
					byte[] buffer = sb.toString().getBytes();
					try {
						outStream.write(buffer);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						IOUtil.closeIO(outStream);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// Handing the exception on keeps the platform's normal crash handling.
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, ex);
				}
			}
		});
	}
	
	// Bind
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			myService = null;
			Log.v("====", "onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Hands the shared handler to the service so it can post the message codes above.
			myService = ((com.neusoft.neusoftsslvpn.service.VpnService.MyBinder) service)
					.getService();
			myService.setHandler(handler);
		}
	};
	
	// OnClick
	View.OnClickListener noDoubleClickListener = new NoDoubleClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			// Only the connect button id acts; any other view is ignored.
			switch (v.getId()) {
			case R.id.connect_btn_save:
				changeConnectState();
				break;
			default:
				break;
			}
		}
	};
	
	// tool
	private void startOVPN() {
		Intent intent=new Intent(getActivity(),com.neusoft.neusoftsslvpn.service.VpnService.class);
		getActivity().startService(intent);
		myService.setConfigName();
		IOUtil.setIpToNeusoftclient(getActivity(), connect_server.getText()
				.toString().trim());
	}

	/**
	 * Branches on the button text: the idle text connects, the connecting text offers to cancel,
	 * and any other text offers to disconnect.
	 */
	private void changeConnectState() {
		String buttonText = connect_btn_save.getText().toString();
		if (getString(R.string.frag1_connect_state_1).equals(buttonText)) {
			// Checks run in order: any empty field, then a duplicate entry in the database, then
			// the server format. Only the first failing check shows its alert.
			if ("".equals(connect_name.getText().toString().trim())
					||"".equals(connect_server.getText().toString().trim())
					|| "".equals(connect_username.getText().toString().trim())
					|| "".equals(connect_password.getText().toString().trim())) {
				BaseActivity.showAlertDialog_OK(getActivity(), getString(R.string.frag1_filltxt),
						getString(R.string.general_ok), null);
			} else if (hasDupName(connect_name.getText().toString().trim(), connect_server.getText().toString().trim(),
					connect_username.getText().toString().trim(), connect_password.getText().toString().trim())) {
				BaseActivity.showAlertDialog_OK(getActivity(), getString(R.string.frag1_dupName),
						getString(R.string.general_ok), null);
			} else if (!BaseActivity.isIPAddress(connect_server.getText().toString().trim())) {
				BaseActivity.showAlertDialog_OK(getActivity(), getString(R.string.frag1_notIP),
						getString(R.string.general_ok), null);
			} else { // NeusoftVpnClientURL
				String urlstr = "";
				try {
					currentConName = connect_name.getText().toString().trim();
					currentConIP = connect_server.getText().toString().trim();
					currentConUserName = connect_username.getText().toString().trim();
					currentConUserPSW = connect_password.getText().toString().trim();
					// Credentials are URL-encoded and wrapped in %22, a percent-encoded double
					// quote. For example, user "a b" becomes "a+b". If encoding throws, urlstr
					// stays empty.
					urlstr = getString(R.string.url_user, connect_server.getText().toString().trim(), "%22",
							URLEncoder.encode(connect_username.getText().toString().trim(), "utf-8"), "%22", "%22",
							URLEncoder.encode(connect_password.getText().toString().trim(), "utf-8"), "%22");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// The animation starts before the connecting state, and changeConnectTXT does not
				// stop it for that state.
				handler.obtainMessage(ANIMATION_START).sendToTarget();
				changeConnectTXT(getString(R.string.frag1_connect_state_2));
				
				startHttpDownLoad(urlstr);
			}
		} else if (getString(R.string.frag1_connect_state_2).equals(buttonText)) {
			BaseActivity.showAlertDialog_YES_NO(getActivity(),
					getString(R.string.frag1_isCancle), getString(R.string.general_yes),
					getString(R.string.general_no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling acts only before a certificate exists. Clearing "message"
							// keeps STOP_VPNSERVICE from showing the unreachable toast for a
							// cancel the user chose.
							if (!IOUtil.isCAExist(getActivity())) {
								BaseActivity.showWaitDialog(getActivity(), getString(R.string.frag1_Cancling));
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
								prefs.edit().putString("message", "").commit();
								if (httpDownThread != null) {
									if (httpDownThread.isAlive()) {
										httpDownThread.setStop(true);
									}
									httpDownThread.interrupt();
									httpDownThread = null;
								}
								stopVpnService();	
							}
						}
					}, null);
		} else {
			BaseActivity.showAlertDialog_YES_NO(getActivity(),
					getString(R.string.frag1_isDisconnect),
					getString(R.string.general_yes),
					getString(R.string.general_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Clears the connected flag first and locks the button so a second tap
							// cannot start another stop while this one runs.
							BaseActivity.showWaitDialog(getActivity(), getString(R.string.frag1_Disconnectting));
							NeusoftClientApplication.isConnected = false;
							connect_btn_save.setClickable(false);
							stopVpnService();
						}
					}, null);
		}
	}

	private void startHttpDownLoad(String url) {
		// Without a network, the button returns to idle through CONNECTSTATE_RESTORE instead of
		// starting the thread.
		if (!BaseActivity.isNetworkAvailable(getActivity())) {
			BaseActivity.showToast(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT);
			handler.obtainMessage(CONNECTSTATE_RESTORE).sendToTarget();
		} else {
			httpDownThread = new HttpDownLoaderThread(handler, url, getActivity(), prefs);
			httpDownThread.setStop(false);
			httpDownThread.start();
		}
	}
	
	/**
	 * Posts the text change, then sets the related state. Idle stops the animation, enables the
	 * list and unlocks the fields. Connecting locks the fields and disables the list. Connected
	 * also stops the animation.
	 */
	private void changeConnectTXT(String TXT) {
		handler.obtainMessage(CONNECTSTATE_CHANGE, TXT).sendToTarget();
		if (TXT.equals(getString(R.string.frag1_connect_state_1))) {
			handler.obtainMessage(ANIMATION_STOP).sendToTarget();
			getActivity().sendStickyBroadcast(new Intent("com.neusoft.list.enable"));
			edtEnable(1);
		} else if (TXT.equals(getString(R.string.frag1_connect_state_2))) {
			edtEnable(0);
			getActivity().sendStickyBroadcast(new Intent("com.neusoft.list.diable"));
		} else {
			handler.obtainMessage(ANIMATION_STOP).sendToTarget();
			edtEnable(0);
			getActivity().sendStickyBroadcast(new Intent("com.neusoft.list.diable"));
		}
	}
	
	/**
	 * The duplicate rule lives in the database helper, which receives all four values.
	 */
	private boolean hasDupName(String currentName, String currentServer, String currentUName, String currentPSW) {
		return application.getDbTool().dupName(currentName, currentServer, currentUName, currentPSW);
	}
	
	private void edtEnable(int flag) {
		// The int is boxed into an Integer obj and read back in EDT_ENABLE through its string
		// form.
		handler.obtainMessage(EDT_ENABLE, flag).sendToTarget();
	}
	
	/**
	 * Stops the service, asks a bound service to disconnect and deletes the certificate. After 500
	 * ms, a connection still flagged as connected is reset to idle, and the clear-status action is
	 * broadcast in every case.
	 */
	private void stopVpnService() {
		Intent intent = new Intent(getActivity(), com.neusoft.neusoftsslvpn.service.VpnService.class);
		getActivity().stopService(intent);
		if (null != myService) {
			myService.disconnectVPN();
		}
		IOUtil.deleteCA(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (NeusoftClientApplication.isConnected) {
					NeusoftClientApplication.isConnected = false;
					if (!(connect_btn_save.getText().toString()
							.equals(getString(R.string.frag1_connect_state_1)))) {
						changeConnectTXT(getString(R.string.frag1_connect_state_1));
					}
				}
				getActivity().sendBroadcast(new Intent("com.neusoft.openvpn.clearstatus"));
			}
		}).start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CONFIG:
			if (resultCode == Activity.RESULT_OK) {
				startOVPN();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				handler.obtainMessage(CONNECTSTATE_RESTORE).sendToTarget();
				IOUtil.deleteCA(getActivity());
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		if (null != myService) {
			myService.disconnectVPN();
		}
		Intent intent = new Intent(getActivity(), com.neusoft.neusoftsslvpn.service.VpnService.class);
		getActivity().stopService(intent);
		getActivity().getApplicationContext().unbindService(connection);
		getActivity().unregisterReceiver(mReceiver);
		if (httpDownThread != null) {
            if (httpDownThread.isAlive()) {
            	httpDownThread.setStop(true);
            	httpDownThread.interrupt();
            }
            httpDownThread=null;
        }
		super.onDestroyView();
	}
	
}
