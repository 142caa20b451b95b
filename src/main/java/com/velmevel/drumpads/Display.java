/*
 * Draws a filled orange box with a dark outline and a centred tempo label such as "120 BPM".
 * setBounds sets the box and scales the text to it, and must be called first, since the clip
 * rectangle is empty until then.
 */
package com.velmevel.drumpads;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextPaint;

import java.text.NumberFormat;

public class Display
{
	private Rect		_rect = new Rect();
	private Rect		_tmpRect = new Rect();
	private Paint		_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextPaint 	_tpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	
	protected Display()
	{
		_paint.setColor(0xFFF68121);
		_tpaint.setColor(0xFFFBFBFB);
	}
	
	protected void setBounds(Rect rc)
	{
		_rect.set(rc);
		// Integer arithmetic: a 50 px box gives 35 px text, and a 45 px box gives 31.
		float tsize = (_rect.height() * 7) / 10;
		_tpaint.setTextSize(tsize);
	}
	
	protected Rect getBounds()
	{
		return _rect;
	}

	public void draw(Canvas canvas, float bpm)
	{
		try {
			int s = canvas.save();
			canvas.clipRect(_rect, Region.Op.INTERSECT);
			
			_paint.setColor(0xFFF68121);
			_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawRect(_rect, _paint);
			_paint.setColor(0xFF070707);
			_paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(_rect, _paint);
			
			// At most one fraction digit in the default locale, so 120.0 shows as "120" and 98.5
			// as "98.5", possibly with a comma as separator.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(1);
			String text = nf.format(bpm)+" BPM";

			_tpaint.getTextBounds(text, 0, text.length(), _tmpRect);
			
			int tx = _rect.left + (_rect.width() - _tmpRect.width())/2;
			// The baseline comes from the text size rather than the measured glyph height: with
			// height 50 and size 35 it is bottom minus 7.
			int ty = _rect.bottom - (int)((_rect.height() - _tpaint.getTextSize()) / 2.0f);
			canvas.drawText(text, tx, ty, _tpaint);
			
			// Restore the canvas
			canvas.restoreToCount(s);
		}
		catch (Throwable e)
		{
		}
	}
}
