/*
 * Lets the user install the LeKeTang APK, downloading it first if it is not already on the SD
 * card. The activity registers itself with the shared LeKeTangAPKDownloadManager as its progress
 * listener. The manager then reports byte counts through setProgress, which moves the bar and text
 * and closes the screen at 100%.
 */
package com.android.hht.superstudent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.hht.superstudent.update.LeKeTangAPKDownloadManager;
import com.android.hht.superstudent.utils.PublicUtils;

import java.io.File;

public class LeKeTangApkDownloadActivity  extends RootActivity implements 
      View.OnClickListener,LeKeTangAPKDownloadManager.DownloadProgress{
	
	private TextView downloading_progress_tv = null;
	private ProgressBar downloading_progressbar= null;
	private LinearLayout download_layout=null;
	private LinearLayout downloading_layout=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_le_ke_tang_apk_download);
		// Registration comes before initView(), so the views must exist before the manager sends
		// its first progress update.
		LeKeTangAPKDownloadManager.getInstance(this).setProgress(this);
		initView();
	}
	
	private void initView(){
		TextView tv = (TextView) findViewById(R.id.title_view);
		tv.setVisibility(View.INVISIBLE);
		findViewById(R.id.back_btn).setOnClickListener(this);
		Button leketang_apk_download_btn = (Button) findViewById(R.id.leketang_apk_download_btn);
		leketang_apk_download_btn.setOnClickListener(this);
		downloading_progress_tv = (TextView) findViewById(R.id.downloading_progress_tv);
		downloading_progressbar = (ProgressBar) findViewById(R.id.downloading_progressbar);
		downloading_progressbar.setMax(100);
		download_layout = (LinearLayout) findViewById(R.id.download_layout);
		downloading_layout = (LinearLayout) findViewById(R.id.downloading_layout);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leketang_apk_download_btn:
			File file = new File("/mnt/sdcard/SuperFile/SchoolFantasyDalteria.apk");
			// A file already at the fixed path is handed to the installer intent without checking
			// that it is complete, and the screen closes.
			if(file.exists()){
				Intent intentInstall = PublicUtils.getApkFileIntent("/mnt/sdcard/SuperFile/SchoolFantasyDalteria.apk");
				startActivity(intentInstall);
				finish();
			}else{
				if (PublicUtils.isNetWork(this)) {
					// Swaps the download button panel for the progress panel before the download
					// starts, so the first progress update has visible views to fill.
					download_layout.setVisibility(View.GONE);
					downloading_layout.setVisibility(View.VISIBLE);
					LeKeTangAPKDownloadManager.getInstance(this).startDownload();
				} else {
					PublicUtils.showToastId(getApplicationContext(),
							R.string.error_net);
				}
			}
			
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	public void setProgress(long total, long current) {
		// The percentage uses integer division, for example total 2,000 and current 500 give
		// (500*100)/2000 = 25; current is multiplied as a long so large files do not overflow.
		int pro = (int) ((current * 100) / total);
		downloading_progress_tv.setText(String
				.format(getString(R.string.downloading_progress_text), pro)+"%");
		downloading_progressbar.setProgress(pro);
		if(100==pro)finish();
	}

}
