/*
 * Shows the details of one homework (title, dates, an expired mark, classes and description) and a
 * horizontal strip of its attachments. When the homework has attachments, the constructor starts a
 * download dialog for result. procDownloadResult later builds one tile for each attachment file
 * found on disk. Tapping a tile opens the picture viewer, plays or stops a recording, or opens a
 * document. Playback state is shared by the tap handler, the completion listener and
 * stopCurrentPttMedia, and the context is cast to Activity throughout.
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

import com.android.hht.superstudent.HomeWorkAnswerActivity;
import com.android.hht.superstudent.HomeWorkSubmitActivity;
import com.android.hht.superstudent.PictureShowOperateActivity;
import com.android.hht.superstudent.R;
import com.android.hht.superstudent.dialog.DownloadWorkDialog;
import com.android.hht.superstudent.entity.HomeWorkInfo;
import com.android.hht.superstudent.entity.WorkInfoEntity;
import com.android.hht.superstudent.utils.FileOperateUtils;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SuperConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class HomeWorkDetailView extends View {
    private static final String TAG= "HomeWorkDetailView";
    /**
     * Attachment kinds, stored in AttachmentViewHolder.type. They choose the thumbnail source and
     * the action taken on a tap.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_RECORD = 1;
    private static final int TYPE_DOC = 2;

	private View mView = null;
	private Context mContext;
	/**
	 * At most one recording plays at a time. currentPalyingIV is the tile showing the pause icon.
	 */
	private MediaPlayer mPlayer = null;
	private boolean mIsVoicePalying = false;
	private ImageView currentPalyingIV = null;
	/**
	 * Edge of the square thumbnails in pixels, and the name width handed to PublicUtils.setText.
	 * Both are replaced by the constructor arguments.
	 */
	private int mIntImageWidth = 0;
	private float mfTextWidth = 70;
	private HomeWorkInfo mWorkInfoEntity;
	private ScrollView mSvContent;
	private ViewHolder holder;
	
	/**
	 * The context must be an Activity, because it is cast for runOnUiThread,
	 * startActivityForResult and startActivity.
	 */
	public HomeWorkDetailView(Context context,HomeWorkInfo entity, int imageWidth, float TextWidth) {
		super(context);
		this.mContext = context;	
		mWorkInfoEntity = entity;
		mIntImageWidth = imageWidth;
		mfTextWidth = TextWidth;
		
		mView = LayoutInflater.from(context).inflate(R.layout.view_homework_detail, null);
		
		mSvContent = (ScrollView)mView.findViewById(R.id.sv_content);
		
		holder = new ViewHolder();
		holder.titleText= (TextView) mView.findViewById(R.id.work_title);
		holder.timeText= (TextView) mView.findViewById(R.id.work_time);
		holder.dateText= (TextView) mView.findViewById(R.id.work_date);
		holder.dateEndText = (TextView)mView.findViewById(R.id.work_date_end);
		holder.classesText= (TextView) mView.findViewById(R.id.work_classes);
		holder.contentText= (TextView) mView.findViewById(R.id.work_content);
		holder.hsv = (HorizontalScrollView)mView.findViewById(R.id.hsv_files);
		holder.mLlFiles = (LinearLayout)mView.findViewById(R.id.ll_files);
		
		if (TextUtils.isEmpty(mWorkInfoEntity.work_title)) {
			holder.titleText.setText("");
		}else {
			holder.titleText.setText(mWorkInfoEntity.work_title);
		}
		if (TextUtils.isEmpty(mWorkInfoEntity.work_date)) {
			holder.timeText.setText("");
		}else {
			holder.timeText.setText(mWorkInfoEntity.work_date);
		}
		
		// The end-time label is always shown. The expiry string is appended only when present.
		if (TextUtils.isEmpty(mWorkInfoEntity.work_expire)) {
			holder.dateText.setText(mContext.getString(R.string.str_work_end_time));
		}else {
			holder.dateText.setText(mContext.getString(R.string.str_work_end_time)+mWorkInfoEntity.work_expire);
		}
		
		// lExpiredTime is in seconds, so it is scaled to milliseconds before the comparison, e.g.
		// 1700000000 becomes 1700000000000. Equal times count as expired. INVISIBLE keeps the
		// label's space in the layout.
		if(System.currentTimeMillis() >= mWorkInfoEntity.lExpiredTime*1000L){
			holder.dateEndText.setText(mContext.getString(R.string.str_expired));
		}else{
			holder.dateEndText.setVisibility(View.INVISIBLE);
		}
		
		holder.classesText.setText(mWorkInfoEntity.strSendClassName);
		if (TextUtils.isEmpty(mWorkInfoEntity.work_desc)) {
			holder.contentText.setText("");
		}else {
			holder.contentText.setText(mWorkInfoEntity.work_desc);
		}
		
		// Stays hidden until a tile is added or procDownloadResult runs.
		holder.hsv.setVisibility(View.GONE);
		
		
		// The path list is copied into a WorkInfoEntity under the "work" extra, and the download
		// dialog is started with request code 7.
		if(mWorkInfoEntity.strFilePath !=null && mWorkInfoEntity.strFilePath.size() > 0) {
			
			((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WorkInfoEntity entity = new WorkInfoEntity();
				entity.strAttachmentFilePath = new ArrayList<String>();
				entity.strAttachmentFilePath.addAll(mWorkInfoEntity.strFilePath);
				//启动后台下载附件的对话框
				Intent intent = new Intent(mContext,
						DownloadWorkDialog.class);
				intent.putExtra("work", entity);
				((Activity) mContext).startActivityForResult(intent,
						7);
			}
			});	
		} else {
		    // With no attachments, nothing needs downloading, so the answer screen refreshes its
		    // submit info at once.
		    Activity activity = (Activity) mContext;
		    if (activity instanceof HomeWorkAnswerActivity) {
		        ((HomeWorkAnswerActivity) activity).refreshSubmitInfo();
		    }
		}
	}

	public View getView(){
		return mView;
	}
	
	/**
	 * 停止播放录音
	 */
	public void stopCurrentPttMedia(){
		// Can be called when nothing is playing. The player is stopped only if present, while the
		// flag and the tile icon are reset either way.
		if( mPlayer != null){
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}		
		mIsVoicePalying = false;
		if( currentPalyingIV != null ){
			currentPalyingIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.mp3_start));
		}
	}   
	
	
	/**
	 * 添加文件/录音附件
	 */
	private void addAttachmentView(final String path,final int type,final int second) {
		View convertView= LayoutInflater.from(mContext).inflate(R.layout.view_work_photo, null);
		final AttachmentViewHolder avHolder = new AttachmentViewHolder();
		avHolder.v = convertView;
		avHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
		avHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
		avHolder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
		avHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		avHolder.path = path;
		avHolder.type = type;
		avHolder.second = second;
		convertView.setTag(avHolder);
		avHolder.ivDel.setVisibility(View.GONE);
		
		Bitmap bmp = null;
		switch (type) {
			case TYPE_IMAGE: //图片文件
				bmp = PublicUtils.getRightOritationNewImage(path,1024,1024);
				break;
			case TYPE_RECORD: //语音文件
				int resId = R.drawable.mp3_start;
				bmp = BitmapFactory.decodeResource(mContext.getResources(), resId);
				// The length is shown with a double-quote suffix, so 12 reads 12".
				avHolder.tvTime.setText(second + "\"");
				avHolder.tvTime.setVisibility(View.VISIBLE);
				break;
			case TYPE_DOC: //文档
				int docResId = FileOperateUtils.getFileResId(path, true);
				bmp = BitmapFactory
						.decodeResource(mContext.getResources(), docResId);
				break;
			}
			
			// Every kind is cropped and scaled to a square of mIntImageWidth pixels, so all tiles
			// have the same size.
			bmp = ThumbnailUtils.extractThumbnail(bmp, mIntImageWidth, mIntImageWidth);		
			avHolder.ivPhoto.setImageBitmap(bmp);
			PublicUtils.setText(avHolder.tvName, mfTextWidth, getFilename(path));
			holder.mLlFiles.addView(convertView);
			if (holder.hsv.getVisibility() == View.GONE) {
				holder.hsv.setVisibility(View.VISIBLE);
			}
			
			// The scrolls are posted so they run after the new child is laid out. The page scrolls
			// to the bottom and the strip to its right end, which brings the newest tile into
			// view.
			mSvContent.post(new Runnable() {
				
				@Override
				public void run() {
					mSvContent.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
			
			holder.hsv.post(new Runnable() {
				
				@Override
				public void run() {
					holder.hsv.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Finds the tapped child by matching its holder's stored view against v, then
					// acts on that child's type. The outer break stops after the first match.
					int size = holder.mLlFiles.getChildCount();
					for (int i = 0; i < size;i++) {
						View convertView = holder.mLlFiles.getChildAt(i);
						final AttachmentViewHolder avh = (AttachmentViewHolder) convertView.getTag();
						if (avh == null || avh.v !=v) {
							continue;
						}
						
						switch (avh.type) {
						case TYPE_IMAGE://图片
							// Collects every image path in strip order and the tapped image's
							// position among them, so the viewer opens on that picture. For tiles
							// image, audio, image, tapping the third gives index 1. With duplicate
							// paths, the first match wins.
							ArrayList<String> datas = new ArrayList<String>();
							for (int j = 0; j < size; j++) {
								View cv = holder.mLlFiles.getChildAt(j);
								AttachmentViewHolder vh = (AttachmentViewHolder) cv.getTag();
								if (vh != null&& vh.type == TYPE_IMAGE) {
									datas.add(vh.path);
								}
							}
							int index = 0;
							for (int j = 0; j < datas.size(); j++) {
								if (avh.path.equals(datas.get(j))) {
									index = j;
									break;
								}
							}

							Intent intent = new Intent(mContext,PictureShowOperateActivity.class);
							intent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.CurrentPictureIndex",index);
							intent.putStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList",datas);
							intent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.NeedDelete", false);
							mContext.startActivity(intent);
							break;	
						  case TYPE_RECORD://语音
                            // A recording playing on the submit screen is stopped first. This
                            // needs an exact class match, so subclasses are not matched.
                            Activity activity = (Activity) mContext;
                            if (activity != null
                                    && activity.getClass().equals(HomeWorkSubmitActivity.class)) {
                                ((HomeWorkSubmitActivity) activity).stopCurrentPttMedia();
                            }
                            // Tapping the tile that is already playing only stops it. Tapping
                            // another tile stops the current recording and goes on to start the
                            // new one.
                            if (mIsVoicePalying) {
                                boolean bIsReturn = false;
                                if (currentPalyingIV == avh.ivPhoto) {
                                    bIsReturn = true;
                                }
                                stopCurrentPttMedia();
                                if (bIsReturn) {
                                    return;
                                }
                            }
                            if (!TextUtils.isEmpty(avh.path)) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File file = new File(avh.path);
                                        if (!file.exists()) {
                                            return;
                                        }
                                        try {
                                            LogUtils.d(TAG, "voice status:"+ mIsVoicePalying);
                                            mPlayer = new MediaPlayer();
                                            mPlayer.setDataSource(avh.path);
                                            mPlayer.prepare();
                                            mPlayer.start();
                                            mIsVoicePalying = true;
                                            currentPalyingIV = avh.ivPhoto;
                                            currentPalyingIV
                                                    .setImageDrawable(mContext
                                                            .getResources()
                                                            .getDrawable(
                                                                    R.drawable.mp3_pause));
                                            // On completion the icon resets and the player is
                                            // released, so the next tap creates a new player.
                                            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    currentPalyingIV
                                                            .setImageDrawable(mContext
                                                                    .getResources()
                                                                    .getDrawable(
                                                                            R.drawable.mp3_start));
                                                    mIsVoicePalying = false;
                                                    currentPalyingIV = null;
                                                    if( mPlayer != null){
                                                        mPlayer.release();
                                                        mPlayer = null;
                                                    }
                                                }
                                            });
                                        } catch (IllegalArgumentException e) {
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
                                });
                            }
                            break;
                        case TYPE_DOC:
                            // The file is handed to PublicUtils.openFile and no playback state is
                            // changed.
                            PublicUtils.openFile(mContext,
                                    avh.path);
                            break;
						}
						break;
					}
				}

			});
	}
	
	/**
	 * Returns null for a null or empty path, otherwise the last path segment; e.g. /a/b/c.mp3
	 * gives c.mp3.
	 */
	private String getFilename(String path) {
		String nameStr = null;
		if (TextUtils.isEmpty(path)) {
			return nameStr;
		} else {
			File file = new File(path);
			nameStr = file.getName();
		}
		return nameStr;
	}
	
	public void procDownloadResult() {
		if(mWorkInfoEntity.strFilePath != null && mWorkInfoEntity.strFilePath.size() > 0){
			for (int i = 0; i < mWorkInfoEntity.strFilePath.size(); i++) {
				String path;
				// Each entry is split at its first underscore. The part before it is a prefix
				// appended to WORK_DATA_PATH, and the part after it is an encoded URL whose
				// decoded file name completes the local path. An entry without an underscore makes
				// indexOf return -1, and substring(0, -1) then throws.
				int seq = mWorkInfoEntity.strFilePath.get(i).indexOf("_");
				path = mWorkInfoEntity.strFilePath.get(i).substring(0, seq);
				String url = mWorkInfoEntity.strFilePath.get(i).substring(seq + 1);
				String filename = PublicUtils.getFileName(PublicUtils.decode(url));
				
				String filePath = SuperConstants.WORK_DATA_PATH + path+ filename;
				
			  File file = new File(filePath);
		      if (file.exists()) {
		        	// Image is tested first, then audio, and anything else is treated as a
		        	// document.
		        	int type = TYPE_IMAGE;
					if (FileOperateUtils.getIsImageFile(filePath)) {
						type = TYPE_IMAGE;
					} else if (FileOperateUtils.getIsAudioFile(filePath)) {
						type = TYPE_RECORD;
					} else {
						type = TYPE_DOC;
					}	
		        	
		            // recordTime is read at the same index, so it needs at least as many entries
		            // as strFilePath. Skipped files keep this index alignment.
		            addAttachmentView(filePath,type, mWorkInfoEntity.recordTime.get(i));
		        }
			}
			// The strip is shown whenever the list is non-empty, even if no file was found on
			// disk.
			holder.hsv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Per-tile data kept in the view tag. v is compared with the clicked view to identify the
	 * tapped tile.
	 */
	private static class AttachmentViewHolder {
		View v;
		ImageView ivPhoto;
		TextView tvName;
		ImageView ivDel;
		TextView tvTime;
		String path;
		int type;
		int second;
	}
	
	private class ViewHolder{
		TextView titleText;
		TextView timeText;
		TextView dateText;
		TextView dateEndText;
		TextView classesText;
		TextView contentText;
		HorizontalScrollView hsv;
		LinearLayout mLlFiles;
	}
}
