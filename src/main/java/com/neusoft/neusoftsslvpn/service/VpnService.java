/*
 * Android VPN service that starts the native VPN binary and builds the tunnel it asks for.
 * onStartCommand opens a filesystem local server socket and hands it to a VpnManageThread. It then
 * starts a VpnThread running the cached binary with the config path from setConfigName, and a
 * LoggerThread records the binary's output. While connecting, the management thread feeds address,
 * MTU, routes, DNS servers and domain into the setters here. openTun turns them into a Builder,
 * publishes DNS and route targets application-wide, resets the collected values and establishes
 * the interface.
 */
package com.neusoft.neusoftsslvpn.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.neusoft.neusoftsslvpn.NeusoftClientApplication;
import com.neusoft.neusoftsslvpn.R;
import com.neusoft.neusoftsslvpn.activity.MainActivity;
import com.neusoft.neusoftsslvpn.db.ConnectionInfoModel;
import com.neusoft.neusoftsslvpn.util.Directory;
import com.neusoft.neusoftsslvpn.util.IOUtil;
import com.neusoft.neusoftsslvpn.util.IPFormat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@SuppressLint("SdCardPath")
public class VpnService extends android.net.VpnService {

	private final String TAG = VpnService.class.getSimpleName();
	private Thread vpnThread = null;
	private Handler mHandler = null;
	/** 线程管理读取日志 */
	private LoggerThread loggerThread = null;
	/** 读写线程管理 */
	private static VpnManageThread managementThread = null;
	private IBinder binder = new MyBinder();
	private String configName = null;
	private ConnectionInfoModel conn = null;
	private Vector<IPFormat> mRoutes = new Vector<IPFormat>();
	private Vector<String> mRoutesv6 = new Vector<String>();
	private Vector<String> mDnslist = new Vector<String>();
	private String mDomain = null;
	private String mLocalIPv6 = null;
	private IPFormat mLocalIP = null;
	private Thread mServiceThread;
	private VpnThread serviceThread = null;
	private PendingIntent mConfigureIntent = null;
	private int mMtu;

	/*
	 * 初始化信息
	 */
	@Override
	public void onCreate() {
		Intent openintent = new Intent(getApplicationContext(), MainActivity.class);

		openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This PendingIntent opens MainActivity and is handed to the Builder in openTun as the
		// VPN's configure intent.
		mConfigureIntent = PendingIntent.getActivity(this, 0, openintent, 0);
	}

	@SuppressLint("SdCardPath")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An earlier launcher thread is interrupted, with a one-second pause before the new run is
		// started.
		if (mServiceThread != null) {
			mServiceThread.interrupt();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e(TAG, "VpnService", e);
			}
		}
		// 建立Socket通道
		LocalServerSocket mgmtsocket = openManagmentInterface();
		// If binding the socket failed, no management thread is started, but the binary is still
		// launched.
		if (mgmtsocket != null) {
			managementThread = new VpnManageThread(getApplicationContext(), mHandler,
					mgmtsocket, this);
			managementThread.start();
		}

		// 创建运行命令
		serviceThread = new VpnThread(new String[] {
				new File(getCacheDir(), "miniopenvpn").getPath(), "--config",
				configName, "script-security", "0" },
				"/data/data/com.neusoft.neusoftsslvpn/lib") {
			// Hands the process output to a LoggerThread once the process has started.
			protected void startListening(InputStream in) {
				startLogOutThread(in, VpnService.this);
			}
		};
		mServiceThread = new Thread(serviceThread, "OpenVPNServiceThread");
		mServiceThread.start();

		return START_NOT_STICKY;
	}

	@Override
	public void onRevoke() {
		// Called when the system revokes VPN permission; stopping the service leads to onDestroy,
		// which does the thread teardown.
		mServiceThread = null;
		stopSelf();
	}

	/*
	 * 资源释放
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mServiceThread != null) {
			mServiceThread.interrupt();
			mServiceThread = null;
		}
		if (serviceThread != null) {
			serviceThread.interrupt();
			serviceThread = null;
		}
		if (vpnThread != null) {
			vpnThread.interrupt();
			vpnThread = null;
		}
		if (loggerThread != null) {
			// The logger is stopped by setting its flag and interrupting it; the management socket
			// is closed before its thread is interrupted.
			loggerThread.setFlag(true);
			loggerThread.interrupt();
			loggerThread = null;
		}
		if (managementThread != null) {
			managementThread.stopSocket();
			managementThread.interrupt();
			managementThread = null;
		}
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class MyBinder extends Binder {
		public VpnService getService() {
			return VpnService.this;
		}
	}

	public ParcelFileDescriptor openTun() {
		ParcelFileDescriptor descriptor = null;
		Builder builder = new Builder();
		// Returns null when neither IFCONFIG nor IFCONFIG6 has delivered an address, and sendTunFD
		// then answers cancel.
		if (mLocalIP == null && mLocalIPv6 == null) {
			return descriptor;
		}
		if (mLocalIP != null)
			builder.addAddress(mLocalIP.mIp, mLocalIP.len);

		if (mLocalIPv6 != null) {
			String[] ipv6parts = mLocalIPv6.split("/");
			// The IPv6 value has the form "address/prefix", e.g. "fd00::2/64" gives address
			// fd00::2 and prefix 64.
			builder.addAddress(ipv6parts[0], Integer.parseInt(ipv6parts[1]));
		}

		for (String dns : mDnslist) {
			try {
				// Invalid DNS entries or routes are logged and skipped, so one bad value does not
				// stop the tunnel from being built.
				builder.addDnsServer(dns);
			} catch (IllegalArgumentException iae) {
				Log.e(TAG, "VpnService", iae);
			}
		}

		builder.setMtu(mMtu);
		for (IPFormat route : mRoutes) {
			try {
				builder.addRoute(route.mIp, route.len);
			} catch (IllegalArgumentException ia) {
				Log.e(TAG, "VpnService", ia);
			}
		}

		for (String route : mRoutesv6) {
			try {
				String[] v6parts = route.split("/");
				builder.addRoute(v6parts[0], Integer.parseInt(v6parts[1]));
			} catch (IllegalArgumentException ia) {
				Log.e(TAG, "VpnService", ia);
			}
		}

		if (mDomain != null)
			builder.addSearchDomain(mDomain);
		builder.setSession(getString(R.string.app_name));
		builder.setConfigureIntent(mConfigureIntent);
		// 客户端DNS和路由IP
		checkDns_Route(mDnslist, mRoutes);

		// The collected values are cleared before establish, so the next connection starts empty
		// even if establish fails.
		mDnslist.clear();
		mRoutes.clear();
		mRoutesv6.clear();
		mLocalIP = null;
		mLocalIPv6 = null;
		mDomain = null;

		try {
			// Failures are printed and leave descriptor null.
			descriptor = builder.establish();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return descriptor;

	}

	public void addDNS(String dns) {
		mDnslist.add(dns);
	}

	public void setDomain(String domain) {
		// Only the first domain is kept until openTun clears it.
		if (mDomain == null) {
			mDomain = domain;
		}
	}

	public void setLocalIPv6(String ipv6addr) {
		mLocalIPv6 = ipv6addr;

	}

	public void setLocalIP(String local, String netmask, int mtu, String mode) {

		mLocalIP = new IPFormat(local, netmask);
		mMtu = mtu;

		// 掩码为32位但传入的不是全1掩码时，若该值与本地IP相差1，则视为点对点地址
		if (mLocalIP.len == 32 && !netmask.equals("255.255.255.255")) {
			// get the netmask as IP
			long netint = IPFormat.getInt(netmask);

			if (Math.abs(netint - mLocalIP.getInt()) == 1) {
				if (mode.equals("net30"))
					mLocalIP.len = 30;
				else
					mLocalIP.len = 31;
			}

		}

	}

	public void addRoute(String dest, String mask) {
		IPFormat route = new IPFormat(dest, mask);
		mRoutes.add(route);

	}

	public void addRoutev6(String extra) {
		mRoutesv6.add(extra);

	}

	/********************* 设置数据信息 ********************/

	public void setHandler(Handler handler) {
		mHandler = handler;

	}

	public void setConn(ConnectionInfoModel conn) {
		this.conn = conn;
	}

	public void sendUserAndPass(String username, String password) {
		String name = IOUtil.escape(username);
		String pass = IOUtil.escape(password);
		// Both escaped values must be non-null and a management thread must exist; the username
		// line is sent before the password line.
		if (managementThread != null && name != null && pass != null) {
			managementThread.sendSignal(String.format("username 'Auth' '%s'", name));
			managementThread.sendSignal(String.format("password 'Auth' '%s'", pass));
		}

	}

	public void setConfigName() {
		configName = Directory.getVpnConfigFilePath(this, "neusoftclient");
	}

	/*********************** 关于管理接口相关 ***********************/

	private LocalServerSocket openManagmentInterface() {
		String socketname = Directory.getSocketFilePath(this);
		LocalSocket sock = new LocalSocket();
		LocalServerSocket socket = null;
		try {
			// A client socket is bound to the file path and its descriptor wrapped as a server
			// socket; on failure this returns null.
			sock.bind(new LocalSocketAddress(socketname, LocalSocketAddress.Namespace.FILESYSTEM));
			socket = new LocalServerSocket(sock.getFileDescriptor());

		} catch (IOException e) {
			e.printStackTrace();
		}
		return socket;

	}

	public static void stopListen() {
		if (managementThread != null) {
			managementThread.sendSignal("signal SIGINT");
		}
	}

	/************************** disconnect Vpn ********************/
	public void disconnectVPN() {
		// SIGINT is sent first because clearThread nulls managementThread, after which stopListen
		// would do nothing.
		stopListen();
		clearThread();
	}

	private void clearThread() {
		// Unlike onDestroy, this leaves serviceThread set and does not stop the service.
		mServiceThread = null;
		if (loggerThread != null) {
			loggerThread.setFlag(true);
			loggerThread.interrupt();
			loggerThread = null;
		}
		if (vpnThread != null) {
			vpnThread.interrupt();
			vpnThread = null;
		}
		if (managementThread != null) {
			managementThread.stopSocket();
			managementThread.interrupt();
			managementThread = null;
		}

	}

	/********************** OpenVPN日志输出线程 **********************/

	private void startLogOutThread(InputStream in, Context context) {
		loggerThread = new LoggerThread(in, getApplicationContext()) {

			@Override
			protected void logLine(String logContent) {
				// Lines containing the app's no-IP-address message text are not written to the
				// log.
				if (logContent.indexOf(context.getResources().getString(R.string.no_ip_addresss)) == -1) {
					IOUtil.write2Log(logContent, VpnService.this.getApplicationContext());
				}
			}
		};
		loggerThread.setFlag(false);
		loggerThread.start();
	}

	/** 将DNS和路由目标保存到全局 */
	private void checkDns_Route(Vector<String> DnsList, Vector<IPFormat> RouteList) {
		if (DnsList.size() > 0) {
			StringBuilder builder = new StringBuilder();
			String[] temp = DnsList.toString().split(",");
			for (int i = 0; i < temp.length; i++) {
				if (i == temp.length - 1) {
					builder.append(temp[i].toString().trim());
				} else {
					builder.append(temp[i].toString().trim()).append("\n");
				}
			}
			NeusoftClientApplication.DNS = builder.toString().replace("[", "").replace("]", "");
		}

		if (RouteList.size() > 0) {
			List<String> tempList = new ArrayList<String>();
			// Each route keeps the text before the first '/' in its string form, stripped of
			// brackets; an empty list leaves the previous global value.
			String[] temp = RouteList.toString().split(",");

			for (int i = 0; i < temp.length; i++) {
				tempList.add(temp[i].toString().split("/")[0].toString().trim().replace("[", "")
						.replace("]", ""));
			}
			NeusoftClientApplication.ipRouteDest = tempList;
		}
	}

}
