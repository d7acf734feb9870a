/*
 * Binds a list of HomeWorkInfo entries to rows that show the sender's avatar, name, dates, a
 * work-type label and an expiry marker, and turns a tap on a row or its button into a screen
 * launch. getView builds each row's ViewHolder once and attaches two click listeners that read the
 * holder's current position, then updates that position on every bind. Both listeners call
 * callHomeWorkDetail, which picks the target from the entry's replied flag and work_type. Several
 * targets receive the child id read from the ChildInfo preferences together with wkc_id, while
 * others receive the whole entry as "detail".
 */
package com.android.hht.superstudent.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hht.superstudent.ExamActivity;
import com.android.hht.superstudent.HomeWorkAnswerActivity;
import com.android.hht.superstudent.HomeWorkPreviewReviewAnswerActivity;
import com.android.hht.superstudent.HomeWorkSubmitActivity;
import com.android.hht.superstudent.LeKeTangApkDownloadActivity;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.VideoHomeWorkActivity;
import com.android.hht.superstudent.VworkanalysisActivity;
import com.android.hht.superstudent.WorkanalysisActivity;
import com.android.hht.superstudent.entity.HomeWorkInfo;
import com.android.hht.superstudent.thread.ImageDownloadThread;
import com.android.hht.superstudent.utils.Session;
import com.android.hht.superstudent.utils.SharedPrefUtil;

import java.util.ArrayList;

/**
 * Lists homework entries. Each row and its button open a screen chosen by work_type ("1", "2",
 * "4", anything else) and by whether the work was already replied. The context passed in must be
 * an Activity, since one launch waits for a result.
 */
public class HomeWorkListAdpter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list itself, not a copy, so the adapter
     * shows whatever that list holds when the view is next refreshed.
     */
    private ArrayList<HomeWorkInfo> mDatas = new ArrayList<HomeWorkInfo>();
    private LayoutInflater inflater;
    /**
     * For unreplied custom work, callHomeWorkDetail casts this to Activity, so it must be an
     * Activity whenever that case can be reached.
     */
    private Context mContext;

    public HomeWorkListAdpter(Context context, ArrayList<HomeWorkInfo> datas) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mDatas = datas;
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
        // The row index doubles as the id, so ids stay stable only while the list order doesn't
        // change.
        return position;
    }

    /**
     * Routes a tap to a screen: replied work opens an analysis or answer view, and unreplied work
     * opens a screen to do it. Types "1" and "2" send the child id from ChildInfo plus wkc_id, and
     * replied type "4" sends wkc_id only. Any other type passes the whole HomeWorkInfo as
     * "detail". Example: replied false and work_type "2" open ExamActivity with childuid and
     * wkc_id.
     */
    private void callHomeWorkDetail(int index){
        if (mDatas.get(index).replied) {
            if ("1".equals(mDatas.get(index).work_type)) {
                // The child id falls back to an empty string when none is stored, and is sent
                // either way.
                String childUid = new SharedPrefUtil(
                        mContext, "ChildInfo")
                        .getString("child_id", "");
                Intent intent = new Intent(mContext,
                        VworkanalysisActivity.class);
                intent.putExtra("childuid", childUid);
                intent.putExtra("wkc_id", mDatas.get(index).wkc_id);
                mContext.startActivity(intent);
            } else if ("2".equals(mDatas.get(index).work_type)) {
                String childUid = new SharedPrefUtil(
                        mContext, "ChildInfo")
                        .getString("child_id", "");
                Intent intent = new Intent(mContext,
                        WorkanalysisActivity.class);
                intent.putExtra("childuid", childUid);
                intent.putExtra("wkc_id", mDatas.get(index).wkc_id);
                mContext.startActivity(intent);
            } else if ("4".equals(mDatas.get(index).work_type)){
                Intent intent = new Intent(mContext,
                        HomeWorkPreviewReviewAnswerActivity.class);
                intent.putExtra("wkc_id", mDatas.get(index).wkc_id);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext,
                        HomeWorkAnswerActivity.class);
                intent.putExtra("detail", mDatas.get(index));
                mContext.startActivity(intent);
            }
        } else {
            if ("1".equals(mDatas.get(index).work_type)) {
                String childUid = new SharedPrefUtil(
                        mContext, "ChildInfo")
                        .getString("child_id", "");
                Intent intent = new Intent(mContext,
                        VideoHomeWorkActivity.class);
                intent.putExtra("childuid", childUid);
                intent.putExtra("wkc_id", mDatas.get(index).wkc_id);
                mContext.startActivity(intent);
            } else if ("2".equals(mDatas.get(index).work_type)) {
                String childUid = new SharedPrefUtil(
                        mContext, "ChildInfo")
                        .getString("child_id", "");
                Intent intent = new Intent(mContext, ExamActivity.class);
                intent.putExtra("childuid", childUid);
                intent.putExtra("wkc_id", mDatas.get(index).wkc_id);
                mContext.startActivity(intent);
            } else if ("4".equals(mDatas.get(index).work_type)){
                // Unreplied preview/review work starts an external app. work_desc must contain an
                // underscore after at least one character; for example "123_abc" gives start 3 and
                // stage id "123". An empty work_desc, one with no underscore (start -1) or one
                // with a leading underscore (start 0) does nothing at all.
                if(!TextUtils.isEmpty(mDatas.get(index).work_desc)){
                    int start = mDatas.get(index).work_desc.indexOf("_");
                    if(start>0){
                        // When the package isn't installed, the user is sent to the download
                        // screen instead of the app.
                        if(checkLeleApkInstalled(mContext)){
                            String token = new SharedPrefUtil(
                                    mContext, "ChildInfo")
                                    .getString("child_usertoken", "");
                            String id = mDatas.get(index).work_desc.substring(0, start);
                            // An explicit component together with FLAG_ACTIVITY_NEW_TASK launches
                            // the other app's activity in its own task.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ComponentName cn = new ComponentName("com.leleketang.SchoolFantasyDalteria",
                                    "org.cocos2dx.cpp.AppActivity");
                            intent.setComponent(cn);
                            intent.putExtra("from", "acmeschool");
                            // The stage id is written unquoted, as a JSON number, and the stored
                            // token as a JSON string.
                            String data = "{\"target\":\"stage\", \"stage_id\":"+id+",\"token\":\""+token+"\"}";
                            intent.putExtra("data", data);
                            mContext.startActivity(intent);

                            // Sets isRefreshHomeWorkList in the shared Session, so code that reads
                            // that key can reload the list after the user returns.
                            Session session=Session.getSession();
                            session.put("isRefreshHomeWorkList", true);
                        } else {
                            Intent intent = new Intent(mContext,
                                    LeKeTangApkDownloadActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                }
            } else {
                Intent intent = new Intent(mContext,
                        HomeWorkSubmitActivity.class);
                // The result returns to the hosting Activity's onActivityResult with request code
                // 11, which is why mContext must be an Activity here.
                intent.putExtra("detail", mDatas.get(index));
                ((Activity)mContext).startActivityForResult(intent, 11);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and wired only once; a recycled row reuses the holder and
        // listeners stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.homework_item, null);
            holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.tvRealname = (TextView) convertView.findViewById(R.id.tv_realname);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.btnSubmit = (Button) convertView.findViewById(R.id.btn_submit);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvStopTime = (TextView) convertView.findViewById(R.id.tv_stop_time);
            holder.tvWorkDateEnd = (TextView) convertView.findViewById(R.id.work_date_end);
            holder.tvType = (TextView) convertView.findViewById(R.id.work_type);
            // The row and the button both carry the holder as their tag, so either listener can
            // reach the row's current position from the clicked view.
            holder.llItem.setTag(holder);
            holder.btnSubmit.setTag(holder);
            convertView.setTag(holder);
            // The listeners don't capture a position; they read it from the holder at click time,
            // so they stay correct after recycling.
            holder.btnSubmit.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder h = (ViewHolder)v.getTag();
                    int index = h.position;
                    callHomeWorkDetail(index);
                }
            });
            holder.llItem.setOnClickListener(new LinearLayout.OnClickListener(){

                @Override
                public void onClick(View v) {
                    ViewHolder h = (ViewHolder)v.getTag();
                    int index = h.position;
                    callHomeWorkDetail(index);
                }

            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This must be set on every bind, because a recycled holder still holds its previous row's
        // index until this point.
        holder.position = position;

        // A fresh loader is created on each bind to fetch this entry's avatar into ivHeader.
        ImageDownloadThread thread = new ImageDownloadThread();
        thread.download(mDatas.get(position).avatar, holder.ivHeader,
                mContext, 102);
        holder.tvRealname.setText(mDatas.get(position).realname);
        holder.tvTime.setText(mDatas.get(position).work_date);

        // The button reads look or submit according to replied, matching the branch
        // callHomeWorkDetail will take.
        if (mDatas.get(position).replied) {
            holder.btnSubmit
                    .setText(mContext.getString(R.string.look_homework));
        } else {
            holder.btnSubmit.setText(mContext
                    .getString(R.string.submit_homework));
        }
        holder.tvTitle.setText(mDatas.get(position).work_title);
        holder.tvStopTime.setText(mDatas.get(position).work_expire);
        // lExpiredTime is in seconds while the clock is in milliseconds, and 1000L keeps the
        // product in long arithmetic. Example: lExpiredTime 60 becomes 60000 ms, and the marker
        // shows from that instant on, including the exact moment.
        if (System.currentTimeMillis() >= mDatas.get(position).lExpiredTime * 1000L) {
            holder.tvWorkDateEnd.setVisibility(View.VISIBLE);
        } else {
            holder.tvWorkDateEnd.setVisibility(View.GONE);
        }
        // The labels use the same work_type codes as callHomeWorkDetail; any other code, including
        // null, shows the custom-work label.
        if ("1".equals(mDatas.get(position).work_type)) {
            holder.tvType.setText(mContext
                    .getString(R.string.work_vedio_type));
        } else if ("2".equals(mDatas.get(position).work_type)) {
            holder.tvType.setText(mContext
                    .getString(R.string.work_exercises_type));
        }else if("4".equals(mDatas.get(position).work_type)){
            holder.tvType.setText(mContext
                    .getString(R.string.work_preview_review_type));
        }else {
            holder.tvType.setText(mContext
                    .getString(R.string.work_custom_type));
        }
        return convertView;
    }

    private class ViewHolder {

        /**
         * Holds -1 only until the first bind; getView overwrites it on every bind.
         */
        int position = -1;
        LinearLayout llItem;
        ImageView ivHeader;
        TextView tvRealname;
        TextView tvTime;
        TextView tvType;
        Button btnSubmit;
        TextView tvTitle;
        TextView tvStopTime;
        TextView tvWorkDateEnd;
    }

    // 判断应用程序是否已经安装
    private boolean checkLeleApkInstalled(Context cx) {
        boolean bRet = false;

        PackageInfo packageInfo = null;

        try {
            // getPackageInfo throws NameNotFoundException when the package isn't installed; the
            // catch leaves packageInfo null, so the method returns false.
            packageInfo = cx.getPackageManager().getPackageInfo(
                                                    "com.leleketang.SchoolFantasyDalteria", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            bRet = true;
        }
        return bRet;
    }

}
