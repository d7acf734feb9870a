/*
 * A SurfaceView that shows a background picture fitted to the view and lets the user draw
 * annotation tools over it, zoom it between 1x and 3x, and pan it. Touches go from onTouchEvent to
 * handleTouch, which turns one-finger drawing into dispatchAction codes (0 down, 1 move, 2 up) and
 * multi-finger gestures into zoom and pan calls. A finished stroke is drawn into a screenshot of
 * the visible viewport, and drawTransformed maps that screenshot back into baseBitmap, the
 * unscaled view-sized image that onDraw renders with the current scale and translation. zoom and
 * pan rewrite the shared scale, translation and clipRect and drop the cached screenshot and
 * backgroundShot, which are rebuilt when the gesture ends. prepareBackground must run once the
 * view has a size before onDraw has anything to draw.
 */
package com.android.hht.superproject.write;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * A paintbrush tool to edit pictures.
 **/
@SuppressLint("DrawAllocation")
public class AnnotateView extends SurfaceView implements
        SurfaceHolder.Callback {

    /**
     * Viewport-sized crop of scaledBackground at the current zoom and pan, built lazily for the
     * mosaic tool; pan, zoom and setPictures recycle it so it never outlives the viewport it was
     * cut for.
     */
    private Bitmap backgroundShot;
    public final int clearColor = 123456789;
    public final int eraserColor = 987654321;
    public final int undoColor = 987456321;
    public final int markerColor = 1230987634;

    /**
     * View-sized RGB_565 image at scale 1 holding the fitted background plus every committed
     * stroke; onDraw scales and translates it onto the screen.
     */
    private Bitmap baseBitmap;
    /**
     * View-sized crop of baseBitmap as currently displayed, so strokes can be drawn into it in
     * screen coordinates when a touch ends.
     */
    private Bitmap screenshot;
    private SurfaceHolder holder;
    /**
     * Counts move dispatches in the current stroke; once it passes 3, isHeld makes further down
     * dispatches be ignored until an up or a cancel resets both.
     */
    private int moveCount = 0;
    private boolean isHeld = false;
    /**
     * Holds the tool being drawn under key 0, so a stroke marked cancelled can still be finished
     * and recorded on up.
     */
    private SparseArray pendingTools = new SparseArray();
    private int downX;
    private int downY;

    protected float defaultPenSize = 5f;
    protected float mosaicSize = 60f;
    /**
     * Finished tools in the order they were completed; trimHistory drops entries above index
     * toolCount whenever a new stroke starts.
     */
    private ArrayList history = new ArrayList();
    private AnnotationTool currentTool = null;
    protected boolean cancelled = false;
    /**
     * Picks the class built in createTool: 0 freehand, 1 line, 2 rectangle, 3 circle, 4 arrow, 5
     * eraser, 6 mosaic, 7 highlight; any other value builds a freehand tool.
     */
    private int toolType = 0; // freehand
    private float penSize = defaultPenSize;
    private int penColor = Color.RED;


    public ToolStyle toolStyle = null;
    private boolean writeMode = true;

    protected boolean drawEnabled = true;
    private boolean toolPaused;
    private boolean pendingToolChange = false;
    private int pendingToolType = -1;
    private int toolCount;
    private Bitmap sourceBitmap;
    private Bitmap sourceBackground;
    private Bitmap scaledBackground;

    /**
     * Gesture states for handleTouch: idle ignores moves, draw feeds dispatchAction, zoom feeds
     * zoom, pan feeds pan.
     */
    private final int stateIdle = 0;
    private final int stateDraw = 1;
    private final int stateZoom = 2;
    private final int statePan = 3;
    private int touchState = stateIdle;

    /**
     * Set on each drawing ACTION_DOWN; the tool is created by the first move rather than by the
     * down itself.
     */
    private boolean firstMove = true;

    private PointF startPoint = new PointF();
    /**
     * Previous focus point of a pan, or the fixed focus point of a pinch.
     */
    private PointF lastPoint = new PointF();
    /**
     * Finger spacing when the pinch began; a pinch only starts when this exceeds 5 px, so the
     * ratio in ACTION_MOVE never divides by a near-zero value.
     */
    private float startDistance = 0;

    /**
     * Scale at the end of the previous pinch; the next pinch multiplies it, so zooming continues
     * from where it stopped.
     */
    private float baseScale = 1.0f;
    /**
     * Current zoom factor, kept in [1, 3] by zoom.
     */
    private float scale = 1.0f;
    private float bitmapOffsetX = 0f; // 图片横向偏移值
    private float bitmapOffsetY = 0f; // 图片纵向偏移值
    /**
     * Screen offset of the scaled baseBitmap, kept in [-size * (scale - 1), 0] so the scaled image
     * always covers the view; for a 1000 px wide view at scale 2 translateX stays within [-1000,
     * 0].
     */
    private float translateX = 0f;
    private float translateY = 0f;

    private int picWidth = 0; // 图片通过矩阵变换调整过后的宽度
    private int picHeight = 0; // 图片通过矩阵变换调整过后的高度

    private Rect picRect = null; // 显示的图片所在的实际位置
    /**
     * picRect mapped through the current scale and translation; onDraw clips to it and committed
     * strokes are clipped to it, so ink outside the picture area is not kept.
     */
    private Rect clipRect = null; // 剪切区域

    /**
     * When true, onTouchEvent consumes every event without acting on it.
     */
    private boolean touchLocked = false;

    /**
     * Sets the pen colour before setPictures; while the view still has no size, setPictures only
     * stores the bitmaps and surfaceCreated builds the background later.
     */
    public AnnotateView(Context context, Bitmap annotated, Bitmap background, int color) {
        super(context);
        penColor = color;
        init(context);

        this.setPictures(annotated, background);
    }

    /**
     * Inflation constructor; it only runs init and sets no pictures.
     */
    public AnnotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Scales the picture to fit inside the view with its aspect ratio kept (both factors end up as
     * the smaller ratio), centres it on a light grey view-sized bitmap, and records picWidth,
     * picHeight, picRect and a matching clipRect. Example: a 2000x1000 picture in a 1000x800 view
     * gives ratios 0.5 and 0.8, both factors 0.5, a 1000x500 image, and picRect (0, 150, 1000,
     * 650). It needs a non-zero view size.
     */
    private Bitmap fitBitmap(Bitmap bitmap) {
        int pw0 = bitmap.getWidth();
        int ph0 = bitmap.getHeight();
        int vw0 = getWidth();
        int vh0 = getHeight();
        float scaleX = vw0 / (float) pw0;
        float scaleY = vh0 / (float) ph0;
        float realMin = scaleX > scaleY ? scaleY : scaleX;
        float realMinY = !(scaleX > scaleY) ? scaleX : scaleY;
        Matrix matrix = new Matrix();
        matrix.postScale(realMin, realMinY);
        Bitmap bitmap0 = Bitmap.createBitmap(bitmap, 0, 0, pw0, ph0, matrix, true);
        this.picWidth = bitmap0.getWidth();
        this.picHeight = bitmap0.getHeight();
        this.picRect = new Rect();
        picRect.left = (vw0 - this.picWidth) / 2;
        picRect.top = (vh0 - this.picHeight) / 2;
        picRect.right = picRect.left + this.picWidth;
        picRect.bottom = picRect.top + this.picHeight;
        Bitmap surfaceBitmap = Bitmap.createBitmap(vw0, vh0, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(surfaceBitmap);
        canvas.drawColor(0xFFF0F0F0);
        canvas.drawBitmap(bitmap0, picRect.left, picRect.top, null);
        this.clipRect = new Rect(this.picRect);

        return surfaceBitmap;
    }

    /**
     * Uniform, filtered scale of the whole bitmap; at scale 2 a 1000x800 bitmap becomes 2000x1600.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int radiusWidth = bitmap.getWidth();
        int radiusHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, radiusWidth, radiusHeight, matrix, true);
    }

    /**
     * Removes entries whose index is above toolCount, walking down from the end so each removal
     * leaves the lower indices still to visit in place. Example: 5 entries and toolCount 2 remove
     * indices 4 and 3, leaving 3 entries.
     */
    private void trimHistory() {
        if (this.history.size() > 0) {
            int startIndex = this.history.size() - 1;
            if (startIndex < 0) {
                startIndex = 0;
            }
            for (int i = startIndex; i > this.toolCount; i--) {
                this.history.remove(i); // delete all entries after
                // toolCount
            }
        }
    }

    /**
     * Builds the tool for toolType at the touch point with the current pen size, colour, style and
     * this view; the mosaic tool gets mosaicSize instead of penSize, plus a backgroundShot of the
     * current viewport that is built here if none is cached.
     */
    private void createTool(int x, int y) {
        switch (this.toolType) {
            case 0: // freehand
                this.currentTool = new FreehandTool(x, y, this.penSize, penColor,
                        this.toolStyle, this);
                break;
            case 1: // line
                this.currentTool = new LineTool(x, y, this.penSize, penColor,
                        this.toolStyle, this);
                break;
            case 2: // rectangle
                this.currentTool = new RectangleTool(x, y, this.penSize,
                        penColor, this.toolStyle, this);
                break;
            case 3: // circle
                this.currentTool = new CircleTool(x, y, this.penSize, penColor,
                        this.toolStyle, this);
                break;
            case 4: // arrow
                this.currentTool = new ArrowTool(x, y, this.penSize, penColor,
                        this.toolStyle, this);
                break;
            case 5: // eraser
                this.currentTool = new EraserTool(x, y, this.penSize, penColor,
                        this.toolStyle, this);
                break;
            case 6: // mosaic
                if (this.backgroundShot == null) {
                    this.backgroundShot = this.getBackgroundshot();
                }

                this.currentTool = new MosaicTool(x, y, this.mosaicSize,
                        penColor, this.toolStyle, this, this.backgroundShot);
                break;
            case 7: // highlight
                this.currentTool = new HighlightTool(x, y, this.penSize,
                        penColor, this.toolStyle, this);
                break;
            default:
                this.currentTool = new FreehandTool(x, y, this.penSize, penColor,
                        this.toolStyle, this);
                break;
        }
    }

    private void init(Context context) {
        // SurfaceView skips onDraw by default; this turns it back on so onDraw renders the
        // annotations.
        this.setWillNotDraw(false);
        this.holder = this.getHolder();
        this.holder.addCallback(this);
        this.setFocusable(true);
        // Raises the priority of the calling thread.
        android.os.Process.setThreadPriority(-20);
        // A transparent surface placed on top of the window lets the drawing show over other
        // content.
        this.holder.setFormat(PixelFormat.TRANSPARENT);
        this.setZOrderOnTop(true);
    }

    /**
     * Takes ownership of both bitmaps: a later call recycles them along with every cached bitmap,
     * so callers must not keep using bitmaps passed earlier. History, the pending tool, zoom and
     * pan are reset before the new sources are stored.
     */
    private void setPictures(Bitmap src, Bitmap background) {
        this.history.clear();
        this.pendingTools.clear();
        if (this.screenshot != null) {
            this.screenshot.recycle();
            this.screenshot = null;
        }
        if (this.backgroundShot != null) {
            this.backgroundShot.recycle();
            this.backgroundShot = null;
        }
        if (this.baseBitmap != null) {
            this.baseBitmap.recycle();
            this.baseBitmap = null;
        }
        if (this.scaledBackground != null) {
            this.scaledBackground.recycle();
            this.scaledBackground = null;
        }
        if (this.sourceBitmap != null) {
            this.sourceBitmap.recycle();
            this.sourceBitmap = null;
        }
        if (this.sourceBackground != null) {
            this.sourceBackground.recycle();
            this.sourceBackground = null;
        }

        System.gc();
        this.baseScale = 1.0f;
        this.scale = 1.0f;
        this.bitmapOffsetX = 0f;
        this.bitmapOffsetY = 0f;
        this.translateX = 0f;
        this.translateY = 0f;
        this.sourceBitmap = src;
        this.sourceBackground = background;
        // Builds the background only once the view is measured; otherwise surfaceCreated does it.
        if (getWidth() > 0 && getHeight() > 0) {
            this.prepareBackground(sourceBackground);
        }
    }

    /**
     * Sets pf to the centroid of all pointers; fingers at (100,200) and (300,400) give (200,300).
     * A MotionEvent has at least one pointer, so the division is never by zero.
     */
    private void averagePointer(PointF pf, MotionEvent e) {
        int pointerCount = e.getPointerCount();
        float pointerSumX = 0;
        float pointerSumY = 0;
        for (int i = 0; i < pointerCount; i++) {
            pointerSumX += e.getX(i);
            pointerSumY += e.getY(i);
        }
        pf.set(pointerSumX / pointerCount, pointerSumY / pointerCount);
    }

    /**
     * Gesture state machine: in write mode one finger draws, otherwise one finger pans; a second
     * finger ends any stroke and starts a pinch, a third finger pans by the centroid. Lifting any
     * finger ends the current gesture, and the remaining fingers do nothing until a fresh
     * ACTION_DOWN.
     */
    private boolean handleTouch(MotionEvent e) {
        boolean handled = true;
        long timestamp = System.currentTimeMillis();
        int action = e.getActionMasked();
        int pointerCount = e.getPointerCount();
        int pointerIndex = e.getActionIndex();
        int pointerId = e.getPointerId(pointerIndex);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (this.writeMode) {
                    this.firstMove = true;
                    this.touchState = this.stateDraw;
                    this.startPoint.set(e.getX(), e.getY());
                } else {
                    this.lastPoint.set(e.getX(), e.getY());
                    this.touchState = this.statePan;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (this.touchState == this.stateDraw) {
                    // The second finger finishes the stroke with an up at the primary pointer, so
                    // the pinch never extends the ink.
                    this.dispatchAction(2, e.getX(), e.getY());
                    this.touchState = this.stateIdle;
                }

                if (pointerCount == 2) {
                    this.startDistance = this.pointerSpacing(e);
                    // Spacing of 5 px or less leaves the state idle, so fingers landing almost
                    // together do not zoom.
                    if (this.startDistance > 5f) {
                        this.averagePointer(this.lastPoint, e);
                        this.touchState = this.stateZoom;
                    }
                } else if (pointerCount == 3) {
                    this.averagePointer(this.lastPoint, e);
                    this.touchState = this.statePan;

                } else {
                    this.touchState = this.stateIdle;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:

                switch (this.touchState) {
                    case stateDraw:
                        this.dispatchAction(2, e.getX(), e.getY());
                        break;
                    case stateZoom:
                        // Saves the reached scale for the next pinch; zoom state 2 only rebuilds
                        // the screenshot and ignores the point.
                        baseScale = scale;
                        this.zoom(2, baseScale, e.getX(), e.getY());
                        break;
                    case statePan:
                        // pan state 2 only rebuilds the screenshot, so the coordinates passed as
                        // offsets are not applied.
                        this.pan(2, e.getX(), e.getY());
                        break;
                }

                this.touchState = this.stateIdle;
                break;

            case MotionEvent.ACTION_MOVE:
                switch (this.touchState) {
                    case stateDraw:
                        // Creating the tool on the first move means a tap without movement creates
                        // no tool, and the following up finds no current tool to commit.
                        if (this.firstMove) {
                            this.firstMove = false;
                            this.dispatchAction(0, e.getX(), e.getY());
                        } else {
                            this.dispatchAction(1, e.getX(), e.getY());
                        }
                        break;
                    case stateZoom:
                        float newSpacing = this.pointerSpacing(e);
                        if (newSpacing > 5f) {
                            // New scale is the spacing ratio times the scale at the start; fingers
                            // moving from 200 to 300 px apart with baseScale 1.5 ask for 2.25,
                            // around the fixed centroid in lastPoint.
                            float zoomScale = newSpacing / this.startDistance * baseScale;
                            this.zoom(1, zoomScale, this.lastPoint.x, this.lastPoint.y);
                        }
                        break;
                    case statePan:
                        PointF newPf = new PointF();
                        // Three-finger pan in write mode follows the centroid; otherwise the
                        // primary pointer is tracked, and the delta from lastPoint is applied
                        // before lastPoint is updated.
                        if (this.writeMode) {
                            this.averagePointer(newPf, e);
                        } else {
                            newPf.set(e.getX(), e.getY());
                        }
                        this.pan(1, (newPf.x - this.lastPoint.x), (newPf.y - this.lastPoint.y));
                        this.lastPoint.x = newPf.x;
                        this.lastPoint.y = newPf.y;
                        break;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                // 手势被取消时丢弃未完成的笔画
                this.isHeld = false;
                this.moveCount = 0;
                this.currentTool = null;
                this.touchState = this.stateIdle;
                // Reported as not consumed, like any unlisted action.
                handled = false;
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    // 计算两指间的距离
    private float pointerSpacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; handleTouch reaches it only while two
        // pointers are down. Fingers at (0,0) and (30,40) are 50 px apart.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt((x * x) + (y * y));
    }

    /**
     * Builds scaledBackground and baseBitmap only when absent, so a recreated surface reuses them
     * and keeps the strokes already drawn; setPictures recycles both before new pictures are set.
     */
    private void prepareBackground(Bitmap bitmap) {
        if (this.scaledBackground == null) {
            this.scaledBackground = this.fitBitmap(bitmap);
        }
        if (this.baseBitmap == null) {
            // baseBitmap starts as a copy of the fitted background at view size, scale 1.
            this.baseBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(baseBitmap);
            canvas.drawBitmap(scaledBackground, 0, 0, null);
        }

        this.invalidate();
    }

    /**
     * Inverse of onDraw's transform: onDraw maps base to screen by x * scale + translateX, this
     * maps screen to base by (x - translateX) / scale. At scale 2 and translateX -400, screen x
     * 100 lands on base x 250. The whole frag is drawn, so the visible region of output is
     * overwritten with the resampled screen image.
     */
    private void drawTransformed(Bitmap output, Bitmap frag) {
        Canvas canvas = new Canvas(output);
        Matrix matrix = new Matrix();
        matrix.postScale(1 / this.scale, 1 / this.scale);
        matrix.postTranslate(-this.translateX / this.scale, -this.translateY
                / this.scale);
        canvas.drawBitmap(frag, matrix, null);
    }

    /**
     * State 1 moves the view by (dx, dy); state 2 only rebuilds the screenshot. Cached crops are
     * dropped first because they belong to the old viewport.
     */
    public void pan(int state, float dx, float dy) {
        int vw0 = getWidth();
        int vh0 = getHeight();
        switch (state) {
            case 1: // pan
                if (this.screenshot != null) {
                    this.screenshot.recycle();
                    this.screenshot = null;
                }
                if (this.backgroundShot != null) {
                    this.backgroundShot.recycle();
                    this.backgroundShot = null;
                }
                float tempOffsetX = this.translateX + dx;
                float tempOffsetY = this.translateY + dy;
                // Clamps the offset to [-width * (scale - 1), 0]; at width 1000, scale 2 and
                // translateX -900, dx -300 gives -1200, held at -1000. At scale 1 the range is
                // just 0, so panning has no effect.
                if (tempOffsetX < -vw0 * (this.scale - 1)) {
                    this.translateX = -vw0 * (this.scale - 1);
                } else if (tempOffsetX > 0) {
                    this.translateX = 0;
                } else {
                    this.translateX = tempOffsetX;
                }
                if (tempOffsetY < -vh0 * (this.scale - 1)) {
                    this.translateY = -vh0 * (this.scale - 1);
                } else if (tempOffsetY > 0) {
                    this.translateY = 0;
                } else {
                    this.translateY = tempOffsetY;
                }
                int vw = getWidth();
                int vh = getHeight();
                float realOffsetX = this.translateX * vw / vw0;
                float realOffsetY = this.translateY * vh / vh0;
                if (realOffsetX < -vw * (this.scale - 1)) {
                    this.bitmapOffsetX = -vw * (this.scale - 1);
                } else if (realOffsetX > 0) {
                    this.bitmapOffsetX = 0;
                } else {
                    this.bitmapOffsetX = realOffsetX;
                }
                if (realOffsetY < -vh * (this.scale - 1)) {
                    this.bitmapOffsetY = -vh * (this.scale - 1);
                } else if (realOffsetY > 0) {
                    this.bitmapOffsetY = 0;
                } else {
                    this.bitmapOffsetY = realOffsetY;
                }

                // Maps picRect through onDraw's transform; picRect (0,150) with 1000x500, scale 2
                // and translation (-500,-200) gives clipRect (-500, 100, 1500, 1100).
                this.clipRect.left = (int) (this.picRect.left * this.scale + this.translateX);
                this.clipRect.top = (int) (this.picRect.top * this.scale + this.translateY);
                this.clipRect.right = (int) (this.clipRect.left + this.picWidth * this.scale);
                this.clipRect.bottom = (int) (this.clipRect.top + this.picHeight * this.scale);

                this.invalidate();
                break;

            case 2: // end
                if (this.screenshot == null) {
                    this.screenshot = this.getScreenshot();
                }
                break;

            default:
                break;
        }
    }

    /**
     * State 1 clamps newScale to [1, 3] and moves the translation so the point (px, py) stays at
     * the same screen position; state 2 only rebuilds the screenshot.
     */
    public void zoom(int state, float newScale, float px, float py) {
        int vw0 = getWidth();
        int vh0 = getHeight();
        switch (state) {
            case 1: // zoom
                if (this.screenshot != null) {
                    this.screenshot.recycle();
                    this.screenshot = null;
                }
                if (this.backgroundShot != null) {
                    this.backgroundShot.recycle();
                    this.backgroundShot = null;
                }

                float originalScale = this.scale;
                if (newScale >= 1 && newScale <= 3.0f) {
                    this.scale = newScale;
                } else if (newScale < 1) {
                    this.scale = 1f;
                } else if (newScale > 3.0f) {
                    this.scale = 3.0f;
                }
                // Distance from the image origin to the focus point, grown by the scale ratio; the
                // new translation is the focus point minus it. Example: scale 1 to 2, translation
                // 0, focus x 400 gives 800 and translateX -400, and base x 400 is shown at 400 * 2
                // - 400 = 400.
                float deltaPx = (px - this.translateX) * this.scale
                        / originalScale;
                float deltaPy = (py - this.translateY) * this.scale
                        / originalScale;
                float tempOffsetX = px - deltaPx;
                float tempOffsetY = py - deltaPy;
                // Same clamp as in pan, so zooming out near an edge pulls the image back to cover
                // the view.
                if (tempOffsetX < -vw0 * (this.scale - 1)) {
                    this.translateX = -vw0 * (this.scale - 1);
                } else if (tempOffsetX > 0) {
                    this.translateX = 0;
                } else {
                    this.translateX = tempOffsetX;
                }
                if (tempOffsetY < -vh0 * (this.scale - 1)) {
                    this.translateY = -vh0 * (this.scale - 1);
                } else if (tempOffsetY > 0) {
                    this.translateY = 0;
                } else {
                    this.translateY = tempOffsetY;
                }
                int vw = getWidth();
                int vh = getHeight();
                float realOffsetX = this.translateX * vw / vw0;
                float realOffsetY = this.translateY * vh / vh0;
                if (realOffsetX < -vw * (this.scale - 1)) {
                    this.bitmapOffsetX = -vw * (this.scale - 1);
                } else if (realOffsetX > 0) {
                    this.bitmapOffsetX = 0;
                } else {
                    this.bitmapOffsetX = realOffsetX;
                }
                if (realOffsetY < -vh * (this.scale - 1)) {
                    this.bitmapOffsetY = -vh * (this.scale - 1);
                } else if (realOffsetY > 0) {
                    this.bitmapOffsetY = 0;
                } else {
                    this.bitmapOffsetY = realOffsetY;
                }

                this.clipRect.left = (int) (this.picRect.left * this.scale + this.translateX);
                this.clipRect.top = (int) (this.picRect.top * this.scale + this.translateY);
                this.clipRect.right = (int) (this.clipRect.left + this.picWidth * this.scale);
                this.clipRect.bottom = (int) (this.clipRect.top + this.picHeight * this.scale);

                this.invalidate();
                break;

            case 2: // end
                if (this.screenshot == null) {
                    this.screenshot = this.getScreenshot();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Drives the current tool with codes 0 down, 1 move and 2 up at screen coordinates, and on up
     * commits the tool into baseBitmap and history.
     */
    public void dispatchAction(int action, float px, float py) {

        switch (action) {
            case 0: // down
                // A down that arrives while isHeld is true is ignored, keeping the stroke already
                // in progress.
                if (!this.isHeld) {
                    this.downX = (int) px;
                    this.downY = (int) py;
                    this.createTool(this.downX, this.downY);
                    // The new tool is registered in pendingTools under key 0, replacing any
                    // earlier entry.
                    this.currentTool.action = 0;
                    this.currentTool.touchDown(this.downX, this.downY, (this.currentTool.getPressure()),
                            0, this.currentTool.action);

                    this.pendingTools
                            .put(0, this.currentTool);
                    // Starting a new stroke discards the entries above toolCount.
                    this.trimHistory(); // remove "redo" items
                }
                break;

            case 1: // move
                // moveCount is checked before it is incremented, so isHeld turns on at the fifth
                // move of a stroke.
                if (this.moveCount > 3) {
                    this.isHeld = true;
                }

                // While cancelled, moves are dropped and moveCount stays unchanged.
                if (!this.cancelled) {
                    this.toolPaused = false;
                    switch (this.toolType) {
                        case 0: // freehand
                            // Freehand gets the down point and the current point through
                            // updatePoints instead of touchMove.
                            if (this.currentTool != null
                                    && this.currentTool.getClass().equals(
                                            FreehandTool.class)) {
                                ((FreehandTool) this.currentTool).updatePoints(this.downX,
                                        this.downY, (int) px, (int) py);
                            }
                            break;
                        case 6: // mosaic
                            // Mosaic and highlight forward a move only when the current tool's
                            // exact class matches the selected type.
                            if (this.currentTool.getClass().equals(MosaicTool.class)) {
                                this.currentTool.touchMove(px, py, 0);
                            }
                            break;
                        case 5:
                        case 1:
                        case 3:
                        case 2:
                        case 4:
                            if (this.currentTool != null) {
                                this.currentTool.touchMove(px, py, 0);
                            }
                            break;
                        case 7: // highlight
                            if (this.currentTool.getClass().equals(HighlightTool.class)) {
                                this.currentTool.touchMove(px, py, 0);
                            }
                            break;
                        default:
                            break;
                    }

                    this.moveCount++;
                }
                break;

            case 2: // up
                this.isHeld = false;
                this.moveCount = 0;
                if (!this.cancelled) {
                    // Hides the finished tool in onDraw, since it is about to be painted into
                    // baseBitmap.
                    this.toolPaused = true;

                    if (this.currentTool != null) {
                        this.currentTool.touchUp(px, py, 0);
                        this.history.add(this.currentTool);
                        this.toolCount++;

                        // Reuses the screenshot still valid from an earlier stroke; pan and zoom
                        // drop it, so it always matches the current viewport. The tool is drawn
                        // into it in screen coordinates, clipped to the picture, and then mapped
                        // back into baseBitmap.
                        if (this.screenshot == null) {
                            this.screenshot = this.getScreenshot();
                        }

                        Canvas shotCanvas = new Canvas(this.screenshot);
                        shotCanvas.clipRect(this.clipRect);
                        this.currentTool.draw(shotCanvas);
                        this.currentTool = null;
                        this.drawTransformed(this.baseBitmap, this.screenshot);
                    }

                    // A deferred tool change takes effect only after the current stroke is
                    // committed.
                    if (this.pendingToolChange) {
                        toolType = pendingToolType;
                        pendingToolChange = false;
                    }

                    this.invalidate();
                } else {
                    // A cancelled stroke still gets its up and a place in history, but is not
                    // painted into baseBitmap; the flag is cleared for the next stroke.
                    this.cancelled = false;
                    this.currentTool = (AnnotationTool) this.pendingTools
                            .get(0);
                    if (this.currentTool != null) {
                        this.currentTool.touchUp(px, py, 0);
                        this.history.add(this.currentTool);
                        this.toolCount++;
                    }
                    this.currentTool = null;
                    this.pendingTools.remove(0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Crop of the fitted background scaled to the current zoom, cut at the current translation;
     * because translate stays within [-size * (scale - 1), 0], the crop fits inside the scaled
     * bitmap. For width 1000, scale 2 and translateX -1000 it covers x 1000 to 2000. The result is
     * null without a background and belongs to the caller.
     */
    public Bitmap getBackgroundshot() {
        Bitmap output = null;
        if (this.scaledBackground != null) {
            Bitmap background = this.scaleBitmap(this.scaledBackground, this.scale);
            if (background != null) {
                output = Bitmap.createBitmap(background, (int) -translateX,
                        (int) -translateY, getWidth(), getHeight());
                background.recycle();
            }
        }

        return output;
    }

    /**
     * Crops baseBitmap to picRect: the picture with its committed strokes at the fitted size,
     * without the grey margins and independent of zoom. Null until prepareBackground has run.
     */
    public Bitmap getCorrectPic() {

        return (this.baseBitmap != null && this.picRect != null
                && this.picWidth != 0 && this.picHeight != 0) ? Bitmap
                .createBitmap(this.baseBitmap, this.picRect.left,
                        this.picRect.top, this.picWidth, this.picHeight) : null;
    }

    public float getPenSize() {
        return this.penSize;
    }

    /**
     * Same crop as getBackgroundshot, taken from baseBitmap so committed strokes are included.
     */
    public Bitmap getScreenshot() {
        Bitmap output = null;
        if (this.baseBitmap != null) {
            Bitmap fragment = this.scaleBitmap(this.baseBitmap, this.scale);
            if (fragment != null) {
                output = Bitmap.createBitmap(fragment, (int) -translateX,
                        (int) -translateY, getWidth(), getHeight());
                fragment.recycle();
            }
        }

        return output;
    }

    /**
     * Clips to the picture area, draws baseBitmap with the current scale and translation, then
     * draws the tool in progress straight in screen coordinates; baseBitmap and clipRect must
     * already exist from prepareBackground.
     */
    @Override
    protected void onDraw(Canvas c) {
        c.clipRect(this.clipRect);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(this.translateX, this.translateY);
        c.drawBitmap(this.baseBitmap, matrix, null);
        if (!this.toolPaused && this.currentTool != null) {
            this.currentTool.draw(c);
        }
    }

    /**
     * A locked view consumes every event; a null event is reported as not handled.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        if (this.touchLocked) {
            handled = true;
        } else {
            if (event != null) {
                handled = this.handleTouch(event);
            } else {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * createTool reads this on the next stroke's first move; a change during a stroke also changes
     * which move branch dispatchAction runs for it.
     */
    public void setCurrentPaintTool(int toolType) {
        this.toolType = toolType;
    }

    /**
     * Read on ACTION_DOWN to choose drawing or panning, and during a pan to choose centroid or
     * primary pointer.
     */
    public void setIsWrite(boolean isWrite) {
        this.writeMode = isWrite;
    }

    /**
     * Read by createTool, so a new size applies from the next stroke on.
     */
    public void setPenSize(float newSize) {
        this.penSize = newSize;
    }

    public void setTouchLock(boolean touch) {
        this.touchLocked = touch;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    /**
     * Puts the surface back to a transparent format and builds the background if pictures were
     * given; cached bitmaps from before are kept.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder.setFormat(PixelFormat.TRANSPARENT);
        if (sourceBackground != null) {
            this.prepareBackground(sourceBackground);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
