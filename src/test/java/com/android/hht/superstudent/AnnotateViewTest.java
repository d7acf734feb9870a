package com.android.hht.superstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.hht.superstudent.whiteboard.AnnotateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's example: a picture annotated in a plain activity, and what the view hands back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AnnotateViewTest {
    private static Bitmap plain(int color, int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    /** The example's view in a plain activity, laid out at that size, marking up a white picture of that size. */
    private static AnnotateView example(int width, int height, int pictureWidth, int pictureHeight) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnnotateView view = new AnnotateView(activity, plain(Color.YELLOW, 200, 200), plain(Color.WHITE, pictureWidth, pictureHeight));
        activity.setContentView(view);
        view.measure(width, height);
        view.layout(0, 0, width, height);
        view.surfaceCreated(view.getHolder());
        return view;
    }

    private static void drag(AnnotateView view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 0; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** The colour of the handed-back picture at the view's point (x, y). */
    private static int at(AnnotateView view, int x, int y) {
        Bitmap picture = view.getCorrectPic();
        return picture.getPixel(x - (view.getWidth() - picture.getWidth()) / 2, y - (view.getHeight() - picture.getHeight()) / 2);
    }

    @Test
    public void penShapeEraserAndCleanChangeTheHandedBackPicture() {
        AnnotateView view = example(400, 400, 200, 200);
        assertEquals(Color.WHITE, at(view, 200, 200));

        view.setPenSize(8);
        drag(view, 100, 200, 150, 200, 300, 200);
        assertEquals(Color.RED, at(view, 200, 200));

        view.setCurrentPaintTool(2);
        drag(view, 120, 100, 280, 300);
        assertEquals(Color.RED, at(view, 200, 100));
        assertEquals(Color.WHITE, at(view, 200, 150));

        view.setCurrentPaintTool(6);
        drag(view, 100, 200, 150, 200, 300, 200);
        assertEquals(Color.WHITE, at(view, 200, 200));
        assertEquals(Color.RED, at(view, 200, 100));

        view.clean();
        assertEquals(Color.YELLOW, at(view, 200, 100));
    }

    @Test
    public void lineRunsFromThePressAndATurnKeepsThePictureInAViewThatIsNotSquare() {
        AnnotateView view = example(400, 600, 200, 100);
        view.setPenSize(8);
        view.setCurrentPaintTool(1);
        drag(view, 20, 250, 100, 250, 200, 250);
        assertEquals(Color.RED, at(view, 60, 250));

        // 400x200 on screen, turned a quarter clockwise and fitted again: 300x600, the line now upright at x 273
        view.rotate(90);
        assertEquals(300, view.getCorrectPic().getWidth());
        assertEquals(600, view.getCorrectPic().getHeight());
        assertNotNull(view.getScreenshot());
        assertEquals(Color.RED, at(view, 273, 150));
        assertEquals(Color.WHITE, at(view, 150, 150));

        view.setCurrentPaintTool(0);
        drag(view, 100, 500, 200, 500, 250, 500);
        assertEquals(Color.RED, at(view, 200, 500));
        assertEquals(Color.RED, at(view, 273, 150));
        assertEquals(Color.WHITE, at(view, 150, 150));
    }

    @Test
    public void viewBuiltWithoutPicturesShowsWithoutFailing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnnotateView view = new AnnotateView(activity);
        activity.setContentView(view);
        view.layout(0, 0, 400, 400);
        view.surfaceCreated(view.getHolder());
        assertEquals(400, view.getWidth());
    }
}
