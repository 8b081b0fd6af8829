/*
 * Lets Robolectric tests launch the app through Launcher and work MainActivity as a user would:
 * fill the four connect fields, tap the connect button, switch tabs, and read texts, toasts and
 * dialogs. Before each test it clears static state that would carry over between tests in one JVM,
 * and it routes uncaught exceptions into crashes. After each test it restores the handler and
 * destroys any child process whose command line contains miniopenvpn. Waiting goes through until,
 * which fails the test when Launcher.idleUntil returns false.
 */
package com.neusoft.neusoftsslvpn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.neusoftsslvpn.activity.MainActivity;
import com.neusoft.neusoftsslvpn.db.ConnectionInfoDBHelper;
import com.neusoft.neusoftsslvpn.db.ConnectionInfoModel;
import com.neusoft.neusoftsslvpn.service.VpnService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a user does and drives its screens; resets what outlives one app run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected MainActivity main;
	protected ActivityController<MainActivity> controller;
	/** What reached the default uncaught-exception handler, the one the app finds at its start. */
	protected final List<Throwable> crashes = new ArrayList<Throwable>();
	private Thread.UncaughtExceptionHandler jvmHandler;

	@Before
	public void resetProcess() throws Exception {
		// Reflection reaches these fields whatever their access; if they stayed set, a value from
		// an earlier test would carry into the next.
		setStatic(ConnectionInfoDBHelper.class, "myDB", null);
		setStatic(VpnService.class, "managementThread", null);
		NeusoftClientApplication.isConnected = false;
		NeusoftClientApplication.havaConnected = false;
		BaseActivity.currentDialog = null;
		// The earlier handler is kept so that stopEngines can put it back, because the lambda
		// replaces the handler for the whole JVM.
		jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@After
	public void stopEngines() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
		// Engines are separate OS processes started under this JVM and would outlive the test;
		// each descendant is matched by its command line.
		ProcessHandle.current().descendants().filter(AppHarness::isEngine).forEach(ProcessHandle::destroy);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected MainActivity start() throws Exception {
		controller = Launcher.toMain(Launcher.launch());
		main = controller.get();
		return main;
	}

	protected static void until(String what, BooleanSupplier condition, long millis) throws InterruptedException {
		assertTrue(what, Launcher.idleUntil(condition, millis));
	}

	protected String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	protected void fill(String name, String server, String user, String password) {
		((EditText) main.findViewById(R.id.connect_name)).setText(name);
		((EditText) main.findViewById(R.id.connect_server)).setText(server);
		((EditText) main.findViewById(R.id.connect_username)).setText(user);
		((EditText) main.findViewById(R.id.connect_password)).setText(password);
	}

	/** Taps the connect button, a second after any earlier tap, as it takes no double clicks. */
	protected void tapButton() {
		// 1100 ms of main-looper time passes first, more than the 1000 ms MIN_CLICK_DELAY_TIME, so
		// back-to-back taps in a test all count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		main.findViewById(R.id.connect_btn_save).performClick();
	}

	/** Connects to the gateway on 127.0.0.1 with the account, as a user types it and taps. */
	protected void connect(String user, String password) throws InterruptedException {
		fill("office", "127.0.0.1", user, password);
		tapButton();
		until("connected", () -> buttonIs(R.string.frag1_connect_state_3), 20000);
	}

	/** Taps a tab and waits for one of its views. */
	protected void openTab(int tab, int view) throws InterruptedException {
		main.findViewById(tab).performClick();
		until("tab shown", () -> main.findViewById(view) != null, 1000);
	}

	protected boolean buttonIs(int state) {
		return main.getString(state).equals(text(R.id.connect_btn_save));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the dialog shown last. */
	protected static String alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog has been shown yet.
		return dialog == null ? null
				: ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	protected static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	protected static final int YES = DialogInterface.BUTTON_POSITIVE;

	protected static SharedPreferences prefs() {
		// The app's "config" settings file; tests write switches such as isAutoConnect here before
		// calling start.
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** Saves a connection as a successful connect does. */
	protected static void saved(String name, String ip) {
		ConnectionInfoModel conn = new ConnectionInfoModel();
		conn.setName(name);
		conn.setIp(ip);
		conn.setUsername("demo");
		conn.setPassword("demo123");
		((NeusoftClientApplication) RuntimeEnvironment.getApplication()).getDbTool().updateConn(null, conn);
	}

	/** The pid of the running VPN engine, or 0. */
	protected static long engine() {
		// Only live descendants count, and findFirst returns a single pid even if several match; 0
		// means none is running, which tests compare against.
		return ProcessHandle.current().descendants().filter(p -> p.isAlive() && isEngine(p)).mapToLong(ProcessHandle::pid)
				.findFirst().orElse(0);
	}

	private static boolean isEngine(ProcessHandle process) {
		return process.info().commandLine().orElse("").contains("miniopenvpn");
	}

	/** The gateway stand-in, on loopback. */
	protected static Process startGateway() throws IOException {
		Process gateway = new ProcessBuilder("python3", "stubs/gateway.py").redirectErrorStream(true).start();
		// Blocks until the script prints its first line. With stderr redirected into the same
		// stream, an error printed at startup shows in the assertion message.
		String ready = new BufferedReader(new InputStreamReader(gateway.getInputStream())).readLine();
		assertTrue("gateway: " + ready, ready != null && ready.contains("ready"));
		return gateway;
	}
}
