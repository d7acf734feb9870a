/*
 * Shows classes as rows with a name and a check mark and lets the user toggle each one, in single-
 * or multiple-selection mode. The selection is stored on each IMAddressEntity, not in the adapter.
 * A row's click handler flips that flag and getView redraws the mark from it. getSelectClassID and
 * getSelectClassName read the same flags back as comma-joined strings.
 */
package com.android.hht.superstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.IMAddressEntity;

import java.util.List;

/**
 * 选班级adapter 
 */
public class SelectClassAdapter extends BaseAdapter {
	List classInfoList;
	private LayoutInflater inflater;
	
	private Context context;
	
	/**是否单选 */
	boolean isSingleSelect = false;
	
	public SelectClassAdapter(Context context, List classInfoList){
		super();
		this.context = context;
		this.classInfoList = classInfoList;
		inflater = LayoutInflater.from(context);
	}
	/**
	 * With isSingleSelect true, selecting a class clears all others, but deselecting is still
	 * allowed, so none may end up selected.
	 */
	public SelectClassAdapter(Context context, List classInfoList,boolean isSingleSelect){
		super();
		this.context = context;
		this.classInfoList = classInfoList;
		inflater = LayoutInflater.from(context);
		this.isSingleSelect = isSingleSelect;
	}

	@Override
	public int getCount() {
		return classInfoList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return classInfoList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Joins the uid of every selected class in list order, so uids a and c selected give "a,c";
	 * returns null when nothing is selected.
	 */
	public String getSelectClassID() {
		
		String ids = null;
		int nSize = classInfoList.size();
		for (int nIndex = 0; nIndex < nSize; nIndex++) {
			IMAddressEntity qChild = (IMAddressEntity) classInfoList
					.get(nIndex);
			if (qChild.isSelected()) {
				if(null == ids){
					ids = qChild.uid;
				}
				else{
					ids += ","+qChild.uid;
				}
			}
		}

		return ids;
	}
	
	/**
	 * Builds names the same way but starts from an empty string, so nothing selected gives ""; ids
	 * only tells the first match from later ones.
	 */
	public String getSelectClassName() {

		String ids = null;
		String names="";
		int nSize = classInfoList.size();
		for (int nIndex = 0; nIndex < nSize; nIndex++) {
			IMAddressEntity qChild = (IMAddressEntity) classInfoList
					.get(nIndex);
			if (qChild.isSelected()) {
				if (null == ids) {
					ids = qChild.uid;
					names = qChild.strNickName;
				} else {
					ids += "," + qChild.uid;
					names += ","+qChild.strNickName;
				}
			}
		}

		return names;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		SelectClassViewHolder viewHolder;
		if (null == convertView) {
			// 班级选择条目布局
			convertView = inflater.inflate(R.layout.select_class_item, null);
			viewHolder = new SelectClassViewHolder(this);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.tv_select_name);
			viewHolder.check = (TextView) convertView
					.findViewById(R.id.tv_select_check);

			// Attached once per inflated row; it reads the current position from the tag because
			// recycled rows change position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SelectClassViewHolder vh = (SelectClassViewHolder) v.getTag();
					int selectedPosition = vh.index;
					IMAddressEntity bean = (IMAddressEntity) classInfoList
							.get(selectedPosition);

					if (bean.isSelected()) {
						bean.setSelected(false);
						vh.check.setVisibility(View.INVISIBLE);
					} else {
						bean.setSelected(true);
						// In single mode the whole list is redrawn so cleared rows lose their
						// mark; in multiple mode only this row's mark is shown.
						if(isSingleSelect){
							int size = classInfoList.size();
							for(int i=0;i<size;i++){
								if(selectedPosition != i){
									IMAddressEntity beanAll = (IMAddressEntity)classInfoList.get(i);
									beanAll.setSelected(false);
								}
							}
							 notifyDataSetChanged();
							 
						}else{
							vh.check.setVisibility(View.VISIBLE);
						}
					}

				}
			});

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SelectClassViewHolder) convertView.getTag();
		}

		// Must be updated on every bind so the click handler acts on the class now shown.
		viewHolder.index = position;
		viewHolder.name.setText(((IMAddressEntity) classInfoList.get(position)).strNickName);
		if (((IMAddressEntity) classInfoList.get(position)).isSelected()) {
			viewHolder.check.setVisibility(View.VISIBLE);
		} else {
			viewHolder.check.setVisibility(View.INVISIBLE);
		}

		return convertView;
	
	}

	

}
