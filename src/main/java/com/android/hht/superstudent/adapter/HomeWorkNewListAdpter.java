/*
 * Binds homework items to list rows and routes a tap on a row, or on its button, to the screen
 * that fits the item's work type and replied state. getView fills one ViewHolder per inflated row
 * and stores the row position in it. Both click listeners read that position back and pass it to
 * callHomeWorkDetail. The exam types and the replied items of the common type go through the two
 * AsyncTasks in this package, which reach back into this adapter's mContext and mDatas. mWorkType,
 * fixed at construction, decides which status badge rows can show.
 */
package com.android.hht.superstudent.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hht.superstudent.thread.ImageDownloadThread;
import com.android.hht.superstudent.HomeWorkNewSubmitActivity;
import com.android.hht.superstudent.HomeWorkPreviewReviewAnswerActivity;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.VideoHomeWorkActivity;
import com.android.hht.superstudent.VworkanalysisActivity;
import com.android.hht.superstudent.entity.HomeWorkInfo;
import com.android.hht.superstudent.utils.Session;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.utils.PublicUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeWorkNewListAdpter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Package-visible so the tasks can show progress and start activities with it; the unreplied
     * common path casts it to Activity, so it must be one there.
     */
    Context mContext;
    /**
     * Raw list whose elements are cast to HomeWorkInfo wherever they are read; the constructor
     * replaces this empty default with the caller's own list object.
     */
    ArrayList mDatas = new ArrayList();
    /**
     * 0 selects the red submit reminder badge; any other value selects the green remark badge.
     */
    private int mWorkType = 0;

    public HomeWorkNewListAdpter(Context context, int type, ArrayList alData) {
        mContext = context;
        mWorkType = type;
        inflater = LayoutInflater.from(context);
        mDatas = alData;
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
        // The row position doubles as the id, so an id follows the position rather than the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A row is inflated and its listeners attached only once; recycled rows reuse both.
        if (convertView == null) {

            holder = new ViewHolder(this);
            convertView = inflater.inflate(R.layout.home_work_new_item, null);
            holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.homework_item_rl);
            holder.ivHeader = (ImageView) convertView.findViewById(R.id.image);
            holder.tvRealname = (TextView) convertView.findViewById(R.id.work_creator);
            holder.tvTime = (TextView) convertView.findViewById(R.id.work_time);
            holder.btnSubmit = (Button) convertView.findViewById(R.id.work_submit);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.work_title);
            holder.tvStopTime = (TextView) convertView.findViewById(R.id.work_notice);
            holder.tvWorkDateEnd = (TextView) convertView.findViewById(R.id.work_date_end);
            holder.tvType = (TextView) convertView.findViewById(R.id.work_type);
            holder.numText = (TextView) convertView.findViewById(R.id.work_num);
            holder.statusText = (TextView) convertView.findViewById(R.id.work_status_remind);
            holder.line = (TextView) convertView.findViewById(R.id.work_num_line);
            holder.classText = (TextView) convertView.findViewById(R.id.work_creator_class);
            holder.ivLabel = (ImageView) convertView.findViewById(R.id.work_type_label);

            // Both clickable views carry the holder, so a listener can read the row's current
            // position when it is clicked.
            holder.rlItem.setTag(holder);
            holder.btnSubmit.setTag(holder);

            convertView.setTag(holder);

            holder.btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not when the listener was made, so a
                    // recycled row opens the item it now shows.
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    int i = viewHolder.position;
                    callHomeWorkDetail(i);
                }
            });

            holder.rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    int i = viewHolder.position;
                    callHomeWorkDetail(i);
                }
            });

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This must be set on every bind, or a recycled row would open the item it showed before.
        holder.position = position;

        // An avatar download starts on every bind, including for recycled rows.
        new ImageDownloadThread().download(((HomeWorkInfo) mDatas.get(position)).avatar, holder.ivHeader,
                mContext, 102);
        holder.tvRealname.setText(((HomeWorkInfo) mDatas.get(position)).realname);
        holder.tvTime.setText(((HomeWorkInfo) mDatas.get(position)).work_date);
        if (((HomeWorkInfo) mDatas.get(position)).replied) {
            holder.btnSubmit.setText(mContext.getString(R.string.string_revise_answer));
        } else {
            holder.btnSubmit.setText(mContext.getString(R.string.string_homework_answer));
        }
        holder.tvTitle.setText(((HomeWorkInfo) mDatas.get(position)).work_title);

        holder.tvStopTime.setText(((HomeWorkInfo) mDatas.get(position)).work_expire);

        // lExpiredTime is in seconds, and the 1000L factor turns it into milliseconds using long
        // arithmetic. Example: 100 becomes 100000 ms, and the end label shows from that
        // millisecond on.
        if (System.currentTimeMillis() >= ((HomeWorkInfo) mDatas.get(position)).lExpiredTime * 1000L) {
            holder.tvWorkDateEnd.setVisibility(View.VISIBLE);
        } else {
            holder.tvWorkDateEnd.setVisibility(View.GONE);
        }

        // Putting the constant first keeps a null work_type from throwing and sends it to the
        // common branch; type 3 and any unlisted type land there too.
        if ("1".equals(((HomeWorkInfo) mDatas.get(position)).work_type)) {
            holder.tvType.setText(mContext.getString(R.string.string_homework_video));
            holder.numText.setVisibility(View.GONE);
            holder.ivLabel.setBackgroundResource(R.drawable.work_type_label);
        } else if ("2".equals(((HomeWorkInfo) mDatas.get(position)).work_type)
                || "5".equals(((HomeWorkInfo) mDatas.get(position)).work_type)
                || "6".equals(((HomeWorkInfo) mDatas.get(position)).work_type)) {
            holder.tvType.setText(mContext.getString(R.string.string_homework_online_exams));
            // Only the exam types show a question count, and it is formatted from work_num.
            holder.numText.setText(String.format(mContext.getResources().getString(R.string.string_homework_exams_num),
                    ((HomeWorkInfo) mDatas.get(position)).work_num));
            holder.numText.setVisibility(View.VISIBLE);
            holder.ivLabel.setBackgroundResource(R.drawable.work_type_label);
        } else if ("4".equals(((HomeWorkInfo) mDatas.get(position)).work_type)) {
            holder.tvType.setText(mContext.getString(R.string.string_homework_everyday_point));
            holder.numText.setVisibility(View.GONE);
            holder.ivLabel.setBackgroundResource(R.drawable.work_type_label);
        } else {
            holder.tvType.setText(mContext.getString(R.string.string_homework_common));
            holder.numText.setVisibility(View.GONE);
            holder.ivLabel.setBackgroundResource(R.drawable.work_type_label_common);
        }

        if ("2".equals(((HomeWorkInfo) mDatas.get(position)).work_type)
                || "5".equals(((HomeWorkInfo) mDatas.get(position)).work_type)
                || "6".equals(((HomeWorkInfo) mDatas.get(position)).work_type)) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }

        holder.classText.setText(((HomeWorkInfo) mDatas.get(position)).strSendClassName);

        if (mWorkType == 0) {
            holder.statusText.setBackgroundResource(R.drawable.homework_new_remind_status_red);
            holder.statusText.setText(R.string.string_homework_worktype_submit);
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.red));
            // The red badge shows only for an alarmed item that has not been replied to.
            if (((HomeWorkInfo) mDatas.get(position)).isAlarm
                    && !((HomeWorkInfo) mDatas.get(position)).replied) {
                holder.statusText.setVisibility(View.VISIBLE);
            } else {
                holder.statusText.setVisibility(View.GONE);
            }
        } else {
            holder.statusText.setBackgroundResource(R.drawable.homework_new_remind_status_green);
            holder.statusText.setText(R.string.string_homework_worktype_remark);
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.green));
            // The green badge shows only when wkm_status is "1" and work_needmark is "0".
            if ("1".equals(((HomeWorkInfo) mDatas.get(position)).wkm_status)
                    && "0".equals(((HomeWorkInfo) mDatas.get(position)).work_needmark)) {
                holder.statusText.setVisibility(View.VISIBLE);
            } else {
                holder.statusText.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Opens the screen for item i. Replied items go to review or analysis screens, and unreplied
     * items go to answer screens. The exam types first fetch a code in the background and need
     * PublicUtils.hasSDCard to be true.
     */
    final void callHomeWorkDetail(int i) {
        if (((HomeWorkInfo) mDatas.get(i)).replied) {
            // The child id comes from the ChildInfo preferences, or is an empty string when none
            // is saved.
            if ("1".equals(((HomeWorkInfo) mDatas.get(i)).work_type)) {
                SharedPrefUtil spf = new SharedPrefUtil(mContext, "ChildInfo");
                String childuid = spf.getString("child_id", "");
                Intent intentView = new Intent(mContext, VworkanalysisActivity.class);
                intentView.putExtra("childuid", childuid);
                intentView.putExtra("wkc_id", ((HomeWorkInfo) mDatas.get(i)).wkc_id);
                mContext.startActivity(intentView);
            } else if ("2".equals(((HomeWorkInfo) mDatas.get(i)).work_type)
                    || "5".equals(((HomeWorkInfo) mDatas.get(i)).work_type)
                    || "6".equals(((HomeWorkInfo) mDatas.get(i)).work_type)) {
                if (PublicUtils.hasSDCard()) {
                    // In this branch work_type is "2", "5" or "6", so parseInt yields 2, 5 or 6;
                    // true makes the task open the analysis screen instead of the exam.
                    new JumpExamAsyncAccessTask(this, true, Integer.parseInt(((HomeWorkInfo) mDatas.get(i)).work_type), i)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.string_no_sdcard),
                            Toast.LENGTH_SHORT).show();
                }
            } else if ("4".equals(((HomeWorkInfo) mDatas.get(i)).work_type)) {
                Intent intentView = new Intent(mContext, HomeWorkPreviewReviewAnswerActivity.class);
                intentView.putExtra("wkc_id", ((HomeWorkInfo) mDatas.get(i)).wkc_id);
                mContext.startActivity(intentView);

            } else {
                // Any other replied type first loads the submitted answer, and the task opens the
                // answer screen when that succeeds.
                new GetWorkSubmitInfoAsyncTask(this, (HomeWorkInfo) mDatas.get(i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            if ("1".equals(((HomeWorkInfo) mDatas.get(i)).work_type)) {
                SharedPrefUtil spf = new SharedPrefUtil(mContext, "ChildInfo");
                String childuid = spf.getString("child_id", "");
                Intent intentView = new Intent(mContext, VideoHomeWorkActivity.class);
                intentView.putExtra("childuid", childuid);
                intentView.putExtra("wkc_id", ((HomeWorkInfo) mDatas.get(i)).wkc_id);
                mContext.startActivity(intentView);
            } else if ("2".equals(((HomeWorkInfo) mDatas.get(i)).work_type)
                    || "5".equals(((HomeWorkInfo) mDatas.get(i)).work_type)
                    || "6".equals(((HomeWorkInfo) mDatas.get(i)).work_type)) {
                if (PublicUtils.hasSDCard()) {
                    new JumpExamAsyncAccessTask(this, false, Integer.parseInt(((HomeWorkInfo) mDatas.get(i)).work_type), i)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.string_no_sdcard),
                            Toast.LENGTH_SHORT).show();
                }
            } else if ("4".equals(((HomeWorkInfo) mDatas.get(i)).work_type)) {
                // An empty description ends the tap with no feedback.
                if (TextUtils.isEmpty(((HomeWorkInfo) mDatas.get(i)).work_desc)) {
                    return;
                }
                // The text before the first underscore is the stage id, and index must be above 0
                // so at least one character precedes it. Example: "12_abc" gives "12", while
                // "_abc" or "12abc" open nothing.
                int index = ((HomeWorkInfo) mDatas.get(i)).work_desc.indexOf("_");
                if (index > 0) {
                    // When the external app is not installed, the tap does nothing.
                    if (checkLeleApkInstalled(mContext)) {
                        String token = new SharedPrefUtil(mContext,
                                "ChildInfo").getString("child_usertoken", "");
                        String temp = ((HomeWorkInfo) mDatas.get(i)).work_desc
                                .substring(0, index);
                        Intent intent1 = new Intent(Intent.ACTION_MAIN);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName cn = new ComponentName("com.leleketang.SchoolFantasyVendor",
                                "org.cocos2dx.cpp.AppActivity");
                        intent1.setComponent(cn);
                        intent1.putExtra("from", "vendor");
                        // temp goes into this JSON text unquoted as stage_id, and the token goes
                        // in quoted; the external app receives the text as the data extra.
                        intent1.putExtra("data", "{\"target\":\"stage\", \"stage_id\":" + temp + ",\"token\":\"" + token + "\"}"
                        );
                        mContext.startActivity(intent1);
                        // The refresh flag is set only after the external app has been launched.
                        Session.getSession().put("isRefreshHomeWorkList", true);
                    }
                }
            } else {
                // Request code 11 lets the hosting Activity recognize this result when it returns.
                Intent intentView = new Intent(mContext, HomeWorkNewSubmitActivity.class);
                intentView.putExtra("detail", (Serializable) mDatas.get(i));
                ((Activity) mContext).startActivityForResult(intentView, 11);
            }
        }
    }

    /**
     * Returns true only when the package manager finds the package; the NameNotFoundException for
     * a missing app is logged and yields false.
     */
    private boolean checkLeleApkInstalled(Context context) {
        boolean isInstallleleapk = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.leleketang.SchoolFantasyVendor", 0);
            if (packageInfo != null) {
                isInstallleleapk = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstallleleapk;
    }
}
