/*
 * Base class for whiteboard drawing actions. It holds the stroke color, the stroke size, a numeric
 * type code (0 here, set by each subclass), an action id that starts at -1, an optional
 * SurfaceView and an optional PathInfo. down, pathmove and up forward each pointer event to the
 * PathInfo when one is set. draw does nothing until a subclass overrides it, together with
 * pathmove, to render its own shape.
 */
package com.android.hht.superstudent.whiteboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.SurfaceView;

public class Action {
    protected SurfaceView mView;
    private PathInfo mPathInfo;
    private boolean mHasMove;
    public int color;
    public int mActionId;
    public int mType;
    public float size;

    Action() {
        mView = null;
        mPathInfo = null;
        mHasMove = false;
        color = Color.BLACK;
        mType = 0;
        size = 1;
        mActionId = -1;
    }

    Action(int color) {
        mView = null;
        mPathInfo = null;
        mHasMove = false;
        this.color = color;
        mType = 0;
        size = 1;
        mActionId = -1;
    }

    Action(int color, SurfaceView view) {
        mView = null;
        mPathInfo = null;
        mHasMove = false;
        this.color = color;
        mType = 0;
        mView = view;
        size = 1;
        mActionId = -1;
    }

    Action(Path path, Paint paint) {
        mView = null;
        mPathInfo = null;
        mHasMove = false;
        size = 1;
        mType = 0;
        mActionId = -1;
    }

    public int GetType() {
        return mType;
    }

    public void down(float x, float y, int pointId, int typeDraw, int duration) {
        mHasMove = false;
        if (mPathInfo != null)
            mPathInfo.lineStart(x, y, pointId, typeDraw, color, size, duration);
    }

    /**
     * Unlike the touch methods this one has no null check, so setPathInfo must have run with a
     * non-null value first.
     */
    public Rect getDirty(int pointId) {
        return mPathInfo.getDirty(pointId);
    }

    public void pathmove(float x, float y, int pointId) {
        mHasMove = true;
        if (mPathInfo != null)
            mPathInfo.lineMove(x, y, pointId);
    }

    /**
     * lineEnd is forwarded only if pathmove ran since the last down, so a press and release with
     * no move in between never reaches it.
     */
    public void up(float x, float y, int pointId) {
        if (mPathInfo != null && mHasMove)
            mPathInfo.lineEnd(x, y, pointId);
    }

    public void draw(Canvas canvas) {
    }

    public void setPathInfo(PathInfo info) {
        mPathInfo = info;
    }
}
