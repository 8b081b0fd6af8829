/*
 * Shows the splash layout for 1500 ms, then on the main thread makes sure an executable minivpn
 * binary for this CPU is in the cache directory and hands off to MainActivity with a fade
 * transition before finishing.
 */
package com.neusoft.neusoftsslvpn.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.neusoft.neusoftsslvpn.BaseActivity;
import com.neusoft.neusoftsslvpn.R;
import com.neusoft.neusoftsslvpn.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SplashScreenActivity extends BaseActivity {

	private Handler mHandler;
	private Runnable mRunable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		mHandler = new Handler();

		mRunable = new Runnable() {
			@Override
			public void run() {
				writeMiniVPN();

				Intent intent = new Intent(SplashScreenActivity.this,
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
		};

		// The delay is in milliseconds; the runnable runs on the thread that created mHandler,
		// which here is the main thread.
		mHandler.postDelayed(mRunable, 1500);
	}
	// copy miniopenvpn 並設定可執行.
	private boolean writeMiniVPN() {
		// The copy is skipped only when the file exists and is already executable; the caller
		// ignores the result, so a failed copy does not stop the handoff.
		File mvpnout = new File(getCacheDir(), "miniopenvpn");
		if (!mvpnout.exists() || !mvpnout.canExecute()) {
			InputStream mvpn = null;
			try {
				try {
					// Tries the asset for the primary ABI first and falls back to the secondary
					// ABI; if that also fails, the method returns false.
					mvpn = getAssets().open("minivpn." + Build.CPU_ABI);
				} catch (IOException errabi) {
					mvpn = getAssets().open("minivpn." + Build.CPU_ABI2);
				}
				FileOutputStream fout = new FileOutputStream(mvpnout);

				IOUtil.copy(mvpn, fout);
				fout.close();
				if (!mvpnout.setExecutable(true)){
					return false;
				}

			} catch (IOException e) {
				return false;
			} finally {
				IOUtil.closeIO(mvpn);
			}
		}
		return true;
	}
}
