/*
 * Help tab with three underlined links: the phone number opens the dialer, the manual opens a
 * bundled PDF, and the site opens in a viewer. The number and address are read from the label text
 * when the view is created. The manual is first copied from assets to a folder on external storage
 * and then opened from there. A wait dialog is shown before the dialer or manual is opened, and it
 * is closed in onResume on return or right away on failure.
 */
package com.neusoft.neusoftsslvpn.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neusoftsslvpn.BaseActivity;
import com.neusoft.neusoftsslvpn.R;

import java.io.File;
import java.io.IOException;

@SuppressLint("InflateParams")
public class Frag4Activity extends Fragment implements View.OnClickListener {
	/**
	 * Empty until onCreateView copies them from the labels.
	 */
	private String telNum = "", website = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag4layout, null);
		
		final TextView manual = (TextView) view.findViewById(R.id.frag4_manual_pdf); 
		final TextView tel = (TextView) view.findViewById(R.id.frag4_tel_num); 
		final TextView site  = (TextView) view.findViewById(R.id.frag4_site_str);
		
		manual.setOnClickListener(this);
		
	    // setFlags replaces all paint flags with underline alone, so antialiasing is switched back
	    // on afterwards; the same pair follows for each link.
	    manual.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
	    manual.getPaint().setAntiAlias(true);//抗锯齿
	    
	    tel.setOnClickListener(this);
	    
	    tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
	    tel.getPaint().setAntiAlias(true);//抗锯齿

	    site.setOnClickListener(this);
	    
	    site.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
	    site.getPaint().setAntiAlias(true);//抗锯齿
	    
	    // The trimmed label text becomes the dial number and the site URI as shown.
	    telNum = tel.getText().toString().trim();
	    website = site.getText().toString().trim();
	    
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Closes the wait dialog left open when the user went to the dialer or the PDF viewer.
		BaseActivity.closeCurrentDialog();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag4_tel_num:
			BaseActivity.showWaitDialog(getActivity(), getString(R.string.waiting));

			// ACTION_DIAL only fills in the dialer; the user still places the call.
			Intent telIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + telNum));
			this.startActivity(telIntent);
			break;
		case R.id.frag4_manual_pdf:
			BaseActivity.showWaitDialog(getActivity(), getString(R.string.reading));

			String path = Environment.getExternalStorageDirectory()+"/sslvpn";
			try {
				File file = new File(path);
				// mkdirs also creates any missing parent folders before the copy.
				if(!file.exists()){
					file.mkdirs();
				}
				BaseActivity.assetsDataToSD(getActivity(), path+"/manual.pdf");
			} catch (IOException e){
				e.printStackTrace();
				BaseActivity.closeCurrentDialog();
				BaseActivity.showToast(getActivity(), getString(R.string.failedOpen), Toast.LENGTH_LONG);
				// A failed copy leaves the case here, so the viewer is never opened on a missing
				// file.
				break;
			}
			try {
				String pdfFile = path+"/manual.pdf";
				Intent intent = BaseActivity.getPdfFileIntent(pdfFile);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				BaseActivity.closeCurrentDialog();
				BaseActivity.showToast(getActivity(), getString(R.string.failedOpen), Toast.LENGTH_LONG);
			}
			break;
		case R.id.frag4_site_str:
		    Intent intent = new Intent();
		    intent.setAction(Intent.ACTION_VIEW);
		    // The label text is parsed as-is into the URI for ACTION_VIEW.
		    Uri content_url = Uri.parse(website);
		    intent.setData(content_url);
		    startActivity(intent);
			break;
		}
	}
	
}
