/*
 * Lists the attachments of a homework answer, each an image, voice recording or text file, and
 * picks a layout per row from the attachment's type. A recycled row is rebuilt when its holder's
 * type differs from the new item's type. Tapping an image opens the picture viewer with every
 * image path in the list. Tapping a recording plays it through one MediaPlayer that is shared by
 * all rows together with mIsVoicePalying and currentPalyingIV. stopCurrentPttMedia ends playback
 * and restores the idle icon.
 */
package com.android.hht.superstudent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hht.superstudent.PictureShowOperateActivity;
import com.android.hht.superproject.util.FileUtils;
import com.android.hht.superstudent.HomeWorkNewAnswerActivity;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.HomeWorkAttachmentEntity;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.utils.PublicUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 作业答案
 */
public class HomeWorkAnswerListAdapter extends BaseAdapter implements
        View.OnClickListener {
    private final static String TAG = "HomeWorkAnswerListAdapter";

    // 图片
    private static final int TYPE_IMAGE = 0;
    // 录音
    private static final int TYPE_RECORD = 1;
    // 文档
    private static final int TYPE_DOC = 2;
    // 文本
    private static final int TYPE_TXT = 3;
    /**
     * The constructor casts the context to this type, so any other Context throws
     * ClassCastException.
     */
    private HomeWorkNewAnswerActivity mActivity = null;
    Context mContext = null;
    private HomeWorkAnswerListAdapter mAdapter = null;
    /**
     * Elements are HomeWorkAttachmentEntity, and each one's type selects the layout and the
     * binding.
     */
    ArrayList gListData = new ArrayList();
    /**
     * The player, the playing flag and the icon being animated together describe the single
     * recording that is playing now.
     */
    MediaPlayer mPlayer = null;
    boolean mIsVoicePalying = false;
    ImageView currentPalyingIV = null;

    public HomeWorkAnswerListAdapter(Context context, ArrayList list) {
        mActivity = (HomeWorkNewAnswerActivity) context;
        mContext = context;
        mAdapter = this;
        gListData = list;
    }

    /**
     *  创建Viewholder
     */
    private ViewHolder createViewHolder(View v, int position) {
        // Only the views that exist in the type's layout are looked up; fields for the other types
        // stay null.
        ViewHolder mHolder = new ViewHolder();
        int type = ((HomeWorkAttachmentEntity) gListData.get(position)).type;
        switch (type) {
            case TYPE_IMAGE:
                mHolder.type = ((HomeWorkAttachmentEntity) gListData.get(position)).type;
                mHolder.tvSeq = (TextView) v
                        .findViewById(R.id.homework_seq);
                mHolder.ivImage = (ImageView) v
                        .findViewById(R.id.homework_answer_image);
                // The holder is kept on the clickable view so onClick can read the row's current
                // position.
                mHolder.ivImage.setTag(mHolder);
                mHolder.ivImage.setOnClickListener(this);
                break;

            case TYPE_RECORD:
                mHolder.type = ((HomeWorkAttachmentEntity) gListData.get(position)).type;
                mHolder.tvSeq = (TextView) v
                        .findViewById(R.id.homework_seq);
                mHolder.rlSound = (RelativeLayout) v
                        .findViewById(R.id.homework_answer_sound);
                mHolder.ivRecord = (ImageView) v
                        .findViewById(R.id.homework_answer_record);
                mHolder.tvTime = (TextView) v
                        .findViewById(R.id.homework_answer_second);
                mHolder.rlSound.setTag(mHolder);
                mHolder.rlSound.setOnClickListener(this);
                break;

            case TYPE_TXT:
                mHolder.type = ((HomeWorkAttachmentEntity) gListData.get(position)).type;
                mHolder.tvSeq = (TextView) v
                        .findViewById(R.id.homework_seq);
                mHolder.tvTxt = (TextView) v
                        .findViewById(R.id.homework_answer_txtContent);
                mHolder.tvTxt.setTag(mHolder);
                break;

            default:
                break;
        }
        return mHolder;
    }

    /**
     * 按类型动态加载布局
     */
    private View dynamicCreateView(final int position) {
        // Inflates the layout that matches the item's type, with no parent view.
        View v = null;
        int type = ((HomeWorkAttachmentEntity) gListData.get(position)).type;
        switch (type) {

            case TYPE_IMAGE: {
                v = LayoutInflater.from(mContext).inflate(
                        R.layout.homework_answer_item_image, null);

                break;
            }
            case TYPE_RECORD: {
                v = LayoutInflater.from(mContext).inflate(
                        R.layout.homework_answer_item_record, null);

                break;
            }

            case TYPE_TXT: {
                v = LayoutInflater.from(mContext).inflate(
                        R.layout.homework_answer_item_txt, null);

                break;
            }
            default:
                break;
        }

        return v;
    }

    /**
     * 显示内容
     *
     * @param position 项数
     */
    private void showItem(ViewHolder holder, int position) {

        int type = ((HomeWorkAttachmentEntity) gListData.get(position)).type;
        // Sequence numbers start at 1, so position 0 shows "1".
        int seq = holder.position + 1;
        switch (type) {

            case TYPE_IMAGE:
                holder.tvSeq.setText(seq + "");

                // Loads a thumbnail of the image file, with 1024 passed for both width and height.
                Bitmap bt = PublicUtils.getFileThumbnail(
                        ((HomeWorkAttachmentEntity) gListData.get(position)).path, 1024, 1024);
                holder.ivImage.setImageBitmap((Bitmap) bt);
                break;

            case TYPE_RECORD:
                holder.tvSeq.setText(seq + "");
                // Shows the duration followed by a double quote, e.g. a second value of 12 shows
                // 12".
                holder.tvTime.setText(((HomeWorkAttachmentEntity) gListData.get(holder.position)).second
                        + "\"");

                break;

            case TYPE_TXT:
                holder.tvSeq.setText(seq + "");
                // The text file is read again each time the row is bound.
                holder.tvTxt
                        .setText(FileUtils
                                .readTextFile(((HomeWorkAttachmentEntity) gListData
                                        .get(holder.position)).path));

                break;

            default:
                break;

        }
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so nothing is drawn.
        return gListData == null ? 0 : gListData.size();
    }

    @Override
    public Object getItem(int position) {

        return gListData == null ? null : gListData.get(position);
    }

    @Override
    public long getItemId(int position) {

        return gListData == null ? 0 : position;
    }

    /**
     * type records which layout this row view was inflated for, and getView compares it before
     * reusing the view.
     */
    class ViewHolder {
        int position = -1;
        int type = -1;
        TextView tvSeq = null;
        ImageView ivImage = null;
        RelativeLayout rlSound = null;
        ImageView ivRecord = null;
        TextView tvTime = null;
        TextView tvTxt = null;
    }

    public ArrayList getListData() {
        return gListData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = dynamicCreateView(position);
            holder = createViewHolder(convertView, position);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            // A reused view from another type has the wrong child views, e.g. a recording row
            // reused for an image, so a new view and holder are built.
            if (holder.type != ((HomeWorkAttachmentEntity) gListData.get(position)).type) {
                convertView = dynamicCreateView(position);
                holder = createViewHolder(convertView, position);
                convertView.setTag(holder);
            }
        }
        // Set before showItem, which uses holder.position for the sequence number and the lookups
        // for recordings and text.
        holder.position = position;
        showItem(holder, position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        ViewHolder mHolder;
        mHolder = (ViewHolder) v.getTag();
        // The holder is the tag set in createViewHolder, so the position is the row as last bound.
        int position = mHolder.position;
        switch (id) {
            case R.id.homework_answer_image:

                // index counts the images before the tapped row, e.g. types TXT, IMAGE, RECORD,
                // IMAGE with position 3 give paths for positions 1 and 3 and index 1.
                ArrayList<String> pathList = new ArrayList<>();
                int index = 0;
                for (int i = 0; i < gListData.size(); i++) {
                    if (i == position) {
                        index = pathList.size();
                    }
                    if (TYPE_IMAGE == ((HomeWorkAttachmentEntity) gListData.get(i)).type) {
                        pathList.add(((HomeWorkAttachmentEntity) gListData.get(i)).path);
                    }
                }

                Intent intent = new Intent(mContext, PictureShowOperateActivity.class);
                // These extra keys and the NeedDelete value of false are what the picture viewer
                // reads.
                intent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.CurrentPictureIndex", index);
                intent.putStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList", pathList);
                intent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.NeedDelete", false);
                mContext.startActivity(intent);

                break;

            case R.id.homework_answer_sound:
                // The activity's own stop method runs first, before this adapter checks its own
                // playback.
                mActivity.stopCurrentPttMedia();
                // Tapping the recording that is already playing only stops it; tapping a different
                // one stops the current one and then plays the new one.
                if (mIsVoicePalying) {
                    boolean flag = false;
                    if (currentPalyingIV == mHolder.ivRecord) {
                        flag = true;
                    }

                    stopCurrentPttMedia();
                    if (flag) {
                        break;
                    }

                }
                // An empty or null path does nothing, and a path whose file is missing does
                // nothing either.
                if (!TextUtils.isEmpty(((HomeWorkAttachmentEntity) gListData
                        .get(position)).path)) {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            File file = new File(
                                    ((HomeWorkAttachmentEntity) gListData.get(position)).path);
                            if (file.exists()) {
                                try {
                                    LogUtils.d(TAG, "voice status:"
                                            + mIsVoicePalying);
                                    // A new player is made for each playback; the previous one was
                                    // released by stopCurrentPttMedia or by completion.
                                    mPlayer = new MediaPlayer();
                                    mPlayer.setDataSource(((HomeWorkAttachmentEntity) gListData
                                            .get(position)).path);
                                    mPlayer.prepare();
                                    mPlayer.start();
                                    mIsVoicePalying = true;
                                    currentPalyingIV = mHolder.ivRecord;
                                    currentPalyingIV
                                            .setImageDrawable(mContext
                                                    .getResources()
                                                    .getDrawable(
                                                            R.drawable.chatfrom_voice_playing));
                                    // When playback ends it restores the idle icon, clears the
                                    // shared state and releases the player.
                                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                        @Override
                                        public void onCompletion(MediaPlayer arg0) {
                                            currentPalyingIV
                                                    .setImageDrawable(mContext
                                                            .getResources()
                                                            .getDrawable(
                                                                    R.drawable.chatfrom_voice_playing_f3));
                                            mIsVoicePalying = false;
                                            currentPalyingIV = null;
                                            if (mPlayer != null) {
                                                mPlayer.release();
                                                mPlayer = null;
                                            }

                                        }
                                    });
                                } catch (IllegalArgumentException e) {
                                    // If setDataSource or prepare fails, the player is released
                                    // and the icon and flag are left unchanged.
                                    LogUtils.e(TAG,
                                            "ptt paly  failed" + e.toString());
                                    mPlayer.release();
                                    mPlayer = null;
                                } catch (IOException e) {
                                    LogUtils.e(TAG,
                                            "ptt paly  failed" + e.toString());
                                    mPlayer.release();
                                    mPlayer = null;
                                }
                            }
                        }

                    });

                }
                break;
            default:
                break;

        }
    }

    /**
     * Can be called when nothing is playing: with no player it only clears the flag and resets the
     * icon if one is set.
     */
    public void stopCurrentPttMedia() {

        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        mIsVoicePalying = false;
        if (currentPalyingIV != null) {
            currentPalyingIV.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.chatfrom_voice_playing_f3));
        }
    }
}
