/*
 * Exercises the screens reached from the main one on the Robolectric host. They include the
 * saved-connection list, filled by inserting rows straight into conn_list, the settings checkboxes
 * across a restart, the log e-mail chooser, the about tab's dial, manual and site links, and the
 * file selector's result and cancel paths. For the list, the main activity is paused while
 * ConnectionInfoActivity runs and is resumed afterwards to read what the selection wrote into the
 * connect form.
 */
package com.neusoft.neusoftsslvpn;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neusoftsslvpn.activity.ConnectionInfoActivity;
import com.neusoft.neusoftsslvpn.db.ConnectionInfoDBHelper;
import com.neusoft.neusoftsslvpn.fileselector.FileSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import unnamed.FileConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppHarness {

	@Test
	public void savedConnectionsListDeleteAndSelect() throws Exception {
		start();
		SQLiteDatabase db = ConnectionInfoDBHelper.getInstance(main).getWritableDatabase();
		// Inserts 34 rows, conn0 to conn33, with update times 00 to 33 seconds, so a higher i is
		// newer.
		for (int i = 0; i < 34; i++) {
			// %02d pads the seconds: i = 5 gives "2015-01-01 00:00:05", which keeps the text order
			// the same as the time order.
			db.execSQL("insert into conn_list (name, ip, username, password, updatetime) values (?, ?, ?, ?, ?)",
					new Object[] { "conn" + i, "10.0.0." + i, "user" + i, "pw", String.format("2015-01-01 00:00:%02d", i) });
		}
		// The main activity is paused, as it would be while another screen covers it, and is
		// resumed only after the selection.
		controller.pause();
		ActivityController<ConnectionInfoActivity> list = Robolectric.buildActivity(ConnectionInfoActivity.class).setup();
		ExpandableListView view = list.get().findViewById(R.id.conn_lsv);
		android.widget.ExpandableListAdapter adapter = view.getExpandableListAdapter();
		// Only 32 groups are shown out of the 34 rows.
		assertEquals(32, adapter.getGroupCount());
		View group = adapter.getGroupView(0, false, null, view);
		// Group 0 is conn33, the newest row, so the newest comes first and group 1 is conn32.
		assertEquals("conn33", ((TextView) group.findViewById(R.id.group_title_txt)).getText());
		// The first group's colour mark is purple.
		assertEquals(main.getColor(R.color.purple),
				((ColorDrawable) ((android.widget.ImageView) group.findViewById(R.id.group_color)).getDrawable()).getColor());

		// A group's child 0 holds the server address, child 1 the user name, and child 2 the
		// delete and select buttons.
		View server = adapter.getChildView(1, 0, false, null, view);
		assertEquals("10.0.0.32", ((TextView) server.findViewById(R.id.child_text_after)).getText());
		View user = adapter.getChildView(1, 1, false, null, view);
		assertEquals("user32", ((TextView) user.findViewById(R.id.child_text_after)).getText());
		adapter.getChildView(1, 2, false, null, view).findViewById(R.id.child_btn_del).performClick();
		// Delete first asks for confirmation; the row goes only after the yes answer.
		assertEquals(main.getString(R.string.del_yesORno), alert());
		answer(YES);
		// The adapter drops the group in place: 31 groups remain instead of refilling to 32 from
		// the 33 rows left, and conn31 moves up to index 1.
		until("deleted", () -> adapter.getGroupCount() == 31 && "conn31".equals(adapter.getGroup(1)), 2000);
		// The table itself still holds 33 rows after one delete.
		assertEquals(33, ((NeusoftClientApplication) main.getApplication()).getDbTool().getAllInfo());

		// Select on the new group 1 picks conn31 and closes the list.
		adapter.getChildView(1, 2, false, null, view).findViewById(R.id.child_btn_sel).performClick();
		until("closed", () -> list.get().isFinishing(), 2000);
		controller.resume();
		// conn31's name, server and user are copied into the connect form.
		assertEquals("conn31", text(R.id.connect_name));
		assertEquals("10.0.0.31", text(R.id.connect_server));
		assertEquals("user31", text(R.id.connect_username));
	}

	@Test
	public void settingsStayAfterARestart() throws Exception {
		start();
		openTab(R.id.id_tab3, R.id.is_log);
		// Each box is clicked once; the checks after the restart show that both start unchecked
		// and that a click turns them on.
		main.findViewById(R.id.auto_reconnection).performClick();
		main.findViewById(R.id.is_log).performClick();
		// Calling start() again builds a new main activity, so the values below can come only from
		// stored settings.
		start();
		openTab(R.id.id_tab3, R.id.is_log);
		// auto_launch, which was not touched, stays unchecked.
		assertFalse(((CheckBox) main.findViewById(R.id.auto_launch)).isChecked());
		assertTrue(((CheckBox) main.findViewById(R.id.auto_reconnection)).isChecked());
		assertTrue(((CheckBox) main.findViewById(R.id.is_log)).isChecked());
	}

	@Test
	public void emailsTheLog() throws Exception {
		start();
		openTab(R.id.id_tab3, R.id.email_log);
		// With external storage removed, the log cannot be sent and the no-sdcard toast appears
		// instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main.findViewById(R.id.email_log).performClick();
		until("no storage", () -> main.getString(R.string.frag3_nosdcard).equals(toast()), 1000);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The log attached to the e-mail is taken from client.log in the cache folder.
		try (FileWriter log = new FileWriter(new File(main.getCacheDir(), "client.log"))) {
			log.write("engine line\n");
		}
		main.findViewById(R.id.email_log).performClick();
		// The chooser is started after some delay, so this polls for up to 5000 ms.
		until("chooser", () -> shadowOf(main).peekNextStartedActivity() != null, 5000);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(main.getString(R.string.email_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body carries the Android version line.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android: "));
		Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment must hold the same text as the cache log.
		assertEquals("engine line\n", new String(Files.readAllBytes(new File(attached.getPath()).toPath())));
	}

	@Test
	public void aboutLinksDialOpenTheManualAndTheSite() throws Exception {
		start();
		openTab(R.id.id_tab4, R.id.frag4_tel_num);
		// The manual is written to external storage, so storage must be mounted before its link is
		// tapped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.findViewById(R.id.frag4_tel_num).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + main.getString(R.string.frag4_tel_num), dial.getData().toString());

		main.findViewById(R.id.frag4_manual_pdf).performClick();
		Intent pdf = shadowOf(main).getNextStartedActivity();
		assertEquals("application/pdf", pdf.getType());
		File manual = new File(pdf.getData().getPath());
		// The manual is copied to sslvpn/manual.pdf under external storage and opened from there.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "sslvpn/manual.pdf"), manual);
		// The copy must begin with the PDF magic bytes.
		assertTrue(new String(Files.readAllBytes(manual.toPath())).startsWith("%PDF-"));
		// With activity checks on, Robolectric throws when nothing resolves the intent, so the
		// failed-open toast path runs.
		shadowOf(main.getApplication()).checkActivities(true);
		main.findViewById(R.id.frag4_manual_pdf).performClick();
		assertEquals(main.getString(R.string.failedOpen), toast());
		// Turns the checks off again so that the site link below can start its activity.
		shadowOf(main.getApplication()).checkActivities(false);

		main.findViewById(R.id.frag4_site_str).performClick();
		Intent site = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The site link opens the URL text from the string resource unchanged.
		assertEquals(main.getString(R.string.frag4_site_str), site.getData().toString());
	}

	@Test
	public void fileSelectorReturnsTheChosenFiles() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// Builds a small tree on external storage: a folder docs holding a.txt, and c.txt at the
		// top level.
		new File(root, "docs").mkdirs();
		assertTrue(new File(root, "docs/a.txt").createNewFile());
		assertTrue(new File(root, "c.txt").createNewFile());
		FileConfig config = new FileConfig();
		config.title = "Pick";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectorActivity.class)
				.putExtra("fileConfig", config);
		Activity selector = Robolectric.buildActivity(FileSelectorActivity.class, intent).setup().get();
		assertEquals("Pick", selector.getTitle());
		// The file list is the second child of the header's parent view.
		ListView files = (ListView) ((android.view.ViewGroup) selector.findViewById(R.id.zhou_file_head).getParent())
				.getChildAt(1);
		// A folder is listed with a trailing slash.
		assertEquals(Arrays.asList("c.txt", "docs/"), Arrays.asList(files.getAdapter().getItem(0), files.getAdapter().getItem(1)));
		// Position 1 is docs/, so this click enters the folder, where ".." comes first.
		files.performItemClick(null, 1, 1);
		assertEquals("..", files.getAdapter().getItem(0));
		// Inside docs, position 1 is a.txt, and this click selects it.
		files.performItemClick(null, 1, 1);
		RoboMenu menu = new RoboMenu(selector);
		selector.onCreateOptionsMenu(menu);
		// The item with id 10086 confirms the selection and returns it.
		selector.onOptionsItemSelected(menu.findItem(10086));
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		// The result holds the full path of each chosen file.
		assertEquals(Arrays.asList(new File(root, "docs/a.txt").getPath()),
				shadowOf(selector).getResultIntent().getStringArrayListExtra("result"));

		Activity cancelled = Robolectric.buildActivity(FileSelectorActivity.class, intent).setup().get();
		// Home cancels, and the result is RESULT_CANCELED.
		cancelled.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

		// Without a fileConfig extra, the title falls back to the file_select string.
		Activity plain = Robolectric.buildActivity(FileSelectorActivity.class).setup().get();
		assertEquals(plain.getString(R.string.file_select), plain.getTitle());
	}
}
