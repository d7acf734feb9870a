/*
 * Static screen that shows the class-joining instruction image from its layout, under a title,
 * with a back button that closes it.
 */
package com.android.hht.superstudent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 加入班级指导说明图
 */
public class PicturesDisplayingActivity extends RootActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_displaying);
		TextView title_view = (TextView) findViewById(R.id.title_view);
		title_view.setText(R.string.operation_instructions);
		Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
	}

	/**
	 * Only the back button is registered, so every click finishes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
