/*
 * Shows a bottom action sheet that asks the user to choose automatic or manual input.
 * showActionSheet first saves the activity and handler in static fields. It then inflates the
 * sheet layout and binds its scroll, content, title and cancel views onto an ActionSheetDialog.
 * Next it wraps that layout in a styled Dialog placed at the bottom-left, and finally adds the two
 * blue items and shows the sheet.
 */
package com.neusoft.neusoftsslvpn.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.neusoft.neusoftsslvpn.BaseActivity;
import com.neusoft.neusoftsslvpn.R;

import unnamed.ActionSheet;
import unnamed.ActionSheetDialog;
import unnamed.AutoInputListener;
import unnamed.CancelClickListener;
import unnamed.ManualInputListener;
import unnamed.SheetHolder;
import unnamed.SheetItemColor;

/*
 * 向上弹出Popwindow工具类
 */
public class SelectHeadTools extends BaseActivity {
	public static Handler callbackHandler = null;
	public static ActionSheet actionSheet = null;

	public static SheetHolder sheetHolder = new SheetHolder();	
	
	public static Context activityContext = null;
	
	public static void showActionSheet(final Activity context,final Handler handler) {
		// These are static, so they outlive this call, and each new call replaces the previous
		// activity and handler.
		SelectHeadTools.activityContext = context;
		callbackHandler = handler; // 回调Handler
		ActionSheetDialog sheet = new ActionSheetDialog(context);
		View view = LayoutInflater.from(sheet.context).inflate(R.layout.view_actionsheet, null);
		// Giving the sheet a minimum width equal to the display width makes it span the whole
		// screen.
		view.setMinimumWidth(sheet.display.getWidth());
		sheet.scrollView = (ScrollView) view.findViewById(R.id.sLayout_content);
		sheet.contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_content);
		sheet.titleView = (TextView) view.findViewById(R.id.txt_title);
		sheet.cancelView = (TextView) view.findViewById(R.id.txt_cancel);
		sheet.cancelView.setOnClickListener(new CancelClickListener(sheet));
		sheet.dialog = new Dialog(sheet.context, R.style.ActionSheetDialogStyle);
		sheet.dialog.setContentView(view);
		// 对话框贴在屏幕左下角
		Window window = sheet.dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.x = 0;
		attributes.y = 0;
		window.setAttributes(attributes);
		String title = context.getString(R.string.crt_selectInputType);
		sheet.showTitle = true;
		sheet.titleView.setVisibility(View.VISIBLE);
		sheet.titleView.setText(title);
		// Besides the cancel text, the back key or a touch outside the sheet also dismisses it.
		sheet.dialog.setCancelable(true);
		sheet.dialog.setCanceledOnTouchOutside(true);
		// The automatic option is added before the manual one, and only the manual listener
		// receives the activity.
		sheet.addSheetItem(
						context.getString(R.string.crt_auto),
						SheetItemColor.NEU_blue, new AutoInputListener())
				.addSheetItem(
						context.getString(R.string.crt_manu),
						SheetItemColor.NEU_blue, new ManualInputListener(context))
				.show();
	}

}
