/*
 * Holds one voice row's views, position and attachment type, set as tag on the row and its
 * clickable views.
 */
package com.android.hht.superstudent.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 语音记录列表视图容器
 */

class RecordViewHolder
{
    
    final HomeWorkTeacherRecordListAdapter adapter;

    int position = -1;
    
    /**
     * Compared with the entry's type to decide whether a recycled row can be reused.
     */
    int type = -1;
    
    TextView tvSeq = null;
    
    RelativeLayout rlSound = null;
    
    ImageView ivRecord = null;
    
    TextView tvTime = null;
    
    ImageView ivDel = null;
    
    RecordViewHolder(HomeWorkTeacherRecordListAdapter aAdapter)
    {
        this.adapter = aAdapter;
    }
}
