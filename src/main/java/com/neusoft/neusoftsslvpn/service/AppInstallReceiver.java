/*
 * When the app package is replaced, this copies a bundled minivpn binary from assets into the
 * cache directory as "miniopenvpn", replacing any earlier copy. The asset name is a prefix chosen
 * by API level plus the device ABI, with the secondary ABI as a fallback. If neither asset exists,
 * it returns without writing anything.
 */
package com.neusoft.neusoftsslvpn.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.neusoft.neusoftsslvpn.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
			String minivpn = "minivpn.";
			// Above KitKat (API 19) the minivpn5. prefix is used; for example, API 21 on arm64-v8a
			// opens minivpn5.arm64-v8a.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				minivpn = "minivpn5.";
			}

			File theFile = new File(context.getCacheDir(), "miniopenvpn");
			InputStream inputStream = null;
			try {
				inputStream = context.getAssets().open(
						minivpn + Build.CPU_ABI);
			} catch (IOException e) {
				try {
					inputStream = context.getAssets().open(
							minivpn + Build.CPU_ABI2);
				} catch (IOException e2) {
					e2.printStackTrace();
					return;
				}
			}

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(theFile);
				IOUtil.copy(inputStream, out);
				out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				IOUtil.closeIO(inputStream);
				IOUtil.closeIO(out);
			}
		}

	}
}
