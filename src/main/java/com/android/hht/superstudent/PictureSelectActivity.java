/*
 * A grid picker for the pictures on the device. onCreate reads from the intent a work flag, a
 * maximum count (default 9) and a count already picked (default 0), fills picturePathList through
 * FileOperateUtils, and passes all of these to SelectPicturesAdapter. The OK button gathers the
 * chosen paths from the adapter and returns them as a String array with RESULT_OK. Back, or OK
 * with nothing chosen, returns RESULT_CANCELED.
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

public class PictureSelectActivity extends RootActivity implements
		View.OnClickListener {
	private GridView picturesGV;
	private boolean mbIsWork = false;
	private int maxNum = 9;
	/**
	 * Pictures already picked elsewhere; the adapter gets it along with maxNum.
	 */
	private int selectNum = 0;

	private List<String> picturePathList = new ArrayList<String>();
	private List<String> selectPicturePathsList = new ArrayList<String>();
	private SelectPicturesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pictures);
		Intent intent = getIntent();
		mbIsWork = intent.getBooleanExtra("bIsWork", false);
		maxNum = intent.getIntExtra("SelectPicturesActivity.MaxPictureNumber",
				9);
		selectNum = intent.getIntExtra(
				"SelectPicturesActivity.selectedPictureNumber", 0);
		initView();

	}

	private void initView() {
		TextView titleTV = (TextView) findViewById(R.id.title_center_tv);
		Button backBtn = (Button) findViewById(R.id.title_left_btn);
		Button okBtn = (Button) findViewById(R.id.title_right_btn);
		picturesGV = (GridView) findViewById(R.id.select_pictures_show_gv);
		titleTV.setText(R.string.select_pictures);

		okBtn.setText(R.string.str_sure);
		okBtn.setCompoundDrawables(null, null, null, null);
		okBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		// Fills the list in place rather than returning a new one.
		FileOperateUtils.getAllPicturesPath(this, picturePathList);
		// With no pictures the adapter is never created, and onClick relies on this empty check
		// before using it.
		if (picturePathList.isEmpty()) {
			findViewById(R.id.select_pictures_empty)
					.setVisibility(View.VISIBLE);
			picturesGV.setVisibility(View.GONE);
		} else {
			adapter = new SelectPicturesAdapter(this, picturePathList, maxNum,
					selectNum, picturesGV, mbIsWork);
			picturesGV.setAdapter(adapter);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.title_right_btn:
			boolean gotResult = true;
			// Guards the null adapter: with no pictures the adapter is skipped and the empty list
			// leads to RESULT_CANCELED.
			if (!picturePathList.isEmpty()) {
				gotResult = adapter
						.getSelectPicturesPath(selectPicturePathsList);
				// A false result keeps the picker open and shows a toast instead of finishing.
				if (!gotResult) {
					PublicUtils
							.showToast(this, "selectpicturepathslist is empty");
					return;
				}
			}
			// OK with nothing selected ends the same way as back.
			if (selectPicturePathsList == null
					|| selectPicturePathsList.isEmpty()) {
				setResult(RESULT_CANCELED);
			} else {
				int num = selectPicturePathsList.size();
				String[] resultDatas = selectPicturePathsList
						.toArray(new String[num]);
				Intent intent = new Intent();
				intent.putExtra("SelectPicturesActivity.selectedPicturePath",
						resultDatas);
				setResult(RESULT_OK, intent);
			}

			finish();
			break;
		default:
			break;
		}

	}
}
