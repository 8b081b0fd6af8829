/*
 * Hosts a file picker in an activity. It builds a FileSelector from the FileConfig in the
 * launching intent, hooks item and state listeners to this activity, and shows the selector's view
 * with its head section hidden. When the head is enabled, it adds an always-visible OK action and
 * an up button. OK returns the selected paths under "result" with RESULT_OK, and up finishes with
 * RESULT_CANCELED.
 */
package com.neusoft.neusoftsslvpn.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.neusoft.neusoftsslvpn.R;

import java.util.ArrayList;

import unnamed.FileConfig;
import unnamed.FileSelector;
import unnamed.SelectorItemListener;
import unnamed.SelectorStateListener;

public class FileSelectorActivity extends Activity {
	private FileSelector selector;
	private FileConfig config;
	private boolean menuEnabled = true;

	private Class targetClass;
	public static Class getTargetClass(FileSelectorActivity a){
	    return a.targetClass;  
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = this.getIntent();
		targetClass = intent.getClass();
		if (intent != null) {
			try {
				// A missing extra leaves config null, which the title and menu logic treat as
				// defaults; only a failed read or cast falls back to a new FileConfig.
				config = (FileConfig) intent
						.getSerializableExtra("fileConfig");
			} catch (Exception e) {
				e.printStackTrace();
				config = new FileConfig();
			}

		}
		selector = new FileSelector(this, config);
		selector.itemListener = new SelectorItemListener(this);

		selector.stateListener = new SelectorStateListener(this);
		// Menu actions are handled only when the config, if given, shows the head. Otherwise every
		// item goes straight to the superclass.
		menuEnabled = config == null || config.showHead;

		//去掉顶部说明
		View headView = selector.view.findViewById(R.id.zhou_file_head);
		// The head is hidden in every case, so showHead only decides whether the menu is active.
		headView.setVisibility(View.GONE);
		setTitle(config == null ? getString(R.string.file_select)
				: config.title);

		setContentView(selector.view);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (menuEnabled) {
			// The id 10086 must match the case in onOptionsItemSelected.
			menu.add(Menu.NONE, 10086, Menu.NONE, R.string.general_ok)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (menuEnabled) {
			switch (item.getItemId()) {
			case 10086:
				final ArrayList<String> result = selector.getSelectedFiles();
				final Intent intent = new Intent(getApplicationContext(),
						targetClass);
				intent.putStringArrayListExtra("result", result);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case android.R.id.home:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			}
		}
		// Super is still called after finish(), so every item's return value comes from the
		// superclass.
		return super.onOptionsItemSelected(item);
	}
}
