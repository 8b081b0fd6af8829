package unnamed;

import android.app.Activity;

/**
 * Shows the selector's state, the open folder and how many files are selected, under the
 * activity's title.
 */
public class SelectorStateListener {
	private final Activity activity;

	public SelectorStateListener(Activity activity) {
		this.activity = activity;
	}

	public void onStateChanged(FileSelector selector) {
		if (activity.getActionBar() != null) {
			activity.getActionBar().setSubtitle(
					selector.getFolder().getPath() + " (" + selector.getSelectedFiles().size() + ")");
		}
	}
}
