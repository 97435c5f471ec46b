/*
 * Scatters random coloured triangles, sparks, along a touch: the touch-down and each move event
 * spawn one spark at the event position, and draw paints every spark collected so far. Each spark
 * gets a random size, stroke width, scale, alpha and colour when spawned; drawSpark then
 * translates and scales the canvas around its position and loads those values into the one Paint
 * it shares with the setters. Touch-down also records the point in points and adds an entry to
 * paths built on sharedPath, a static Path common to every instance. renderIcon swaps in a
 * temporary spark list to draw a preview.
 */
package com.km.drawonphotolib.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.km.drawonphotolib.model.ColoredPath;
import com.km.drawonphotolib.model.Placement;

import java.util.ArrayList;

public class SparkBrush implements Brush {
	/**
	 * Static, so all instances move the same Path; every paths entry is constructed with this one
	 * object.
	 */
	private static Path sharedPath = new Path();
	private Paint paint;
	private Paint highlightPaint;
	private ArrayList<PointF> points;
	private ArrayList<ColoredPath> paths;
	private boolean active;
	private int mode;

	public SparkBrush() {
		paths = new ArrayList<ColoredPath>();
		points = new ArrayList<PointF>();
		sparks = new ArrayList<Spark>();

		highlightPaint = new Paint();
		highlightPaint.setColor(Color.RED);

		paint = new Paint();

	}

	private class Spark {
		private PointF position = new PointF();
		private int width;// pixels
		private int height;// pixels
		private int rotation; // degrees
		private int strokeWidth;
		private int color;
		private int alpha; // 0-255
		private float scale;
	}

	private void drawSpark(Canvas canvas, Spark spark) {

		if (spark == null) {
			return;
		}

		// Save and restore bracket translate and scale so one spark's transform does not carry
		// into the next; translating first makes the scale grow the shape away from the spark's
		// position.
		canvas.save();

		canvas.translate(spark.position.x, spark.position.y);

		// These overwrite whatever setColor, setWidth and setStrokeCap put into the shared paint,
		// so each drawn spark shows its own values.
		paint.setColor(spark.color);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(spark.strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAlpha(spark.alpha);

		canvas.scale(spark.scale, spark.scale);
		canvas.rotate(spark.rotation * 0);

		for (int i = 5; i > 0; i--) {
			canvas.drawPath(createSparkPath(spark), paint);
		}

		canvas.restore();

	}

	// triangle with its apex at the top centre of the spark's box
	private Path createSparkPath(Spark spark) {
		int w = spark.width;
		int h = spark.height;

		Path path = new Path();
		// Sides equal height here because spawnSpark sets width and height alike: for w = 60 the
		// corners are (30,0), (60,60) and (0,60), relative to the spark's position.
		double side = Math.min(w, h);

		Rect rect = new Rect(0, 0, w, h);

		int x = rect.left + (w / 2);
		int y = rect.top;

		path.moveTo(x, y);
		path.lineTo(x + w / 2, (int) (y + side));
		path.lineTo(x - w / 2, (int) (y + side));
		path.lineTo(x, y);

		path.close();

		return path;

	}

	/**
	 * Grows by one spark per touch-down or move event; this class never removes any, so every
	 * spark is redrawn on each draw.
	 */
	ArrayList<Spark> sparks;

	private void spawnSpark(float x, float y) {
		Spark spark = new Spark();
		spark.position.x = x;
		spark.position.y = y;
		spark.rotation = (int) randomRange(0, 180);
		spark.strokeWidth = (int) randomRange(10, 50);
		spark.alpha = (int) randomRange(30, 255);
		// The random value 1 to 20 divided by 10 gives a scale of 0.1 to 2.0.
		spark.scale = (float) (randomRange(1, 20) / 10f);

		int r = (int) randomRange(0, 255);
		int g = (int) randomRange(0, 255);
		int b = (int) randomRange(0, 255);

		spark.color = Color.rgb(r, g, b);

		// Width and height share one value from 50 to 100, so createSparkPath's box is square.
		spark.width = spark.height = (int) randomRange(50, 100);
		this.sparks.add(spark);
	}

	/**
	 * Returns a whole number from min to max inclusive: for (10, 50), range is 41 and floor(random
	 * * 41) is 0 to 40, giving 10 to 50.
	 */
	public double randomRange(int min, int max) {
		int range = (max - min) + 1;
		return Math.floor(Math.random() * range) + min;
	}

	public void beginStroke(MotionEvent event, float x, float y) {

		PointF point = new PointF();
		point.x = x;
		point.y = y;

		points.add(point);
		sharedPath.moveTo(point.x, point.y);
		paths.add(new ColoredPath(sharedPath, 2, Color.BLACK));

		spawnSpark(x, y);

	}

	public void emitSparks(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		spawnSpark(x, y);

	}

	public void emitSpark(float x, float y) {
		spawnSpark(x, y);
	}

	public void endStroke() {

	}

	@Override
	public void draw(Canvas canvas) {

		// Sparks are drawn in the order they were spawned, so later ones cover earlier ones.
		for (int i = 0; i < this.sparks.size(); i++) {

			Spark spark = this.sparks.get(i);
			drawSpark(canvas, spark);

		}

	}

	@Override
	public void onTouch(MotionEvent event) {
		setActive(false);
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			beginStroke(event, x, y);
			break;
		// Only the event's current position is used, so each move event adds exactly one spark.
		case MotionEvent.ACTION_MOVE:
			emitSparks(event);
			break;
		case MotionEvent.ACTION_UP:
			endStroke();
			break;
		}
	}

	@Override
	public void setWidth(float width) {
		paint.setStrokeWidth(width);

	}

	@Override
	public void setColor(int color) {
		paint.setColor(color);

	}

	@Override
	public void setStrokeCap(Paint.Cap strokeCap) {
		paint.setStrokeCap(strokeCap);

	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setStep(float step) {

	}

	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public int getColor() {
		return 0;
	}

	@Override
	public int getAlpha() {
		return 0;
	}

	@Override
	public float getStep() {
		return 0;
	}

	@Override
	public Bitmap renderIcon() {

		// The icon's sparks are random, so the icon looks different on each call. They go to a list
		// of their own, so the touch sparks are kept apart from them.
		ArrayList<Spark> touchSparks = sparks;
		sparks = new ArrayList<Spark>();
		Placement placement = new Placement(35, 48, 12, 8);
		addStrokePoint(placement.getX(), placement.getY());

		placement = new Placement(41, 51, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(65, 79, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(75, 84, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(85, 96, 12, 8);
		emitSpark(placement.getX(), placement.getY());
		placement = new Placement(110, 96, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(140, 85, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(170, 75, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(200, 65, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(230, 55, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(260, 45, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(290, 35, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(320, 35, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(350, 45, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(370, 58, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(390, 76, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(410, 90, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(430, 90, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(460, 76, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(490, 64, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		placement = new Placement(510, 54, 12, 8);
		emitSpark(placement.getX(), placement.getY());

		Bitmap image = Bitmap.createBitmap(620, 140, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		draw(canvas);
		// Restores the touch list after drawing; points, paths and sharedPath were not swapped, so
		// addStrokePoint's entries remain in them.
		sparks = touchSparks;
		return image;
	}

	/**
	 * Same as beginStroke but takes whole-number coordinates and no event; renderIcon uses it for
	 * the preview's first point.
	 */
	private void addStrokePoint(int x, int y) {
		PointF point = new PointF();
		point.x = x;
		point.y = y;

		points.add(point);
		sharedPath.moveTo(point.x, point.y);
		paths.add(new ColoredPath(sharedPath, 2, Color.BLACK));

		spawnSpark(x, y);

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

}
