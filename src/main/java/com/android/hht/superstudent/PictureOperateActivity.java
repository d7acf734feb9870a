/*
 * Shows a list of picture paths, passed in by intent, as swipeable pages, each one an
 * ImageDetailFragment, with a one-based "current/total" counter in the title. initData reads the
 * list, the start index and whether deleting is allowed, and initView then builds the pager from
 * them. Delete opens a SuperDialog, and its confirm callback removes the current path from the
 * shared list, rebuilds the pages and fixes the counter. The back button and the back key both
 * finish with RESULT_OK and hand back the list, which may now be shorter.
 */
package com.android.hht.superstudent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.hht.superstudent.dialog.SuperDialog;
import com.android.hht.superstudent.fragment.ImageDetailFragment;
import com.android.hht.superstudent.view.ViewPagerFixed;

import java.util.ArrayList;

public class PictureOperateActivity extends FragmentActivity implements
		View.OnClickListener, SuperDialog.DialogCallBack {

	/**
	 * The adapter holds this same list object, so a removal here changes what getCount reports.
	 */
	private ArrayList<String> picturesPathList;
	private ViewPagerFixed viewPager;
	private ImagePagerAdapter viewPagerAdapter;
	private TextView indexShowTV;
	/**
	 * Zero-based index of the page on screen. It changes on page selection and after a delete.
	 */
	private int currentIndex;
	/**
	 * Defaults to true when the caller sends no flag, so the delete button shows unless it is
	 * turned off.
	 */
	private boolean needDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictures_viewpager_show);
		// Must come before initView, which reads the list size and currentIndex.
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();

		picturesPathList = intent
				.getStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList");
		currentIndex = intent
				.getIntExtra(
						"com.android.hht.superstudent.ClassDynamicActivity.CurrentPictureIndex",
						0);
		needDelete = intent
				.getBooleanExtra(
						"com.android.hht.superstudent.ClassDynamicActivity.NeedDelete",
						true);
	}

	private void initView() {
		Button backbtn = (Button) findViewById(R.id.title_left_btn);
		Button deletebtn = (Button) findViewById(R.id.title_right_btn);
		indexShowTV = (TextView) findViewById(R.id.title_center_tv);
		// The counter is one-based: index 0 of a 5-item list shows "1/5".
		setTitleShowText(currentIndex + 1, picturesPathList.size());
		deletebtn.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.delete_notice, 0, 0, 0);
		backbtn.setOnClickListener(this);
		deletebtn.setOnClickListener(this);

		if (needDelete == false) {
			deletebtn.setVisibility(View.GONE);
		}

		viewPager = (ViewPagerFixed) findViewById(R.id.picshow_viewpager);
		viewPagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				picturesPathList);
		viewPager.setAdapter(viewPagerAdapter);
		
		viewPager.setCurrentItem(currentIndex);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				currentIndex = index;

				setTitleShowText(currentIndex + 1, picturesPathList.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Negative inputs are clamped to 0, so the title never shows a minus sign.
	 */
	private void setTitleShowText(int index, int size) {
		if (index < 0) {
			index = 0;
		}
		if (size < 0) {
			size = 0;
		}
		String showTitle = index + "/" + size;
		indexShowTV.setText(showTitle);
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// A fresh fragment is built for each position asked for, so pages rebuilt after a
			// delete take their paths from the list as it now stands.
			String url = fileList.get(position);
			return ImageDetailFragment.newInstance(url);
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are built again after a delete, so none shows a removed picture.
			return POSITION_NONE;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_left_btn:
			intent = new Intent();
			intent.putStringArrayListExtra(
					"com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList",
					picturesPathList);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.title_right_btn:
			// Nothing is removed here; the removal waits for dialogConfrim through the callback.
			SuperDialog deleteDlg = new SuperDialog(this);
			deleteDlg.showSuperDialog(R.string.common_ask_delete_picture);
			deleteDlg.initeCallBack(this);
			break;
		default:
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent;
		boolean bHandled;
		// Only the key-down event of back is consumed; every other key goes to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN)) {
			intent = new Intent();
			intent.putStringArrayListExtra(
					"com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList",
					picturesPathList);
			setResult(RESULT_OK, intent);
			finish();
			bHandled = true;
		} else {
			bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}

	@Override
	public void dialogConfrim() {
		// Size before removal, kept to tell whether the last page was the one deleted.
		int oldSize = picturesPathList.size();
		// Removes by index, so the picture now at currentIndex is the one after the deleted one.
		picturesPathList.remove(currentIndex);
		if (picturesPathList.isEmpty()) {
			// The last picture went: hand back the empty list as the back button does.
			onClick(findViewById(R.id.title_left_btn));
			return;
		}
		// Because getItemPosition returns POSITION_NONE, every page is dropped and rebuilt from
		// the shortened list.
		viewPagerAdapter.notifyDataSetChanged();
		// With 4 pictures and index 3 deleted, the index moves to 2; deleting index 1 keeps index
		// 1, which now shows the old third picture.
		if (currentIndex == oldSize - 1) {
			currentIndex = picturesPathList.size() - 1;
		}
		setTitleShowText(currentIndex + 1, picturesPathList.size());

	}
}
