/*
 * Records whiteboard strokes as serializable point lists and rebuilds drawable actions from them.
 * lineStart opens an in-progress stroke in mPaths under a touch id, lineMove appends points to it,
 * and lineEnd adds the final point and moves the stroke into the finished list mSerPaths. save
 * writes the whole object with Java serialization when something has changed since the last save,
 * and load reads it back. transfer turns each finished stroke into a smoothed Path wrapped in the
 * Action subclass for its type code.
 */
package com.android.hht.superstudent.whiteboard;

import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 *        TO keep The drawing info. 
 */
public class PathInfo implements Serializable {

	private static final long serialVersionUID = -5568568529548959041L;
	/**
	 * Finished strokes in the order they ended; undo removes the last one.
	 */
	ArrayList mSerPaths = new ArrayList();
	/**
	 * In-progress strokes keyed by the touch id as a decimal string.
	 */
	private HashMap mPaths = new HashMap();
	/**
	 * Starts true, so the first save always writes; every mutator sets it and save clears it.
	 */
	private boolean mIsDirty = true;
	private static final String TAG = "PathInfo";
	private String monkeypath = "/tmp/monkeyscript.txt";
	private static final boolean Monkeyenable = false;

	/**
	 * An unknown type code falls back to a free path, so a stroke with an unexpected type still
	 * rebuilds as freehand.
	 */
	private Action CreateActionBySerializePath(int type, Path path, int color,
			float size) {
		Action act = null;
		switch (type) {
		case 3: // circle
			act = new MyCircle(path, color, size);
			break;
		case 6: // eraser
			act = new MyEraser(path, color, size);
			break;
		case 5: // filled circle
			act = new MyFillCircle(path, color, size);
			break;
		case 4: // filled rectangle
			act = new MyFillRect(path, color, size);
			break;
		case 1: // line
			act = new MyLine(path, color, size);
			break;
		case 7: // marker
			act = new MyMarker(path, color, size);
			break;
		case 0: // free path
			act = new MyPath(path, color, size);
			break;
		case 2: // rectangle
			act = new MyRect(path, color, size);
			break;
		default:
			act = new MyPath(path, color, size);
			break;
		}
		return act;
	}

	/**
	 * I/O and class-lookup failures are printed and swallowed, and a missing or unreadable file
	 * yields an empty PathInfo, so this method never returns null.
	 */
	public static PathInfo load(String file) {
		ObjectInputStream ois = null;
		PathInfo pi = null;

		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			pi = (PathInfo) ois.readObject();
			Log.i(TAG, "load ok, size = " + pi.mSerPaths.size());
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (pi == null) {
			pi = new PathInfo();
		}

		return pi;
	}

	/**
	 * Smooths the points into quadratic curves: each interior point yields a curve ending at the
	 * midpoint between it and the previous point, which serves as the control point. For
	 * (0,0),(10,0),(20,10) this gives moveTo(0,0), quadTo(0,0,5,0), then lineTo(20,10). Strokes
	 * with fewer than three points produce an empty Path.
	 */
	private Path transferPath(SerializePath serPath) {
		Path path = new Path();
		int count = serPath.mPoints.size();
		if (count < 3) {
			return path;
		}

		SerializePoint spt = (SerializePoint) serPath.mPoints.get(0);
		path.moveTo(spt.x, spt.y);
		float x = spt.x, y = spt.y;
		for (int i = 1; i < count - 1; i++) {
			spt = (SerializePoint) serPath.mPoints.get(i);
			float sx = spt.x;
			float sy = spt.y;

			path.quadTo(x, y, (sx + x) / 2, (sy + y) / 2);
			x = sx;
			y = sy;
		}
		spt = (SerializePoint) serPath.mPoints.get(count - 1);
		path.lineTo(spt.x, spt.y);
		return path;
	}

	public void RemoveActionByID(int id) {
		// Walking backwards keeps the indexes that are still to be visited valid after a removal,
		// and every finished stroke with this action id is removed.
		for (int k = mSerPaths.size() - 1; k >= 0; k--) {
			if (((SerializePath) mSerPaths.get(k)).mActionId == id) {
				mSerPaths.remove(k);
			}
		}
		mIsDirty = true;
	}

	/**
	 * Only finished strokes are dropped here; open strokes in mPaths are kept.
	 */
	public void clean(String file) {
		File f = new File(file);
		if (f.exists()) {
			f.delete();
		}
		mSerPaths = new ArrayList();
		mIsDirty = true;
	}

	public void clone(PathInfo source) {
		mSerPaths = (ArrayList) source.mSerPaths.clone();
		for (int i = 0; i < source.mSerPaths.size(); i++) {
			SerializePath sp = (SerializePath) source.mSerPaths.get(i);
			((SerializePath) this.mSerPaths.get(i)).mPoints = (ArrayList) sp.mPoints
					.clone();
		}
		mPaths = (HashMap) source.mPaths.clone();
	}

	/**
	 * Returns a 100x80 box centered on the midpoint of the open stroke's last two points,
	 * truncated to ints. For last points (100,200) and (120,210), the center is (110,205) and the
	 * box is Rect(60,165,160,245). Returns null when the id has no open stroke or the stroke has
	 * fewer than two points.
	 */
	public Rect getDirty(int id) {
		Rect ret = null;
		if (mPaths.get(Integer.toString(id)) == null) {
			return ret;
		}
		ArrayList<SerializePoint> points = ((SerializePath) mPaths.get(Integer
				.toString(id))).mPoints;
		if (points.size() < 2) {
			return ret;
		}

		int x1, x2, y1, y2;
		x1 = (int) points.get(points.size() - 1).x;
		x2 = (int) points.get(points.size() - 2).x;
		y1 = (int) points.get(points.size() - 1).y;
		y2 = (int) points.get(points.size() - 2).y;
		int cx = (x1 + x2) / 2;
		int cy = (y1 + y2) / 2;

		Log.v("pixel", "rect(x1,x2,y1,y2):  " + x1 + "," + x2 + "," + y1 + ","
				+ y2);
		ret = new Rect(cx - 50, cy - 40, cx + 50, cy + 40);
		return ret;

	}

	public void lineEnd(float x, float y, int id) {
		SerializePath sp = (SerializePath) mPaths.get(Integer.toString(id));
		// With no open stroke for this id, a default-styled stroke holding only this point is
		// stored.
		if (sp == null) {
			sp = new SerializePath(PathInfo.this);
		}
		SerializePoint point = new SerializePoint(PathInfo.this, x, y);

		sp.mPoints.add(point);
		mSerPaths.add(sp);
		// Freeing the id lets the same touch id start a new stroke.
		mPaths.remove(Integer.toString(id));
		mIsDirty = true;
	}

	/**
	 * Appends to the stroke that lineStart opened under this id; the stroke stays in mPaths until
	 * lineEnd.
	 */
	public void lineMove(float x, float y, int peerid) {
		SerializePath sp = (SerializePath) mPaths
				.get(Integer.toString(peerid));
		if (sp == null) {
			sp = new SerializePath(PathInfo.this);
		}
		SerializePoint point = new SerializePoint(PathInfo.this, x, y);

		sp.mPoints.add(point);
		mIsDirty = true;
	}

	public void lineStart(float x, float y, int type, int id, int color,
			float size, int actionid) {
		SerializePath sp = new SerializePath(PathInfo.this);
		sp.mActionId = actionid;
		sp.mType = type;
		sp.mColor = color;
		sp.mPenWidth = size;
		SerializePoint point = new SerializePoint(PathInfo.this, x, y);

		sp.mPoints.add(point);
		// A second start with the same id replaces the open stroke.
		mPaths.put(Integer.toString(id), sp);
		mIsDirty = true;
	}

	/**
	 * Clears open and finished strokes in memory without touching any saved file.
	 */
	public void reInit() {
		mPaths.clear();
		mSerPaths.clear();
		mIsDirty = true;
	}

	public void save(String file) {
		if (mIsDirty) {
			// The flag is cleared before writing, so a failed write is not retried until another
			// change marks the object dirty.
			mIsDirty = false;
		} else {
			return;
		}

		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(this);

			Log.i(TAG, "save ok, size = " + mSerPaths.size());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public ArrayList transfer() {
		ArrayList actionlist = new ArrayList();
		for (Iterator<SerializePath> it = mSerPaths.iterator(); it.hasNext();) {
			SerializePath sp = (SerializePath) it.next();
			// Resetting the stored action id means RemoveActionByID calls with earlier ids no
			// longer match these strokes.
			sp.mActionId = -1;
			Path path = transferPath(sp);
			actionlist.add(CreateActionBySerializePath(sp.mType, path,
					sp.mColor, sp.mPenWidth));
		}

		return actionlist;
	}

	public void undo() {
		if (mSerPaths != null) {
			int size = mSerPaths.size();
			if (size > 0) {
				mSerPaths.remove(size - 1);
			}
		}
		// Marks dirty even when the list was empty and nothing was removed.
		mIsDirty = true;
	}
}
