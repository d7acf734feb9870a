/*
 * Covers two pairs of screens that do the same jobs with different title views.
 * SelectPicturesActivity and PictureSelectActivity pick from the gallery, and
 * PictureShowOperateActivity and PictureOperateActivity page through chosen pictures and remove
 * them. Gallery is registered as the media store provider, so the picker grids list exactly three
 * fixed paths. The viewers are instead handed their paths under the LIST extra, and the edited
 * list comes back under the same key. The pick limit comes from the MaxPictureNumber extra, and
 * the second picker also counts selectedPictureNumber as already taken.
 */
package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Picking pictures from the gallery, and viewing and removing chosen ones. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    /**
     * One extra key serves both viewers, for the list they receive and the list they return.
     */
    private static final String LIST = "com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList";

    /** The device's media store, holding three pictures. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String path : new String[] {"/sdcard/DCIM/1.jpg", "/sdcard/DCIM/2.jpg", "/sdcard/DCIM/3.png"}) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryPicksUpToTheMaximum() {
        // Registering under MediaStore.AUTHORITY sends the app's media queries to Gallery. It is
        // done before the activity is built so that setup() already finds the provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Gallery.class));
        SelectPicturesActivity select = Robolectric.buildActivity(SelectPicturesActivity.class,
                new Intent().putExtra("SelectPicturesActivity.MaxPictureNumber", 2)).setup().get();
        GridView grid = select.findViewById(R.id.select_pictures_show_gv);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            grid.getAdapter().getView(i, null, grid).performClick();
        }
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());

        select.findViewById(R.id.title_text).performClick();
        String[] chosen = shadowOf(select).getResultIntent().getStringArrayExtra("SelectPicturesActivity.selectedPicturePath");
        // The grid shows the cursor rows last first. Clicks 0 and 1 therefore chose 3.png and
        // 2.jpg, and click 2, on 1.jpg, was the one refused with the toast.
        assertEquals(Arrays.asList("/sdcard/DCIM/3.png", "/sdcard/DCIM/2.jpg"), Arrays.asList(chosen));
    }

    @Test
    public void viewerPagesAndRemovesAfterAsking() {
        // A mutable ArrayList is built because putStringArrayListExtra takes an ArrayList, and the
        // viewer removes from the list it is given.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/p/a.png", "/p/b.png", "/p/c.png"));
        PictureShowOperateActivity show = Robolectric.buildActivity(PictureShowOperateActivity.class,
                new Intent().putStringArrayListExtra(LIST, paths)).setup().get();
        TextView title = show.findViewById(R.id.title_view);
        // The title reads position/total, counting from 1, and it follows the pager as it changes
        // page.
        assertEquals("1/3", title.getText().toString());
        ((ViewPager) show.findViewById(R.id.picshow_viewpager)).setCurrentItem(1);
        assertEquals("2/3", title.getText().toString());

        // title_text asks before removing. Confirming drops the page in view, b, so the viewer now
        // shows c as page 2 of 2.
        show.findViewById(R.id.title_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim).performClick();
        assertEquals("2/2", title.getText().toString());

        // Leaving with back returns RESULT_OK and the remaining paths a and c, in their first
        // order.
        show.findViewById(R.id.back_btn).performClick();
        assertTrue(show.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
        assertEquals(Arrays.asList("/p/a.png", "/p/c.png"), shadowOf(show).getResultIntent().getStringArrayListExtra(LIST));
    }

    @Test
    public void twinScreensPickAndRemoveThroughTheirOwnTitleViews() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Gallery.class));
        // With 9 of 10 already chosen, only one more pick is allowed. The first click is accepted
        // and the second is refused with a toast that names the limit of 10.
        PictureSelectActivity select = Robolectric.buildActivity(PictureSelectActivity.class, new Intent()
                .putExtra("SelectPicturesActivity.MaxPictureNumber", 10).putExtra("SelectPicturesActivity.selectedPictureNumber", 9))
                .setup().get();
        GridView grid = select.findViewById(R.id.select_pictures_show_gv);
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("最多只能选择10张图片", ShadowToast.getTextOfLatestToast());
        // Here title_right_btn confirms the pick, and only the one accepted path, 3.png, comes
        // back.
        select.findViewById(R.id.title_right_btn).performClick();
        assertEquals(Arrays.asList("/sdcard/DCIM/3.png"),
                Arrays.asList(shadowOf(select).getResultIntent().getStringArrayExtra("SelectPicturesActivity.selectedPicturePath")));

        PictureOperateActivity show = Robolectric.buildActivity(PictureOperateActivity.class, new Intent()
                .putStringArrayListExtra(LIST, new ArrayList<>(Arrays.asList("/p/a.png", "/p/b.png")))).setup().get();
        assertEquals("1/2", ((TextView) show.findViewById(R.id.title_center_tv)).getText().toString());
        // In this viewer title_right_btn removes, and title_center_tv holds the position text.
        show.findViewById(R.id.title_right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim).performClick();
        // Idling the main looper lets the pager and its adapter settle after the removal before
        // page 0 is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewPager pager = show.findViewById(R.id.picshow_viewpager);
        // After a is removed, the fragment at position 0 gets b as its "path" argument, so the
        // remaining pages moved up by one.
        assertEquals("/p/b.png", ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getArguments().getString("path"));
        // removing the last picture hands back the empty list
        show.findViewById(R.id.title_right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confrim).performClick();
        // Removing the only picture left finishes the viewer at once; there is no back click in
        // between.
        assertTrue(show.isFinishing());
        assertEquals(Arrays.asList(), shadowOf(show).getResultIntent().getStringArrayListExtra(LIST));
    }
}
