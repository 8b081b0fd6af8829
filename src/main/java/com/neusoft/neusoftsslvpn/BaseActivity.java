package com.neusoft.neusoftsslvpn;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.neusoft.neusoftsslvpn.util.Dialog;
import com.neusoft.neusoftsslvpn.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Base of the app's activities and home of the helpers its screens share: the one dialog shown
 * at a time, toasts, and small checks of the device and of user input.
 */
public class BaseActivity extends Activity {

	/** The dialog shown last through these helpers; closeCurrentDialog dismisses it. */
	public static android.app.Dialog currentDialog = null;

	public static void closeCurrentDialog() {
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
	}

	public static void showWaitDialog(Activity activity, String msg) {
		closeCurrentDialog();
		currentDialog = Dialog.showDialog_SPINNER(activity, msg);
	}

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void showAlertDialog_OK(Context context, String msg, String ok,
			DialogInterface.OnClickListener listener) {
		closeCurrentDialog();
		currentDialog = Dialog.AlertDialog_OK(context, context.getString(R.string.general_renmind), msg, ok,
				listener);
	}

	public static void showAlertDialog_YES_NO(Context context, String msg, String yes, String no,
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		closeCurrentDialog();
		currentDialog = Dialog.AlertDialog_YES_NO(context, context.getString(R.string.general_renmind), msg,
				yes, no, yesListener, noListener);
	}

	/** True while this app's process is the one in the foreground. */
	public static boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True for a dotted IPv4 address such as 192.168.0.1, each part 0 to 255. */
	public static boolean isIPAddress(String address) {
		return address.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	/** The device and app facts a support mail carries in its body. */
	public static String getMobile(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "Model: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE
				+ " (API " + Build.VERSION.SDK_INT + ")\nCPU: " + Build.CPU_ABI + "\nApp version: " + version
				+ "\n";
	}

	/** Copies the asset of the same file name as path to path. */
	public static void assetsDataToSD(Context context, String path) throws IOException {
		InputStream in = context.getAssets().open(new File(path).getName());
		FileOutputStream out = new FileOutputStream(path);
		try {
			IOUtil.copy(in, out);
		} finally {
			IOUtil.closeIO(in);
			IOUtil.closeIO(out);
		}
	}

	public static Intent getPdfFileIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
		return intent;
	}
}
