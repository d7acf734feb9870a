/*
 * Highlighter action with type code 7. Touch points are joined into one polyline path, which draw
 * strokes with square caps and round joins in a translucent version of the color. pathmove extends
 * the path and asks mView to redraw, so the view must be set.
 */
package com.android.hht.superstudent.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceView;

class MyMarker extends Action {
    Path path;
    float mx, my;

    MyMarker() {
        path = new Path();
        size = 30;
        mType = 7;
    }

    MyMarker(float x, float y, float size, int color, PathInfo pathInfo, SurfaceView view) {
        super(color, view);
        path = new Path();
        this.size = size;
        path.moveTo(x, y);
        path.lineTo(x, y);

        mx = x;
        my = y;
        setPathInfo(pathInfo);
        mType = 7;
    }

    MyMarker(Path p, int color, float size) {
        super(color);
        path = p;
        this.size = size;
        mType = 7;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        // setAlpha after setColor replaces the color's own alpha, so every marker stroke has alpha
        // 80 of 255, about 31 percent, and content underneath shows through.
        paint.setAlpha(80);
        paint.setStrokeWidth(size);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        canvas.drawPath(path, paint);
    }

    @Override
    public void pathmove(float x, float y, int pointId) {
        super.pathmove(x, y, pointId);
        mx = x;
        my = y;
        path.lineTo(x, y);
        mView.invalidate();
    }

    @Override
    public void up(float x, float y, int pointId) {
        super.up(x, y, pointId);
        mx = x;
        my = y;
    }
}
