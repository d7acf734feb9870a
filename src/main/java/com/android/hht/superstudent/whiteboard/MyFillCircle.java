/*
 * Filled-circle action with type code 5, using the same geometry as the outline circle. The press
 * point and the latest move point are opposite ends of a diameter, and draw fills the circle
 * around their midpoint in the action's color.
 */
package com.android.hht.superstudent.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceView;

class MyFillCircle extends Action {
    float startX, startY;
    float stopX, stopY;
    float radius;

    MyFillCircle() {
        startX = 0.0f;
        startY = 0.0f;
        stopX = 0.0f;
        stopY = 0.0f;
        radius = 0.0f;
        mType = 5;
    }

    MyFillCircle(float x, float y, float size, int color, PathInfo pathInfo, SurfaceView view) {
        super(color, view);
        startX = x;
        startY = y;
        stopX = x;
        stopY = y;
        radius = 0;
        this.size = size;
        setPathInfo(pathInfo);
        mType = 5;
    }

    MyFillCircle(Path p, int color, float size) {
        super(color);
        this.size = size;
        mType = 5;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // With FILL style the stroke width does not affect the drawn shape, so size has no visible
        // effect here.
        paint.setStrokeWidth(size);
        canvas.drawCircle((startX + stopX) / 2, (startY + stopY) / 2, radius, paint);
    }

    @Override
    public void pathmove(float x, float y, int pointId) {
        super.pathmove(x, y, pointId);
        stopX = x;
        stopY = y;
        // Example: a press at (10,10) and a move to (16,18) give distance 10, so radius 5 around
        // (13,14).
        double l = Math.sqrt((x - startX) * (x - startX) + (y - startY) * (y - startY));
        radius = (float) (l / 2);
    }
}
