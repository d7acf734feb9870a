/*
 * Lists recorded voice attachments as rows that show each clip's duration. Tapping a row's sound
 * area plays its audio, and tapping its delete icon is reported to a listener. getView builds or
 * reuses a row and its RecordViewHolder, and that holder, set as the tag of the clickable views,
 * lets onClick find the row position. onClick, the completion callback and stopCurrentPttMedia
 * share the playing flag, the player and the highlighted icon, so starting a clip first stops the
 * one tracked before it.
 */
package com.android.hht.superstudent.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hht.superstudent.HomeWorkNewAnswerActivity;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.HomeWorkAttachmentEntity;
import com.android.hht.superstudent.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One instance is the click listener for every row's sound area and delete icon.
 */
public class HomeWorkTeacherRecordListAdapter extends BaseAdapter implements View.OnClickListener
{

    private static final String TAG = "HomeWorkTeacherRecordListAdapter";
    /** 上下文 */
    Context mContext = null;
    
    /** 数据源 */
    ArrayList gListData = new ArrayList();
    
    /**
     * When null, rows hide their delete icon and never register it for clicks, as createViewHolder
     * shows.
     */
    private OnDeleteItemListener mOnDeleteItemListener = null;
    
    /** 当前适配器自身 */
    private HomeWorkTeacherRecordListAdapter mAdapter = null;
    
    /** 播放语音对象 */
    MediaPlayer mPlayer = null;
    
    /** 语音播放状态 */
    boolean mIsVoicePalying = false;
    
    /** 当前播放状态的语音所在视图的消息图标 */
    ImageView currentPalyingIV = null;
    
    /**
     * Keeps the given list object itself, so removals made through remove are seen by the caller
     * too; entries are read as HomeWorkAttachmentEntity.
     */
    public HomeWorkTeacherRecordListAdapter(Context aContext, ArrayList aListData,
            OnDeleteItemListener aOnDeleteItemListener)
    {
        this.mContext = aContext;
        this.gListData = aListData;
        this.mOnDeleteItemListener = aOnDeleteItemListener;
        this.mAdapter = this;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as empty.
        return gListData == null ? 0 : gListData.size();
    }
    
    @Override
    public Object getItem(int aPosition)
    {
        return gListData == null ? null : gListData.get(aPosition);
    }
    
    @Override
    public long getItemId(int aPosition)
    {
        return gListData == null ? 0 : aPosition;
    }
    
    /**
     * Returns the same list object the adapter reads from.
     */
    public ArrayList getListData()
    {
        return gListData;
    }
    
    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent)
    {
        View view = null;
        RecordViewHolder vh = null;
        // A recycled row is reused only if its holder was built for the same attachment type as
        // the entry at this position; otherwise a fresh row and holder replace it.
        if (null != aConvertView)
        {
            view = aConvertView;
            vh = (RecordViewHolder)view.getTag();
            if (vh.type != ((HomeWorkAttachmentEntity)gListData.get(aPosition)).type)
            {
                view = dynamicCreateView(aPosition);
                vh = createViewHolder(view, aPosition);
                view.setTag(vh);
            }
        }
        else
        {
            view = dynamicCreateView(aPosition);
            vh = createViewHolder(view, aPosition);
            view.setTag(vh);
        }
        // Refreshed on every bind because recycled rows move between positions, and onClick and
        // showItem read the position from the holder.
        vh.position = aPosition;
        showItem(vh, aPosition);
        return view;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View aView)
    {
        // Both clickable views carry the row's holder as tag, so the row position comes from it.
        int id = aView.getId();
        final RecordViewHolder vh = (RecordViewHolder)aView.getTag();
        final int position = vh.position;
        switch (id)
        {
            case R.id.rl_answer_sound:
                { // 播放语音
                    // The context is cast to Activity without a check, so the adapter must be
                    // built with an Activity; if it is the answer screen, that screen's own
                    // playback is stopped first.
                    Activity activity = (Activity)mContext;
                    if (activity instanceof HomeWorkNewAnswerActivity)
                    {
                        ((HomeWorkNewAnswerActivity)activity).stopCurrentPttMedia();
                    }
                    
                    // With row 2 playing, tapping row 2 stops it and breaks out, while tapping row
                    // 4 stops row 2 and goes on to play row 4.
                    boolean isTheSameSound = false;
                    // 如果当前语音在播放，需要停止
                    if (mIsVoicePalying == true)
                    {
                        // 获得之前播放了那个对话视图中的语音
                        isTheSameSound = currentPalyingIV == vh.ivRecord;
                        // 停止之前的对话语音
                        stopCurrentPttMedia();
                        if (isTheSameSound)
                        {
                            // 当前播放事例点击了正在播放的语音，只将原来的语音播放关闭，不再重新播放
                            break;
                        }
                    }
                    // An empty path does nothing, and a path to a missing file is skipped inside
                    // the runnable.
                    final String path = ((HomeWorkAttachmentEntity)gListData.get(position)).path;
                    if (!TextUtils.isEmpty(path))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                File audioFile = new File(path);
                                if (audioFile.exists())
                                {
                                    try
                                    {
                                        LogUtils.d(TAG,
                                                "voice status:" + mIsVoicePalying);
                                        
                                        // prepare is synchronous, so the UI thread waits for the
                                        // file; the flag and icon are set only after start
                                        // succeeds.
                                        mPlayer = new MediaPlayer();
                                        mPlayer.setDataSource(path);
                                        mPlayer.prepare();
                                        mPlayer.start();
                                        mIsVoicePalying = true;
                                        currentPalyingIV = vh.ivRecord;
                                        // 播放中的语音图标
                                        currentPalyingIV.setImageDrawable(mContext.getResources()
                                                .getDrawable(R.drawable.user_select));
                                        
                                        // When the clip ends this restores the stopped icon,
                                        // clears the shared state and frees the player so a later
                                        // tap starts fresh.
                                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                                        {
                                            
                                            @SuppressWarnings("deprecation")
                                            @Override
                                            public void onCompletion(MediaPlayer mp)
                                            {
                                                // 停止状态的语音图标
                                                currentPalyingIV.setImageDrawable(mContext.getResources()
                                                        .getDrawable(R.drawable.verify_checkmark));
                                                // 重置当前语音播放状态
                                                mIsVoicePalying = false;
                                                currentPalyingIV = null;
                                                if (mPlayer != null)
                                                {
                                                    mPlayer.release();
                                                    mPlayer = null;
                                                }
                                            }
                                        });
                                        
                                    }
                                    catch (IllegalArgumentException e)
                                    {
                                        // On a bad path or read failure the player is released and
                                        // dropped, and the flag and icon stay as they were.
                                        LogUtils.e(TAG, "ptt paly  failed" + e.toString());
                                        mPlayer.release();
                                        mPlayer = null;
                                    }
                                    catch (IOException e)
                                    {
                                        LogUtils.e(TAG, "ptt paly  failed" + e.toString());
                                        mPlayer.release();
                                        mPlayer = null;
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.iv_del:
                // Playback stops only when the deleted row is the one playing.
                if(mIsVoicePalying == true && vh.ivRecord == currentPalyingIV)
                {
                    stopCurrentPttMedia();
                }
                // Removing the entry is left to the listener, which gets the row position and can
                // call remove.
                if (mOnDeleteItemListener != null)
                {
                    mOnDeleteItemListener.onDeleteCompleted(position);
                }
                break;
        }
    }
    
    /**
     * 从适配器中删除数据
     * 
     * @param aPosition
     *            数据索引值
     */
    public void remove(int aPosition)
    {
        // A null list or a position outside 0 to size-1 is ignored; otherwise the entry is dropped
        // and the list redrawn.
        if (gListData != null && aPosition >= 0 && aPosition < gListData.size())
        {
            gListData.remove(aPosition);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    private View dynamicCreateView(int aPosition)
    {
        // Every row uses the same layout whatever its type.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // 语音记录条目布局
        View view = inflater.inflate(R.layout.teacher_record_item,
                null);
        return view;
    }
    
    private RecordViewHolder createViewHolder(View aView, int aPosition)
    {
        // Stores the entry's type so getView can tell whether a recycled row fits.
        RecordViewHolder vh = new RecordViewHolder(this);
        vh.type = ((HomeWorkAttachmentEntity)gListData.get(aPosition)).type;
        vh.tvSeq = (TextView)aView.findViewById(R.id.tv_seq);
        vh.rlSound = (RelativeLayout)aView.findViewById(R.id.rl_answer_sound);
        vh.ivRecord = (ImageView)aView.findViewById(R.id.iv_dialog_record);
        vh.tvTime = (TextView)aView.findViewById(R.id.tv_dialog_words);
        vh.ivDel = (ImageView)aView.findViewById(R.id.iv_del);
        if (this.mOnDeleteItemListener != null)
        {
            vh.ivDel.setTag(vh);
            vh.ivDel.setOnClickListener(this);
        }
        else
        {
            vh.ivDel.setVisibility(View.GONE);
        }
        vh.rlSound.setTag(vh);
        vh.rlSound.setOnClickListener(this);
        return vh;
    }
    
    private void showItem(RecordViewHolder aViewHolder, int aPosition)
    {
        // The one-based number (position 0 shows 1) is set and then hidden; the duration is the
        // entry's second value followed by a double quote, so 15 shows as 15".
        int num = aViewHolder.position + 1;
        aViewHolder.tvSeq.setText(num + "");
        aViewHolder.tvSeq.setVisibility(View.GONE);
        aViewHolder.tvTime.setText(((HomeWorkAttachmentEntity)gListData.get(aViewHolder.position)).second + "\"");
    }
    
    /**
     * 停止语音播放
     */
    public void stopCurrentPttMedia()
    {
        // Can be called when nothing plays: a null player is skipped, the flag is cleared anyway
        // and the last played icon gets the stopped drawable back.
        if (mPlayer != null)
        {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        mIsVoicePalying = false;
        if (currentPalyingIV != null)
        {
            // 停止状态的语音图标
            currentPalyingIV.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.verify_checkmark));
        }
    }
    
    /**
     * Receives the position of the row whose delete icon was tapped.
     */
    public interface OnDeleteItemListener
    {
        public void onDeleteCompleted(final int aPosition);
    }
}
