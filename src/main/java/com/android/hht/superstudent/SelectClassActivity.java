/*
 * Lets the user pick one entry from a list passed in by the caller and returns its id and name.
 * onCreate reads the "contact" list, the preselected "selectedId" and the "which" marker from the
 * intent. initView sets the title, and initClassLV marks the entries whose uid equals selectedId
 * before handing the list to SelectClassAdapter. Confirming returns RESULT_OK with the adapter's
 * selected id and name under the "SelectClassActivity.selectedID" and
 * "SelectClassActivity.selectedName" keys; the back button returns RESULT_CANCELED.
 */
package com.android.hht.superstudent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hht.superstudent.adapter.SelectClassAdapter;
import com.android.hht.superstudent.entity.IMAddressEntity;
import com.android.hht.superstudent.utils.PublicUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectClassActivity extends RootActivity implements View.OnClickListener {
	private ListView classLV;

	private List classInfoList = new ArrayList();

	private SelectClassAdapter scAdapter = null;
	
	private String selectedId = "";
	
	private String type = "";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addschoolmateview);

		classInfoList = (ArrayList) getIntent().getSerializableExtra("contact");
		selectedId = getIntent().getStringExtra("selectedId");

		type = getIntent().getStringExtra("which");

		initView();

		initClassLV();
	}

	/**
	 * 初始化班级信息
	 */
	private void initClassLV() {
		// When no list was passed, no adapter is created, so scAdapter stays null and confirming
		// only shows a toast.
		if (classInfoList != null) {
			int length = classInfoList.size();
			IMAddressEntity entity = null;
			for (int i = 0; i < length; i++) {
				entity = (IMAddressEntity) classInfoList.get(i);
				// Compared by uid over the whole list, so every entry with a matching uid is
				// marked, not only the first.
				if (selectedId.equals(entity.uid)) {
					entity.setSelected(true);
				}
			}
			scAdapter = new SelectClassAdapter(this, classInfoList, true);
			classLV.setAdapter(scAdapter);
		}
	}


	/**
	 * 初始化view
	 */
	private void initView() {
		Button btn_back = null;
		TextView tv_operation = null;
		TextView tv_title_nick = null;


		btn_back = (Button) findViewById(R.id.title_left_imagbtn);
		tv_operation = (TextView) findViewById(R.id.menu_text);
		tv_title_nick = (TextView) findViewById(R.id.title_text);
		classLV = (ListView) findViewById(R.id.class_listview);

		tv_operation.setVisibility(View.VISIBLE);
		tv_operation.setText(R.string.certain);
		// A missing or empty "which" gives class wording; RequestLeaveActivity passes "sick",
		// which gives teacher wording.
		if (TextUtils.isEmpty(type))
			tv_title_nick.setText(R.string.select_class);
		else
			tv_title_nick.setText(R.string.select_teacher);

		btn_back.setOnClickListener(this);
		tv_operation.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imagbtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.menu_text:
			if (scAdapter != null) {
				String name = scAdapter.getSelectClassName();
				String id = scAdapter.getSelectClassID();
				if (TextUtils.isEmpty(id) == false) {
					Intent intent = new Intent();
					intent.putExtra("SelectClassActivity.selectedID",id);
					intent.putExtra("SelectClassActivity.selectedName",name);
					setResult(RESULT_OK, intent);
					finish();
					// Leaving the switch here skips the toast below. The toast is reached only
					// when there is no adapter or the adapter reports no selected id, and in that
					// case the activity stays open.
					break;
				}
			}
			
			if(TextUtils.isEmpty(type))
				PublicUtils.showToastId(this, R.string.select_class_first);
			else
				PublicUtils.showToastId(this, R.string.select_teacher);
			break;

		default:
			break;
		}
	}

}
