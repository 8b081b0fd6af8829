/*
 * Runs on its own thread and reads an OpenVPN process's output line by line, reacting to known
 * messages. Error lines make it send a sticky stop broadcast carrying a message to show. When the
 * tunnel is connected and auto-reconnect is on, timeouts and unreachable networks trigger a
 * restart broadcast instead. Pushed DNS servers and route destinations are copied into static
 * fields of NeusoftClientApplication. When the "isWriteLog" preference is set, each line is also
 * passed to logLine.
 */
package com.neusoft.neusoftsslvpn.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.neusoft.neusoftsslvpn.NeusoftClientApplication;
import com.neusoft.neusoftsslvpn.R;
import com.neusoft.neusoftsslvpn.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

/**
 * openvpn执行系统日志获取类
 */
public class LoggerThread extends Thread {
	private final String TAG = LoggerThread.class.getSimpleName();
	private InputStream is;
	private Context context = null;
	/**
	 * Checked only after a line has been handled, so a thread blocked in readLine keeps waiting
	 * until the next line or the end of the stream.
	 */
	private boolean bStop = false;
	private StringBuffer logContent = null;
	private NeusoftClientApplication application = null;
	private SharedPreferences prefs = null;
	
	public LoggerThread(InputStream is, Context context) {
		this.is = is;
		this.context = context;
		this.logContent = new StringBuffer(1000);
		// The application context must be a NeusoftClientApplication, or this cast throws
		// ClassCastException.
		this.application = (NeusoftClientApplication) this.context.getApplicationContext();
		this.prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public void setFlag(boolean bStop) {
		this.bStop = bStop;
	}

	@Override
	public void run() {
		InputStreamReader reader = new InputStreamReader(is);
		LineNumberReader lnr = new LineNumberReader(reader);
		String readerLine;
		try {
			while ((readerLine = lnr.readLine()) != null) {
				if (null == logContent) {
					logContent = new StringBuffer(1000);
				}
				// A pushed control message without "ifconfig" means no tunnel address was given.
				// The line is replaced by the localized text, so the push parsing below does not
				// run on it.
				if(readerLine.indexOf("PUSH: Received control message: ") != -1 && readerLine.indexOf("ifconfig") == -1){
					readerLine = context.getString(R.string.no_ip_addresss);
					tell2StopVPN(readerLine);
				}
				if(readerLine.indexOf("Control Channel:") != -1){
					getSSLCipher(readerLine);
				}
				if(readerLine.indexOf("PUSH: Received control message:") != -1){
					if(readerLine.indexOf("DNS") != -1){
						// Quotes are stripped so that the space-separated words getDns picks out
						// carry no quote characters.
						getDns(readerLine.replace("'", ""));	
					}
					if(readerLine.indexOf("route") != -1){
						getIPRouteDest(readerLine.replace("'", ""));
					}
				}
				if(readerLine.indexOf("TCP send error: Broken pipe") != -1 
						|| readerLine.indexOf("Client disconnected") != -1){
					readerLine = context.getString(R.string.service_unreachable);
					tell2StopVPN(readerLine);
				}
				if(readerLine.indexOf("Network is unreachable") != -1
						&& !(NeusoftClientApplication.isConnected && prefs.getBoolean("isAutoReconnect", false))){
					tell2StopVPN(context.getString(R.string.no_network));
				}
				if(readerLine.indexOf("You must define TUN/TAP device") != -1){
					tell2StopVPN(context.getString(R.string.service_unreachable));
				}
				if(readerLine.indexOf("only position independent executables (PIE) are supported.") != -1){
					tell2StopVPN(context.getString(R.string.service_unreachable));
				}
				if(NeusoftClientApplication.isConnected){
					if(readerLine.indexOf("Connection timed out") != -1){
						if(!prefs.getBoolean("isAutoReconnect", false)){
							tell2StopVPN(context.getString(R.string.service_timeout));
						}else{
							Intent i = new Intent();
							i.setAction("com.neusoft.openvpn.restart");
							context.sendStickyBroadcast(i);
						}
					}else if(readerLine.indexOf("Network is unreachable") != -1){
						if(!prefs.getBoolean("isAutoReconnect", false)){
							tell2StopVPN(context.getString(R.string.service_unreachable));
						}else{
							Intent i = new Intent();
							i.setAction("com.neusoft.openvpn.restart");
							context.sendStickyBroadcast(i);
						}
					}
				}else{
					if(readerLine.indexOf("Connection timed out") != -1){
						tell2StopVPN(context.getString(R.string.service_timeout));
					}else if(readerLine.indexOf("Network is unreachable") != -1){
						tell2StopVPN(context.getString(R.string.service_unreachable));
					}
				}
				logContent.append(readerLine);
				logContent.append("\r\n");
				if (prefs.getBoolean("isWriteLog", false)) {	
					logLine(logContent.toString());
				} else {
					logContent.delete(0, logContent.length() - 1);
				}
				// The buffer is dropped after every line and recreated at the top of the loop, so
				// each logLine call gets one line plus CRLF.
				logContent = null;
				if (bStop)
					return;
			}
		} catch (IOException e) {
			Log.e(TAG, "LoggerThread:", e);
		} finally {
			if (lnr != null) {
				try {
					lnr.close();
				} catch (IOException e) {
					Log.e(TAG, "LoggerThread:", e);
				}
			}
			if (reader != null) {
				IOUtil.closeIO(reader);
			}
			if (is != null) {
				IOUtil.closeIO(is);
			}
			if (!prefs.getBoolean("isWriteLog", false)) {
				logContent = null;
			}			
		}
	}
	
	/**
	 * The broadcast is sticky, so a receiver registered later still gets the latest stop message
	 * in the toast_status extra.
	 */
	private void tell2StopVPN(String message){
		Intent i = new Intent();
		i.setAction("com.neusoft.openvpn.stop");
		i.putExtra("toast_status", message);
		i.putExtra("toast", true);
		context.sendStickyBroadcast(i);
	}
	
	protected void getSSLCipher(String line){
		
	}
	
	/**
	 * Takes the third space-separated word of each comma-separated option containing "DNS", so
	 * "dhcp-option DNS A" yields "A". Values are joined with newlines: three servers give
	 * "A\nB\nC", one gives "A", and none gives an empty string.
	 */
	private void getDns(String line){
		StringBuilder DNSbuilder = new StringBuilder();
		String[] options = line.split(",");
		List<String> list = new ArrayList<String>();
		for(int i = 0;i < options.length;i++){
			if(options[i].indexOf("DNS") != -1){
				list.add(options[i].split(" ")[2]);
			}
		}
		if(list.size() == 1){
			DNSbuilder.append(list.get(0));
		}else if(list.size() >= 2){
			DNSbuilder.append(list.get(0)).append("\n");
			DNSbuilder.append(list.get(1));
			for(int i = 2;i < list.size();i++){
				DNSbuilder.append("\n").append(list.get(i));
			}
		}
		// Overwritten each time a pushed message with DNS arrives, not merged with earlier values.
		NeusoftClientApplication.DNS = DNSbuilder.toString();
	}  
	
	/**
	 * Takes the second word of each option starting with "route ", so "route N M" yields N. The
	 * result replaces the whole static list.
	 */
	private void getIPRouteDest(String line){
		String[] options = line.split(",");
		List<String> list = new ArrayList<String>();
		for(int i = 0;i < options.length;i++){
			if(options[i].startsWith("route ")){
				list.add(options[i].split(" ")[1]);
			}
		}
		NeusoftClientApplication.ipRouteDest = list;
	}
	
	/**
	 * Receives lines only while isWriteLog is set, and does nothing unless a subclass overrides
	 * it.
	 */
	protected void logLine(String content) {
		
	}
}
