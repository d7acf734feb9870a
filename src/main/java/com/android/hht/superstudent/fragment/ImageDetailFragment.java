/*
 * Fragment that shows one image from a local path or a web address, taken from its arguments and
 * loaded in the background by ImageDownloadThread with MAX_SIZE as both width and height bound.
 */
package com.android.hht.superstudent.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.thread.ImageDownloadThread;

/**
 * 查看一张图片（本地路径或网址）
 */
public class ImageDetailFragment extends Fragment {
	private static final int MAX_SIZE = 1024;

	/**
	 * The path is stored in the arguments Bundle, which the framework keeps when it recreates the
	 * fragment; a plain field would not survive that.
	 */
	public static ImageDetailFragment newInstance(String path) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("path", path);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_detail, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		new ImageDownloadThread().download(getArguments().getString("path"), image, MAX_SIZE, MAX_SIZE, true);
		return view;
	}
}
