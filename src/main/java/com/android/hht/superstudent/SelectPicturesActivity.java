/*
 * Shows every picture path found on the device in a grid and returns the ones the user picks. The
 * caller's extras set the pick limit (default 9), the count already chosen (default 0) and
 * bIsWork; all three are handed to SelectPicturesAdapter, which tracks the selection. Confirming
 * copies the chosen paths out of the adapter into a String array result.
 */
package com.android.hht.superstudent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.hht.superstudent.adapter.SelectPicturesAdapter;
import com.android.hht.superstudent.utils.FileOperateUtils;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectPicturesActivity extends RootActivity implements
		View.OnClickListener {
	private SelectPicturesAdapter adapter;
	private GridView picturesGV;
	private boolean mbIsWork = false;
	/**
	 * Upper bound on picks passed to the adapter; onCreate replaces it with the caller's extra.
	 */
	private int maxNum = 9;
	private int selectNum = 0;
	private List<String> picturePathList = new ArrayList<String>();
	private List<String> selectPicturePathsList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pictures);
		
		Intent intent = getIntent();
		mbIsWork = intent.getBooleanExtra("bIsWork", false);
		maxNum = intent.getIntExtra("SelectPicturesActivity.MaxPictureNumber", 9);
		selectNum = intent.getIntExtra("SelectPicturesActivity.selectedPictureNumber", 0);
		initView();
	}

	private void initView() {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		TextView editText = (TextView) findViewById(R.id.title_text);
		TextView titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText(R.string.select_pictures);

		editText.setText(R.string.str_sure);
		editText.setVisibility(View.VISIBLE);
		picturesGV = (GridView) findViewById(R.id.select_pictures_show_gv);

		backBtn.setOnClickListener(this);
		editText.setOnClickListener(this);
		
		// Fills picturePathList in place. If it stays empty, the grid is hidden, the empty view is
		// shown, and adapter is left null.
		FileOperateUtils.getAllPicturesPath(this, picturePathList);
		
		if (picturePathList.isEmpty()) {
			findViewById(R.id.select_pictures_empty).setVisibility(View.VISIBLE);
			picturesGV.setVisibility(View.GONE);
		} else {
			adapter = new SelectPicturesAdapter(this, picturePathList, maxNum,
					selectNum, picturesGV, mbIsWork);
			picturesGV.setAdapter(adapter);
		}

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.title_text:
			// Checking picturePathList first means the null adapter is never touched when no
			// pictures exist. A false return from the adapter keeps the screen open.
			if((!picturePathList.isEmpty()) && (!adapter.getSelectPicturesPath(selectPicturePathsList))) {
				PublicUtils.showToast(this, "selectpicturepathslist is empty");
				break;
			}
			// No selection, including the no-pictures case, returns RESULT_CANCELED instead of an
			// empty array.
			if((null != selectPicturePathsList) && (!selectPicturePathsList.isEmpty())) {
				int num = selectPicturePathsList.size();
				String [] resultDatas = selectPicturePathsList.toArray(new String[num]);
				Intent intent = new Intent();
				intent.putExtra("SelectPicturesActivity.selectedPicturePath", resultDatas);
				this.setResult(RESULT_OK, intent);
			} else {
				this.setResult(RESULT_CANCELED);
			}
			this.finish();
			break;
		case R.id.back_btn:
			this.setResult(RESULT_CANCELED);
			this.finish();
			break;
		}
	}
}
