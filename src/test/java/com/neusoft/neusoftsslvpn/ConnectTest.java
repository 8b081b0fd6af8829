/*
 * Runs the app end to end against the gateway script, which is started once for the class and
 * stopped after it. The tests check what a user sees: a connect with status, routes and growing
 * counters; a disconnect that clears them; a refused password; field checks in order; a cancel
 * mid-connect; auto-connect at launch; a second main screen; a reconnect after the gateway drops
 * its sessions; a restart broadcast from the log reader; and the written log.
 */
package com.neusoft.neusoftsslvpn;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neusoftsslvpn.activity.MainActivity;
import com.neusoft.neusoftsslvpn.service.LoggerThread;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends AppHarness {
	private static Process gateway;

	@BeforeClass
	public static void startGatewayOnce() throws Exception {
		// A single gateway process serves every test in this class.
		gateway = startGateway();
	}

	@AfterClass
	public static void stopGateway() throws Exception {
		gateway.destroy();
		gateway.waitFor();
	}

	@Test
	public void connectsShowsStatusAndDisconnects() throws Exception {
		start();
		connect("demo", "demo123");
		assertEquals("office", NeusoftClientApplication.class.cast(main.getApplication()).getDbTool().getExactConn().getName());

		main.findViewById(R.id.id_tab2).performClick();
		// Waiting for netSector to fill and for the sent count to start with 1 lets the tab get
		// its first figures before any field is read.
		until("status", () -> text(R.id.netSector).length() > 0 && text(R.id.data_sent).startsWith("1"), 10000);
		assertEquals("127.0.0.1", text(R.id.server_ip));
		assertEquals("10.8.0.2", text(R.id.client_ip));
		assertEquals("10.8.0.1", text(R.id.dns));
		assertEquals("192.168.10.0", text(R.id.netSector));
		String sent = text(R.id.data_sent);
		String time = text(R.id.client_connect_time);
		// Both the byte count and the connect time have to change, which shows the tab keeps
		// refreshing instead of holding one snapshot.
		until("bytes grow", () -> !text(R.id.data_sent).equals(sent) && !text(R.id.client_connect_time).equals(time), 5000);

		main.findViewById(R.id.ll_segment_arrow).performClick();
		ListView routes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.segment_list);
		assertEquals(2, routes.getAdapter().getCount());
		assertEquals("192.168.20.0", routes.getAdapter().getItem(1));
		ShadowDialog.getLatestDialog().dismiss();

		main.findViewById(R.id.id_tab1).performClick();
		// With the button in its connected state, a tap asks for confirmation; YES starts the
		// disconnect behind a ProgressDialog held in currentDialog.
		tapButton();
		answer(YES);
		until("wait dialog", () -> BaseActivity.currentDialog instanceof ProgressDialog, 1000);
		// an application window, the kind an app may show
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, BaseActivity.currentDialog.getWindow().getAttributes().type);
		until("disconnected, status cleared", () -> buttonIs(R.string.frag1_connect_state_1)
				&& text(R.id.server_ip).isEmpty() && text(R.id.dns).isEmpty(), 10000);
		// The engine process has to be gone as well, not just the screen reset.
		until("engine gone", () -> engine() == 0, 5000);
	}

	@Test
	public void wrongPasswordToastsTheGatewaysMessage() throws Exception {
		start();
		fill("office", "127.0.0.1", "demo", "wrong");
		tapButton();
		until("refused", () -> "Wrong user name or password".equals(toast()), 10000);
		until("back to connect", () -> buttonIs(R.string.frag1_connect_state_1), 5000);
	}

	@Test
	public void checksTheFieldsBeforeConnecting() throws Exception {
		start();
		// Saving "office" first makes the second fill fail the duplicate-name check.
		saved("office", "10.0.0.1");
		fill("office", "", "demo", "demo123");
		// Each fill fixes only the previous fault, so the alerts show the order of the checks:
		// empty field, duplicate name, a host that is not a dotted IPv4 address, then no network.
		tapButton();
		assertEquals(main.getString(R.string.frag1_filltxt), alert());
		fill("office", "127.0.0.1", "demo", "demo123");
		tapButton();
		assertEquals(main.getString(R.string.frag1_dupName), alert());
		fill("home", "gateway.local", "demo", "demo123");
		tapButton();
		assertEquals(main.getString(R.string.frag1_notIP), alert());
		// With no active network, isNetworkAvailable is false even though every field passes.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fill("home", "127.0.0.1", "demo", "demo123");
		tapButton();
		until("no network", () -> main.getString(R.string.no_network).equals(toast()), 1000);
		until("back to connect", () -> buttonIs(R.string.frag1_connect_state_1), 1000);
	}

	@Test
	public void cancelsWhileConnecting() throws Exception {
		start();
		fill("office", "127.0.0.1", "demo", "demo123");
		tapButton();
		until("connecting", () -> buttonIs(R.string.frag1_connect_state_2), 1000);
		tapButton();
		answer(YES);
		until("cancelled", () -> buttonIs(R.string.frag1_connect_state_1), 10000);
		// The two-second sleep gives a late connect result time to arrive; the check with a zero
		// wait then requires that the cancelled state still holds.
		Thread.sleep(2000);
		until("stays cancelled", () -> buttonIs(R.string.frag1_connect_state_1), 0);
	}

	@Test
	public void connectsOnLaunchWithTheLastConnection() throws Exception {
		// The connection is saved and isAutoConnect is set before start, so the launch fills the
		// form from it and connects without a tap.
		saved("office", "127.0.0.1");
		prefs().edit().putBoolean("isAutoConnect", true).commit();
		start();
		assertEquals("office", text(R.id.connect_name));
		until("connected", () -> buttonIs(R.string.frag1_connect_state_3), 20000);
		// closing the screen stops its uptime clock with it
		controller.pause().stop().destroy();
		Thread.sleep(1500);
		// crashes must still be empty after 1.5 s, so no exception reached the default handler
		// once the screen was destroyed.
		assertEquals(Collections.emptyList(), crashes);
	}

	@Test
	public void aSecondMainScreenKeepsTheStatus() throws Exception {
		start();
		connect("demo", "demo123");
		// as the VPN's configure entry opens one
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		until("status shown", () -> "127.0.0.1".equals(((TextView) second.findViewById(R.id.server_ip)).getText().toString()),
				5000);
		// The static isConnected must still be true after the second screen starts.
		assertTrue(NeusoftClientApplication.isConnected);
	}

	@Test
	public void reconnectsWhenTheGatewayDrops() throws Exception {
		prefs().edit().putBoolean("isAutoReconnect", true).commit();
		start();
		connect("demo", "demo123");
		// A reconnect is shown by a new live pid, not by the button text alone.
		long first = engine();
		// the gateway drops its sessions and stays up
		new ProcessBuilder("kill", "-USR1", String.valueOf(gateway.pid())).start().waitFor();
		until("reconnected", () -> engine() > 0 && engine() != first && buttonIs(R.string.frag1_connect_state_3), 30000);
	}

	@Test
	public void unreachableNetworkRestartsWhenReconnectingIsOn() {
		prefs().edit().putBoolean("isAutoReconnect", true).commit();
		// Nothing is launched here: isConnected is set by hand and LoggerThread.run runs on this
		// thread over one log line, so the single expected broadcast comes from that line.
		NeusoftClientApplication.isConnected = true;
		Application app = RuntimeEnvironment.getApplication();
		new LoggerThread(new ByteArrayInputStream("write UDP: Network is unreachable (code=101)\n".getBytes()), app).run();
		assertEquals(Arrays.asList("com.neusoft.openvpn.restart"),
				shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList()));
	}

	@Test
	public void writesTheLogWhenAsked() throws Exception {
		prefs().edit().putBoolean("isWriteLog", true).commit();
		start();
		// quotes and backslashes travel escaped to the engine
		connect("quote", "it's a \\ test");
		// The certificate line checked next is the summary that IOUtil.parseJson writes when isLog
		// is set.
		String log = new String(Files.readAllBytes(new File(main.getCacheDir(), "client.log").toPath()));
		assertTrue(log, log.contains("Certificate is downloaded successfully."));
		assertTrue(log, log.contains("CA certificate: subject CN=SSL VPN Gateway CA"));
		assertTrue(log, log.contains("PUSH: Received control message: 'PUSH_REPLY,"));
	}
}
