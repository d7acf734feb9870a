/*
 * Plays the video whose address arrives in the "url" extra, with the standard play, pause and seek
 * controls.
 */
package com.android.hht.superstudent;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放网页作业中的视频（extra url）
 */
public class PlayVedioActivity extends RootActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		findViewById(R.id.back_btn).setOnClickListener(this);
		VideoView video = (VideoView) findViewById(R.id.vv_play);
		video.setMediaController(new MediaController(this));
		// Playback starts as soon as the screen is created; the caller must supply the extra.
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		video.start();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
