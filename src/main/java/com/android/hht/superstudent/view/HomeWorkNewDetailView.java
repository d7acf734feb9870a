/*
 * Builds a read-only homework detail panel from a HomeWorkInfo: the constructor inflates the
 * layout, fills title, dates, class and description, and marks the work as past its deadline when
 * due. When attachments are listed, it starts DownloadWorkDialog for a result from the host
 * activity; procDownloadResult then turns each listed file found on disk into a tile in a
 * horizontal strip. Tiles open images in a picture viewer, open documents, or play recordings
 * through one shared MediaPlayer whose state lives in mPlayer, mIsVoicePalying and
 * currentPalyingIV. The context must be an Activity, and the content shown is the inflated layout
 * returned by getView, not this View itself.
 */
package com.android.hht.superstudent.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.hht.superstudent.PictureShowOperateActivity;
import com.android.hht.superstudent.HomeWorkAnswerActivity;
import com.android.hht.superstudent.HomeWorkSubmitActivity;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.dialog.DownloadWorkDialog;
import com.android.hht.superstudent.entity.HomeWorkInfo;
import com.android.hht.superstudent.entity.WorkInfoEntity;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.utils.SuperConstants;
import com.android.hht.superstudent.utils.FileOperateUtils;
import com.android.hht.superstudent.utils.PublicUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class HomeWorkNewDetailView extends View {

    /**
     * Tile kinds; each decides the thumbnail source and what a click on the tile does.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_RECORD = 1;
    private static final int TYPE_DOC = 2;

    private Context mContext;

    private View mView = null;
    private static final String TAG = "HomeWorkNewDetailView";

    private ScrollView mSvContent;

    /**
     * Cached references to the detail layout's widgets, filled once in the constructor.
     */
    class ViewHolder {
        TextView titleText;
        TextView timeText;
        TextView dateText;
        TextView dateEndText;
        TextView classesText;
        TextView contentText;
        LinearLayout mLlFiles;

        HorizontalScrollView hsv;
    }

    HomeWorkInfo mWorkInfoEntity;

    ViewHolder holder;

    public HomeWorkNewDetailView(Context context, HomeWorkInfo worInfo, int imagewidth, float textwidth) {
        super(context);
        mContext = context;
        mWorkInfoEntity = worInfo;
        // These assignments run after the field initializers for mIntImageWidth and mfTextWidth,
        // so the passed values replace their defaults of 0 and 70.
        mIntImageWidth = imagewidth;
        mfTextWidth = textwidth;

        // Inflated with no parent, so the layout only appears where a caller attaches the view
        // returned by getView.
        mView = LayoutInflater.from(context).inflate(R.layout.homework_detail_view, null);

        mSvContent = (ScrollView) mView.findViewById(R.id.home_work_detail_scrollview_content);

        holder = new ViewHolder();
        holder.titleText = (TextView) mView.findViewById(R.id.home_work_detail_title_name);
        holder.timeText = (TextView) mView.findViewById(R.id.home_work_detail_send_time);
        holder.dateText = (TextView) mView.findViewById(R.id.home_work_detail_expiredate);
        holder.dateEndText = (TextView) mView.findViewById(R.id.home_work_detail_expiredate_iscomplete);
        holder.classesText = (TextView) mView.findViewById(R.id.home_work_detail_send_class);
        holder.contentText = (TextView) mView.findViewById(R.id.home_work_detail_content);
        holder.hsv = (HorizontalScrollView) mView.findViewById(R.id.home_work_detail_hsv);
        holder.mLlFiles = (LinearLayout) mView.findViewById(R.id.home_work_detail_attachment_layout);

        // Each empty text field is set to an empty string explicitly.
        if (TextUtils.isEmpty(mWorkInfoEntity.work_title)) {
            holder.titleText.setText("");
        } else {
            holder.titleText.setText(mWorkInfoEntity.work_title);
        }
        if (TextUtils.isEmpty(mWorkInfoEntity.work_date)) {
            holder.timeText.setText("");
        } else {
            holder.timeText.setText(mWorkInfoEntity.work_date);
        }
        // The expiry label text is always shown; the date is appended only when present.
        if (TextUtils.isEmpty(mWorkInfoEntity.work_expire)) {
            holder.dateText.setText(mContext.getString(R.string.homework_expire_date));
        } else {
            holder.dateText.setText(mContext.getString(R.string.homework_expire_date) + mWorkInfoEntity.work_expire);
        }

        // 当前时间大于截止时间，就显示已经截止
        long curTime = System.currentTimeMillis();
        // lExpiredTime is scaled by 1000 to compare with the millisecond clock, e.g. 1400000000
        // becomes 1400000000000, so a value of 0 always shows the deadline-passed text. Otherwise
        // the label is made invisible, which keeps its space in the layout.
        if (curTime >= mWorkInfoEntity.lExpiredTime * 1000L) {
            holder.dateEndText.setText(mContext.getString(R.string.homework_expire_iscomplete));
        } else {
            holder.dateEndText.setVisibility(View.INVISIBLE);
        }

        holder.classesText.setText(mWorkInfoEntity.strSendClassName);
        if (TextUtils.isEmpty(mWorkInfoEntity.work_desc)) {
            holder.contentText.setText("");
        } else {
            holder.contentText.setText(mWorkInfoEntity.work_desc);
        }

        // The attachment strip stays hidden until a tile is added or procDownloadResult runs.
        holder.hsv.setVisibility(View.GONE);
        // With attachments, the file list is copied into a WorkInfoEntity and DownloadWorkDialog
        // is started with request code 7, so its result comes back to the host activity's
        // onActivityResult; the cast throws ClassCastException if the context is not an Activity.
        if (mWorkInfoEntity.strFilePath != null && mWorkInfoEntity.strFilePath.size() > 0) {
            // 跳转去相应的activity 处理下载之后的事情
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    WorkInfoEntity task = new WorkInfoEntity();
                    task.strAttachmentFilePath = new ArrayList<String>();
                    task.strAttachmentFilePath.addAll(mWorkInfoEntity.strFilePath);
                    Intent intent = new Intent(mContext, DownloadWorkDialog.class);
                    intent.putExtra("work", task);
                    ((Activity) mContext).startActivityForResult(intent, 7);
                }
            });

        } else {
            // Without attachments there is nothing to download, so a HomeWorkAnswerActivity host
            // is told directly to refresh its submit info.
            Activity activity = (Activity) mContext;
            if (activity instanceof HomeWorkAnswerActivity) {
                ((HomeWorkAnswerActivity) activity).refreshSubmitInfo();
            }
        }

    }

    private int mIntImageWidth = 0;

    /**
     * Appends one tile for a file to the strip. The tile's AttachmentViewHolder is stored as the
     * view tag, which is how the click handler later finds the tile's path and type; type is
     * always one of the three TYPE_ constants because procDownloadResult is the only caller.
     */
    private void addAttachmentView(String path, int type, int time) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.homework_item_attachment, null);
        AttachmentViewHolder attachmentViewHolder = new AttachmentViewHolder();
        attachmentViewHolder.v = view;
        attachmentViewHolder.ivPhoto = (ImageView) view.findViewById(R.id.homework_item_attachment_iv_photo);
        attachmentViewHolder.tvName = (TextView) view.findViewById(R.id.homework_item_attachment_tv_name);
        attachmentViewHolder.ivDel = (ImageView) view.findViewById(R.id.homework_item_attachment_iv_del);
        attachmentViewHolder.tvTime = (TextView) view.findViewById(R.id.homework_item_file_playtv_time);
        attachmentViewHolder.path = path;
        attachmentViewHolder.type = type;
        attachmentViewHolder.second = time;
        view.setTag(attachmentViewHolder);

        // The delete icon is hidden because this panel only displays attachments.
        attachmentViewHolder.ivDel.setVisibility(View.GONE);

        Bitmap bitmap = null;

        // Images get a thumbnail built from the file itself with bounds 1024 and 1024; recordings
        // and documents use a drawable icon instead.
        switch (type) {
            case TYPE_IMAGE:
                bitmap = PublicUtils.getFileThumbnail(path, 1024, 1024);
                break;
            case TYPE_RECORD:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ptt_play_01);
                // The time value is shown with a double-quote mark appended, e.g. 12 becomes 12".
                attachmentViewHolder.tvTime.setText(time + "\"");
                attachmentViewHolder.tvTime.setVisibility(View.VISIBLE);
                break;
            case TYPE_DOC:
                int resId = FileOperateUtils.getFileResId(path, true);
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
                break;
            default:
                break;
        }

        // Every kind is center-cropped and scaled to a square of mIntImageWidth pixels per side.
        Bitmap bit1 = ThumbnailUtils.extractThumbnail(bitmap, mIntImageWidth, mIntImageWidth);
        attachmentViewHolder.ivPhoto.setImageBitmap(bit1);

        PublicUtils.setText(attachmentViewHolder.tvName, mfTextWidth, getFilename(path));

        holder.mLlFiles.addView(view);
        // The strip appears with the first tile and then stays visible.
        if (holder.hsv.getVisibility() == View.GONE) {
            holder.hsv.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked tile is found by scanning the strip's children for the holder whose
                // view is the clicked one; the break at the end of the match stops the scan at the
                // first hit.
                int count = holder.mLlFiles.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v1 = holder.mLlFiles.getChildAt(i);
                    final AttachmentViewHolder avh = (AttachmentViewHolder) v1.getTag();
                    if (avh != null && avh.v == v) {
                        switch (avh.type) {
                            case TYPE_IMAGE:
                                // Image paths are gathered from all image tiles in strip order,
                                // and the viewer opens at the first path equal to the clicked one:
                                // with paths a, b, a, clicking the third tile opens index 0.
                                ArrayList<String> pathList = new ArrayList<String>();
                                for (int j = 0; j < count; j++) {
                                    v1 = holder.mLlFiles.getChildAt(j);
                                    AttachmentViewHolder temp = (AttachmentViewHolder) v1.getTag();
                                    if (temp != null && temp.type == TYPE_IMAGE) {
                                        pathList.add(temp.path);
                                    }
                                }
                                int position = 0;
                                for (int k = 0; k < pathList.size(); k++) {
                                    if (avh.path.equals(pathList.get(k))) {
                                        position = k;
                                        break;
                                    }
                                }
                                Intent intent = new Intent(mContext, PictureShowOperateActivity.class);
                                intent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.CurrentPictureIndex", position);
                                intent.putStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList", pathList);
                                // The viewer is opened without delete, in line with the read-only
                                // tiles.
                                intent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.NeedDelete", false);
                                mContext.startActivity(intent);
                                break;
                            case TYPE_RECORD:
                                boolean isSame = false;
                                // 停止提交页面中的语音
                                Activity activity = (Activity) mContext;
                                // When the submit page hosts this view, its recording is stopped
                                // first so it does not overlap the one about to play.
                                if (activity != null && activity.getClass().equals(HomeWorkSubmitActivity.class)) {
                                    ((HomeWorkSubmitActivity) activity).stopCurrentPttMedia();
                                }
                                // A click on the tile already playing only stops it, acting as a
                                // toggle: the break leaves the switch and the outer break ends the
                                // scan. A click on another tile stops the current recording and
                                // goes on to play the new file.
                                if (mIsVoicePalying) {

                                    if (currentPalyingIV == avh.ivPhoto) {
                                        isSame = true;
                                    }
                                    stopCurrentPttMedia();
                                    if (isSame) {
                                        break;
                                    }
                                }
                                if (!TextUtils.isEmpty(avh.path)) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // A missing file is ignored silently; nothing plays
                                            // and the icon stays unchanged.
                                            if (new File(avh.path).exists()) {
                                                try {

                                                    LogUtils.d(TAG, "voice status:" + mIsVoicePalying);
                                                    // prepare runs synchronously on the UI thread, and
                                                    // the state is marked playing only after start
                                                    // returns.
                                                    mPlayer = new MediaPlayer();
                                                    mPlayer.setDataSource(avh.path);
                                                    mPlayer.prepare();
                                                    mPlayer.start();
                                                    mIsVoicePalying = true;
                                                    currentPalyingIV = avh.ivPhoto;
                                                    currentPalyingIV.setImageDrawable(mContext.getResources()
                                                            .getDrawable(R.drawable.ptt_play_02));

                                                    // On completion the icon is restored and the player
                                                    // released, leaving the state ready for the next
                                                    // click.
                                                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                                        @Override
                                                        public void onCompletion(MediaPlayer arg0) {

                                                            currentPalyingIV.setImageDrawable(mContext.getResources()
                                                                    .getDrawable(R.drawable.ptt_play_01));
                                                            mIsVoicePalying = false;
                                                            currentPalyingIV = null;
                                                            if (mPlayer != null) {
                                                                mPlayer.release();
                                                                mPlayer = null;
                                                            }
                                                        }
                                                    });

                                                } catch (IllegalArgumentException e) {
                                                    // On a bad source or read failure the player is
                                                    // released, and the state stays not playing because
                                                    // the flag is set only after start.
                                                    LogUtils.e(TAG, "ptt paly  failed" + e.toString());
                                                    mPlayer.release();
                                                    mPlayer = null;
                                                } catch (IOException e) {
                                                    LogUtils.e(TAG, "ptt paly  failed" + e.toString());
                                                    mPlayer.release();
                                                    mPlayer = null;
                                                }
                                            }
                                        }
                                    });
                                }
                                break;
                            case TYPE_DOC:
                                PublicUtils.openFile(mContext, avh.path);
                                break;
                        }
                        break;
                    }
                }
            }
        });

    }

    /**
     * Playback state shared by the click handler, its completion listener and stopCurrentPttMedia;
     * starting a new recording first stops any current one.
     */
    MediaPlayer mPlayer = null;
    boolean mIsVoicePalying = false;
    ImageView currentPalyingIV = null;
    /**
     * Default width for tile names, replaced by the constructor argument.
     */
    private float mfTextWidth = 70;

    /**
     * Returns the last path segment, or null for a null or empty path.
     */
    private String getFilename(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return (new File(path)).getName();
    }

    /**
     * The content lives in this inflated layout, not in the HomeWorkNewDetailView object itself.
     */
    public View getView() {
        return mView;
    }

    /**
     * Per-tile data kept as the view tag: the tile view for identity checks, its widgets, and the
     * file path, tile type and time value.
     */
    static class AttachmentViewHolder {
        View v;
        ImageView ivPhoto;
        TextView tvName;
        ImageView ivDel;
        String path;
        int type;
        TextView tvTime;
        int second;
    }

    /**
     * Builds tiles for downloaded attachments. Each entry must hold "_": the text before the first
     * "_" is the user name, and the rest is decoded to its file name. For example, "abc_x.jpg" maps
     * to WORK_DATA_PATH + "abc" + "x.jpg", where DownloadWorkDialog saves it. recordTime must line
     * up with strFilePath by index. Files that are not on disk are skipped. Each call appends tiles again,
     * because none are removed.
     */
    public void procDownloadResult() {
        String path;
        if (mWorkInfoEntity.strFilePath != null && mWorkInfoEntity.strFilePath.size() > 0) {

            for (int i = 0; i < mWorkInfoEntity.strFilePath.size(); i++) {
                int realFileNameIndex = mWorkInfoEntity.strFilePath.get(i).indexOf("_");
                String userName = mWorkInfoEntity.strFilePath.get(i).substring(0, realFileNameIndex);
                String realFileName = PublicUtils.getFileName(PublicUtils.decode(mWorkInfoEntity.strFilePath.get(i)
                        .substring(realFileNameIndex + 1)));
                path = SuperConstants.WORK_DATA_PATH + userName + realFileName;

                File voiceFile = new File(path);
                if (voiceFile.exists()) {
                    // Image is checked before audio; anything else becomes a document tile.
                    int type = FileOperateUtils.getIsImageFile(path) ? TYPE_IMAGE : FileOperateUtils.getIsAudioFile(path) ? TYPE_RECORD
                            : TYPE_DOC;
                    // The time value is taken for every file, but only recording tiles display it.
                    addAttachmentView(path, type, mWorkInfoEntity.recordTime.get(i));
                }

            }
            // The strip is made visible even when none of the files were found on disk.
            holder.hsv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stops and releases any player, clears the playing flag and returns the current tile's icon
     * to the idle image; when nothing is playing it only clears the flag.
     */
    public void stopCurrentPttMedia() {
        // 停止正在播放的语音
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        mIsVoicePalying = false;
        if (currentPalyingIV != null) {
            currentPalyingIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ptt_play_01));
        }
    }

}
