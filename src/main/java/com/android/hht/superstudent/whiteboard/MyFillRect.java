/*
 * Filled-rectangle action with type code 4. The press point is one corner, and each pathmove makes
 * the latest point the opposite corner, which draw fills in the action's color.
 */
package com.android.hht.superstudent.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceView;

class MyFillRect extends Action {
    float startX, startY;
    float stopX, stopY;

    MyFillRect() {
        startX = 0.0f;
        startY = 0.0f;
        stopX = 0.0f;
        stopY = 0.0f;
        mType = 4;
    }

    MyFillRect(float x, float y, float size, int color, PathInfo pathInfo, SurfaceView view) {
        super(color, view);
        startX = x;
        startY = y;
        stopX = x;
        stopY = y;
        this.size = size;
        setPathInfo(pathInfo);
        mType = 4;
    }

    /**
     * This constructor leaves both corners at (0,0), so the rectangle it draws is empty.
     */
    MyFillRect(Path p, int color, float size) {
        super(color);
        this.size = size;
        mType = 4;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // FILL style ignores the stroke width, so size does not change the rectangle.
        paint.setStrokeWidth(size);
        canvas.drawRect(startX, startY, stopX, stopY, paint);
    }

    @Override
    public void pathmove(float x, float y, int pointId) {
        super.pathmove(x, y, pointId);
        stopX = x;
        stopY = y;
    }
}
