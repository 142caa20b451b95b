/*
 * PushBtn variant whose background is a filled circle centered in its rect, with a diameter equal
 * to the rect's shorter side. States 1 and 2 fill with the select color, and any other state fills
 * with the normal color.
 */
package com.velmevel.drumpads;

import android.graphics.Canvas;
import android.graphics.Paint;

public class PlayButton extends PushBtn
{
    protected PlayButton(int code)
    {
        super(code);
    }

    protected void drawBack(Canvas canvas)
    {
        try
        {
            // The paint's stroke width is saved here and set back at the end, so later drawing
            // with the same paint is unaffected.
            float wid = _tpaint.getStrokeWidth();
            _tpaint.setStrokeWidth(2.0f);
            if (_state == 2)
            {
                _tpaint.setColor(_selectColor);
                _tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            else if (_state == 1)
            {
                _tpaint.setColor(_selectColor);
                _tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            else
            {
                _tpaint.setColor(_color);
                _tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }

            // Integer sums are halved before conversion to float, so a rect spanning 0 to 101 gets
            // its center at 50.
            float x = (_rect.left + _rect.right) / 2;
            float y = (_rect.top + _rect.bottom) / 2;

            float r = _rect.width();

            if (r > _rect.height())
            {
                r = _rect.height();
            }


            canvas.drawCircle(x, y, r / 2.0f, _tpaint);


            _tpaint.setStrokeWidth(wid);
        }
        catch(Throwable t)
        {
        }
    }


}
