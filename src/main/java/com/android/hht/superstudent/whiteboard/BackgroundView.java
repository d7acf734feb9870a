/*
 * Shows a background picture fitted inside the view and lets it be zoomed and panned. When the
 * surface is created, drawMainPallent paints a fitted copy of the bitmap given to setBackground
 * onto renewbit, an off-screen RGB_565 bitmap the size of the view. onDraw then copies renewbit to
 * the screen through a scale-then-translate matrix. scaleCallback and roveCallback change mScale
 * and mTranslateX/Y within limits that keep the zoomed picture covering the view, then call
 * invalidate. setBackground has to be called before the surface is created, because the first
 * fitting reads the original bitmap.
 */
package com.android.hht.superstudent.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Process;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BackgroundView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mSurfaceHolder;
    private Canvas mCanvas;
    private Bitmap backgroundBitmap;
    private Bitmap backgroundBitmapOrg;
    private Bitmap renewbit;
    private float mScale = 1.0f;
    private float mMoveX = 0.0f;
    private float mMoveY = 0.0f;
    /**
     * Offsets added after scaling in onDraw; both callbacks keep each one between -(view size ×
     * (mScale - 1)) and 0.
     */
    private float mTranslateX = 0.0f;
    private float mTranslateY = 0.0f;
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    public BackgroundView(Context context) {
        super(context);
        initView(context);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void drawMainPallent(Canvas canvas) {
        // renewbit and its canvas are made lazily at the view's current size; Bitmap.createBitmap
        // rejects a zero width or height, so the view must be laid out by this point.
        if (mCanvas == null) {
            if (renewbit == null) {
                renewbit = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            }
            mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
            mCanvas = new Canvas(renewbit);
        }
        // The fitted copy is built only once and then reused, so a later setBackground does not
        // change what is painted here.
        if (backgroundBitmap == null)
            backgroundBitmap = getBackgroundBitmap();
        mCanvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, null);
        invalidate();
    }

    private Bitmap getBackgroundBitmap() {
        int srcwidth = backgroundBitmapOrg.getWidth();
        int srcheight = backgroundBitmapOrg.getHeight();
        int curwidth = getWidth();
        int curheight = getHeight();
        float sx = (float) curwidth / (float) srcwidth;
        float sy = (float) curheight / (float) srcheight;
        // uniform scale by the smaller factor so the image fits the view
        float width, height;
        // Example: an 800×600 source in a 1600×900 view gives sx 2 and sy 1.5, so both axes scale
        // by 1.5 to 1200×900, and the picture is centered at x 200, y 0.
        if (sx > sy) {
            width = (float) sy;
            height = (float) sy;
        } else {
            width = (float) sx;
            height = (float) sx;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(width, height);
        Bitmap resizedBitmap = Bitmap.createBitmap(backgroundBitmapOrg, 0, 0,
                srcwidth, srcheight, matrix, true);
        int curw = resizedBitmap.getWidth();
        int curh = resizedBitmap.getHeight();
        // 创建要处理的图片的大小的位图
        Bitmap bitmap = Bitmap.createBitmap(curwidth, curheight,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap); // 创建对图片处理的画布

        // Fills the margin left around the fitted picture with this opaque color before the
        // picture is drawn over it.
        int rgb = 0xfff0f0f0;
        canvas.drawColor(rgb);
        int x = (curwidth - curw) / 2;
        int y = (curheight - curh) / 2;
        canvas.drawBitmap(resizedBitmap, x, y, null);
        return bitmap;
    }

    @SuppressWarnings("deprecation")
    private void initView(Context context) {
        setWillNotDraw(false);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setFocusable(false);
        // Sets the calling thread, the one constructing the view, to nice value -20, the most
        // favored Linux priority.
        Process.setThreadPriority(-20);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(false);
    }

    public void drawCallback(int pointerCount, float initx, float inity) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scale first, then translate: a picture point p lands at p × mScale + translate. With
        // mScale 2 and a 1000-pixel-wide view, mTranslateX lies in [-1000, 0], so the 2000-pixel
        // picture always spans the screen.
        Matrix matrix = new Matrix();
        matrix.postScale(mScale, mScale);
        matrix.postTranslate(mTranslateX, mTranslateY);
        canvas.drawBitmap(renewbit, matrix, null);
    }

    public void rotate(int rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // The matrix yields a rotated copy; for 90 or 270 degrees its width and height are swapped
        // relative to the old renewbit.
        Bitmap bit = Bitmap.createBitmap(renewbit, 0, 0, renewbit.getWidth(),
                renewbit.getHeight(), matrix, true);
        renewbit.recycle();
        renewbit = bit;
        // The canvas wrapped the recycled bitmap; drawMainPallent makes a new one.
        mCanvas = null;
        invalidate();
    }

    public void roveCallback(int pointerCount, float lastx, float lasty) {
        int curwidth = 0, curheight = 0;
        final float width = getWidth();
        final float height = getHeight();
        // Only a single pointer pans, with lastx and lasty added as deltas. At mScale 1 both
        // limits are 0, so panning has no effect until the picture is zoomed in.
        switch (pointerCount) {
            case 1:
                mTranslateX += lastx;
                mTranslateY += lasty;
                if (mTranslateX < -width * (mScale - 1)) {
                    mTranslateX = -width * (mScale - 1);
                } else if (mTranslateX > 0) {
                    mTranslateX = 0.0f;
                }
                if (mTranslateY < -height * (mScale - 1)) {
                    mTranslateY = -height * (mScale - 1);
                } else if (mTranslateY > 0) {
                    mTranslateY = 0.0f;
                }
                curwidth = getWidth();
                curheight = getHeight();
                mMoveX = mTranslateX * curwidth / width;
                mMoveY = mTranslateY * curheight / height;
                if (mMoveX < -curwidth * (mScale - 1)) {
                    mMoveX = -curwidth * (mScale - 1);
                } else if (mMoveX > 0) {
                    mMoveX = 0.0f;
                }
                if (mMoveY < -curheight * (mScale - 1)) {
                    mMoveY = -curheight * (mScale - 1);
                } else if (mMoveY > 0) {
                    mMoveY = 0.0f;
                }
                invalidate();
                break;
        }
    }

    public void scaleCallback(int pointerCount, float scale, float px, float py) {
        int curwidth = 0, curheight = 0;
        final float width = getWidth();
        final float height = getHeight();
        float tempScale = 1.0f;
        // Only pointerCount 1 is handled, and scale is an absolute factor, not a multiplier of the
        // current one.
        switch (pointerCount) {
            case 1:
                tempScale = mScale;
                if (scale >= MIN_SCALE && scale <= MAX_SCALE) {
                    mScale = scale;
                } else if (scale < MIN_SCALE) {
                    mScale = MIN_SCALE;
                } else if (scale > MAX_SCALE) {
                    mScale = MAX_SCALE;
                }
                // Keeps the picture point under (px, py) fixed while zooming. Example: going from
                // mScale 1 and offset 0 to scale 2 with px 300 gives dx 600 and a new offset of
                // -300, so picture point 300 maps to 300 × 2 - 300 = 300.
                float dx = (px - mTranslateX) * mScale / tempScale;
                float dy = (py - mTranslateY) * mScale / tempScale;
                px = (px - dx);
                py = (py - dy);
                if (px < -width * (mScale - 1)) {
                    mTranslateX = -width * (mScale - 1);
                } else if (px > 0) {
                    mTranslateX = 0.0f;
                } else
                    mTranslateX = px;
                if (py < -height * (mScale - 1)) {
                    mTranslateY = -height * (mScale - 1);
                } else if (py > 0) {
                    mTranslateY = 0.0f;
                } else
                    mTranslateY = py;
                curwidth = getWidth();
                curheight = getHeight();
                mMoveX = mTranslateX * curwidth / width;
                mMoveY = mTranslateY * curheight / height;
                if (mMoveX < -curwidth * (mScale - 1)) {
                    mMoveX = -curwidth * (mScale - 1);
                } else if (mMoveX > 0) {
                    mMoveX = 0.0f;
                }
                if (mMoveY < -curheight * (mScale - 1)) {
                    mMoveY = -curheight * (mScale - 1);
                } else if (mMoveY > 0) {
                    mMoveY = 0.0f;
                }
                invalidate();
                break;
        }
    }

    public void setBackground(Bitmap bmp) {
        backgroundBitmapOrg = bmp;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Every surface creation repaints renewbit; after the first one, the existing canvas and
        // fitted bitmap are reused.
        drawMainPallent(mCanvas);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
