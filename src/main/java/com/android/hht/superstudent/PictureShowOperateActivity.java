/*
 * Shows the picture paths passed in the launching intent as swipeable pages, keeps an "n/total"
 * title in step with the selected page, and lets the user remove the picture on screen. The path
 * list is the shared state: each pager adapter reads from it, deletion removes from it, and the
 * back button, back key and last-picture deletion all return it as the result with RESULT_OK.
 * Deleting either asks first through SuperDialog, whose confirm callback is dialogConfrim, or
 * calls dialogConfrim directly when the tip flag is off. Removing the only picture ends the
 * screen.
 */
package com.android.hht.superstudent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.hht.superstudent.dialog.SuperDialog;
import com.android.hht.superstudent.fragment.ImageDetailFragment;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.view.ViewPagerFixed;

import java.util.ArrayList;

public class PictureShowOperateActivity extends FragmentActivity implements View.OnClickListener, SuperDialog.DialogCallBack {


    /**
     * Read from the launching intent and given to each adapter, so removals show in the pager once
     * it is rebuilt. The same list is returned as the activity result.
     */
    private ArrayList<String> picturesPathList;
    private ImagePagerAdapter viewPagerAdapter;
    /**
     * Zero-based index of the page on screen. The title shows it plus one.
     */
    private int currentIndex;
    private TextView indexShowTV;
    private ViewPagerFixed viewPager;
    /**
     * Controls only whether the delete icon is drawn. The title_text view is made visible and
     * clickable either way.
     */
    private boolean needDelete;

    /**
     * When false, tapping delete removes the picture at once without a confirmation dialog.
     */
    private boolean needDeleteTip = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictures_viewpager_show);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        picturesPathList = intent.getStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList");
        currentIndex = intent.getIntExtra("com.android.hht.superstudent.ClassDynamicActivity.CurrentPictureIndex", 0);
        // Both flags default to true when their extras are absent.
        needDelete = intent.getBooleanExtra("com.android.hht.superstudent.ClassDynamicActivity.NeedDelete", true);
        needDeleteTip = intent.getBooleanExtra("com.android.hht.superstudent.ClassDynamicActivity.NeedDeleteTip", true);
    }

    private void initView() {
        Button backbtn = (Button) findViewById(R.id.back_btn);
        TextView delete = (TextView) findViewById(R.id.title_text);
        indexShowTV = (TextView) findViewById(R.id.title_view);
        // The title is one-based, so index 0 of 3 pictures shows "1/3".
        setTitleShowText(currentIndex + 1, picturesPathList.size());
        backbtn.setOnClickListener(this);
        delete.setOnClickListener(this);
        if (needDelete) {
            delete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delete_notice, 0, 0, 0);
        }
        delete.setVisibility(View.VISIBLE);
        viewPager = (ViewPagerFixed) findViewById(R.id.picshow_viewpager);
        viewPagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), picturesPathList);
        viewPager.setAdapter(viewPagerAdapter);
        // Set after the adapter is attached so that the pager opens at the index passed in the
        // intent.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int index) {
                LogUtils.e("PictureShowAndOperateActivity", "onPageSelected(" + index + ")");
                // Keeping currentIndex in sync means a later delete removes the picture the user
                // is looking at.
                currentIndex = index;
                setTitleShowText(currentIndex + 1, picturesPathList.size());

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Negative values are clamped to 0, so the text never shows a negative number.
     */
    private void setTitleShowText(int currentIndex, int totalPicture) {
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (totalPicture < 0) {
            totalPicture = 0;
        }
        indexShowTV.setText(currentIndex + "/" + totalPicture);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                Intent intent = new Intent();
                // Hands back the possibly shortened list so the caller can see any deletions.
                intent.putStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList", picturesPathList);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.title_text:
                // In the dialog route, confirmation reaches dialogConfrim through the
                // DialogCallBack registered below.
                if (needDeleteTip) {
                    SuperDialog dialog = new SuperDialog(PictureShowOperateActivity.this);
                    dialog.showSuperDialog(R.string.common_ask_delete_picture);
                    dialog.initeCallBack(this);
                } else {
                    dialogConfrim();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled like the back button so the result is set before finishing.
        // Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList", picturesPathList);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dialogConfrim() {
        // The size is taken before removal, both to detect the last remaining picture and to tell
        // whether the removed page was the final one.
        int preCount = picturesPathList.size();
        picturesPathList.remove(currentIndex);
        // Removing the only picture leaves an empty list, which is returned before the screen
        // closes.
        if (preCount == 1) {
            setReturnDataAndFinish();
        } else {
            // A fresh adapter makes every page get rebuilt from the shortened list.
            viewPagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), picturesPathList);
            viewPager.setAdapter(viewPagerAdapter);
            // The old index is reused. Example: with 3 pictures, deleting index 0 keeps index 0,
            // the next picture moves into place, and the title reads "1/2". Deleting index 2
            // leaves 2 pictures, the pager clamps to page 1, and the next line sets currentIndex
            // to 1, giving "2/2".
            viewPager.setCurrentItem(currentIndex);
            if (currentIndex == preCount - 1) {
                currentIndex = picturesPathList.size() - 1;
            }
            setTitleShowText(currentIndex + 1, picturesPathList.size());
        }
    }

    private void setReturnDataAndFinish() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList", picturesPathList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Builds one ImageDetailFragment per path, on demand, for the position the pager asks for.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList.get(position);
            return ImageDetailFragment.newInstance(url);
        }

    }

}
