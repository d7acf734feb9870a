/*
 * Shows leave requests as rows with start and end time, duration, the student's reason and the
 * teacher's reply. The type given at construction picks the mode: 0 hides the status and reply
 * block, and 1 shows the status and, for a refused request, the reply. getView inflates a row
 * once, keeps its views in a LeaveViewHolder set as the row tag, and refills it from the LeaveInfo
 * at that position on every call.
 */
package com.android.hht.superstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.LeaveInfo;

import java.util.ArrayList;

/**
 * 请假列表适配器
 */
public class LeaveListAdpter extends BaseAdapter {
	/** 上下文 */
	private Context mContext;
	/** 数据源 */
	private ArrayList mDatas = new ArrayList();
	/** 布局实例化工具对象 */
	private LayoutInflater inflater;

	/** 请假的状态 0：提交请假；1：历史记录 */
	private int type;

	/**
	 * 请假列表的适配器
	 * 
	 * @param type
	 *            0：提交请假；1：历史记录
	 * @param context
	 * @param data
	 */
	public LeaveListAdpter(int type, Context context, ArrayList data) {
		// The list is kept as given and must not be null, since getCount reads its size directly.
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.type = type;
		mDatas = data;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeaveViewHolder holder;
		// Views are looked up only when a new row is inflated; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			holder = new LeaveViewHolder(this);
			TextView vi = new TextView(mContext);
			// 请假条目布局
			convertView = inflater.inflate(R.layout.leave_list_item, null);
			holder.leave_item_state = (TextView) convertView.findViewById(R.id.leave_item_state);
			holder.leave_time_count = (TextView) convertView.findViewById(R.id.leave_time_count);
			holder.item_start_time = (TextView) convertView.findViewById(R.id.leave_item_start_time);
			holder.item_stop_time = (TextView) convertView.findViewById(R.id.leave_item_stop_time);
			holder.reason_for_student = (TextView) convertView.findViewById(R.id.reason_for_student);
			holder.ll_disagree_reason = (LinearLayout) convertView.findViewById(R.id.ll_disagree_reason);
			holder.reason_for_teacher = (TextView) convertView.findViewById(R.id.reason_for_teacher);
			convertView.setTag(holder);
		} else {
			holder = (LeaveViewHolder) convertView.getTag();
		}

		// The substring calls below need both times to be at least three characters long, or they
		// throw.
		String n_stime = ((LeaveInfo) mDatas.get(position)).n_stime;
		String n_etime = ((LeaveInfo) mDatas.get(position)).n_etime;
		
		// 修改日期显示格式，去掉末尾三个字符
		holder.item_start_time.setText(n_stime.substring(0,n_stime.length() - 3));
		holder.item_stop_time.setText(n_etime.substring(0,n_etime.length() - 3));
		holder.leave_time_count.setText(((LeaveInfo) mDatas.get(position)).countTime);
		holder.reason_for_student.setText(((LeaveInfo) mDatas.get(position)).n_content);
		holder.reason_for_teacher.setText(((LeaveInfo) mDatas.get(position)).n_reply);
		if (type == 0) {
			holder.leave_item_state.setVisibility(View.GONE);
			holder.ll_disagree_reason.setVisibility(View.GONE);
		} else if (type == 1) {
			holder.leave_item_state.setVisibility(View.VISIBLE);
			// n_status is parsed as an integer, so it must hold digits; 2 shows the agreed text
			// and hides the reply, and 3 shows the refused text and the reply block.
			if (Integer.valueOf(((LeaveInfo) mDatas.get(position)).n_status) == 2) {
				holder.leave_item_state.setText("同意");
				holder.ll_disagree_reason.setVisibility(View.GONE);
				// 同意状态的文字颜色
				holder.leave_item_state.setTextColor(mContext.getResources().getColor(
						R.color.leave_agree));
			} else if (Integer.valueOf(((LeaveInfo) mDatas.get(position)).n_status) == 3) {
				holder.leave_item_state.setText("不同意");
				holder.ll_disagree_reason.setVisibility(View.VISIBLE);
				// 不同意状态的文字颜色
				holder.leave_item_state.setTextColor(mContext.getResources().getColor(
						R.color.leave_disagree));
			}

		}
		return convertView;
	}
}
