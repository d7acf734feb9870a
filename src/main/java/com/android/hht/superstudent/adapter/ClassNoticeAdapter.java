/*
 * Shows the student's class notices in a list and handles two clicks on each row: the sender name
 * opens that person's contact screen, and the confirm label hands the notice to a listener the
 * host registers. Each row view is built once and its HolderView is kept in the view tag, so
 * recycled rows are rebound from the current list item. When the listener finishes a confirmation
 * it can send what 0 to the internal handler, which passes -1 on to the handler given in the
 * constructor.
 */
package com.android.hht.superstudent.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hht.superstudent.ContactInfoActivity;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.ClassNoticeInfo;

import java.util.List;

/**
 * 学生端班级通知
 */
public class ClassNoticeAdapter extends BaseAdapter implements
        View.OnClickListener {
    private ListView mListView;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Elements are expected to be ClassNoticeInfo, because getView casts each one it binds.
     */
    private List datas;
    /**
     * Handler supplied by the host; it receives -1 once a confirmation comes back through
     * mHandler1.
     */
    Handler mmHandler;
    private static int mPosition = -1;
    private static int position = -1;

    public ClassNoticeAdapter(Context context, Handler mHandler, List datas) {
        this.context = context;
        this.datas = datas;
        mmHandler = mHandler;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // There is no null check, so the list passed to the constructor must not be null.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The host does the actual confirmation; the Handler it receives is mHandler1, so it can
     * report the result back to this adapter.
     */
    public static interface OnCNoticeMakeSureClickListener {
        void onMakeSureClick(ClassNoticeInfo noticeInfo, Handler mHandler);
    }

    private OnCNoticeMakeSureClickListener mCnoticeMakeSureClickListener;

    public void setOnCNoticeMakeSureClickListener(
            OnCNoticeMakeSureClickListener cnoticeMakeSureClickListener) {
        mCnoticeMakeSureClickListener = cnoticeMakeSureClickListener;
    }

    /**
     * Relays completion: what 0 becomes an empty message -1 on mmHandler, and any other code is
     * ignored.
     */
    private Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mmHandler.sendEmptyMessage(-1);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;

        // Views are looked up only when a row is first inflated; recycled rows get the same holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.classnotice_list_item,
                    null);
            holderView = new HolderView();
            holderView.titleTV = (TextView) convertView
                    .findViewById(R.id.cc_classchatMsgTitle);
            holderView.contentTV = (TextView) convertView
                    .findViewById(R.id.cc_classchatMsgDesc);
            holderView.personTV = (TextView) convertView
                    .findViewById(R.id.cc_classchatMsgSender);
            holderView.timeTV = (TextView) convertView
                    .findViewById(R.id.cc_ClassChatMsgSendTime);
            holderView.classTV = (TextView) convertView
                    .findViewById(R.id.cc_classchatMsgClazz);
            holderView.cnotice_makesure = (TextView) convertView
                    .findViewById(R.id.cnotice_makesure);
            convertView.setTag(holderView);

            holderView.personTV.setTag(holderView);
            holderView.cnotice_makesure.setTag(holderView);

        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // Rebound on every call, because a recycled row still holds the previous row's position
        // and notice.
        holderView.position = position;
        holderView.cnotice_makesure.setTag(holderView);
        holderView.personTV.setTag(holderView);
        holderView.personTV.setOnClickListener(this);
        holderView.cnotice_makesure.setOnClickListener(this);

        holderView.noticeInfo = ((ClassNoticeInfo) datas.get(position));

        ClassNoticeInfo classNoticeInfo = ((ClassNoticeInfo) datas.get(position));
        holderView.titleTV.setText(classNoticeInfo.getCnTitle());
        holderView.contentTV.setText(classNoticeInfo.getCnContent());
        holderView.personTV.setText(classNoticeInfo.getCnPersonName());
        holderView.timeTV.setText(classNoticeInfo.getCnTime());
        holderView.classTV.setText(classNoticeInfo.getCnClassName());
        // Replaces the holder tag set just above, so a sender click reads this person ID as a
        // String.
        holderView.personTV.setTag(classNoticeInfo.getCnPersonID());

        // The confirm label appears only when the notice asks for a reply ("1"); for any other
        // value it is removed from the layout.
        if ("1".equals(((ClassNoticeInfo) datas.get(position)).getIsReply())) {
            holderView.cnotice_makesure.setVisibility(View.VISIBLE);
        } else {
            holderView.cnotice_makesure.setVisibility(View.GONE);
        }

        // "0" means not yet confirmed and leaves the label clickable with "click to confirm
        // receipt"; any other value, null included, shows a disabled "confirmed".
        if ("0".equals(((ClassNoticeInfo) datas.get(position)).getIsReplied())) {
            holderView.cnotice_makesure.setText("点击确认收到");
            holderView.cnotice_makesure.setEnabled(true);
        } else {
            holderView.cnotice_makesure.setText("已确认");
            holderView.cnotice_makesure.setEnabled(false);
        }

        return convertView;

    }

    class HolderView {
        TextView classTV;
        TextView titleTV;
        TextView contentTV;
        TextView timeTV;
        TextView personTV;
        TextView cnotice_makesure;

        ClassNoticeInfo noticeInfo;
        int position;
    }

    @Override
    public void onClick(View v) {
        // the sender view carries the person id as its tag, not the holder
        final HolderView holder = v.getTag() instanceof HolderView ? (HolderView) v.getTag() : null;
        switch (v.getId()) {
            case R.id.cc_classchatMsgSender:
                if (v.getTag() != null) {
                    // The tag is the person ID set in getView, so this cast expects a String.
                    String uid = (String) v.getTag();
                    if (R.id.cc_classchatMsgSender == v.getId()) {
                        Intent intent = new Intent(context, ContactInfoActivity.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("usertype", "1");
                        context.startActivity(intent);
                    }
                }
                break;
            case R.id.cnotice_makesure:
                if (mCnoticeMakeSureClickListener != null) {
                    // The holder comes from the confirm label's tag, which always holds the
                    // HolderView, so the notice matches the clicked row.
                    mCnoticeMakeSureClickListener.onMakeSureClick(holder.noticeInfo, mHandler1);
                    System.out.println("家长端：cnotice_makesure：" + position);
                }
                break;
            default:
                break;
        }
    }

}
