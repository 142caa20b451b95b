/*
 * Draws a round knob in its bounds, with a pointer at its accumulated angle, and turns finger
 * movement around the centre into whole tempo steps for a listener. A down inside the bounds
 * starts a turn. Each move adds the change in angle since the last event, and whatever is left
 * below one step is carried over to the next move. Up or cancel ends the turn.
 */
package com.velmevel.drumpads;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Tempo knob. Turning it clockwise raises the tempo: each STEP_ANGLE of the turn around its
 * centre calls changeValue with 1 (or -1 turned back) and playFeedback.
 */
public class BpmSelector
{
	public interface BpmSelectorListener
	{
		void changeValue(float val);
		void playFeedback();
		void dontSlideAppMenu();
	}

	/**
	 * Six degrees a step, sixty steps to a full turn.
	 */
	protected static final double STEP_ANGLE = Math.PI / 30;

	protected Rect _rect = new Rect();
	protected Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected BpmSelectorListener _listener = null;
	protected boolean _isTurning = false;
	/**
	 * Never wrapped; it only places the pointer, and sin and cos make its size past 2π irrelevant.
	 */
	protected double _angle = 0;
	protected double _oldAngle = 0;
	protected double _turn = 0;

	public void setListener(BpmSelectorListener listener) {
		_listener = listener;
	}

	protected void setBounds(Rect bounds) {
		_rect.set(bounds);
	}

	protected Rect getBounds() {
		return _rect;
	}

	protected void draw(Canvas canvas) {
		float cx = _rect.exactCenterX();
		float cy = _rect.exactCenterY();
		float r = Math.min(_rect.width(), _rect.height()) / 2.0f;

		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(0xFF070707);
		canvas.drawCircle(cx, cy, r, _paint);
		_paint.setColor(0xFFB9BACC);
		canvas.drawCircle(cx, cy, r * 0.85f, _paint);

		// The pointer shows the knob's turn
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(Math.max(1.0f, r / 12));
		_paint.setColor(0xFFDD3727);
		canvas.drawLine(cx, cy, cx + (float)(Math.sin(_angle) * r * 0.8),
				cy - (float)(Math.cos(_angle) * r * 0.8), _paint);
	}

	/**
	 * Takes a touch that starts on the knob, and keeps it from the sliding menu.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Angle clockwise from straight up, in -π..π, so a point right of the centre is at π/2.
		double angle = Math.atan2(x - _rect.exactCenterX(), _rect.exactCenterY() - y);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!_rect.contains((int)x, (int)y))
				return false;
			_isTurning = true;
			_oldAngle = angle;
			_turn = 0;
			if (_listener != null)
				_listener.dontSlideAppMenu();
			return true;

		case MotionEvent.ACTION_MOVE:
			if (!_isTurning)
				return false;
			double delta = angle - _oldAngle;
			// Crossing the bottom makes atan2 jump by about 2π; unwrapping keeps a move from 179°
			// to -179° a change of 2° instead of -358°.
			if (delta > Math.PI)
				delta -= 2 * Math.PI;
			else if (delta < -Math.PI)
				delta += 2 * Math.PI;
			_oldAngle = angle;
			_angle += delta;
			_turn += delta;
			// Truncates toward zero: 14° of turn gives 2 steps and keeps 2°, and -7° gives -1 step
			// and keeps -1°.
			int steps = (int)(_turn / STEP_ANGLE);
			if (steps != 0 && _listener != null) {
				_turn -= steps * STEP_ANGLE;
				_listener.changeValue(steps);
				_listener.playFeedback();
			}
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!_isTurning)
				return false;
			_isTurning = false;
			return true;
		}
		return _isTurning;
	}
}
