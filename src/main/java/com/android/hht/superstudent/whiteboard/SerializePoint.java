/*
 * Stores one serializable stroke point as float coordinates, along with the PathInfo that created
 * it.
 */
package com.android.hht.superstudent.whiteboard;

import java.io.Serializable;

class SerializePoint implements Serializable {
    final PathInfo outer;
	private static final long serialVersionUID = -2262755099592284491L;
  float x = -1.0f;
  float y = -1.0f;

  public SerializePoint(PathInfo pathinfo, float x1, float y1) {
	  outer = pathinfo;
    this.x = x1;
    this.y = y1;
  }
}
