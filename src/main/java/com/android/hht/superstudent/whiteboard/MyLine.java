/*
 * Line action with type code 1. pathmove keeps overwriting the end point while the start stays
 * fixed, and draw strokes one anti-aliased segment of width size in the action's color.
 */
package com.android.hht.superstudent.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceView;

/**
 * A straight line from the press point to where the finger is now.
 */
class MyLine extends Action {
    float startX, startY;
    float stopX, stopY;

    MyLine() {
        startX = 0.0f;
        startY = 0.0f;
        stopX = 0.0f;
        stopY = 0.0f;
        mType = 1;
    }

    MyLine(float x, float y, float size, int color,
            PathInfo pathInfo, SurfaceView view) {
        super(color, view);
        // Both ends begin at the press point, so a press with no move draws a zero-length segment.
        startX = x;
        startY = y;
        stopX = x;
        stopY = y;
        this.size = size;
        setPathInfo(pathInfo);
        mType = 1;
    }

    /**
     * Both ends stay at (0,0) with this constructor.
     */
    MyLine(Path p, int color, float size) {
        super(color);
        this.size = size;
        mType = 1;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(size);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    @Override
    public void pathmove(float x, float y, int pointId) {
        super.pathmove(x, y, pointId);
        // Example: a press at (0,0), then moves to (10,0) and (20,5), leaves the line from (0,0)
        // to (20,5).
        stopX = x;
        stopY = y;
    }
}
