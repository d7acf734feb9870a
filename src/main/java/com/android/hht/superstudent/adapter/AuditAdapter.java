/*
 * Binds a list of MessageEntity records to rows of the audit_name_item layout, each showing an
 * avatar, the child's name, the formatted parent name, a phone number and a selection check box. A
 * ViewHolder kept in each row's tag lets recycled rows skip the view lookups. The check box is
 * display-only: its checked state comes from each entity's isSelect flag, so a selection changed
 * elsewhere shows only after the list is redrawn.
 */
package com.android.hht.superstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.MessageEntity;
import com.android.hht.superstudent.thread.ImageDownloadThread;

import java.util.List;

/**
 * @describe 审核
 */
public class AuditAdapter  extends BaseAdapter {
	private Context context;
	private List<MessageEntity> lists;
	private LayoutInflater layoutInflater;
	/**
	 * Compared with "parents" only when a row is first inflated; any other value, null included,
	 * leaves the check box visible.
	 */
	private String addtype;

	public AuditAdapter(Context context, List<MessageEntity> lists,String addtype) {
		this.context = context;
		this.lists = lists;
		layoutInflater = LayoutInflater.from(this.context);
		this.addtype = addtype;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.audit_name_item, null);
			holder = new ViewHolder();
			holder.child_icon = (ImageView) convertView
					.findViewById(R.id.audit_child_icon);
			holder.child_name = (TextView) convertView
					.findViewById(R.id.audit_child_name);
			holder.parent_name = (TextView) convertView
					.findViewById(R.id.audit_parent_name);
			holder.cellphone = (TextView) convertView
					.findViewById(R.id.audit_cellphone);
			holder.audit_choice = (CheckBox) convertView
					.findViewById(R.id.audit_choice);
			// Disabled so that taps cannot change it; the row only reflects isSelect.
			holder.audit_choice.setEnabled(false);
			// Runs only when a row is inflated, so recycled rows keep the visibility they were
			// created with, which matches because addtype does not change after construction.
			if ("parents".equals(addtype)) {
				holder.audit_choice.setVisibility(View.INVISIBLE); // 审核家长时隐藏该项
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageEntity info = lists.get(position);
		// A null entry skips binding, so a recycled row keeps whatever the previous item put in
		// it.
		if (info != null) {
			String img = info.getAvatarPath();
			// Only a null path falls back to the bundled default header; an empty string is still
			// handed to the downloader.
			if (img == null) {
				holder.child_icon.setImageResource(R.drawable.normal_header);
			} else {
				new ImageDownloadThread().download(img, holder.child_icon,//设置头像
						context, 102);
			}
			holder.child_name.setText(info.getChild_name());
			// The parent string resource is used as a format pattern with the parent name as its
			// single argument.
			holder.parent_name.setText(String.format( context.getResources().getString(R.string.parent),
					info.getParent_name()));

			holder.cellphone.setText(info.getCellphone());
			holder.audit_choice.setChecked(info.isSelect()); // 设置选项
		}
		return convertView;
	}

	/*
	 * 为list的每一个条目初始化组件
	 */
	static class ViewHolder {
		ImageView child_icon;
		TextView child_name;
		TextView parent_name;
		TextView cellphone;
		CheckBox audit_choice;

	}
}
