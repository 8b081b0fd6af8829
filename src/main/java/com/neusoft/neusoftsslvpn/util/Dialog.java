/*
 * Static helpers that build and show modal Android dialogs: a plain message box, OK and yes/no
 * alerts (optionally with an error icon), and a spinner progress dialog. Each alert builder takes
 * a caller-supplied title, message and button labels. It turns off cancelling by back key or
 * outside touch and puts an empty listener in place of any null handler. It then shows the dialog
 * and returns it so the caller can dismiss it later. No state is kept between calls, and each call
 * creates a new dialog bound to the given context.
 */
package com.neusoft.neusoftsslvpn.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class Dialog {

	/**
	 * Unlike the other builders, this one leaves the dialog cancelable, uses a fixed title and
	 * returns nothing, so the caller has no handle with which to close it.
	 */
	public static void dialogOK(String msg, final Activity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle("信息提示：");
		builder.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * The context must be able to host a window, normally an Activity. If show() throws, the
	 * exception is swallowed and the returned dialog is simply not on screen.
	 */
	public static AlertDialog AlertDialog_YES_NO(final Context context,
			String title, String msg, String yes, String no,
			DialogInterface.OnClickListener yes_handler,
			DialogInterface.OnClickListener no_handler) {
		AlertDialog ad = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(msg).setCancelable(false).setTitle(title);

		// A null handler still gets a button: the empty listener keeps it visible, and clicking it
		// just closes the dialog.
		if (yes_handler != null) {
			builder.setPositiveButton(yes, yes_handler);
		} else {
			builder.setPositiveButton(yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}
		if (no_handler != null) {
			builder.setNegativeButton(no, no_handler);
		} else {
			builder.setNegativeButton(no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}
		ad = builder.create();

		try {
			ad.show();

		} catch (Exception e) {
		}

		return ad;
	}

	/**
	 * Same flow as the yes/no variant, but with a single positive button; here a failure in show()
	 * is printed as a stack trace instead of being ignored.
	 */
	public static AlertDialog AlertDialog_OK(final Context context,
			String title, String msg, String ok,
			DialogInterface.OnClickListener ok_handler) {
		AlertDialog ad = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(msg).setCancelable(false).setTitle(title);

		if (ok_handler != null) {
			builder.setPositiveButton(ok, ok_handler);
		} else {
			builder.setPositiveButton(ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
		ad = builder.create();

		try {
			ad.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ad;
	}

	/**
	 * The dialog is not cancelable, so it stays up until the caller dismisses the returned object.
	 * show() is not guarded here, so an exception while showing reaches the caller.
	 */
	public static ProgressDialog showDialog_SPINNER(final Activity context,
			String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		// An application window: a window's type can't change once it is shown, and system types
		// are not open to apps.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		dialog.show();
		return dialog;
	}

	/**
	 * Error-icon version of AlertDialog_OK that requires an Activity; failures in show() are
	 * ignored.
	 */
	public static AlertDialog AlertDialog_Warning_OK(final Activity context,
			String title, String msg, String ok,
			DialogInterface.OnClickListener ok_handler) {
		AlertDialog ad = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(msg).setCancelable(false).setTitle(title)
				.setIcon(android.R.drawable.stat_notify_error);

		if (ok_handler != null) {
			builder.setPositiveButton(ok, ok_handler);
		} else {
			builder.setPositiveButton(ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}

		ad = builder.create();

		try {
			ad.show();
		} catch (Exception e) {
		}

		return ad;
	}

	public static AlertDialog AlertDialog_Warning_YES_NO(
			final Activity context, String title, String msg, String yes,
			String no, DialogInterface.OnClickListener yes_handler,
			DialogInterface.OnClickListener no_handler) {
		AlertDialog ad = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(msg).setCancelable(false).setTitle(title)
				.setIcon(android.R.drawable.stat_notify_error);

		if (yes_handler != null) {
			builder.setPositiveButton(yes, yes_handler);
		} else {
			builder.setPositiveButton(yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}
		if (no_handler != null) {
			builder.setNegativeButton(no, no_handler);
		} else {
			builder.setNegativeButton(no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}
		ad = builder.create();
		try {
			ad.show();
		} catch (Exception e) {
		}
		return ad;
	}

}
