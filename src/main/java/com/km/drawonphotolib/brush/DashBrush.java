/*
 * Draws a freehand stroke as a row of triangles: touch events build one smoothed Path, and draw
 * stamps a triangle along it every width pixels, each turned to follow the path. ACTION_DOWN
 * resets the path, moves add quadratic curves and ACTION_UP adds a final straight line. The width,
 * colour, cap and alpha setters write straight into the Paint that draw uses, and renderIcon sends
 * fixed points through the same stroke methods to paint a preview bitmap.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.view.MotionEvent;

import com.km.drawonphotolib.model.Placement;

public class DashBrush implements Brush {
	private int size;
	/**
	 * Stroke width and dash spacing: setWidth's value truncated plus 3, so 5.7 gives 8.
	 */
	private int width;
	private int color;
	private int alpha;
	private float step;
	private Paint.Cap strokeCap;
	private Paint paint = new Paint();
	private int lastX;
	private int lastY;
	private Path path = new Path();
	private int mode;
	private boolean active;

	@Override
	public void draw(Canvas canvas) {

		// Rebuilt on each draw, so a width change applies at once; the triangle's width is also
		// the advance, so with width 8 one triangle is stamped every 8 pixels from phase 0, and
		// ROTATE turns each to the path direction.
		PathDashPathEffect pathDashPathEffect = new PathDashPathEffect(
				makeDashShape(width), width, 0,
				PathDashPathEffect.Style.ROTATE);

		paint.setPathEffect(pathDashPathEffect);
		canvas.drawPath(path, paint);
	}

	// triangle stamped along the path by the dash effect
	private Path makeDashShape(float width) {
		Path path = new Path();

		// Corners are centred on the origin, which the effect places on the path: for width 8 they
		// are (-4,-4), (4,-4) and (0,4).
		path.moveTo(-width / 2, -width / 2);
		path.lineTo(width / 2, -width / 2);
		path.lineTo(0, width / 2);
		path.close();

		return path;
	}

	@Override
	public void onTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startAt(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			smoothTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			finishAt(x, y);
			break;
		}
	}

	private void finishAt(float x, float y) {

		// Ignores the release point and draws a straight line from the last curve's end, a
		// midpoint, to the last move point.
		path.lineTo(lastX, lastY); // draw a straight line to the last point
	}

	private void smoothTo(float x, float y) {

		// The previous point is the control and the midpoint to the new point is the end, so
		// curves join smoothly: last (10,20) and new (30,40) give an end of (20,30).
		path.quadTo(lastX, lastY, (lastX + x) * 0.5f, (lastY + y) * 0.5f);
		lastX = (int) x;
		lastY = (int) y;

	}

	private void startAt(float x, float y) {

		path.reset();
		path.moveTo(x, y);
		lastX = (int) x;
		lastY = (int) y;
	}

	@Override
	public void setWidth(float width) {
		size = (int) width;
		this.width = ((int) width) + 3;
		paint.setStrokeWidth(this.width);
	}

	@Override
	public void setColor(int color) {
		this.color = color;
		paint.setColor(this.color);
	}

	@Override
	public void setStrokeCap(Paint.Cap strokeCap) {
		this.strokeCap = strokeCap;
		paint.setStrokeCap(this.strokeCap);
	}

	@Override
	public void setStep(float step) {
		this.step = (int) step;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		paint.setAlpha(this.alpha);
	}

	@Override
	public int getSize() {

		return size;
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
		// startAt resets the path, so the preview replaces any touch stroke, and without finishAt
		// the curve stops at the midpoint before the last point.
		setActive(true);

		Placement placement = new Placement(35, 48, 12, 8);
		startAt(placement.getX(), placement.getY());

		placement = new Placement(41, 51, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(65, 79, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(75, 84, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(85, 96, 12, 8);
		smoothTo(placement.getX(), placement.getY());
		placement = new Placement(110, 96, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(140, 85, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(170, 75, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(200, 65, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(230, 55, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(260, 45, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(290, 35, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(320, 35, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(350, 45, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(370, 58, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(390, 76, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(410, 90, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(430, 90, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(460, 76, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(490, 64, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		placement = new Placement(510, 54, 12, 8);
		smoothTo(placement.getX(), placement.getY());

		Bitmap image = Bitmap.createBitmap(620, 140, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		draw(canvas);
		return image;
	}
}
