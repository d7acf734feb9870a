/*
 * Holds the views of one leave row so LeaveListAdpter can refill a recycled row without looking
 * them up again.
 */
package com.android.hht.superstudent.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class LeaveViewHolder 
{
	final LeaveListAdpter adapter;
	TextView leave_item_state; // 该请假的状态：同意或不同意
	TextView leave_time_count; // 该请假的时长
	TextView item_start_time; // 该请假的开始时间
	TextView item_stop_time; // 该请假的结束时间
	TextView reason_for_student; // 学生请假原因
	TextView reason_for_teacher; // 老师回复
	LinearLayout ll_disagree_reason;// 拒绝原因的显示
	
	LeaveViewHolder(LeaveListAdpter adapter) 
	{
		this.adapter = adapter;
	}
}
