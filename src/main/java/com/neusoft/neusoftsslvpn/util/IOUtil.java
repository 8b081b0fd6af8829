package com.neusoft.neusoftsslvpn.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.neusoft.neusoftsslvpn.ca.CertificateAnalysis;
import com.neusoft.neusoftsslvpn.ca.CertificateContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers for the VPN configuration, the downloaded CA certificate and the log.
 */
public class IOUtil {
	private static final String TAG = IOUtil.class.getSimpleName();

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static boolean isCAExist(Context context) {
		return isFileExist(Directory.getCaCertificateFilePath(context));
	}

	public static void deleteCA(Context context) {
		new File(Directory.getCaCertificateFilePath(context)).delete();
	}

	/**
	 * Escapes a value for a single-quoted argument of the management interface: a backslash or a
	 * quote is preceded by a backslash. Null stays null.
	 */
	public static String escape(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	public static void closeIO(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e(TAG, "closeIO", e);
			}
		}
	}

	/** Copies in to out, to the end of in. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
	}

	/** Appends content to the log file in the cache directory. */
	public static synchronized void write2Log(String content, Context context) {
		FileWriter writer = null;
		try {
			writer = new FileWriter(Directory.getLogFilePath(context), true);
			writer.write(content);
		} catch (IOException e) {
			Log.e(TAG, "write2Log", e);
		} finally {
			closeIO(writer);
		}
	}

	/** The time stamp that starts a line of the log, e.g. "2015-06-01 08:30:00 ". */
	public static String getLogDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.US).format(new Date());
	}

	/** Puts ip as the host of the "remote" line of the VPN configuration, keeping its port. */
	public static void setIpToNeusoftclient(Context context, String ip) {
		String path = Directory.getVpnConfigFilePath(context, "neusoftclient");
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		FileWriter writer = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("remote ")) {
					String[] parts = line.split(" ");
					line = "remote " + ip + (parts.length > 2 ? " " + parts[2] : "");
				}
				sb.append(line).append("\n");
			}
			writer = new FileWriter(path);
			writer.write(sb.toString());
		} catch (IOException e) {
			Log.e(TAG, "setIpToNeusoftclient", e);
		} finally {
			closeIO(reader);
			closeIO(writer);
		}
	}

	/**
	 * Reads the gateway's answer: the PEM text of its CA under "ca", or a "message" for the user,
	 * which is kept in the default preferences under "message". Returns the CA text or null.
	 */
	public static String parseJson(String json, Context context, boolean isLog) {
		String message = "";
		String ca = null;
		try {
			JSONObject object = new JSONObject(json);
			ca = object.optString("ca", null);
			message = object.optString("message", "");
		} catch (JSONException e) {
			Log.e(TAG, "parseJson", e);
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("message", ca == null ? message : "")
				.commit();
		if (ca != null && isLog) {
			try {
				X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(ca.getBytes()));
				CertificateContent content = new CertificateContent();
				CertificateAnalysis.setAnalysisSubject(cert.getSubjectX500Principal().getName(), content);
				CertificateAnalysis.setAnalysisIssuer(cert.getIssuerX500Principal().getName(), content);
				write2Log(getLogDateTime() + "CA certificate: subject CN=" + content.getSubject_common_name() + " O="
						+ content.getSubject_origanization_name() + " C=" + content.getSubject_country_name()
						+ ", issuer CN=" + content.getIssuer_common_name() + " O="
						+ content.getIssuer_origanization_name() + " C=" + content.getIssuer_country_name() + "\n",
						context);
			} catch (CertificateException e) {
				Log.e(TAG, "parseJson", e);
			}
		}
		return ca;
	}

	/**
	 * Copies the log to the external storage. Returns -1 when no external storage is mounted,
	 * else 0; without a log nothing is copied.
	 */
	public static int dirLogWriteToSDCard(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return -1;
		}
		File log = new File(Directory.getLogFilePath(context));
		if (log.exists()) {
			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				in = new FileInputStream(log);
				out = new FileOutputStream(Directory.getSDCardLogFilePath());
				copy(in, out);
			} catch (IOException e) {
				Log.e(TAG, "dirLogWriteToSDCard", e);
			} finally {
				closeIO(in);
				closeIO(out);
			}
		}
		return 0;
	}
}
