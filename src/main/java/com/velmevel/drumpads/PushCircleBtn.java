/*
 * Draws a round push button in two layers on the inherited _tpaint, _rect and _state. drawBack
 * paints an offset shadow, a filled disc whose color depends on _state, and a dark outline.
 * drawFace centers an icon inside it: a square for state 2 and a right-pointing triangle
 * otherwise. Both methods restyle the same paint, so drawBack restores the stroke width it found.
 */
package com.velmevel.drumpads;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class PushCircleBtn extends PushBtn
{
	protected Path _path;
	protected PushCircleBtn(int id) {
		super(id);
		_path = new Path();
	}
	
	/**
	 * The radius is half the shorter side; for a 200x100 rect r = 50, the shadow offset is dx = dy
	 * = 2 and the shadow radius is 52.
	 */
	protected void drawBack(Canvas canvas){
		try{
		float strokeWidth = _tpaint.getStrokeWidth();
		float x  = (_rect.left + _rect.right)/2;
		float y  = (_rect.top + _rect.bottom)/2;
		
		float width = _rect.width();
		float height = _rect.height();
		float r = (width > height)? height : width;
		r /= 2;
		float dx = r/25;
		float dy = dx;
		
		// The shadow goes first and is slightly larger and offset, so the disc drawn later covers
		// all but a rim at the lower right.
		_tpaint.setColor(0x88000000);
	    canvas.drawCircle(x + dx, y + dy, r*1.04f, _tpaint);

		
    	// Only state 1 gets the pale fill; state 2 and every other value share the red fill.
    	if(_state == 2){
			_tpaint.setColor(0xFFDD3727);
			_tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
    	}else if(_state == 1){
			_tpaint.setColor(0xFFFBF8CB);
			_tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
    	}else{
			_tpaint.setColor(0xFFDD3727);
			_tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
    	}
		
		canvas.drawCircle(x, y, r, _tpaint);
        _tpaint.setStyle(Paint.Style.STROKE);
        // The outline scales with the radius but never drops below 1 px; r = 15 gives 0.5, which
        // is raised to 1.
        float pen = r/30;
        if(pen < 1.0f)
        	pen = 1.0f;
        	
        _tpaint.setStrokeWidth(pen);
        _tpaint.setColor(0xFF070707);
        canvas.drawCircle(x, y, r, _tpaint);
        
        // The stroke width is put back because drawFace also uses this paint with FILL_AND_STROKE,
        // where the width changes the drawn size.
        _tpaint.setStrokeWidth(strokeWidth);
		}catch(Throwable t){}
	}

	/**
	 * The icon side is a quarter of the width, centered in both axes; for 200x100, dim = 50, dx =
	 * 75 and dy = 25.
	 */
	protected void drawFace(Canvas canvas){
		try{
    	_tpaint.setColor(0xFFFBFBFB);
    	_tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		int width, height, dim;
		width = _rect.width();
		height = _rect.height();
		dim = width/4;
		int dx = (width - dim)/2;
		int dy = (height - dim)/2;
		
		_textRect.left = _rect.left + dx;
		_textRect.right = _textRect.left + dim;
		_textRect.top = _rect.top + dy;
		_textRect.bottom = _textRect.top+dim;
		
    	if(_state == 2){
    		canvas.drawRect(_textRect, _tpaint);
    	}
    	else{
        	int yc = (_textRect.top + _textRect.bottom)/2;
        	
        	// The path object is reused between draws, so it is reset before the triangle is
        	// added; its tip sits on the right edge at the vertical middle.
        	_path.reset();
    		
        	_path.moveTo(_textRect.left, _textRect.top);
        	_path.lineTo(_textRect.right, yc);
        	_path.lineTo(_textRect.left, _textRect.bottom);
        	_path.lineTo(_textRect.left, _textRect.top);

        	
        	canvas.drawPath(_path, _tpaint);
    	}
		}catch(Throwable t){}
	}

	
}
