/*
 * Runs the management conversation with the native VPN process over a local socket. run() accepts
 * one client, and analysisSocketLog then reads its output line by line and sends each notification
 * to a handler. Replies go out through the shared PrintWriter via sendSignal, which VpnService
 * also calls to send credentials and SIGINT. Descriptors that arrive as ancillary data queue in
 * mFDList until PROTECTFD requests take them. Other NEED-OK requests pass addresses, routes and
 * DNS to VpnService, and OPENTUN has VpnService build the tunnel and send its descriptor back. UI
 * changes go out as Handler messages and sticky broadcasts.
 */
package com.neusoft.neusoftsslvpn.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.neusoft.neusoftsslvpn.Constant;
import com.neusoft.neusoftsslvpn.MessageDefine;
import com.neusoft.neusoftsslvpn.NeusoftClientApplication;
import com.neusoft.neusoftsslvpn.R;
import com.neusoft.neusoftsslvpn.util.IOUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class VpnManageThread extends Thread {
	private final String TAG = VpnManageThread.class.getSimpleName();
	private LocalSocket socket;
	private LocalServerSocket server;
	private LineNumberReader lnr = null;
	private PrintWriter pw = null;
	private Context context;
	private Handler mHandler = null;
	private Intent intent = null;
	private InputStreamReader reader = null;
	private VpnService mOpenVPNService;
	/**
	 * Descriptors received with any line are appended here, and each PROTECTFD request takes the
	 * oldest one, so requests are matched to descriptors purely by arrival order.
	 */
	private LinkedList<FileDescriptor> mFDList = new LinkedList<FileDescriptor>();
	private SharedPreferences prefs = null;

	public VpnManageThread() {
	}

	public VpnManageThread(Context c, Handler handler, LocalServerSocket servers,
			VpnService openVPNService) {
		context = c;
		mHandler = handler;
		// A single Intent is reused by several handlers, so extras put on it by
		// handleWhenConnected stay attached when later actions such as clearstatus or stop reuse
		// it.
		intent = new Intent();
		server = servers;
		mOpenVPNService = openVPNService;
		// Only the "isAutoReconnect" flag is read from these preferences, when a RECONNECTING
		// state arrives.
		prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * Accepts a single client, closes the listening socket and serves that client until its stream
	 * ends.
	 */
	public void run() {
		try {
			socket = server.accept();
			// Closing the listener right after the first accept limits each thread to one client;
			// reconnecting needs a new server socket and a new thread.
			server.close();
			analysisSocketLog(socket);
		} catch (IOException e) {
			Log.e(TAG, "VpnManageThread", e);
		}

	}

	private void analysisSocketLog(LocalSocket socket) {
		if (socket != null) {
			try {
				// If the output stream cannot be obtained, pw stays null and sendSignal drops
				// every command without error.
				pw = new PrintWriter(socket.getOutputStream());
			} catch (IOException e1) {
				Log.e(TAG, "VpnManageThread", e1);
			}
			mHandler.obtainMessage(MessageDefine.SET_STATE_CONNECTING).sendToTarget();
			InputStream in = null;
			try {
				in = socket.getInputStream();
				reader = new InputStreamReader(in);
				lnr = new LineNumberReader(reader);
				while (true) {
					String line = lnr.readLine();
					// readLine returns null at end of stream, which leaves the loop and falls
					// through to the finally block that closes the readers.
					if (line == null)
						break;

					try {
						// Ancillary descriptors are collected after every line, not only NEED-OK
						// lines, because they can arrive with any read.
						FileDescriptor[] fds = socket
								.getAncillaryFileDescriptors();
						if (fds != null)
							for(FileDescriptor fd : fds){
                                mFDList.add(fd); 
                            }

					} catch (IOException e) {
						e.printStackTrace();
					}

					// Any line containing SIGTERM ends the session immediately; the finally block
					// still closes the streams.
					if (line.indexOf("SIGTERM") != -1) {
						Log.e("====", "SIGTERM");
						return;
					}

					if (line.startsWith(">BYTECOUNT:")) {
						onByteCount(line);
					} else if (line.startsWith(">PASSWORD:")) {
						onPass(line);
					} else if (line.startsWith(">FATAL:")) {
						handleFatalError(line);
					} else if (line.indexOf(">HOLD:") != -1) {
						sendReleaseCommand();
					} else if (line.indexOf(">NEED-OK:") != -1) {
						String argument = line.split(":", 2)[1];
						processNeedCommand(argument);

					}

					// State lines are checked separately from the branches above; they are comma
					// separated, with the state name in fields[1].
					if (line.startsWith(">STATE:")) {
						String[] fields = line.split(",");
						if (fields.length >= 2) {
							if ("CONNECTED".equals(fields[1])) {
								handleWhenConnected(fields);
							} else if ("EXITING".equals(fields[1])
									&& !"auth-failure".equals(fields[2])
									&& "exit-with-notification".equals(fields[2])) {
								handleExit();
							} else if ("RECONNECTING".equals(fields[1])) {
								// Reconnecting is handled by stopping with SIGINT and a stop
								// broadcast; with auto-reconnect on, a helper thread broadcasts
								// restart one second later, otherwise the reader returns and the
								// session ends.
								sendSignal("signal SIGINT");
								context.sendStickyBroadcast(new Intent(
										"com.neusoft.openvpn.stop"));
								Log.e("====", "RECONNECTING");
								if (prefs.getBoolean("isAutoReconnect", false)) {
									mHandler.obtainMessage(MessageDefine.SET_STATE_CONNECTING)
											.sendToTarget();
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											context.sendStickyBroadcast(new Intent(
													"com.neusoft.openvpn.restart"));
										}
									}).start();
								} else {
									return;
								}
							} else if (fields[1].equals("WAIT")) {
								// A WAIT state only clears the displayed status if the
								// application-wide flag says a connection was established.
								if (NeusoftClientApplication.isConnected) {
									intent.setAction("com.neusoft.openvpn.clearstatus");
									context.sendStickyBroadcast(intent); // 清除状态
								}
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (lnr != null) {
					try {
						lnr.close();
					} catch (IOException e) {
						Log.e(TAG, "VpnManageThread", e);
					}
				}
				if (in != null) {
					IOUtil.closeIO(in);
				}
				if (reader != null) {
					IOUtil.closeIO(reader);
				}
			}
		}
	}

	/**
	 * Writes one command line and flushes at once so the peer sees it immediately; both this
	 * thread and VpnService call it, and it does nothing before pw is set.
	 */
	public void sendSignal(String signal) {
		if (pw != null) {
			pw.println(signal);
			pw.flush();
		}
	}

	/**
	 * Releasing the hold lets the process continue; turning state on makes it send the real-time
	 * >STATE: lines handled above.
	 */
	private void sendReleaseCommand() {

		sendSignal("hold release");

		sendSignal("state on");

	}

	private void handleFatalError(String line) {
		// Only fatal errors mentioning "Cannot open TUN" are reported to the UI and followed by a
		// stop broadcast; other fatal lines are ignored here.
		if (line.indexOf("Cannot open TUN") != -1) {
			String string = context.getString(R.string.no_ip_addresss);
			mHandler.obtainMessage(MessageDefine.SHOW_VPN_FATAL_ERROR, string)
					.sendToTarget();
			intent.setAction("com.neusoft.openvpn.stop");
			context.sendStickyBroadcast(intent);
		}
	}

	/**
	 * Requests byte counts every TRAFFIC_STATS_POLL_INTERVAL, marks the app connected and
	 * broadcasts fields[4] as localIP and fields[3] as remouteIP, so the state line needs at least
	 * five fields.
	 */
	private void handleWhenConnected(String[] fields) {
		sendSignal(String.format("bytecount %d", Constant.TRAFFIC_STATS_POLL_INTERVAL));
		NeusoftClientApplication.isConnected = true;
		mHandler.obtainMessage(MessageDefine.SET_STATE_CONNECTED).sendToTarget();
		String localIP = fields[4];
		String remouteIP = fields[3];
		intent.putExtra("localIP", localIP);
		intent.putExtra("remouteIP", remouteIP);
		intent.setAction("com.neusoft.openvpn.ip");
		context.sendStickyBroadcast(intent);
	}

	private void handleExit() {
		intent.setAction("com.neusoft.openvpn.clearstatus");
		context.sendStickyBroadcast(intent);
		mHandler.obtainMessage(MessageDefine.ENABLE_CONNECT).sendToTarget();
	}

	/**
	 * The three exact texts, a missing credential and two verification failures, all ask the UI
	 * for username and password; any other PASSWORD line is only logged.
	 */
	private void onPass(String line) {
		if (line.equals(">PASSWORD:Need 'Auth' username/password")) {
			mHandler.obtainMessage(MessageDefine.SEND_USER_PASSWORD)
					.sendToTarget();
		}

		else if (line.equals(">PASSWORD:Verification Failed: 'Private Key'")) {
			mHandler.obtainMessage(MessageDefine.SEND_USER_PASSWORD)
					.sendToTarget();
		}

		else if (line.equals(">PASSWORD:Verification Failed: 'Auth'")) {
			mHandler.obtainMessage(MessageDefine.SEND_USER_PASSWORD)
					.sendToTarget();
		}

		else {
			Log.w(TAG, "unexpected 'PASSWORD:' notification" + line);
		}
	}

	/************************* 关于流量相关 *************************/

	/**
	 * 流量数据
	 * 
	 * @param line
	 */
	private void onByteCount(String line) {
		// Expected form ">BYTECOUNT:<in>,<out>"; e.g. ">BYTECOUNT:1200,3400" stores 1200 as "in" and
		// 3400 as "out".
		int comma = line.indexOf(',');

		// Both numbers must be plain digits around a comma; Long.parseLong throws
		// NumberFormatException otherwise.
		int lenstart = ">BYTECOUNT:".length();

		long in = Long.parseLong(line.substring(lenstart, comma));
		long out = Long.parseLong(line.substring(comma + 1));

		Bundle mBundle = new Bundle();
		mBundle.putLong("in", in);
		mBundle.putLong("out", out);
		Intent intent = new Intent();
		intent.setAction("com.neusoft.openvpn.sendandreceive.data");
		intent.putExtra("send_and_receive", mBundle);
		// Sent as a sticky broadcast, so a receiver registered later still gets the latest counts.
		context.sendStickyBroadcast(intent);

	}

	private void processNeedCommand(String argument) {
		String needed;

		int p1 = argument.indexOf('\'');
		int p2 = argument.indexOf('\'', p1 + 1);
		needed = argument.substring(p1 + 1, p2);

		String extra = argument.split(":", 2)[1];
		String status = "ok";

		// Matching uses substrings, so ROUTE6 must be tested before ROUTE and IFCONFIG6 before
		// IFCONFIG, since each longer name contains the shorter one.
		if (needed.indexOf("PROTECTFD") != -1) {
			FileDescriptor fdtoprotect = mFDList.pollFirst();
			// The reply below is "ok" even if protecting the descriptor fails, because
			// protectFileDescriptor only logs errors.
			protectFileDescriptor(fdtoprotect);
		} else if (needed.indexOf("DNSSERVER") != -1) {
			mOpenVPNService.addDNS(extra);
		} else if (needed.indexOf("DNSDOMAIN") != -1) {
			mOpenVPNService.setDomain(extra);
		}

		else if (needed.indexOf("ROUTE6") != -1) {
			mOpenVPNService.addRoutev6(extra);
		} else if (needed.indexOf("ROUTE") != -1) {
			String[] routeparts = extra.split(" ");
			mOpenVPNService.addRoute(routeparts[0], routeparts[1]);
		} else if (needed.indexOf("IFCONFIG6") != -1) {
			mOpenVPNService.setLocalIPv6(extra);
		} else if (needed.indexOf("IFCONFIG") != -1) {
			String[] ifconfigparts = extra.split(" ");
			int mtu = Integer.parseInt(ifconfigparts[2]);
			mOpenVPNService.setLocalIP(ifconfigparts[0], ifconfigparts[1], mtu,
					ifconfigparts[3]);
		} else if (needed.indexOf("OPENTUN") != -1) {
			// On success sendTunFD has already sent the needok reply with the descriptor attached,
			// so returning prevents a second reply; on failure the request is answered with
			// cancel.
			if (sendTunFD(needed, extra))
				return;
			else
				status = "cancel";

		} else {
			// 未知的请求不作应答
			return;
		}

		// Produces, for example, "needok 'DNSSERVER' ok".
		String cmd = String.format("needok '%s' %s", needed, status);
		sendSignal(cmd);
	}

	/**
	 * Serves only the "tun" device type. The tunnel's int descriptor is wrapped into a new
	 * FileDescriptor by reflectively calling FileDescriptor's declared setInt$ method, and that
	 * wrapper is attached to the socket for one needok write.
	 */
	private boolean sendTunFD(String needed, String extra) {
		if (!extra.equals("tun")) {
			return false;
		}
		ParcelFileDescriptor pfd = mOpenVPNService.openTun();
		if (pfd == null)
			return false;

		int fdint = pfd.getFd();

		Exception exp = null;
		try {
			Method setInt = FileDescriptor.class.getDeclaredMethod("setInt$", int.class);
			FileDescriptor fdtosend = new FileDescriptor();
			setInt.invoke(fdtosend, fdint);
			FileDescriptor[] fds = { fdtosend };

			// The descriptor is attached only for this one write and cleared afterwards, so later
			// commands don't carry it; the peer receives its own descriptor through the socket, so
			// the local one is closed.
			socket.setFileDescriptorsForSend(fds);
			String cmd = String.format("needok '%s' %s", needed, "ok");
			sendSignal(cmd);
			socket.setFileDescriptorsForSend(null);
			pfd.close();
		} catch (NoSuchMethodException e) {
			exp = e;
		} catch (IllegalArgumentException e) {
			exp = e;
		} catch (IllegalAccessException e) {
			exp = e;
		} catch (InvocationTargetException e) {
			exp = e;
		} catch (IOException e) {
			exp = e;
		}
		// Any reflection or I/O failure closes the tunnel descriptor and returns false, making the
		// caller answer cancel.
		if (exp != null) {
			Log.e(TAG, "VpnManageThread", exp);
			IOUtil.closeIO(pfd);
			return false;
		}
		return true;

	}

	/**
	 * Reads the int value through FileDescriptor's declared getInt$ method and passes it to
	 * VpnService.protect, so that socket's traffic bypasses the tunnel; failures are only logged.
	 */
	private void protectFileDescriptor(FileDescriptor fd) {
		Exception exp = null;
		try {

			Method getInt = FileDescriptor.class.getDeclaredMethod("getInt$");
			int fdint = (Integer) getInt.invoke(fd);
			mOpenVPNService.protect(fdint);
			return;
		} catch (NoSuchMethodException e) {
			exp = e;
		} catch (IllegalArgumentException e) {
			exp = e;
		} catch (IllegalAccessException e) {
			exp = e;
		} catch (InvocationTargetException e) {
			exp = e;
		}
		if (exp != null)
			Log.e(TAG, "VpnManageThread", exp);
	}

	/**
	 * Closes the management socket only if it is still connected, then drops the reference;
	 * VpnService calls this during teardown.
	 */
	public void stopSocket() {
		if (socket != null && socket.isConnected()) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, "VpnManageThread", e);
			}
			socket = null;
		}
	}

}
