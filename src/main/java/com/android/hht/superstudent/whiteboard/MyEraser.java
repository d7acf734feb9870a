/*
 * Eraser action with type code 6: each pathmove appends a straight segment to path, and draw
 * strokes that path thick, with round joins and caps. When a bitmap is given, the stroke paints
 * that bitmap tiled from the canvas origin, so erased areas show it. Without one it uses
 * PorterDuff CLEAR, which clears the stroked pixels to transparent. A dashed gray circle of
 * diameter size marks the latest move point on the next draw only, since draw and up both reset
 * bDrawIndicator.
 */
package com.android.hht.superstudent.whiteboard;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.SurfaceView;

class MyEraser extends Action {
    boolean bDrawIndicator;
    Path path;
    float mx, my;
    private boolean onMove;
    private Shader eraseShader;

    MyEraser() {
        bDrawIndicator = false;
        onMove = false;
        path = new Path();
        size = 30;
        mType = 6;
    }

    MyEraser(float x, float y, float size, int color, PathInfo pathInfo, SurfaceView view) {
        super(color, view);
        bDrawIndicator = false;
        onMove = false;
        path = new Path();
        this.size = size;
        // moveTo then lineTo to the same point gives the path a zero-length segment, so a press
        // with no move still has something to stroke.
        path.moveTo(x, y);
        path.lineTo(x, y);

        mx = x;
        my = y;
        setPathInfo(pathInfo);
        mType = 6;
    }

    MyEraser(float x, float y, float size, int color, PathInfo pathInfo, SurfaceView view,
            Bitmap bitmap) {
        super(color, view);
        bDrawIndicator = false;
        onMove = false;
        path = new Path();
        this.size = size;
        path.moveTo(x, y);
        path.lineTo(x, y);

        mx = x;
        my = y;
        setPathInfo(pathInfo);
        mType = 6;
        if (bitmap != null) {
            eraseShader = new BitmapShader(bitmap,
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    MyEraser(Path p, int color, float size) {
        super(color);
        bDrawIndicator = false;
        onMove = false;
        path = p;
        this.size = size;
        mType = 6;
    }

    private void DrawCurIndicator(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setPathEffect(new DashPathEffect(new float[]{
                5, 5, 5, 5
        }, 1));
        canvas.drawCircle(mx, my, size / 2, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // When a shader is set it supplies the pixel colors, and this opaque white then only
        // contributes its alpha.
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(size);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (eraseShader != null) {
            paint.setShader(eraseShader);
        }
        else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        canvas.drawPath(path, paint);
        if (bDrawIndicator) {
            DrawCurIndicator(canvas);
            bDrawIndicator = false;
        }
    }

    @Override
    public void pathmove(float x, float y, int pointId) {
        super.pathmove(x, y, pointId);
        mx = x;
        my = y;
        bDrawIndicator = true;
        path.lineTo(x, y);
        onMove = true;
        // mView is set only by the constructors that take a view; the no-argument and Path
        // constructors leave it null, and this call needs it.
        mView.invalidate();
    }

    /**
     * A null bitmap keeps the current shader, so this cannot switch an eraser back to CLEAR mode.
     */
    public void replaceEraseShader(Bitmap bitmap) {
        if (bitmap != null) {
            eraseShader = new BitmapShader(bitmap,
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    @Override
    public void up(float x, float y, int pointId) {
        super.up(x, y, pointId);
        mx = x;
        my = y;
        bDrawIndicator = false;
        onMove = false;
        mView.invalidate();
    }
}
