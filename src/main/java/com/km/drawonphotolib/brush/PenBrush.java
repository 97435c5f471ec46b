/*
 * Draws each stroke as two parallel straight-line tracks, the second shifted up and left by half
 * the size. A touch-down only records the start point and arms the brush; each move appends both
 * segments to one Path that is never reset, so every stroke and any preview stay in it and draw
 * repaints them all with the stroke Paint. The width, colour and alpha setters update that Paint,
 * and renderIcon replays fixed points through startAt and extendTo before drawing into a bitmap.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.km.drawonphotolib.model.Placement;

public class PenBrush implements Brush {
	private float size;
	private float strokeWidth;
	private int alpha;
	private int step;
	private int color;
	private int mode;
	private PointF lastPoint;
	private Path path = new Path();
	private boolean drawing;
	private Paint paint = new Paint();
	private boolean active;

	/**
	 * STROKE style is required: the path holds only open line segments, which enclose no area, so
	 * a fill would draw nothing.
	 */
	public PenBrush() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.BUTT);
	}

	public void startAt(float x, float y) {
		drawing = true;
		lastPoint = new PointF(x, y);
	}

	/**
	 * Moves before any startAt are ignored, which also keeps lastPoint from being read while still
	 * null. For size 10, last (0,0) and new (10,0) it adds (0,0)-(10,0) and (-5,-5)-(5,-5).
	 */
	public void extendTo(float x, float y) {
		if (drawing) {
			path.moveTo(lastPoint.x, lastPoint.y);
			path.lineTo(x, y);
			// second line, offset by half the size
			path.moveTo(lastPoint.x - (size / 2), lastPoint.y - (size / 2));
			path.lineTo(x - (size / 2), y - (size / 2));
			lastPoint = new PointF(x, y);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public void onTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startAt(x, y);

			break;

		case MotionEvent.ACTION_MOVE:
			extendTo(x, y);

			break;

		// Release does nothing and drawing stays true; the next touch-down just moves the start
		// point.
		case MotionEvent.ACTION_UP:
			break;
		}
	}

	@Override
	public void setWidth(float size) {
		this.size = size;
		// Truncated before adding 3, so 4.6 gives a stroke of 7, while the offset in extendTo uses
		// the untruncated 4.6.
		strokeWidth = (int) size + 3;
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	public void setColor(int color) {
		this.color = color;
		paint.setColor(this.color);
	}

	/**
	 * Left empty, so the BUTT cap set in the constructor stays.
	 */
	@Override
	public void setStrokeCap(Paint.Cap strokeCap) {

	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		paint.setAlpha(this.alpha);
	}

	@Override
	public void setStep(float step) {
		this.step = (int) step;

	}

	@Override
	public int getSize() {

		return (int) size;
	}

	@Override
	public int getColor() {

		return color;
	}

	@Override
	public int getAlpha() {

		return alpha;
	}

	@Override
	public float getStep() {

		return step;
	}

	@Override
	public int getMode() {

		return mode;
	}

	@Override
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public Bitmap renderIcon() {
		// Appends to the same path as touch strokes, so the preview segments remain and show in
		// later draw calls on this brush.
		setActive(true);

		Placement placement = new Placement(35, 48, 12, 8);
		startAt(placement.getX(), placement.getY());

		placement = new Placement(41, 51, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(65, 79, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(75, 84, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(85, 96, 12, 8);
		extendTo(placement.getX(), placement.getY());
		placement = new Placement(110, 96, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(140, 85, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(170, 75, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(200, 65, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(230, 55, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(260, 45, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(290, 35, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(320, 35, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(350, 45, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(370, 58, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(390, 76, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(410, 90, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(430, 90, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(460, 76, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(490, 64, 12, 8);
		extendTo(placement.getX(), placement.getY());

		placement = new Placement(510, 54, 12, 8);
		extendTo(placement.getX(), placement.getY());

		Bitmap image = Bitmap.createBitmap(620, 140, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		draw(canvas);
		return image;
	}
}
