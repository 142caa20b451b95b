/*
 * Keeps an ordered list of beat names and draws it inside a rectangle as rows a seventh of its
 * height, scrolled by a pixel offset clamped to the list's overflow. A host implementing IRedraw
 * is told when a row is chosen, asked whether switching is allowed, and asked to redraw. setBounds
 * must run before rows are drawn or tapped, because the row height starts at 1. Touch handling
 * tracks one gesture at a time: down claims it, a move past the touch slop makes it a scroll, and
 * an up without scrolling taps a row.
 */
package com.velmevel.drumpads;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * The list of beat names, drawn on the canvas. A tap selects a name and loads it; a drag scrolls
 * the list when it is longer than its box.
 */
public class BeatList
{
	public interface IRedraw
	{
		void onBeatChanged(int pos);
		boolean canChangeBeat();
		void dirtyBeatDlg();
		void dontSlideAppMenu();
		void redraw();
	}

	protected static final int VISIBLE_ROWS = 7;

	protected IRedraw _redraw;
	protected ArrayList<String> _items = new ArrayList<String>();
	/**
	 * -1 means no row is selected, and getSelection then returns null.
	 */
	protected int _selection = -1;
	protected Rect _rect = new Rect();
	protected Rect _tmpRect = new Rect();
	protected Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected TextPaint _tpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	protected int _rowHeight = 1;
	/**
	 * Pixels the list is scrolled up, kept between 0 and maxScroll by scrollTo.
	 */
	protected int _scrollY = 0;
	protected int _touchSlop = 8;

	// Touch
	protected boolean _isSelected = false;
	protected boolean _isScrolling = false;
	protected int _downY = 0;
	protected int _startScrollY = 0;

	public BeatList(IRedraw redraw) {
		_redraw = redraw;
	}

	public void init(DrumPads drumpads) {
		_touchSlop = ViewConfiguration.get(drumpads).getScaledTouchSlop();
	}

	public void clearList() {
		_items.clear();
		_selection = -1;
		_scrollY = 0;
	}

	public void addItem(String name) {
		_items.add(name);
	}

	/**
	 * Selects the name and loads it through onBeatChanged; a name not in the list changes
	 * nothing.
	 */
	public void setSelection(String name) {
		int pos = _items.indexOf(name);
		if (name == null || pos < 0)
			return;
		_selection = pos;
		makeSelectionVisible();
		_redraw.onBeatChanged(pos);
		_redraw.redraw();
	}

	public String getSelection() {
		if (_selection < 0 || _selection >= _items.size())
			return null;
		return _items.get(_selection);
	}

	protected void setBounds(Rect bounds) {
		_rect.set(bounds);
		// Seven rows fill the box, so a 700 px box gives 100 px rows with 50 px text; Math.max
		// keeps the row height at least 1, so the division in tap never divides by zero.
		_rowHeight = Math.max(1, _rect.height() / VISIBLE_ROWS);
		_tpaint.setTextSize(_rowHeight / 2.0f);
		// Re-clamps the old offset, since a new height can shrink maxScroll.
		scrollTo(_scrollY);
	}

	protected int maxScroll() {
		// Overflow in pixels: 10 names of 100 px in a 700 px box give 300; a list that fits gives
		// 0, which turns scrolling off.
		return Math.max(0, _items.size() * _rowHeight - _rect.height());
	}

	protected void scrollTo(int scrollY) {
		_scrollY = Math.max(0, Math.min(scrollY, maxScroll()));
	}

	public void makeSelectionVisible() {
		if (_selection < 0)
			return;
		// Scrolls only as far as needed: a row above the view moves to the top edge, and a row
		// below it moves to the bottom edge.
		int top = _selection * _rowHeight;
		if (top < _scrollY)
			scrollTo(top);
		else if (top + _rowHeight > _scrollY + _rect.height())
			scrollTo(top + _rowHeight - _rect.height());
	}

	protected void draw(Canvas canvas) {
		int s = canvas.save();
		canvas.clipRect(_rect, Region.Op.INTERSECT);

		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(0xFFB9BACC);
		canvas.drawRect(_rect, _paint);

		for (int i = 0; i < _items.size(); i++) {
			int top = _rect.top + i * _rowHeight - _scrollY;
			// Rows wholly outside the box are skipped; the clip hides the outer part of rows that
			// are partly visible.
			if (top + _rowHeight < _rect.top || top > _rect.bottom)
				continue;
			_tmpRect.set(_rect.left, top, _rect.right, top + _rowHeight);
			if (i == _selection) {
				_paint.setStyle(Paint.Style.FILL);
				_paint.setColor(0xFFF68121);
				canvas.drawRect(_tmpRect, _paint);
			}
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setColor(0xFF070707);
			canvas.drawRect(_tmpRect, _paint);

			_tpaint.setColor(0xFF070707);
			String name = _items.get(i);
			canvas.drawText(name == null ? "" : name, _rect.left + _rowHeight / 4,
					top + (_rowHeight + _tpaint.getTextSize()) / 2 - _tpaint.descent(), _tpaint);
		}
		canvas.restoreToCount(s);
	}

	/**
	 * A touch that starts in the list is the list's: a tap selects a row, unless the current beat
	 * was edited (then dirtyBeatDlg asks first); a drag scrolls it.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			_isSelected = _rect.contains(x, y);
			_isScrolling = false;
			_downY = y;
			_startScrollY = _scrollY;
			// Only a scrollable list keeps the sliding menu from taking the drag.
			if (_isSelected && maxScroll() > 0)
				_redraw.dontSlideAppMenu();
			return _isSelected;

		case MotionEvent.ACTION_MOVE:
			if (!_isSelected)
				return false;
			// Scrolling starts once the finger has moved more than the touch slop, and then stays
			// on for the rest of the gesture.
			if (Math.abs(y - _downY) > _touchSlop && maxScroll() > 0)
				_isScrolling = true;
			if (_isScrolling) {
				_redraw.dontSlideAppMenu();
				// Dragging up scrolls down: moving the finger 50 px up from the down point adds 50
				// to the offset at the start, and scrollTo clamps the result.
				scrollTo(_startScrollY + _downY - y);
				_redraw.redraw();
			}
			return true;

		case MotionEvent.ACTION_UP:
			if (!_isSelected)
				return false;
			_isSelected = false;
			if (!_isScrolling)
				tap(y);
			return true;

		case MotionEvent.ACTION_CANCEL:
			// A cancel drops the gesture without a tap and reports whether the list owned it.
			boolean was = _isSelected;
			_isSelected = false;
			return was;
		}
		return _isSelected;
	}

	protected void tap(int y) {
		// Row under the finger in list coordinates: y 350 with box top 100, scroll 200 and 100 px
		// rows gives row 4.
		int pos = (y - _rect.top + _scrollY) / _rowHeight;
		if (pos < 0 || pos >= _items.size())
			return;
		// An edited beat is not replaced: the host shows its dialog and the selection stays where
		// it was.
		if (!_redraw.canChangeBeat()) {
			_redraw.dirtyBeatDlg();
			return;
		}
		_selection = pos;
		_redraw.onBeatChanged(pos);
		_redraw.redraw();
	}
}
