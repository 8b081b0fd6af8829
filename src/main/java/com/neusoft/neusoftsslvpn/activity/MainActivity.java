/*
 * Hosts the app's main screen: four bottom tabs that switch among fragments inside R.id.content,
 * plus a title-bar control that opens ConnectionInfoActivity. onCreate builds the views and
 * selects tab 0 through initView, registers a receiver whose broadcasts toggle listDisabled, and
 * on a background thread copies a filtered client.ovpn asset into the VPN config path. Every tab
 * change goes through setTabSelection, which resets all four tab styles, hides every existing
 * fragment, then shows or adds the chosen one in one transaction. onDestroy clears shared static
 * VPN state, stops VpnService and kills the process.
 */
package com.neusoft.neusoftsslvpn.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.neusoft.neusoftsslvpn.BaseActivity;
import com.neusoft.neusoftsslvpn.NeusoftClientApplication;
import com.neusoft.neusoftsslvpn.R;
import com.neusoft.neusoftsslvpn.service.VpnService;
import com.neusoft.neusoftsslvpn.util.Directory;
import com.neusoft.neusoftsslvpn.util.IOUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Fragments for tabs 0 to 3; each stays null until its tab is first selected, and after that
	 * it is reused through show/hide rather than added again.
	 */
	private Frag1Activity frag1Activity;
    private Frag2Activity frag2Activity;
    private Frag3Activity frag3Activity;
    private Frag4Activity frag4Activity;
	/**
	 * Label, icon and clickable container for each tab; clearSelection gives all of them the
	 * unselected look, and setTabSelection then restyles only the chosen one.
	 */
	private TextView frag1Text;
	private TextView frag2Text;
	private TextView frag3Text;
	private TextView frag4Text;
	private ImageView frag1Image;
	private ImageView frag2Image;
	private ImageView frag3Image;
	private ImageView frag4Image;
	private View frag1LL;
	private View frag2LL;
	private View frag3LL;
	private View frag4LL;
	
//	標題欄點選按鈕
	private TextView title_txt_list;
	private ImageView title_img_arrow;
	
    /**
     * Assigned from getApplication() in initView; onClick and onDestroy use it for the database
     * tool, so it must be set before either runs.
     */
    private NeusoftClientApplication application = null;
    private FragmentManager fragmentManager;
    /**
     * Set and cleared by mReceiver on the main thread; while true, tapping the title control shows
     * a toast instead of opening connection info.
     */
    private boolean listDisabled = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉程式的標題欄
        setContentView(R.layout.activity_main);
        
        //添加狀態欄的色調
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	// From KITKAT (API 19) on, the status and navigation bars are drawn translucent over
        	// the layout; older versions keep opaque bars.
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        
       // initView must come first because the setTabSelection calls inside it need the views and
       // fragmentManager that it assigns.
       initView();
       registerReceiver();
       // The asset copy does file I/O, so it runs off the main thread; nothing waits for it, so
       // the config file may not exist yet when the UI first appears.
       Thread fileSystem = new Thread(new Runnable() {	
		@Override
		public void run() {
				initFileSystem();
			}
		});
    fileSystem.start();
}
    
    @Override
    public void onResume(){
        super.onResume();
        // Baidu Mobile Statistics page tracking; each onResume call here is paired with
        // StatService.onPause in onPause.
        StatService.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        StatService.onPause(this);
    }
    
    // 動態監聽頁面跳轉所引起的列表項的隱藏和顯示.
     private void registerReceiver() {
		// These action strings must match the senders' strings character for character, because
		// mReceiver compares against the same literals.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.neusoft.list.diable");
		filter.addAction("com.neusoft.list.enable");
		this.registerReceiver(mReceiver, filter);
	}
     
     /**
      * Any other action leaves listDisabled unchanged; whichever of disable or enable arrives last
      * decides the state.
      */
     private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.neusoft.list.diable".equals(action)){
				listDisabled = true;
			}else if("com.neusoft.list.enable".equals(action)){
				listDisabled = false;
			}
		}
     };

    private void initFileSystem() {
	    // The copy runs only when no config file exists, so a file already present is never
	    // overwritten on later launches.
	    boolean hasFile = IOUtil.isFileExist(Directory.getVpnConfigFilePath(this, "neusoftclient"));
		if(!hasFile){
			StringBuffer sb = new StringBuffer();
		    File neusoftclient = new File(Directory.getVpnConfigFilePath(this, "neusoftclient"));
			InputStream inStream = null;
			BufferedWriter bw = null;
			try {
				inStream = getAssets().open("client.ovpn");
				BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
				String line;
				while (((line = br.readLine()) != null)){
					// Only lines whose first character is "#" are dropped, so an indented "  #"
					// line is kept; each kept line gets a trailing newline, e.g. input lines "#
					// note" and "dev tun" produce the file text "dev tun\n".
					if(!line.startsWith("#")){
						sb.append(line);
						sb.append("\n");
					}
				}
		
				// The writer is opened only after the whole asset has been read, so a read failure
				// creates no file and the copy is tried again on the next launch.
				FileWriter fw = new FileWriter(neusoftclient);
				bw = new BufferedWriter(fw);
				bw.write(sb.toString());
				bw.flush();
				
			} catch (IOException e) {
				// Failures are only printed; the background thread ends without telling the UI.
				e.printStackTrace();
			} finally {
				IOUtil.closeIO(inStream);
				IOUtil.closeIO(bw);
			}
				
		}
	}

	/**
	 * Called from initView and onClick with 0 to 3; it must run on the main thread after
	 * fragmentManager is set.
	 */
	@SuppressLint("ResourceAsColor")
	private void setTabSelection(int index) {
        // 每次選中之前先清楚掉上次的選中狀態
        clearSelection();
        // 開啟一個Fragment事務
        FragmentTransaction transaction = fragmentManager.beginTransaction();
  
        // 先隱藏掉所有的Fragment，以防止有多個Fragment顯示在介面上的情況
        hideFragments(transaction);
        // Each case sets that tab's selected icon, blue label and white background, toggles the
        // title control, then adds the fragment on first use or shows the hidden one; an index
        // outside 0 to 3 leaves every fragment hidden and every tab unselected.
        switch (index) {
        case 0:
        	changeTitleView(0);// 顯示或隱藏標題欄按鈕.
        	// 當被選中時改變其對應的控制元件的狀態
            frag1Image.setImageResource(R.drawable.connect_select);
            frag1Text.setTextColor(getResources().getColor(R.color.img_blue));
            frag1LL.setBackgroundColor(Color.WHITE);
            if (frag1Activity == null) {
                //如果FirstTabFragment為空，則建立一個並新增到介面上
                frag1Activity= new Frag1Activity();
                transaction.add(R.id.content, frag1Activity);
            } else {
                //如果FirstTabFragment不為空，則直接將它顯示出來
                transaction.show(frag1Activity);
            }
            break;
        case 1:
        	changeTitleView(1);// 顯示或隱藏標題欄按鈕.
        	frag2Image.setImageResource(R.drawable.monitor_selected);
        	frag2Text.setTextColor(getResources().getColor(R.color.img_blue));
        	frag2LL.setBackgroundColor(Color.WHITE);
            if (frag2Activity == null) {
                frag2Activity = new Frag2Activity();
                transaction.add(R.id.content, frag2Activity);
            } else {
                transaction.show(frag2Activity);
            }
            break;
        case 2:
        	changeTitleView(2);//顯示或隱藏標題欄按鈕.
        	frag3Image.setImageResource(R.drawable.setting_selected);
        	frag3Text.setTextColor(getResources().getColor(R.color.img_blue));
        	frag3LL.setBackgroundColor(Color.WHITE);
            if (frag3Activity == null) {
                frag3Activity = new Frag3Activity();
                transaction.add(R.id.content, frag3Activity);
            } else {
                transaction.show(frag3Activity);
            }
            break;
        case 3:
        	changeTitleView(3);//顯示或隱藏標題欄按鈕.
        	frag4Image.setImageResource(R.drawable.about_select);
        	frag4Text.setTextColor(getResources().getColor(R.color.img_blue));
        	frag4LL.setBackgroundColor(Color.WHITE);
            if (frag4Activity == null) {
                frag4Activity = new Frag4Activity();
                transaction.add(R.id.content, frag4Activity);
            } else {
                transaction.show(frag4Activity);
            }
            break;
        }
        // A single commit carries both the hiding of the previous fragment and the show/add of the
        // new one, so the swap happens together.
        transaction.commit();
    }
	
	/**
	 * Only tab 0 shows the title list text and arrow; every other id hides both with GONE, which
	 * also frees their layout space.
	 */
	private void changeTitleView(int id) {
		if(id==0){
			title_txt_list.setVisibility(View.VISIBLE);
			title_img_arrow.setVisibility(View.VISIBLE);
		}else{
			title_txt_list.setVisibility(View.GONE);
			title_img_arrow.setVisibility(View.GONE);
		}
	}

	/**
	 * Null fields are skipped because a fragment exists only after its tab has been chosen once.
	 */
	private void hideFragments(FragmentTransaction transaction) {
        if (frag1Activity != null) {
            transaction.hide(frag1Activity);
        }
        if (frag2Activity != null) {
            transaction.hide(frag2Activity);
        }
        if (frag3Activity != null) {
            transaction.hide(frag3Activity);
        }
        if (frag4Activity != null) {
            transaction.hide(frag4Activity);
        }
    }
    
    //清除控制元件改變效果
    private void clearSelection() {
        frag1Image.setImageResource(R.drawable.connect);
        frag2Image.setImageResource(R.drawable.monitor);
        frag3Image.setImageResource(R.drawable.setting);
        frag4Image.setImageResource(R.drawable.about);
        frag1LL.setBackgroundColor(Color.TRANSPARENT);
        frag2LL.setBackgroundColor(Color.TRANSPARENT);
        frag3LL.setBackgroundColor(Color.TRANSPARENT);
        frag4LL.setBackgroundColor(Color.TRANSPARENT);
        frag1Text.setTextColor(getResources().getColor(R.color.neu_textlightgray));
        frag2Text.setTextColor(getResources().getColor(R.color.neu_textlightgray));
        frag3Text.setTextColor(getResources().getColor(R.color.neu_textlightgray));
        frag4Text.setTextColor(getResources().getColor(R.color.neu_textlightgray));
    }
    
    
    private void initView() {
    	// deleteCA is called again in onDestroy, so it runs at both ends of the activity's life.
    	IOUtil.deleteCA(this);
    	application = (NeusoftClientApplication)getApplication();
        frag1LL = findViewById(R.id.id_tab1);
        frag2LL = findViewById(R.id.id_tab2);
        frag3LL = findViewById(R.id.id_tab3);
        frag4LL = findViewById(R.id.id_tab4);
        frag1Image = (ImageView) findViewById(R.id.tab1_img);
        frag2Image = (ImageView) findViewById(R.id.tab2_img);
        frag3Image = (ImageView) findViewById(R.id.tab3_img);
        frag4Image = (ImageView) findViewById(R.id.tab4_img);
        frag1Text = (TextView) findViewById(R.id.tab1_txt);
        frag2Text = (TextView) findViewById(R.id.tab2_txt);
        frag3Text = (TextView) findViewById(R.id.tab3_txt);
        frag4Text = (TextView) findViewById(R.id.tab4_txt);
        frag1LL.setOnClickListener(this);
        frag2LL.setOnClickListener(this);
        frag3LL.setOnClickListener(this);
        frag4LL.setOnClickListener(this);
        
        //組裝標題欄的按鈕和點選事件.
        title_txt_list = (TextView) findViewById(R.id.title_txt_list);
        title_img_arrow = (ImageView) findViewById(R.id.title_img_arrow);
        title_txt_list.setOnClickListener(this);
        title_img_arrow.setOnClickListener(this);
        
        fragmentManager = getFragmentManager();
        // 第一次啟動時先建立第2個tab，再選中第1個tab
        setTabSelection(1);
        // The second call hides the fragment the first call added, so fragments 1 and 0 both exist
        // from startup and later taps on tab 1 only show it.
        setTabSelection(0);
    }

	@Override
	public void onClick(View v) {
		// Both title controls open connection info. listDisabled is checked first, then an empty
		// database, and only if neither applies does the activity start.
		switch (v.getId()) {  
	    case R.id.title_img_arrow:
	    case R.id.title_txt_list:{
	    	// 跳轉到連線資訊介面.
	    	if(listDisabled){
	    		showToast(MainActivity.this, getString(R.string.frag1_cannotcheck), Toast.LENGTH_LONG);
	    	}else if(application.getDbTool().getAllInfo()==0){
	    		// 當前數據庫中沒有資料,禁止跳轉到日誌頁面.
	   			showToast(MainActivity.this, getString(R.string.frag1_hasnodata), Toast.LENGTH_LONG);
	    	}else{
	    		// Reached only when listDisabled is false and getAllInfo() is nonzero; a negative
	    		// result also counts as having data.
	    		Intent intent = new Intent();
	    		intent.setClass(MainActivity.this, ConnectionInfoActivity.class);
	    		startActivity(intent);
	    	}
	    	break;
	    }
	    // Tab containers map to indexes 0 to 3 in layout order; tapping the tab that is already
	    // selected still runs the full reset and reselect.
	    case R.id.id_tab1:
	        setTabSelection(0);
	        break;
	    case R.id.id_tab2:
	        setTabSelection(1);
	        break;
	    case R.id.id_tab3:
	        setTabSelection(2);
	        break;
	    case R.id.id_tab4:
	        setTabSelection(3);
	        break;
	    default:
	        break;
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//釋放所有資源.
		 IOUtil.deleteCA(this);
		// Teardown order: release the database, clear the static route list and DNS held on the
		// application class, stop the listener and the service, then end the process.
		application.getDbTool().releaseDB();
		NeusoftClientApplication.ipRouteDest.clear();//清空靜態路由之前儲存的記錄.
		NeusoftClientApplication.DNS = "";//清除dns記錄.
		VpnService.stopListen();
		 Intent intent = new Intent(this, VpnService.class);
		stopService(intent);
		this.finish();
		// Killing the process ends every thread and discards all static fields, so the next launch
		// starts from fresh state.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
