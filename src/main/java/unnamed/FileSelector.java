/*
 * Builds a vertical layout of a head text and a ListView, and keeps files parallel to the adapter
 * rows, so each row position maps to its File. A row tap hands that File to itemListener, which
 * may call open or toggle; both redraw through show and then notify stateListener. Both listeners
 * are public fields and must be set before the first tap.
 */
package unnamed;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neusoftsslvpn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A file list over the external storage, in a view with a head line above it. The row ".."
 * goes up a folder; selected files are marked with a check.
 */
public class FileSelector {
	public View view;
	public SelectorItemListener itemListener;
	public SelectorStateListener stateListener;

	private final File root = Environment.getExternalStorageDirectory();
	private final ArrayList<File> files = new ArrayList<File>();
	/**
	 * Selections are kept by path and stay selected while other folders are shown.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private File folder;

	public FileSelector(Activity activity, FileConfig config) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView head = new TextView(activity);
		head.setId(R.id.zhou_file_head);
		head.setText(R.string.file_select);
		layout.addView(head);
		ListView list = new ListView(activity);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				itemListener.onItemClick(FileSelector.this, files.get(position));
			}
		});
		layout.addView(list);
		view = layout;
		show(root);
	}

	public File getFolder() {
		return folder;
	}

	public void open(File dir) {
		show(dir);
		stateListener.onStateChanged(this);
	}

	public void toggle(File file) {
		// remove returns false when the path was absent, so this one call unselects a selected
		// file or selects a new one.
		if (!selected.remove(file.getPath())) {
			selected.add(file.getPath());
		}
		show(folder);
		stateListener.onStateChanged(this);
	}

	public ArrayList<String> getSelectedFiles() {
		return selected;
	}

	private void show(File dir) {
		folder = dir;
		files.clear();
		adapter.clear();
		// At the storage root no ".." row is added, so the list never goes above it.
		if (!dir.equals(root)) {
			files.add(dir.getParentFile());
			adapter.add("..");
		}
		// listFiles gives null for a folder it cannot read, which then shows only the ".." row, or
		// nothing at the root.
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				files.add(child);
				adapter.add((selected.contains(child.getPath()) ? "\u2713 " : "") + child.getName()
						+ (child.isDirectory() ? "/" : ""));
			}
		}
	}
}
