/*
 * Adapts a list of string maps, one per saved connection, to an expandable list. Each group row
 * shows the "ServiceName" entry with a colored bar and an arrow chosen by "isSelected". Each group
 * has three children: the server IP, the user name and a row with delete and select buttons.
 * getChildView records the group it is building in currentPosition, and onClick uses that index to
 * pick the entry. Select copies the entry into a ConnectionInfoModel set on the application and
 * sends message 1 to the handler; delete, after a yes/no dialog, removes the entry from the
 * database and the list, resets the application's connection and sends message 0.
 */
package com.neusoft.neusoftsslvpn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neusoftsslvpn.BaseActivity;
import com.neusoft.neusoftsslvpn.NeusoftClientApplication;
import com.neusoft.neusoftsslvpn.R;
import com.neusoft.neusoftsslvpn.db.ConnectionInfoModel;

import java.util.HashMap;
import java.util.List;

/**
 * 包装listview条目
 * Wrap item of listview
 * 
 */
@SuppressLint("InflateParams")
public class ExpandableListAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener {

	/**
	 * List shared with the caller; delete removes entries from this same list, and every map is
	 * read by key, so a missing key makes the following toString throw NullPointerException.
	 */
	private List<HashMap<String, String>> infoList = null;
	private LayoutInflater inflater = null;
	private Handler handler = null;
	/**
	 * Index of the group whose children were last built by getChildView; it is -1 until then and
	 * is read by both button handlers.
	 */
	private int currentPosition = -1;
	/**
	 * Color bar resources, cycled by group index modulo 4.
	 */
	private int[] colors = new int[] { R.color.purple, R.color.blue,
			R.color.blackblue, R.color.red };

	private NeusoftClientApplication application = null;
	private Button child_del;
	private Button child_sel;
	private Context context;

	public ExpandableListAdapter(List<HashMap<String, String>> list,
			Context context, Handler handler,
			NeusoftClientApplication application) {
		this.infoList = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.handler = handler;
		this.application = application;
	}

	/**
	 * 获取列表展示的条数
	 * Get number of item show in listview
	 */
	@Override
	public int getGroupCount() {
		// Shows at most 32 groups: with 40 entries the list shows 32, with 5 it shows 5.
		return infoList.size() <= 32 ? infoList.size() : 32;
	}


	/**
	 * Get item of listview(that name)
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return infoList.get(groupPosition).get("ServiceName")
				.toString().trim();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are the positions themselves, and hasStableIds reports them as stable.
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly three children: 0 is the server IP, 1 is the user name and 2 is
		// the button row.
		return 3;
	}

	/**
	 * get item of listview(that serverip and username)
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return new StringBuilder(infoList.get(groupPosition)
				.get("ServiceIP").toString().trim()).append("|")
				.append(infoList.get(groupPosition).get("UserName").toString().trim())
				.toString();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder1 holder = null;
		// A recycled row keeps its holder in the tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.group_layout, null);
			holder = new ViewHolder1();
			holder.myLayout = (LinearLayout) convertView
					.findViewById(R.id.group_layout);
			holder.group_title = (TextView) convertView
					.findViewById(R.id.group_title_txt);
			holder.group_state = (ImageView) convertView
					.findViewById(R.id.group_state_arrow);
			holder.group_color = (ImageView) convertView
					.findViewById(R.id.group_color);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}

		holder.group_title.setText(infoList.get(groupPosition)
				.get("ServiceName").toString().trim());
		holder.group_state.setBackgroundResource(group_state_array[0]);

		// dynamic color bar height let it same to group height
		holder.myLayout.measure(w, h);
		// Because w and h are UNSPECIFIED specs, this is the layout's natural height; a 100 px row
		// gives an 80 px bar.
		int height = holder.myLayout.getMeasuredHeight();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.group_color
				.getLayoutParams();
		linearParams.height = height - 20;
		holder.group_color.setLayoutParams(linearParams);

		// Group 5 gets colors[5 % 4], the second color.
		holder.group_color.setImageResource(colors[groupPosition
				% colors.length]);

		// "1" shows group_state_array[1]; any other value, or a missing key, shows
		// group_state_array[0].
		if ("1".equals(infoList.get(groupPosition).get("isSelected"))) {
			holder.group_state.setBackgroundResource(group_state_array[1]);
		} else {
			holder.group_state.setBackgroundResource(group_state_array[0]);
		}

		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Overwritten on every call, so it holds the group of the most recent child built, which
		// onClick then acts on.
		currentPosition = groupPosition;
		View view = null;
		// Each call inflates a new view and ignores convertView; in the button row this adapter
		// becomes the click listener of both buttons.
		if (childPosition == 2) {
			view = this.inflater.inflate(R.layout.child_s_layout, null);
			child_del = (Button) view.findViewById(R.id.child_btn_del);
			child_sel = (Button) view.findViewById(R.id.child_btn_sel);
			child_del.setOnClickListener(this);
			child_sel.setOnClickListener(this);
		} else {
			view = this.inflater.inflate(R.layout.child_layout, null);
			TextView child_text = (TextView) view.findViewById(R.id.child_text);
			TextView child_text_after = (TextView) view
					.findViewById(R.id.child_text_after);
			if (childPosition == 0) {
				child_text.setText(context.getResources().getString(
						R.string.connectlist_serverip));
				child_text_after.setText(infoList.get(groupPosition)
						.get("ServiceIP").toString().trim());
			}
			if (1 == childPosition) {
				child_text.setText(context.getResources().getString(
						R.string.connectlist_username));
				child_text_after.setText(infoList.get(groupPosition)
						.get("UserName").toString().trim());
			}
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class ViewHolder1 {
		LinearLayout myLayout;
		ImageView group_color;
		ImageView group_state;
		TextView group_title;
	}

	/**
	 * Arrow drawables indexed by selection state: 0 when not selected, 1 when selected.
	 */
	int[] group_state_array = new int[] { R.drawable.group_down,
			R.drawable.group_up };

	/**
	 * Size 0 with mode UNSPECIFIED, so measure in getGroupView lets the layout report its own
	 * height.
	 */
	int w = View.MeasureSpec.makeMeasureSpec(0,
			View.MeasureSpec.UNSPECIFIED);
	int h = View.MeasureSpec.makeMeasureSpec(0,
			View.MeasureSpec.UNSPECIFIED);

	/**
	 * 监听删除和选择
	 * Listen to delete and select
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.child_btn_del:
			BaseActivity.showAlertDialog_YES_NO(context,
					context.getString(R.string.del_yesORno),
					context.getString(R.string.general_yes),
					context.getString(R.string.general_no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// delete connectionInfo from database and infoList
							application
									.getDbTool()
									.deleteConn(
											infoList.get(currentPosition).get("_id")
													.toString().trim());
							// The id was read from the entry before this removal; removing first
							// would make currentPosition point at the next entry or past the end.
							infoList.remove(currentPosition);
							// Replaces the application's connection with an empty model before
							// message 0 reaches the handler.
							application.setPubConn(new ConnectionInfoModel());
							handler.obtainMessage(0).sendToTarget();
						}

					}, null);
			break;
		case R.id.child_btn_sel:
			// Copies the chosen entry, password included, into a new model; a missing key throws
			// before the handler is told.
			ConnectionInfoModel conn = new ConnectionInfoModel();
			conn.set_id(infoList.get(currentPosition).get("_id")
					.toString().trim());
			conn.setName(infoList.get(currentPosition)
					.get("ServiceName").toString().trim());
			conn.setIp(infoList.get(currentPosition).get("ServiceIP")
					.toString().trim());
			conn.setUsername(infoList.get(currentPosition).get("UserName")
					.toString().trim());
			conn.setPassword(infoList.get(currentPosition)
					.get("UserPassWord").toString().trim());
			application.setPubConn(conn);
			// Sent after setPubConn, so the handler sees the new connection already in place.
			handler.obtainMessage(1).sendToTarget();
			break;
		}
	}

}
