/*
 * AnnotateView shows a picture scaled to fit and centred on a light grey canvas. Finger strokes
 * and shapes drawn on it are baked into that image, and pinch zoom and three-finger drag are
 * supported. touchEvent sorts raw touches into a stroke, a zoom or a drag, and passes them to
 * drawCallback, scaleCallback or roveCallback. renewbit holds the picture plus every finished
 * stroke at view size with no zoom applied. onDraw shows it through mScale and mTranslateX/Y. A
 * finished stroke is drawn onto drawBitmap, a screen-space snapshot at the current zoom, and
 * combineBitmap maps it back into renewbit with the inverse transform. Zoom and drag throw the
 * snapshots away and rebuild drawBitmap when the gesture ends, and the background must be built
 * before the first onDraw.
 */
package com.android.hht.superstudent.whiteboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Process;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

@SuppressLint("DrawAllocation")
public class AnnotateView extends SurfaceView implements SurfaceHolder.Callback
{
	//缩放最大比率
	private static final float MAX_SCALE = 3.0f;
	//缩放最小比率
	private static final float MIN_SCALE = 1.0f;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * View-sized RGB_565 image of the fitted picture on grey, in unzoomed coordinates;
	 * getBackgroundshot crops it for the eraser.
	 */
	private Bitmap backgroundBitmap;
	private Bitmap studentBitmap;
	/**
	 * teacherBitmap builds the background on surface creation and on reset, while clean rebuilds
	 * from studentBitmap.
	 */
	private Bitmap teacherBitmap;
	/**
	 * Picture plus all committed strokes, in unzoomed view coordinates; onDraw draws it through
	 * the zoom matrix.
	 */
	private Bitmap renewbit;
	/**
	 * Copy of renewbit as currently shown on screen, zoomed and panned; it is made lazily and
	 * dropped on every zoom or drag step.
	 */
	private Bitmap drawBitmap;
	/**
	 * Background as currently shown on screen, handed to the eraser action so it can paint the
	 * picture back in.
	 */
	private Bitmap erasureBitmap;
	private Rect paddingRect = null; // 背景的padding
	/**
	 * Equals paddingRect scaled by mScale and shifted by the translation; onDraw and stroke
	 * commits clip to it.
	 */
	private Rect curPaddingRect = null; // 现在的padding
	private int widthBitmap = 0;
	private int heightBitmap = 0;
	protected float mPenWidth = 5;
	protected float mEraserWidth = 60;
	@SuppressWarnings("rawtypes")
	private ArrayList actionList = new ArrayList(); // Action链表
	private Action curAction = null;// 当前action
	protected boolean mIsCanvasMoving = false;
	private int currentPaintTool = 0;
	private float currentSize = 5;
	private int currentColor = Color.RED;
	public PathInfo mCurPagePathInfo = null;
	private boolean touchlock = false;
	private boolean isWrite = true;
	protected boolean lightson = true;
	private boolean mIsErasureMode = false;
	private int oldPaintTool = -1;
	public final int clearColor = 123456789;
	public final int eraserColor = 987654321;
	public final int undoColor = 987456321;
	public final int markerColor = 1230987634;
	/**
	 * Incremented once per committed action in drawCallback.
	 */
	private int currentPaintIndex;
	private int mStartX;
	private int mStartY;
	/**
	 * Set once a stroke has had more than three move callbacks; while set, a start callback does
	 * nothing, and the end callback clears it.
	 */
	private boolean writeLock = false;

	// 创建多重触摸Action对象
	private SparseArray multiAction = new SparseArray();
	private int moveCount = 0;
	private final int GESTURE_NONE = 0;
	private final int GESTURE_MOVE = 1;
	private final int GESTURE_ZOOM = 2;
	private final int GESTURE_DRAG = 3;
	private int gestureMode = 0;
	private boolean isFirstMove = true;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger went down; the pinch scale is the ratio to it times
	 * mOldScale.
	 */
	private float oldDistance = 0f;
	private boolean mIsTouchUp;
	/**
	 * Kept within MIN_SCALE..MAX_SCALE by scaleCallback; mOldScale is the scale a new pinch starts
	 * from.
	 */
	private float mScale = 1f;
	private float mOldScale=1f;
	private float mMoveX = 0f;
	private float mMoveY = 0f;
	/**
	 * Kept within -size*(mScale-1)..0 on each axis, so the zoomed image always covers the view; at
	 * scale 1 both are 0.
	 */
	private float mTranslateX = 0f;
	private float mTranslateY = 0f;
	
	public AnnotateView(Context ctx)
	{
		super(ctx);
		initView(ctx);
	}


	public AnnotateView(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
		initView(ctx);
	}

	public AnnotateView(Context ctx, Bitmap Bitmapstudent, Bitmap Bitmapteacher)
	{
		super(ctx);
		initView(ctx);
		resetBackground(Bitmapstudent,Bitmapteacher);
	}

	public AnnotateView(Context ctx, Bitmap Bitmapstudent, Bitmap Bitmapteacher, int color)
	{
		super(ctx);
		currentColor = color;
		initView(ctx);
		resetBackground(Bitmapstudent,Bitmapteacher);
	}

	/**
	 * Removes, from the end down, every entry above currentPaintIndex. For example, with 5 entries
	 * and index 2, entries 4 and 3 go and 0..2 stay. Going from the end keeps the lower indices in
	 * place while removing.
	 */
	private void clearSpareAction()
	{
		if (actionList.size() > 0)
		{
			int size = actionList.size() - 1;
			if (size < 0)
			{
				size = 0;
			}
			for (int i = size; i > currentPaintIndex; i--)
			{
				actionList.remove(i);
			}
		}
	}

	/**
	 * Maps a screen-space bitmap back into renewbit with the inverse of onDraw's matrix: screen x
	 * becomes (x - tx) / s. Example: s 2, tx -100, screen x 300 gives (300+100)/2 = 200, and
	 * onDraw maps 200 back to 200*2-100 = 300.
	 */
	private void combineBitmap(Bitmap pAmalgateScrap, Bitmap pTopScrap)
	{
		Canvas localCanvas = new Canvas(pAmalgateScrap);
		Matrix matrix = new Matrix();
		matrix.postScale(1/mScale, 1/mScale);
		matrix.postTranslate(-mTranslateX/mScale, -mTranslateY/mScale);
		localCanvas.drawBitmap(pTopScrap, matrix, null);
	}

	/**
	 * Builds each bitmap only if it is null, so callers must recycle and null both before a new
	 * picture can take effect. renewbit starts as a copy of the background.
	 */
	private void drawMainPallent(Bitmap bm)
	{
		if (backgroundBitmap == null)
		{
			backgroundBitmap = getBackgroundBitmap(bm);
		}
		
		if (renewbit == null)
		{
			renewbit = Bitmap.createBitmap(getWidth(), getHeight(), Config.RGB_565);
			Canvas localCanvas = new Canvas(renewbit);
			localCanvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, null);
		}
		invalidate();
	}

	/**
	 * Fits bm inside the view, keeping its shape: both axes use the smaller of the two ratios.
	 * Example: a 1000x500 picture in an 800x600 view gives ratios 0.8 and 1.2, so 800x400, left 0,
	 * top (600-400)/2 = 100. As side effects it sets paddingRect, widthBitmap and heightBitmap,
	 * and resets curPaddingRect to the unzoomed area.
	 */
	private Bitmap getBackgroundBitmap(Bitmap bm)
	{
		int width = bm.getWidth();
		int height = bm.getHeight();
		int surfaceViewWidth = getWidth();
		int surfaceViewHeight = getHeight();
		float scale_W = (float) surfaceViewWidth / width;
		float scale_H = (float) surfaceViewHeight / height;
		Matrix matrix = new Matrix();
		float tempMinScale = scale_W > scale_H ? scale_H : scale_W;
		float tempMaxScale = scale_W > scale_H ? scale_H : scale_W;
		matrix.postScale(tempMinScale, tempMaxScale);
		bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		widthBitmap = bm.getWidth();
		heightBitmap = bm.getHeight();
    	paddingRect = new Rect();
    	paddingRect.left = (surfaceViewWidth - widthBitmap) /2;
    	paddingRect.top = (surfaceViewHeight - heightBitmap) /2;
    	paddingRect.right = paddingRect.left + widthBitmap;
    	paddingRect.bottom = paddingRect.top + heightBitmap; 
    	Bitmap tempSreenBitmap = Bitmap.createBitmap(surfaceViewWidth, surfaceViewHeight, Config.RGB_565);
    	Canvas localCanvas = new Canvas(tempSreenBitmap);
    	localCanvas.drawColor(0xFFF0F0F0);
    	localCanvas.drawBitmap(bm,paddingRect.left,paddingRect.top,null);
		curPaddingRect=new Rect(paddingRect);
		return tempSreenBitmap;
	}


	/**
	 * Registers this view for surface callbacks so surfaceCreated can build the background;
	 * setWillNotDraw(false) lets onDraw run on a SurfaceView.
	 */
	@SuppressWarnings("deprecation")
	private void initView(Context context)
	{
		setWillNotDraw(false);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		setFocusable(true);
		// Applies to whichever thread constructs the view.
		Process.setThreadPriority(-20);
		// With setZOrderOnTop the surface shows above the window.
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		setZOrderOnTop(true);
	}

	/**
	 * 多点触碰时 计算各触摸点的中点坐标
	 * 
	 * @param point
	 * @param event
	 */
	private void midPoint(PointF point, MotionEvent event)
	{
		// Averages all pointers, not just two. For example, (100,200) and (300,400) give
		// (200,300).
		float x = 0;
		float y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++)
		{
			x += event.getX(i);
			y += event.getY(i);
		}
		point.set(x / count, y / count);
	}

	/**
	 * 重置
	 */
	private void resetBackground(Bitmap Bitmapstudent, Bitmap Bitmapteacher)
	{
		// Drops every stroke and recycles every bitmap, including the previous pictures, so the
		// view owns the pictures it is given. If the view is not laid out yet, the background
		// waits for surfaceCreated.
		actionList.clear();
		multiAction.clear();
		if (drawBitmap != null)
		{
			drawBitmap.recycle();
			drawBitmap = null;
		}
		if (erasureBitmap != null)
		{
			erasureBitmap.recycle();
			erasureBitmap = null;
		}
		if (renewbit != null)
		{
			renewbit.recycle();
			renewbit = null;
		}
		if (backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if (studentBitmap != null)
		{
			studentBitmap.recycle();
			studentBitmap = null;
		}
		if (teacherBitmap != null)
		{
			teacherBitmap.recycle();
			teacherBitmap = null;
		}
		System.gc();

		mOldScale = 1f;
		mScale = 1f;
		mMoveX = 0f;
		mMoveY = 0f;
		mTranslateX = 0f;
		mTranslateY = 0f;
		
		studentBitmap = Bitmapstudent;	
		teacherBitmap = Bitmapteacher;
		if (getWidth() > 0 && getHeight() > 0)
		{
			drawMainPallent(teacherBitmap);
		}
	}

	/**
	 * 按比例缩放图片
	 * 
	 * @param bitmap
	 *            初始位图
	 * @param scale
	 *            缩放比例
	 * @return 新的位图
	 */
	private Bitmap resizeImage(Bitmap bitmap, float scale)
	{
		// Returns a new filtered bitmap scaled on both axes by scale; the caller recycles it.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return resizedBitmap;
	}

	/**
	 * 设置当前操作的笔画 CurAction
	 */
	private void setCurAction(int x, int y)
	{
		// Tool ids 0 to 7 pick the action type, and any other id falls back to a freehand path.
		switch (currentPaintTool)
		{
		case 0:
			curAction = new MyPath(x, y, currentSize, currentColor, mCurPagePathInfo, this);
			break;
		case 1:
			curAction = new MyLine(x, y, currentSize, currentColor, mCurPagePathInfo, this);
			break;
		case 2:
			curAction = new MyRect(x, y, currentSize, currentColor, mCurPagePathInfo, this);
			break;
		case 3:
			curAction = new MyCircle(x, y, currentSize, currentColor, mCurPagePathInfo, this);
			break;
		case 4:
			curAction = new MyFillRect(x, y, currentSize, currentColor, mCurPagePathInfo, this);
			break;
		case 5:
			curAction = new MyFillCircle(x, y, currentSize, currentColor, mCurPagePathInfo, this);
			break;
		case 6:
			// Made once per zoom state and reused by later erasers, until a zoom, drag or clean
			// recycles it.
			if (erasureBitmap==null)
			{
				erasureBitmap=getBackgroundshot();
			}
			// The eraser uses mEraserWidth rather than the pen size.
			curAction = new MyEraser(x, y, mEraserWidth, currentColor, mCurPagePathInfo, this,erasureBitmap);
			break;
		case 7:
			curAction = new MyMarker(x, y, currentSize, currentColor, mCurPagePathInfo, this);
			break;
		default:
			curAction = new MyPath(x, y, currentSize, currentColor, mCurPagePathInfo, this);
			break;
		}
	}

	/**
	 * 两个触摸点之间的距离
	 */
	private float spacing(MotionEvent event)
	{
		// Euclidean distance between pointers 0 and 1, so it needs two pointers; (0,0) and (30,40)
		// give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		float length = (float) Math.sqrt(x * x + y * y);
		return length;
	}

	private boolean touchEvent(MotionEvent event)
	{
		long dm = System.currentTimeMillis();
		int pointerId;
		int pointerCount;
		boolean isComsumed = true;
		int maskedNum = event.getActionMasked();
		pointerCount = event.getPointerCount();
		pointerId = event.getPointerId(event.getActionIndex());
		
		// A stroke starts on the first move, at the move's point, not at the down point.
		switch (maskedNum)
		{
		case MotionEvent.ACTION_DOWN:
			if (isWrite)
			{
				isFirstMove = true;
				gestureMode = GESTURE_MOVE;
				start.set(event.getX(), event.getY());
			} else
			{
				mid.set(event.getX(), event.getY());
				gestureMode = GESTURE_DRAG;
			}
			break;	
		case MotionEvent.ACTION_MOVE:
			switch (gestureMode)
			{
			case GESTURE_NONE:
				break;
			case GESTURE_MOVE:
				if (isFirstMove)
				{
					isFirstMove = false;
					drawCallback(0, event.getX(), event.getY());
				}
				else
				{
					drawCallback(1, event.getX(), event.getY());
				}
				break;
			case GESTURE_ZOOM:
				// Example: oldDistance 100, mOldScale 1.5 and newDist 200 give 3.0; scaleCallback
				// clamps the result. The zoom centre stays at mid from the pointer-down.
				float newDist = spacing(event);
				if (newDist > 5f)
				{
					float newScale = newDist / oldDistance * mOldScale;
					scaleCallback(1,newScale, mid.x, mid.y);
				}
				break;
			case GESTURE_DRAG:
				// In write mode a drag was started by three fingers and follows their centroid;
				// otherwise one finger drags. The delta since the last event is passed, then mid
				// moves on so the next delta is incremental.
				PointF drag =new PointF();
				if (isWrite)
				{
					midPoint(drag, event);
				} 
				else
				{
					drag.set(event.getX(), event.getY());
				}
				roveCallback(1, drag.x-mid.x, drag.y-mid.y);
				mid.x = drag.x;
				mid.y = drag.y;
				break;
			}
			break;
		// A second finger ends any stroke in progress before the gesture switches.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (GESTURE_MOVE == gestureMode) {
				drawCallback(2, event.getX(), event.getY());
			}
			// Two fingers zoom only if they are more than 5 px apart, three fingers drag, and four
			// or more do nothing.
			if (2 == pointerCount) {
				oldDistance = spacing(event);
				if (oldDistance > 5f) {
					midPoint(mid, event);
					gestureMode = GESTURE_ZOOM;//双点缩放
				} 
			} else if(3 == pointerCount) {
				midPoint(mid, event);
				gestureMode = GESTURE_DRAG;//三点拖动
			} else {
				gestureMode = GESTURE_NONE;
			}
			break;
		// Lifting any finger ends the gesture, and the fingers still down do nothing until a new
		// down.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			switch (gestureMode) {
			case GESTURE_NONE:
				break;
			case GESTURE_MOVE:
				drawCallback(2, event.getX(), event.getY());
				break;
			case GESTURE_ZOOM:
				// Stores the final scale as the base for the next pinch; the end callback rebuilds
				// the screen snapshot.
				mOldScale=mScale;
				scaleCallback(2,mOldScale, event.getX(), event.getY());
				break;
			case GESTURE_DRAG:
				roveCallback(2, event.getX(),event.getY());
				break;
			}
			gestureMode = GESTURE_NONE;
			break;
		// Cancel is reported as not consumed and leaves the gesture state as it was.
		case MotionEvent.ACTION_CANCEL:
		default:
			isComsumed = false;
			break;
		}
		return isComsumed;
	}

	/**
	 * Like resetBackground, but keeps both pictures and rebuilds from studentBitmap.
	 */
	public void clean()
	{
		actionList.clear();
		multiAction.clear();
		if (drawBitmap != null)
		{
			drawBitmap.recycle();
			drawBitmap = null;
		}
		if (erasureBitmap != null)
		{
			erasureBitmap.recycle();
			erasureBitmap = null;
		}
		if (renewbit != null)
		{
			renewbit.recycle();
			renewbit = null;
		}
		if (backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		System.gc();

		mOldScale = 1f;
		mScale = 1f;
		mMoveX = 0f;
		mMoveY = 0f;
		mTranslateX = 0f;
		mTranslateY = 0f;
	

		if (getWidth() > 0 && getHeight() > 0)
		{
			drawMainPallent(studentBitmap);
		}
	}

	/**绘制
	 * 
	 * @param callbackType 0开始1运行2结束
	 * @param x
	 * @param y
	 */
	public void drawCallback(int callbackType,float x,float y) 
	{
		switch (callbackType) 
		{
		case  0:
			if (!writeLock) {
				mStartX = (int)x;
				mStartY = (int)y;
				setCurAction(mStartX, mStartY);
				curAction.mActionId = 0;
				curAction.down(mStartX, mStartY, curAction.GetType(),
						0, curAction.mActionId);
				multiAction.put(0, curAction);
				clearSpareAction();
			}
			break;
		case  1:
			// Locks from the fifth move callback on, since the count is checked before it is
			// incremented.
			if (moveCount > 3) {
				writeLock = true;
			}
			if (!mIsCanvasMoving) {
				mIsTouchUp = false;
				switch (currentPaintTool) {
				case 0:
					if (curAction != null) {
						// The exact class must match, so subclasses are skipped; move gets the
						// stroke's start point and the current point.
						if (curAction.getClass().equals(MyPath.class)) {		
							((MyPath) curAction).move(mStartX, mStartY, (int)x, (int)y);
						}
					}
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				// Shape tools 1 to 5 and the eraser share this branch: each move sets the
				// action's end point.
				case 6:
					if (curAction != null) {		
						curAction.pathmove(x, y,0);
					}
					break;
				case 7:
					// Passes the point only when the action is exactly MyMarker.
					if (curAction.getClass().equals(MyMarker.class)) {
						curAction.pathmove(x, y,0);
					}
					break;
				}
				moveCount++;
			}
			break;
		// Ends a stroke. The action is committed and drawn onto the screen snapshot, clipped to
		// the picture area, and the snapshot is mapped back into renewbit.
		case   2:
			writeLock = false;
			moveCount = 0;
			if (!mIsCanvasMoving) {
				mIsTouchUp = true;
				if (curAction != null) {	
					((Action) curAction).up(x, y,0);
					actionList.add(curAction);
					currentPaintIndex++;
					if (drawBitmap == null) {
						// Built lazily from renewbit at the current zoom, so the stroke lands
						// where it was seen.
						drawBitmap = getScreenshot();
					}
					Canvas localCanvas = new Canvas(drawBitmap);
					localCanvas.clipRect(curPaddingRect);
					((Action) curAction).draw(localCanvas);
					curAction = null;
					combineBitmap(renewbit, drawBitmap);
				}
				if (mIsErasureMode) {
					currentPaintTool = oldPaintTool;
					mIsErasureMode = false;
				}
				invalidate();
			}else{
				mIsCanvasMoving=false;
				curAction = (Action) multiAction.get(0);
				if (curAction != null) {
					((Action) curAction).up(x,y, 0);
					actionList.add(curAction);
					currentPaintIndex++;
				}
				curAction = null;
				multiAction.remove(0);
			}
			break;
		}
	
	}

	/**
	 * 获取当前背景缩放平移后的得到的位图
	 * 
	 * @return
	 */
	public Bitmap getBackgroundshot()
	{
		// Scales the background by mScale and crops a view-sized window at -translate. Example:
		// view 800x600, scale 2, tx -300 and ty -200 crop 800x600 from (300,200) of a 1600x1200
		// buffer. The translation clamp keeps that window inside the buffer. Returns null if there
		// is no background.
		Bitmap bit=null;
		if (backgroundBitmap != null)
		{	
			Bitmap bitmapBuffer = resizeImage(backgroundBitmap, mScale);
			if (bitmapBuffer != null)
			{
				bit = Bitmap.createBitmap(bitmapBuffer, (int)-mTranslateX, (int)-mTranslateY, getWidth(),
						getHeight());
			    bitmapBuffer.recycle();
			}
	
		}
		return (bit);
	}
	/**
	 * 获取生成位图
	 * 
	 * @return
	 */
	public Bitmap getCorrectPic()
	{
		// Crops the picture area from renewbit in unzoomed coordinates, so the result has the
		// fitted size, not the source picture's size. Returns null before the background exists.
		if (renewbit != null&&paddingRect!=null&&widthBitmap!=0&&heightBitmap!=0)
		{	  
			return Bitmap.createBitmap(renewbit, paddingRect.left, paddingRect.top, widthBitmap, heightBitmap);
		}
		else
		{
			return null;
		}
	}
	public float getPenSize()
	{
		return currentSize;
	}
	/**
	 * 获取当前画布缩放平移后的得到的位图
	 * 
	 * @return
	 */
	public Bitmap getScreenshot()
	{
		// Same crop as getBackgroundshot, but of renewbit, so it includes the committed strokes.
		Bitmap bit=null;
		if (renewbit != null)
		{	
			Bitmap bitmapBuffer = resizeImage(renewbit, mScale);
			if (bitmapBuffer != null)
			{
				bit = Bitmap.createBitmap(bitmapBuffer, (int)-mTranslateX, (int)-mTranslateY, getWidth(),
						getHeight());
			    bitmapBuffer.recycle();
			}
	
		}
		return bit;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Needs curPaddingRect and renewbit, which exist only once the background is built. A
		// renewbit point p appears at p*s + t.
		canvas.clipRect(curPaddingRect);
		Matrix matrix = new Matrix();
		matrix.postScale(mScale, mScale);
		matrix.postTranslate(mTranslateX, mTranslateY);
		canvas.drawBitmap(renewbit, matrix, null);
		if(curAction != null){
			if(!mIsTouchUp){
				// The live stroke is already in screen coordinates, so it is drawn after the
				// matrix draw and without it.
				curAction.draw(canvas);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// While locked, events are consumed and dropped.
		if (touchlock)
		{
			return true;
		}
		if (event != null)
		{
			return touchEvent(event);
		}
		return false;
	}

	/**
	 * 旋转Bitmap
	 * 
	 * @param angle
	 */
	public void rotate(int angle)
	{
		// Example: rotating by 90 an 800x400 picture area in an 800x600 view gives 400x800, fitted
		// at 0.75 to 300x600 with left 250 and top 0. Both refits give the same size, so the
		// second call leaves equal padding values.
		Matrix m = new Matrix();
		m.postRotate(angle);
		// The picture area of the drawing and of the background is turned and fitted into the
		// view again, which sets the padding and picture size for the turned picture.
		Bitmap bit = Bitmap.createBitmap(renewbit, paddingRect.left, paddingRect.top, widthBitmap, heightBitmap, m, true);
		Bitmap background = Bitmap.createBitmap(backgroundBitmap, paddingRect.left, paddingRect.top, widthBitmap, heightBitmap, m, true);
		renewbit.recycle();
		backgroundBitmap.recycle();
		renewbit = getBackgroundBitmap(bit);
		backgroundBitmap = getBackgroundBitmap(background);
		// Drops the snapshots of the unturned drawing and places the padding at the current zoom.
		roveCallback(1, 0, 0);
	}
	
	/**拖动
	 * 
	 * @param callbackType  //1移动2结束
	 * @param x  拖动偏移x
	 * @param y  拖动偏移y
	 */
	public void roveCallback(int callbackType,float x,float y) 
	{
		// Type 1 adds the delta to the translation and clamps it. Example: width 800 at scale 2
		// allows -800..0, so tx -700 plus -200 gives -800. At scale 1 dragging has no effect. Type
		// 2 rebuilds the snapshot and ignores x and y.
		int width = this.getWidth();
		int height = this.getHeight();
		
		switch (callbackType) 
		{
		case  1:
			if (drawBitmap != null)
			{
				drawBitmap.recycle();
				drawBitmap = null;
			}
			if (erasureBitmap != null)
			{
				erasureBitmap.recycle();
				erasureBitmap = null;
			}
			float deltaX = x;
			float deltaY = y;
			
			float degX=mTranslateX+deltaX;
			float degY=mTranslateY+deltaY;
			
			if (degX < -width * (mScale - 1)) {
				mTranslateX = -width * (mScale - 1);
			} else if (degX > 0) {
				mTranslateX = 0;
			} else {
				mTranslateX = degX;
			}
			if (degY < -height * (mScale - 1)) {
				mTranslateY = -height* (mScale- 1);
			} else if (degY > 0) {
				mTranslateY = 0;
			} else {
				mTranslateY = degY;
			}
			// Both sizes come from getWidth and getHeight, so mMoveX and mMoveY end equal to the
			// translation.
			int viewWidth = this.getWidth();
			int viewHeight = this.getHeight();
			float degX1 = mTranslateX * viewWidth / width;
			float degY1 = mTranslateY * viewHeight/ height;
			
			if (degX1 < -viewWidth * (mScale - 1)) {
				mMoveX = -viewWidth * (mScale - 1);
			} else if (degX1 > 0) {
				mMoveX = 0;
			} else {
				mMoveX = degX1;
			}
			if (degY1 < -viewHeight * (mScale - 1)) {
				mMoveY = -viewHeight * (mScale - 1);
			} else if (degY1 > 0) {
				mMoveY = 0;
			} else {
				mMoveY = degY1;
			}
			// Example: padding left 0 and top 100, scale 2, tx -300, ty -200 and picture 800x400
			// give the rect -300, 0, 1300, 800.
			curPaddingRect.left=(int)(paddingRect.left*mScale+mTranslateX);
			curPaddingRect.top=(int)(paddingRect.top*mScale+mTranslateY);
			curPaddingRect.right=(int)(curPaddingRect.left+widthBitmap*mScale);
			curPaddingRect.bottom=(int)(curPaddingRect.top+heightBitmap*mScale);
			invalidate();		
			break;
		case  2:
			if (drawBitmap == null) {
				drawBitmap = getScreenshot();
			}
			break;
		}
	
	}
	/**缩放
	 * 
	 * @param callbackType //1移动2结束
	 * @param scale 缩放比例
	 * @param focusX 缩放中心x
	 * @param focusY 缩放中心y
	 */
	public void scaleCallback(int callbackType,float scale,float focusX , float focusY) 
	{
		// Clamps the scale to 1..3 and keeps the renewbit point under the focus fixed. Example:
		// focus x 400, tx 0, scale 1 to 2 gives degX 800 and tx -400, and the point at 400 stays
		// at 400*2-400 = 400. The translation is then clamped as in roveCallback.
		int width = this.getWidth();
		int height = this.getHeight();
		
		switch (callbackType) {
		case 1:
			if (drawBitmap != null)
			{
				drawBitmap.recycle();
				drawBitmap = null;
			}
			if (erasureBitmap != null)
			{
				erasureBitmap.recycle();
				erasureBitmap = null;
			}
			float oldScale = mScale;
			if (scale >= MIN_SCALE && scale <= MAX_SCALE) {
				mScale = scale;
			} else if (scale < MIN_SCALE) {
				mScale = 1f;
			} else if (scale > MAX_SCALE) {
				mScale = MAX_SCALE;
			}
			
			float degX=(focusX - mTranslateX) * mScale / oldScale;
			float degY=(focusY - mTranslateY) * mScale / oldScale;
			
			float degX1=focusX-degX;
			float degY1=focusY-degY;
			
			if (degX1 < -width * (mScale - 1)) {
				mTranslateX = -width * (mScale - 1);
			} else if (degX1 > 0) {
				mTranslateX = 0;
			} else {
				mTranslateX = degX1;
			}
			if (degY1 < -height * (mScale - 1)) {
				mTranslateY = -height* (mScale- 1);
			} else if (degY1 > 0) {
				mTranslateY = 0;
			} else {
				mTranslateY = degY1;
			}
			int viewWidth = this.getWidth();
			int viewHeight = this.getHeight();
			float degX2 = mTranslateX * viewWidth / width;
			float degY2 = mTranslateY * viewHeight/ height;
			
			if (degX2 < -viewWidth * (mScale - 1)) {
				mMoveX = -viewWidth * (mScale - 1);
			} else if (degX2 > 0) {
				mMoveX = 0;
			} else {
				mMoveX = degX2;
			}
			if (degY2 < -viewHeight * (mScale - 1)) {
				mMoveY = -viewHeight * (mScale - 1);
			} else if (degY2 > 0) {
				mMoveY = 0;
			} else {
				mMoveY = degY2;
			}
			curPaddingRect.left=(int)(paddingRect.left*mScale+mTranslateX);
			curPaddingRect.top=(int)(paddingRect.top*mScale+mTranslateY);
			curPaddingRect.right=(int)(curPaddingRect.left+widthBitmap*mScale);
			curPaddingRect.bottom=(int)(curPaddingRect.top+heightBitmap*mScale);
			invalidate();
			break;
		case  2:
			if (drawBitmap == null) {
				drawBitmap = getScreenshot();
			}
			break;
		}
	}
	
	/**
	 * Ids as in setCurAction. The move branch reads the tool on each move, so a change mid-stroke
	 * changes which branch runs.
	 */
	public void setCurrentPaintTool(int toolId)
	{
		currentPaintTool = toolId;
	}

	/**
	 * False makes one finger pan instead of draw; it is read at each first finger down.
	 */
	public void setIsWrite(boolean write)
	{
		isWrite = write;
	}

	/**
	 * Affects actions started later; the eraser uses mEraserWidth instead.
	 */
	public void setPenSize(float size)
	{
		currentSize = size;
	}

	public void setTouchLock(boolean lock)
	{
		touchlock = lock;
	}

	/**
	 * A size change does not rebuild anything; the bitmaps keep the size they were built at.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		// The background is built once, from teacherBitmap, whose size is read; a view built
		// without pictures has none and draws nothing.
		if (teacherBitmap != null)
		{
			drawMainPallent(teacherBitmap);
		}
	}

	/**
	 * The bitmaps are kept, and a later surfaceCreated leaves them as they are, since
	 * drawMainPallent builds only missing ones.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

}
