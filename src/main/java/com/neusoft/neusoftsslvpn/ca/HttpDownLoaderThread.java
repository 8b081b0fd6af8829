/*
 * Background thread that pauses for 1.5 s, POSTs to the given URL, reads the response text, passes
 * it to IOUtil.parseJson and writes any non-null result to the CA certificate path from Directory.
 * Results reach the handler as messages: HTTPERROR when no response body was obtained, USER_EXIST
 * when saving fails, and SUCCESSFULLY_DOWNLOADED on success. CLOSE_DOWNLOAD_THREAD is sent
 * whenever saving was attempted. Another thread may call setStop to abort reading between lines.
 * When the "isWriteLog" preference is true, success is also written to the log through IOUtil.
 */
package com.neusoft.neusoftsslvpn.ca;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.neusoft.neusoftsslvpn.MessageDefine;
import com.neusoft.neusoftsslvpn.util.Directory;
import com.neusoft.neusoftsslvpn.util.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpDownLoaderThread extends Thread {

	private final String TAG = HttpDownLoaderThread.class.getSimpleName();

	private Handler handler = null;
	private String urlstr = null;
	private SharedPreferences prefs = null;
	/**
	 * volatile, so a setStop call from another thread is seen by the reading loop without locking.
	 */
	private volatile boolean bStop = false;
	private Context context;

	public HttpDownLoaderThread(Handler mHandler, String urlStr, Context ctx,
			SharedPreferences prefs) {
		this.handler = mHandler;
		this.urlstr = urlStr;
		this.context = ctx;
		this.prefs = prefs;
	}

	/** 设置停止标志 */
	public void setStop(boolean bStop) {
		this.bStop = bStop;
	}

	@Override
	public void run() {
		// 休眠1.5秒后再开始下载
		try {
			// An interrupt only cuts the pause short; the download still goes ahead.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// On a non-200 status requestUrl has already sent FAILED_DOWNLOAD and returns null, so the
		// handler then also gets HTTPERROR.
		InputStream receiveBody = requestUrl();

		if (receiveBody == null) {
			handler.obtainMessage(MessageDefine.HTTPERROR)
					.sendToTarget();
		}else {
			// The finally block of saveCertificate has already sent CLOSE_DOWNLOAD_THREAD before
			// either of the messages below.
			boolean isCA = saveCertificate(receiveBody);
			if (!isCA) {
				handler.obtainMessage(MessageDefine.USER_EXIST)
				.sendToTarget();
			}else {
				// 下载成功
				handler.obtainMessage(MessageDefine.SUCCESSFULLY_DOWNLOADED)
						.sendToTarget();

				boolean isLog = prefs.getBoolean("isWriteLog", false);
				if (isLog) {
					StringBuilder logMessageBuilder = new StringBuilder();
					logMessageBuilder.append(IOUtil.getLogDateTime())
							.append("Certificate is downloaded successfully.")
							.append("\n");
					String toLogMessage = logMessageBuilder.toString();
					IOUtil.write2Log(toLogMessage, context);
				}
			}
		}
	}

	private boolean saveCertificate(InputStream inStream) {
		FileOutputStream fos = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(inStream));
			StringBuilder builder = new StringBuilder();
			String strLine = null;
			// readLine strips line endings, so each line gets "\n" again. The stop flag is checked
			// after every line, and a stop sends FAILED_DOWNLOAD, then CLOSE_DOWNLOAD_THREAD from
			// finally, then USER_EXIST from run.
			while ((strLine = reader.readLine()) != null) {
				builder.append(strLine).append("\n");
				if (bStop) {
					handler.obtainMessage(MessageDefine.FAILED_DOWNLOAD)
							.sendToTarget();
					return false;
				}
			}

			IOUtil.closeIO(inStream);

			boolean isLog = prefs.getBoolean("isWriteLog", false);
			String caCertContent = IOUtil.parseJson(builder.toString(),
					context, isLog);
			// On a null result no file is touched and false is returned.
			if (caCertContent != null) {

				File caCertFile = new File(
						Directory.getCaCertificateFilePath(context));
				// A failed createNewFile is only logged; opening the stream is still attempted.
				if (!caCertFile.exists()) {
					try {
						caCertFile.createNewFile();
					} catch (IOException e) {
						Log.e(TAG, "create file:", e);
					}
				}

				// Opens in overwrite mode, so an existing certificate file is replaced; getBytes
				// uses the platform default charset.
				fos = new FileOutputStream(caCertFile);
				fos.write(caCertContent.getBytes());
				fos.flush();
				IOUtil.closeIO(fos);
			}else {
				return false;
			}
			
		} catch (Exception e) {
			// Any exception, whether from reading, parsing or writing, becomes a plain false with
			// nothing logged.
			return false;
		} finally {
			IOUtil.closeIO(reader);
			IOUtil.closeIO(fos);
			// Sent on every way out of this method, including both early returns.
			handler.obtainMessage(MessageDefine.CLOSE_DOWNLOAD_THREAD)
					.sendToTarget();
		}
		return true;
	}

	
	private InputStream requestUrl() {
		InputStream inStream = null;
		HttpClient httpClient = null;
		try {
			httpClient = getNewHttpClient();
			HttpPost httpPost = new HttpPost(urlstr);
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine()
					.getStatusCode() == HttpStatus.SC_OK) {
				inStream = response.getEntity().getContent();
			} else {
				// Only on a non-200 status is the connection manager shut down here; on 200 it
				// stays open because the returned stream still reads from it.
				httpClient.getConnectionManager().shutdown();
				handler.obtainMessage(MessageDefine.FAILED_DOWNLOAD)
						.sendToTarget();
			}
		} catch (Exception e) {
			Log.e(TAG, "httpclient", e);
			inStream = null;
		}
		return inStream;
	}


	/**
	 * 获取网络支持Https
	 */
	public HttpClient getNewHttpClient() {
		DefaultHttpClient ret = null;
		try {
			// An empty keystore of the default type goes to SSLSocketFactoryConfig. That factory
			// is registered for https on 443, and a plain socket factory for http on 80.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory sf = new SSLSocketFactoryConfig(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			// 连接超时设置
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			// Both timeouts are 10000 ms; they are set on params after the manager is built but
			// before params is handed to the client.
			HttpConnectionParams.setSoTimeout(params, 10000);
			ret = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// Any failure while setting up the keystore or the factory falls back to a client with
			// default settings.
			ret = new DefaultHttpClient();
		}
		return ret;
	}
}
