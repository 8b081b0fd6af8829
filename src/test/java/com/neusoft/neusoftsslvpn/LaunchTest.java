/*
 * Drives the app from its launcher on the Robolectric host and checks what the first start leaves
 * behind. It covers the executable engine and the generated client config in the cache folder, the
 * crash-handler chain, and the four tabs with their label colours. It also covers the three cases
 * of the saved-connections button, the clean-up when the main screen is destroyed, and the engine
 * rewrite after a package-replaced broadcast. Every test but the last begins with the harness's
 * start(); the last calls Launcher.launch directly, so only the splash runs.
 */
package com.neusoft.neusoftsslvpn;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neusoftsslvpn.activity.ConnectionInfoActivity;
import com.neusoft.neusoftsslvpn.service.AppInstallReceiver;
import com.neusoft.neusoftsslvpn.service.VpnService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import host.Launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppHarness {

	@Test
	public void launchesThroughTheSplashAndWritesItsFiles() throws Exception {
		start();
		File engine = new File(main.getCacheDir(), "miniopenvpn");
		// The engine is copied out of the assets at launch and must come out executable, or the
		// app could not run it.
		assertTrue(engine.canExecute());
		File config = new File(main.getCacheDir(), "neusoftclient.ovpn");
		// The config appears some time after launch, so this polls for up to 5000 ms for a
		// non-empty file instead of reading it at once.
		until("config written", () -> config.length() > 0, 5000);
		String text = new String(Files.readAllBytes(config.toPath()));
		assertTrue(text, text.startsWith("client\n") && text.contains("\nremote 0.0.0.0 1194\n"));
		// No '#' character may appear anywhere in the written config.
		assertFalse(text, text.contains("#"));

		// an uncaught exception goes on to the handler found at the start, which ends the app
		RuntimeException crash = new RuntimeException("crash");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		// The harness's list must hold exactly this one exception, so the handler passed it on
		// once.
		assertEquals(Arrays.asList(crash), crashes);
	}

	@Test
	public void tabsShowTheirFragments() throws Exception {
		start();
		// The three arrays are parallel: index i holds a tab, a view found only in that tab's
		// fragment, and that tab's label.
		int[] tabs = { R.id.id_tab1, R.id.id_tab2, R.id.id_tab3, R.id.id_tab4 };
		int[] views = { R.id.connect_btn_save, R.id.server_ip, R.id.is_log, R.id.frag4_tel_num };
		int[] labels = { R.id.tab1_txt, R.id.tab2_txt, R.id.tab3_txt, R.id.tab4_txt };
		// The loop runs from the fourth tab down to the first, so each click moves to a different
		// tab and the last one ends on tab 1.
		for (int i = 3; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			// The condition is already true, so the call is there only to let the click's queued
			// work run before the checks.
			until("tab shown", () -> true, 0);
			for (int j = 0; j < 4; j++) {
				View view = main.findViewById(views[j]);
				// A view counts only when it is both found and shown; for i = 2, only is_log may
				// pass.
				assertEquals(i == j, view != null && view.isShown());
				// The selected tab's label is blue and the other three are light grey.
				assertEquals(main.getColor(i == j ? R.color.img_blue : R.color.neu_textlightgray),
						((TextView) main.findViewById(labels[j])).getCurrentTextColor());
			}
			// The list button in the title bar is visible only while the first tab is selected.
			assertEquals(i == 0, main.findViewById(R.id.title_txt_list).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void listButtonOpensSavedConnectionsOnlyWhenIdleAndSaved() throws Exception {
		start();
		// With no saved connection, the click gives the no-data toast instead of opening anything.
		main.findViewById(R.id.title_txt_list).performClick();
		assertEquals(main.getString(R.string.frag1_hasnodata), toast());
		saved("office", "127.0.0.1");
		main.findViewById(R.id.title_txt_list).performClick();
		// Once one connection is saved, the same click starts ConnectionInfoActivity.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ConnectionInfoActivity.class.getName(), opened.getComponent().getClassName());

		fill("office", "127.0.0.1", "demo", "demo123");
		tapButton();
		// The button text switching to the connecting state shows that the connection attempt has
		// begun.
		until("connecting", () -> buttonIs(R.string.frag1_connect_state_2), 1000);
		main.findViewById(R.id.title_txt_list).performClick();
		// While a connection is under way, the list is refused with the cannot-check toast.
		assertEquals(main.getString(R.string.frag1_cannotcheck), toast());
		// no gateway runs in this class
		until("unreachable", () -> main.getString(R.string.service_unreachable).equals(toast()), 10000);
		// After the unreachable toast, the button must fall back to its connect text.
		until("back to connect", () -> buttonIs(R.string.frag1_connect_state_1), 5000);
	}

	@Test
	public void closingTheMainScreenClearsTheSession() throws Exception {
		start();
		File ca = new File(main.getCacheDir(), "ca.crt");
		// createNewFile returns true only when the file did not exist yet, so ca.crt is known to
		// be new here.
		assertTrue(ca.createNewFile());
		NeusoftClientApplication.DNS = "10.8.0.1";
		NeusoftClientApplication.ipRouteDest.add("192.168.10.0");
		// Runs the activity's teardown in platform order; the asserts below expect it to delete
		// ca.crt, reset DNS to an empty string, empty the route list and stop VpnService.
		controller.pause().stop().destroy();
		assertFalse(ca.exists());
		assertEquals("", NeusoftClientApplication.DNS);
		assertTrue(NeusoftClientApplication.ipRouteDest.isEmpty());
		Intent stopped = shadowOf(main.getApplication()).getNextStoppedService();
		assertEquals(VpnService.class.getName(), stopped.getComponent().getClassName());
		// the closed screen's tabs no longer take the service's broadcasts
		main.getApplication().sendBroadcast(new Intent("com.neusoft.openvpn.stop"));
		main.getApplication().sendBroadcast(new Intent("com.neusoft.openvpn.clearstatus"));
		// The test passes as long as delivering both broadcasts raises nothing.
		until("broadcasts delivered", () -> true, 0);
	}

	@Test
	public void packageReplacedRewritesTheEngine() throws Exception {
		// launch() installs ShadowHostContext and starts only the splash; no main screen is built
		// in this test.
		Launcher.launch();
		File engine = new File(RuntimeEnvironment.getApplication().getCacheDir(), "miniopenvpn");
		// Deleting first means that exists() below can only turn true through the rewrite.
		engine.delete();
		// Robolectric leaves the receiver's <data> out of its filter, so the broadcast names it
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED,
				Uri.parse("package:" + RuntimeEnvironment.getApplication().getPackageName()))
				.setClass(RuntimeEnvironment.getApplication(), AppInstallReceiver.class));
		until("engine written", engine::exists, 2000);
		// The rewritten engine must match the minivpn5.armeabi-v7a asset byte for byte.
		try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("minivpn5.armeabi-v7a")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(engine.toPath()));
		}
	}
}
