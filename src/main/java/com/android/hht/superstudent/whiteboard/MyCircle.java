/*
 * Outline-circle action with type code 3, whose diameter is the segment from the press point to
 * the latest move point. pathmove stores the end point and sets the radius to half their distance,
 * and draw strokes the circle around their midpoint.
 */
package com.android.hht.superstudent.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceView;

class MyCircle extends Action {
    float startX, startY;
    float stopX, stopY;
    float radius;

    MyCircle() {
        startX = 0.0f;
        startY = 0.0f;
        stopX = 0.0f;
        stopY = 0.0f;
        radius = 0.0f;
        mType = 3;
    }

    MyCircle(float x, float y, float size, int color, PathInfo pathInfo, SurfaceView view) {
        super(color, view);
        startX = x;
        startY = y;
        stopX = x;
        stopY = y;
        radius = 0.0f;
        this.size = size;
        setPathInfo(pathInfo);
        mType = 3;
    }

    /**
     * Start, end and radius stay at zero here, so draw strokes a zero-radius circle at the origin.
     */
    MyCircle(Path p, int color, float size) {
        super(color);
        this.size = size;
        mType = 3;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(size);
        canvas.drawCircle((startX + stopX) / 2.0f, (startY + stopY) / 2.0f, radius, paint);
    }

    @Override
    public void pathmove(float x, float y, int pointId) {
        super.pathmove(x, y, pointId);
        stopX = x;
        stopY = y;
        // Example: a press at (0,0) and a move to (60,80) give distance 100, so radius 50 around
        // center (30,40).
        double l = Math.sqrt((x - startX) * (x - startX) + (y - startY) * (y - startY));
        radius = (float) (l / 2);
    }
}
