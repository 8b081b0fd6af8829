package unnamed;

import android.app.Activity;

import java.io.File;

/**
 * Handles a tap on a row of the file list: a folder opens, a file is selected or unselected.
 */
public class SelectorItemListener {

	public SelectorItemListener(Activity activity) {
	}

	public void onItemClick(FileSelector selector, File file) {
		if (file.isDirectory()) {
			selector.open(file);
		} else {
			selector.toggle(file);
		}
	}
}
