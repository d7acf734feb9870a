/*
 * Holds one stroke's color, pen width, type code, action id and ordered points; the defaults are
 * opaque black, width 5 and the free-path type 0.
 */
package com.android.hht.superstudent.whiteboard;

import java.io.Serializable;
import java.util.ArrayList;

class SerializePath implements Serializable {
	final PathInfo outer;

	private static final long serialVersionUID = -900016536427010833L;

	int mColor;
	float mPenWidth;
	int mActionId;
	int mType;

	ArrayList mPoints;

	SerializePath(PathInfo pathinfo) {
		outer = pathinfo;
		mColor = 0xFF000000;
		mPenWidth = 5.0f;
		mType = 0;
		mActionId = 0;
		mPoints = new ArrayList();
	}
}
