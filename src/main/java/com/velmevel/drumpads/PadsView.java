/*
 * Shows the track editor for the current beat plus a round Play button, and connects that editor
 * to the activity and the Player. Timing queries and sounds go to the Player through a weak
 * reference set by setPlayer, and each timing query returns a fixed fallback when no player is
 * present. Editing actions such as insert, clone, copy or paste pass straight to the TrackEditor,
 * some followed by a message shown through the activity. onSizeChanged recomputes the layout: the
 * editor gets a centered column and the button the bottom-right corner.
 */
package com.velmevel.drumpads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class PadsView extends View implements TrackEditor.IRedraw, PushBtn.ButtonListener
{
    private static final int PADS_PLAY_BTN = 1;

    protected WeakReference<DrumPads> _activity = null;


    protected Rect _drawRect = new Rect();


    protected Paint _paint = new Paint();
    protected Paint _tpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected float _bpm = 120.0f;


    protected Rect _tmpRect = new Rect();


    /**
     * Set on a down inside the view that neither the button nor the editor claimed, and cleared on
     * up or cancel.
     */
    private boolean _hitted = false;

    protected TrackEditor _trackEditor = new TrackEditor(this);

    protected PushCircleBtn _playButton = new PushCircleBtn(PADS_PLAY_BTN);

    /**
     * Held weakly so this view does not keep the player alive. player() returns null when it is
     * unset or collected.
     */
    protected WeakReference<Player> _playerRef = null;




    public PadsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Each constructor sets the Play button's label and listener through init().
        init();
    }

    public PadsView(Context context)
    {
        super(context);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        init();
    }

    public PadsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        init();
    }

    public void init()
    {
        _playButton.setText("Play");
        _playButton.setListener(this);

    }

    /**
     * The old reference is dropped first, so passing null leaves no player. A new player gets a
     * listener that tells the editor about tempo changes.
     */
    public void setPlayer(Player player)
    {
        try
        {
            _playerRef = null;

            if (player == null)
            {
                return;
            }

            _playerRef = new WeakReference<Player>(player);

            player.setBPMChangeListener(new SignalBPMChangeListener());
        }
        catch(Throwable t)
        {
        }
    }

    protected Player player()
    {
        if (_playerRef == null)
        {
            return null;
        }

        return _playerRef.get();
    }

    public void init(DrumPads drumpads)
    {
        _activity = new WeakReference<DrumPads>(drumpads);

        _trackEditor.init(drumpads);
    }

    public DrumPads activity()
    {
        if (_activity == null)
        {
            return null;
        }

        return _activity.get();
    }

    protected void onDraw(Canvas canvas)
    {
        getDrawingRect(_drawRect);

        drawBackground(canvas);

        _trackEditor.draw(canvas);

        _playButton.draw(canvas);


    }

    protected void drawBackground(Canvas canvas)
    {
        _paint.setColor(0xFF8ED9F8);
        _paint.setStyle(Paint.Style.FILL_AND_STROKE);

        canvas.drawRect(_drawRect, _paint);
    }

    /**
     * Tries the button first, then the editor, and otherwise claims a down inside the view. True
     * is returned on every path, even after an exception.
     */
    public boolean onTouchEvent(MotionEvent e)
    {
        try
        {
            if (_playButton.handleTouchEvent(e))
            {
                return true;
            }

            if (_trackEditor.handleTouchEvent(e))
            {
                return true;
            }

            int action = e.getActionMasked();

            int x = (int)e.getX();
            int y = (int)e.getY();

            getDrawingRect(_drawRect);

            switch(action)
            {
            case MotionEvent.ACTION_DOWN:
                _hitted = false;

                if (_drawRect.contains(x, y))
                {
                    _hitted = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                _hitted = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                _hitted = false;
                break;
            }

        }
        catch(Throwable t)
        {
        }

        return true;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Editor bounds must be set first, because setPlayBtnBounds uses the _drawRect that
        // setEditorBounds refreshes.
        setEditorBounds();

        setPlayBtnBounds();


    }


    public void setBeat(Player.EditLoop beat)
    {
        _trackEditor.setBeat(beat);
    }

    public void setBPM(float val)
    {
        _bpm = val;
    }

    /**
     * Gives the editor the full height and a width equal to the shorter side, centered. A
     * 1920x1080 view gives (420, 0, 1500, 1080), while a portrait view gets its full rect.
     */
    protected void setEditorBounds()
    {
        try
        {
            getDrawingRect(_drawRect);


            int dw = _drawRect.width();
            int dh = _drawRect.height();

            if (dw > dh)
            {
                dw = dh;
            }

            int l =  _drawRect.left + (_drawRect.width() - dw) / 2;
            int t = _drawRect.top;

            _tmpRect.set(l, t, l + dw, t + dh);



            _trackEditor.setBounds(_tmpRect);

        }
        catch(Throwable t)
        {
        }
    }

    /**
     * Makes a square a fifth of the shorter side, inset from the bottom-right corner by a sixth of
     * its own size. For 1080x1920: btnWH = 216, space = 36, and the rect is (828, 1668, 1044,
     * 1884).
     */
    protected void setPlayBtnBounds()
    {
        try
        {
            int dw = _drawRect.width();
            int dh = _drawRect.height();

            if (dw > dh)
            {
                dw = dh;
            }

            int btnWH = dw / 5;
            int space = btnWH / 6;

            int l =  _drawRect.right - space - btnWH;
            int t = _drawRect.bottom - space - btnWH;

            _tmpRect.set(l, t, l + btnWH, t + btnWH);

            _playButton.setBounds(_tmpRect);

        }
        catch(Throwable t)
        {
        }

    }


    /**
     * Posts an invalidate through the activity's UI thread. If the activity is gone, the exception
     * is swallowed and nothing is redrawn.
     */
    public void postRedraw()
    {
        try
        {
            activity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        PadsView.this.postInvalidate();
                    }
                });
        }
        catch(Throwable t)
        {
        }
    }

    /**
     * Does nothing without a player; otherwise starts the editor's playback state and switches the
     * button on.
     */
    public void play()
    {
        try
        {
            if (player() == null)
            {
                return;
            }

            _trackEditor.startPlay();
            _playButton.switchOn();
        }
        catch(Throwable t)
        {
        }
    }

    /**
     * Unlike play, this runs without checking for a player, and it also posts a redraw.
     */
    public void stop()
    {
        try
        {
            _trackEditor.stopPlay();
            _playButton.switchOff();
            postRedraw();
        }
        catch(Throwable t)
        {
        }
    }

    public void setTablet(boolean isTablet)
    {
        _trackEditor.setTablet(isTablet);
    }

    public long getPlayerStartTime()
    {
        Player player = player();

        if (player == null)
        {
            return 0;
        }

        return player.getStartTime();
    }

    public int getPlayerTakt()
    {
        Player player = player();

        if (player == null)
        {
            return 0;
        }

        return player.getCurrentTakt();
    }

    public int getPlayerTaktPos()
    {
        Player player = player();

        if (player == null)
        {
            return 0;
        }

        return player.getCurrentTaktPos();
    }

    /**
     * 20.0 is the step returned when no player is set; the other timing getters fall back to 0.
     */
    public double getTimeStep()
    {
        Player player = player();

        if (player == null)
        {
            return 20.0;
        }

        return player.getTimeStep();
    }

    public long getNextTickTime()
    {
        Player player = player();

        if (player == null)
        {
            return 0;
        }

        return player.getNextTickTime();
    }

    /**
     * Never returns null, because this view stands in for the player's BPM sync object when there
     * is no player.
     */
    public Object getSync()
    {
        Player player = player();

        if (player == null)
        {
            return this;
        }

        return player.getBPMSync();
    }

    public void playSound(int chanel, int volume)
    {
        Player player = player();

        if (player == null)
        {
            return;
        }

        player.playDrum(chanel, volume);
    }

    /**
     * Sets the editor's _isMovedByX flag directly.
     */
    public void onParentDrag()
    {
        _trackEditor._isMovedByX = true;
    }

    // PushBtn.ButtonListener
    public void playClick(int nID)
    {
    }

    /**
     * When the button is on, the player is first moved to the editor's position, then playback
     * starts with fromStart false so it continues from there. When it is off, the activity is
     * asked to stop.
     */
    public void onClick(int nID)
    {
        switch(nID)
        {
        case PADS_PLAY_BTN:

            try
            {

                    if (!_playButton.isOn())
                    {
                        activity().stopPlay();
                    }
                    else
                    {
                        _trackEditor.setPlayerPosition();

                        activity().startPlay(false);
                    }
                    break;

            }
            catch(Throwable t)
            {
            }
            break;

        }
    }

    public void setPlayerPos(int takt, int pos)
    {
        Player player = player();

        if (player == null)
        {
            return;
        }

        player.setPlayPos(takt, pos);
    }

    public Player.EditLoop getBeat()
    {
        return _trackEditor._beat;
    }

    public void insertTakt()
    {
        _trackEditor.insertTakt();
    }

    public void cloneTakt()
    {
        _trackEditor.cloneTakt();
    }

    public void deleteTakt()
    {
        _trackEditor.deleteTakt();
    }

    public int getTaktsCount()
    {
        return _trackEditor.getTaktsCount();
    }

    public String getBarName()
    {
        return _trackEditor.getBarName();
    }


    public void setBeatChanged(boolean dirty)
    {
        _trackEditor.setBeatChanged(dirty);
    }

    public boolean isChanged()
    {
        return _trackEditor.isChanged();
    }

    public boolean isPlaying()
    {
        return _trackEditor.isPlaying();
    }

    public void redraw()
    {
        postInvalidate();
    }

    public boolean canPaste()
    {
        return _trackEditor.canPaste();
    }


    /**
     * The message is shown only if copying succeeds; any failure is swallowed silently.
     */
    public void copy()
    {
        try
        {
            _trackEditor.copyTakt();
            String msg = "Bar " + _trackEditor.getBarName() + " was saved to clipboard";
            activity().msg(msg);
        }
        catch(Throwable t)
        {
        }
    }

    public void paste()
    {
        try
        {
            _trackEditor.pasteTakt();

            String msg = "Bar pasted over bar " + _trackEditor.getBarName();
            activity().msg(msg);
        }
        catch(Throwable t)
        {
        }
    }

    /**
     * Updates the editor, reloads the player's kit sounds and reports the change. With no player,
     * the reload throws and the message is skipped, although the editor has already changed.
     */
    public void setKitSound(int soundset)
    {
        try
        {
            _trackEditor.setKitSound(soundset);

            player().realoadKitSounds();

            activity().msg("Drum set was changed");
        }
        catch(Throwable t)
        {
        }
    }

    /**
     * Registered on the player by setPlayer. It tells the editor about tempo changes and keeps any
     * failure from reaching the player.
     */
    protected class SignalBPMChangeListener implements Player.BPMChangeListener
    {
        public void signalChange()
        {
            try
            {
                _trackEditor.onBpmChanged();
            }
            catch(Throwable t)
            {
            }
        }
    }

}
