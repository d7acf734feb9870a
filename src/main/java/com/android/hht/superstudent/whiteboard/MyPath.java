/*
 * Freehand pen action with type code 0. move smooths the stroke with quadratic curves: each
 * curve's control point is the previous raw touch point, and its end is the midpoint between that
 * point and the new one. Each call then invalidates the area around the control and end points
 * plus the previous call's area. mPaint is built once in the constructor, so later changes to
 * color or size do not alter how the stroke is drawn.
 */
package com.android.hht.superstudent.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceView;

class MyPath extends Action {
    Path path;

    private float mStartX = 0;
    private float mStartY = 0;
    private Paint mPaint;
    private Rect mInvalidRect;
    private Rect lastRect = new Rect();

    MyPath() {
        path = new Path();
        size = 1;
        mType = 0;
        mInvalidRect = new Rect();
        this.initPaint();
    }

    MyPath(float x, float y, float size, int color, PathInfo pathInfo, SurfaceView view) {
        super(color, view);
        path = new Path();
        this.size = size;
        path.moveTo(x, y);
        path.lineTo(x, y);
        setPathInfo(pathInfo);
        mType = 0;

        mInvalidRect = new Rect();
        this.initPaint();
    }

    MyPath(Path p, int color, float size) {
        super(color);
        path = p;
        this.size = size;
        mType = 0;

        mInvalidRect = new Rect();
        this.initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(size);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawPath(path, mPaint);
        }
    }

    public void move(int lastX, int lastY, int x, int y) {
        if (mStartX == 0 && mStartY == 0) {
            mStartX = lastX;
            mStartY = lastY;
            pathmove(mStartX, mStartY, 0);
            super.down(x, y, mType, 0, 0);
        }

        Log.i("points", lastX + "," + lastY + ";" + x + "," + y);

        int inset = (int) size;
        mInvalidRect.set((int) mStartX - inset, (int) mStartY - inset,
                (int) mStartX + inset, (int) mStartY + inset);

        // Example: with previous point (10,10), new point (30,20) and size 4, the curve ends at
        // (20,15). The rect is (6,6,14,14) joined with (16,11,24,19), giving (6,6,24,19), and
        // (30,20) becomes the next control point.
        final float cX = (x + mStartX) / 2;
        final float cY = (y + mStartY) / 2;
        super.pathmove(cX, cY, 0);
        path.quadTo(mStartX, mStartY, cX, cY);

        // union with the end point of the new curve
        mInvalidRect.union((int) cX - inset, (int) cY - inset, (int) cX + inset,
                (int) cY + inset);

        mStartX = x;
        mStartY = y;

        // r keeps only this call's area, so lastRect never grows across calls; the union with
        // lastRect also redraws the previous call's area.
        Rect r = new Rect(mInvalidRect);
        mInvalidRect.union(lastRect);
        mView.invalidate(mInvalidRect);
        lastRect.set(r);
    }

    @Override
    public void pathmove(float x, float y, int pointId) {
        super.pathmove(x, y, pointId);
        path.lineTo(x, y);
    }
}
