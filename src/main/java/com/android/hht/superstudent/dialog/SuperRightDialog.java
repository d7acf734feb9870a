/*
 * Shows a popup menu of up to three text items with icons just past the bottom-right corner of a
 * title view, and reports clicks through a single callback. The popup is built and shown in the
 * constructor. showRightDialog then fills the items and initeCallBack sets the listener. Every
 * item click dismisses the popup and calls the same dialogConfrim, so the callback cannot tell
 * which item was pressed.
 */
package com.android.hht.superstudent.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.utils.PublicUtils;

public class SuperRightDialog implements View.OnClickListener {
	private PopupWindow rightWindow;
	private TextView moreOne;
	private TextView monreTwo;
	private TextView moreThree;
	private Context context;
	private DialogCallBack callBack;

	/**
	 * With no callback set, a click only dismisses the popup.
	 */
	public void initeCallBack(DialogCallBack call) {
		this.callBack = call;
	}

	public SuperRightDialog(Context c, View titleLayout) {
		this.context = c;
		// The popup appears on screen as soon as the object is constructed, before showRightDialog
		// sets any text.
		initPopu(titleLayout);
	}

	public void initPopu(View titleLayout) {
		View moreLayout = LayoutInflater.from(context).inflate(
				R.layout.title_more_layout, null);
		// The width is 120dp converted to pixels; the height wraps the items; the final true makes
		// the popup focusable.
		rightWindow = new PopupWindow(moreLayout,
				PublicUtils.dipTopx(context, 120.0F), ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		// The popup gets a background drawable together with outside-touch handling so that
		// touches outside it can dismiss it.
		rightWindow.setBackgroundDrawable(new BitmapDrawable());
		rightWindow.setOutsideTouchable(true);
		rightWindow.setFocusable(true);
		moreOne = (TextView) moreLayout.findViewById(R.id.more_one);
		monreTwo = (TextView) moreLayout.findViewById(R.id.more_two);
		moreThree = (TextView) moreLayout.findViewById(R.id.more_three);
		moreOne.setOnClickListener(this);
		monreTwo.setOnClickListener(this);
		moreThree.setOnClickListener(this);
		int[] location = new int[2];
		titleLayout.getLocationOnScreen(location);
		// Screen coordinates: a title at (0, 50) sized 720x96 puts the popup's top-left corner at
		// (720, 146).
		rightWindow.showAtLocation(titleLayout, Gravity.NO_GRAVITY,
				location[0] + titleLayout.getWidth(),
				location[1] + titleLayout.getHeight());
	}

	/**
	 * twoId or threeId equal to 0 hides that item
	 * @param oneId
	 * @param oneDrawableId
	 * @param twoId
	 * @param twoDrawableId
	 * @param threeId
	 * @param threeDrawableId
	 */
	public void showRightDialog(int oneId, int oneDrawableId, int twoId,
			int twoDrawableId, int threeId, int threeDrawableId) {
		// Item one always stays visible, so oneId must be a valid string resource.
		moreOne.setCompoundDrawablesWithIntrinsicBounds(oneDrawableId, 0, 0, 0);
		moreOne.setText(context.getResources().getString(oneId));
		// Hidden items are made visible again when a later call passes a nonzero id, so the same
		// popup can be refilled.
		if (twoId == 0) {
			monreTwo.setVisibility(View.GONE);
		} else {
			monreTwo.setVisibility(View.VISIBLE);
			monreTwo.setCompoundDrawablesWithIntrinsicBounds(twoDrawableId, 0,
					0, 0);
			monreTwo.setText(context.getResources().getString(twoId));
		}
		if (threeId == 0) {
			moreThree.setVisibility(View.GONE);
		} else {
			moreThree.setVisibility(View.VISIBLE);
			moreThree.setCompoundDrawablesWithIntrinsicBounds(threeDrawableId,
					0, 0, 0);
			moreThree.setText(context.getResources().getString(threeId));
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes first, so the callback runs with the popup already closed.
		rightWindow.dismiss();
		if (callBack != null) {
			callBack.dialogConfrim();
		}
	}

	public interface DialogCallBack {
		public void dialogConfrim();
	}
}
