/*
 * Runs the native VPN binary as a child process, with its error output merged into standard
 * output. That output goes to startListening, which subclasses override; VpnService's override
 * logs it. LD_LIBRARY_PATH is extended so the binary can find its shared libraries.
 */
package com.neusoft.neusoftsslvpn.service;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class VpnThread extends Thread {
	/**
	 * Volatile so stopProcess can destroy the process from another thread.
	 */
	private volatile Process mProcess;
	private String[] mArgv;
	private String mNativeDir;
	private final String TAG = VpnThread.class.getSimpleName();

	public VpnThread(String[] argv, String nativelibdir) {
		mArgv = argv;
		mNativeDir = nativelibdir;
	}

	public void stopProcess() {
		if (mProcess != null) {
			mProcess.destroy();
		}
	}

	public void run() {
		try {
			startOpenVPNThreadArgs(mArgv);
		} catch (Exception e) {
			Log.e(TAG, "VpnThread",e );
		}
	}

	private void startOpenVPNThreadArgs(String[] argv) {
		LinkedList<String> argvlist = new LinkedList<String>();

		for (String arg : argv) {
			argvlist.add(arg);
		}

		ProcessBuilder pb = new ProcessBuilder(argvlist);

		// Derives the library directory from the binary path, e.g. "/x/cache/miniopenvpn" becomes
		// "/x/lib"; mNativeDir is added only when it differs, to avoid a duplicate entry.
		String applibpath = argv[0].replace("/cache/miniopenvpn","/lib");

		String lbpath = pb.environment().get("LD_LIBRARY_PATH");
		if (lbpath == null)
			lbpath = applibpath;
		else
			lbpath = lbpath + ":" + applibpath;

		if (!applibpath.equals(mNativeDir)) {
			lbpath = lbpath + ":" + mNativeDir;
		}

		pb.environment().put("LD_LIBRARY_PATH", lbpath);
		pb.redirectErrorStream(true);
		try {
			mProcess = pb.start();
			// Close the process's standard input
			mProcess.getOutputStream().close();
			InputStream in = mProcess.getInputStream();
			startListening(in);
		} catch (IOException e) {
			Log.e(TAG, "VpnThread",e );
			stopProcess();
		}

	}

	/**
	 * Does nothing by default, so the process output is never read unless a subclass overrides
	 * this.
	 */
	protected void startListening(InputStream in) {
	}
}
