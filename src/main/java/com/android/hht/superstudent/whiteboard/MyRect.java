/*
 * Records and draws an outlined rectangle. The constructor sets both corners to the touch-down
 * point, each pathmove moves the far corner to the latest touch, and draw strokes the rectangle
 * between the two corners using the action's color and size. Type code 2 matches the rectangle
 * case that PathInfo uses when it rebuilds saved strokes.
 */
package com.android.hht.superstudent.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceView;

  class MyRect extends Action {

    @Override
  public void draw(Canvas canvas)
  {
	  Paint localPaint = new Paint();
    localPaint.setAntiAlias(true);
    localPaint.setStyle(Paint.Style.STROKE);
    localPaint.setColor(this.color);
  localPaint.setStrokeWidth(this.size);
    canvas.drawRect(startX, startY, stopX, stopY, localPaint);
  }
    float startX = 0.0f, startY = 0.0f;
    float stopX = 0.0f, stopY = 0.0f;

	  
	    @Override 
	    public void pathmove(float x, float y, int id) {
	    	super.pathmove(x, y, id);
	    	// Only the far corner follows the finger, so dragging in any direction from the start
	    	// point grows the rectangle.
	    	stopX = x;stopY = y;
	    }
    	
    MyRect(float x, float y,float size,int color,PathInfo pathinfo,SurfaceView surfaceView)
    {
    	super(color,surfaceView);
    	startX = x;
    	startY = y;
    	stopX = x;
    	stopY = y;
    	this.size = size;
    	this.setPathInfo(pathinfo);
    	// rectangle action type
    	mType = 2;
    }
    
    MyRect()
    {
    	super();
    	mType = 2;
    }
    
    MyRect(Path path,int color, float size)
    {
    	super(color);
    	this.size = size;
    	mType = 2;
    }
  }
