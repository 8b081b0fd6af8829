package com.neusoft.neusoftsslvpn;

import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConnectTest extends AppHarness {
	private static Process gateway;

	@BeforeClass
	public static void startGatewayOnce() throws Exception {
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
		fill("office", "127.0.0.1", "demo", "demo123");
		tapButton();
		until("connected", () -> buttonIs(R.string.frag1_connect_state_3), 20000);
		assertEquals("office", NeusoftClientApplication.class.cast(main.getApplication()).getDbTool().getExactConn().getName());

		main.findViewById(R.id.id_tab2).performClick();
		until("status", () -> text(R.id.netSector).length() > 0 && text(R.id.data_sent).startsWith("1"), 10000);
		assertEquals("127.0.0.1", text(R.id.server_ip));
		assertEquals("10.8.0.2", text(R.id.client_ip));
		assertEquals("10.8.0.1", text(R.id.dns));
		assertEquals("192.168.10.0", text(R.id.netSector));
		String sent = text(R.id.data_sent);
		String time = text(R.id.client_connect_time);
		until("bytes grow", () -> !text(R.id.data_sent).equals(sent) && !text(R.id.client_connect_time).equals(time), 5000);

		main.findViewById(R.id.ll_segment_arrow).performClick();
		ListView routes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.segment_list);
		assertEquals(2, routes.getAdapter().getCount());
		assertEquals("192.168.20.0", routes.getAdapter().getItem(1));
		ShadowDialog.getLatestDialog().dismiss();

		main.findViewById(R.id.id_tab1).performClick();
		tapButton();
		answer(YES);
		until("disconnected, status cleared", () -> buttonIs(R.string.frag1_connect_state_1)
				&& text(R.id.server_ip).isEmpty() && text(R.id.dns).isEmpty(), 10000);
		until("engine gone", () -> ProcessHandle.current().descendants()
				.noneMatch(p -> p.info().commandLine().orElse("").contains("miniopenvpn")), 5000);
	}
}
