package com.calterix.android.maps;

import android.view.MotionEvent;

/**
 * Turns two-finger gestures into scale and rotation of an object of a MultiTouchObjectCanvas.
 * When a second finger goes down the canvas selects the object under the fingers and reports its
 * start position and scale; each move reports the start scale times the change of the fingers'
 * distance, and the start angle plus the turn of the line between them (radians), at the fingers'
 * midpoint. When fewer than two fingers stay, selectObject(null, ...) ends the gesture.
 */
public class MultiTouchController<T> {

	public interface MultiTouchObjectCanvas<T> {
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		void selectObject(T obj, PointInfo touchPoint);
	}

	/** The touch: the midpoint of the fingers, their distance and the angle between them. */
	public static class PointInfo {
		private float x, y, span, angle;
		private int count;

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		private void set(MotionEvent event) {
			count = event.getPointerCount();
			x = event.getX(0);
			y = event.getY(0);
			span = 0;
			angle = 0;
			if (count >= 2) {
				float dx = event.getX(1) - x, dy = event.getY(1) - y;
				span = (float) Math.hypot(dx, dy);
				angle = (float) Math.atan2(dy, dx);
				x += dx / 2;
				y += dy / 2;
			}
		}
	}

	public static class PositionAndScale {
		private float xOff, yOff, scale = 1, scaleX = 1, scaleY = 1, angle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY, float scaleX, float scaleY,
				boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			if (updateScale)
				this.scale = scale == 0 ? 1 : scale;
			if (updateScaleXY) {
				this.scaleX = scaleX == 0 ? 1 : scaleX;
				this.scaleY = scaleY == 0 ? 1 : scaleY;
			}
			if (updateAngle)
				this.angle = angle;
		}

		public float getScale() {
			return scale;
		}

		/** In radians. */
		public float getAngle() {
			return angle;
		}
	}

	private final MultiTouchObjectCanvas<T> objectCanvas;
	private final boolean handleSingleTouchEvents;
	private final PointInfo touch = new PointInfo();
	private final PositionAndScale start = new PositionAndScale();
	private final PositionAndScale current = new PositionAndScale();
	private T selected;
	private float startX, startY, startSpan, startAngle;
	private int startCount;

	/**
	 * @param handleSingleTouchEvents whether one finger also drags the object (xOff, yOff); if
	 *            not, single-finger events are left to the caller
	 */
	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas, boolean handleSingleTouchEvents) {
		this.objectCanvas = objectCanvas;
		this.handleSingleTouchEvents = handleSingleTouchEvents;
	}

	/** @return true while the event belongs to a gesture of this controller */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		touch.set(event);
		int fingers = touch.count;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			fingers = 0;
		else if (action == MotionEvent.ACTION_POINTER_UP)
			fingers--;
		int needed = handleSingleTouchEvents ? 1 : 2;

		if (selected != null && (fingers < needed || fingers != startCount)) {
			objectCanvas.selectObject(null, touch);
			selected = null;
			return true;
		}
		if (fingers < needed)
			return false;
		if (selected == null) {
			if (action == MotionEvent.ACTION_POINTER_UP)
				return true;
			selected = objectCanvas.getDraggableObjectAtPoint(touch);
			if (selected == null)
				return false;
			objectCanvas.selectObject(selected, touch);
			objectCanvas.getPositionAndScale(selected, start);
			startX = touch.x;
			startY = touch.y;
			startSpan = touch.span;
			startAngle = touch.angle;
			startCount = fingers;
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			float factor = (startSpan > 0 && touch.span > 0) ? touch.span / startSpan : 1;
			current.set(start.xOff + touch.x - startX, start.yOff + touch.y - startY, true, start.scale * factor, false, 1, 1,
					true, start.angle + touch.angle - startAngle);
			objectCanvas.setPositionAndScale(selected, current, touch);
		}
		return true;
	}
}
