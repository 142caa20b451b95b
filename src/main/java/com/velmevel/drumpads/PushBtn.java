/*
 * Draws a rectangular two-state button with centred text and runs one press per gesture. A down
 * inside marks it pressed and sounds a click, and the end of the gesture settles it on or off. The
 * listener hears playClick on down, onClick only on a release inside, and redraw after each
 * change. A touch that starts elsewhere leaves the state alone.
 */
package com.velmevel.drumpads;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.MotionEvent;

/**
 * Toggle button drawn on the canvas. _state is 0 off, 1 pressed, 2 on.
 */
public class PushBtn
{
	public interface ButtonListener
	{
		void onClick(int id);
		void playClick(int id);
		void redraw();
	}

	protected int _id;
	protected int _state = 0;
	protected int _oldState = 0;
	protected String _text = null;
	protected Rect _rect = new Rect();
	protected Rect _textRect = new Rect();
	protected TextPaint _tpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	protected int _color = 0xFFFBF8CB;
	protected int _selectColor = 0xFFF68121;
	protected ButtonListener _listener = null;

	protected PushBtn(int id) {
		_id = id;
	}

	public void setText(String text) {
		_text = text;
	}

	public void setListener(ButtonListener listener) {
		_listener = listener;
	}

	protected void setBounds(Rect bounds) {
		_rect.set(bounds);
		// The text is a third of the button height.
		_tpaint.setTextSize(_rect.height() / 3.0f);
	}

	public boolean isOn() {
		return _state == 2;
	}

	public void switchOn() {
		_state = 2;
	}

	public void switchOff() {
		_state = 0;
	}

	protected void draw(Canvas canvas) {
		drawBack(canvas);
		drawFace(canvas);
	}

	protected void drawBack(Canvas canvas) {
		_tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Pressed and on share the highlight colour; only off uses the plain colour.
		_tpaint.setColor(_state == 0 ? _color : _selectColor);
		canvas.drawRect(_rect, _tpaint);
		_tpaint.setStyle(Paint.Style.STROKE);
		_tpaint.setColor(0xFF070707);
		canvas.drawRect(_rect, _tpaint);
	}

	protected void drawFace(Canvas canvas) {
		if (_text == null)
			return;
		_tpaint.setStyle(Paint.Style.FILL);
		_tpaint.setColor(0xFF070707);
		_tpaint.getTextBounds(_text, 0, _text.length(), _textRect);
		int x = _rect.left + (_rect.width() - _textRect.width()) / 2;
		// Centres the measured glyph box: in a 100 px button at top 0 with 20 px high text, the
		// baseline is at 60.
		int y = _rect.top + (_rect.height() + _textRect.height()) / 2;
		canvas.drawText(_text, x, y, _tpaint);
	}

	/**
	 * Pressed while held; a release inside flips on and off, then calls onClick. A release
	 * outside or a cancel restores the previous state. Returns true while this button owns the
	 * touch.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int x = (int)event.getX();
		int y = (int)event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (_rect.contains(x, y)) {
				// The state from before the press is kept, so a cancel or a release outside can
				// put it back.
				_oldState = _state;
				_state = 1;
				if (_listener != null) {
					_listener.playClick(_id);
					_listener.redraw();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a gesture this button took on down, shown by state 1, is finished here.
			if (_state != 1)
				return false;
			boolean click = action == MotionEvent.ACTION_UP && _rect.contains(x, y);
			_state = _oldState;
			if (click)
				_state = (_oldState == 2) ? 0 : 2;
			if (_listener != null) {
				if (click)
					_listener.onClick(_id);
				_listener.redraw();
			}
			return true;
		}
		// Down returns true only when it landed inside, and a move returns true while the button
		// is pressed, so the host keeps sending the gesture here.
		return _state == 1;
	}
}
