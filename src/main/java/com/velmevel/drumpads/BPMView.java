/*
 * Draws the bar above the pads: a filled background with the tempo and the kit's name centred on
 * it. The tempo and the kit index come in from outside through setBPM and setKitSound, which only
 * store them. onDraw builds the text from the stored values each time it runs, so a change shows
 * at the next draw.
 */
package com.velmevel.drumpads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.text.NumberFormat;

/**
 * The bar over the pads: the tempo and the kit's name.
 */
public class BPMView extends View
{
    protected Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected TextPaint _tpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected float _bpm = 120.0f;
    protected int _kitSound = 0;

    public BPMView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Nothing to set up: the tempo and the kit arrive through setBPM and setKitSound, which
     * loadPrefs calls before this.
     */
    public void init(DrumPads drumpads)
    {
    }

    public void setBPM(float bpm)
    {
        _bpm = bpm;
    }

    public void setKitSound(int kitSound)
    {
        _kitSound = kitSound;
    }

    /**
     * For example "120 BPM   Rock".
     */
    protected String getText()
    {
        NumberFormat nf = NumberFormat.getInstance();
        // At most one decimal digit, so 120.0 prints as 120 and 97.5 as 97.5.
        nf.setMaximumFractionDigits(1);
        String kit = "";
        // A kit index outside the name table leaves the name empty, giving "120 BPM   " instead of
        // an array error.
        if (_kitSound >= 0 && _kitSound < DrumPads._drumKitSounds.length)
        {
            kit = DrumPads._drumKitSounds[_kitSound];
        }
        return nf.format(_bpm) + " BPM   " + kit;
    }

    protected void onDraw(Canvas canvas)
    {
        _paint.setColor(0xFF875D4F);
        _paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, getWidth(), getHeight(), _paint);

        _tpaint.setColor(0xFFFBFBFB);
        // The text is 60% of the bar height, so a 50 px bar gets 30 px text.
        _tpaint.setTextSize(getHeight() * 0.6f);
        String text = getText();
        float x = (getWidth() - _tpaint.measureText(text)) / 2;
        // Centres the text size vertically, then lifts the baseline by the descent: with height 50
        // and size 30, y is 40 minus the descent.
        float y = (getHeight() + _tpaint.getTextSize()) / 2 - _tpaint.descent();
        canvas.drawText(text, x, y, _tpaint);
    }
}
