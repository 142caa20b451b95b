/*
 * Draws and drives the beat screen: a tempo display, a tempo selector, a scrollable beat list, and
 * Play and Tap buttons. Each is laid out as a sub-rectangle of this view and drawn in turn by
 * onDraw. Touches go to those widgets in priority order, and their callbacks come back here
 * through the listener interfaces. Tempo changes are clamped and passed to the Player and to the
 * DrumPads activity. The activity is held weakly and decides when playback starts or stops. init
 * must run before most other methods, since it creates the Player and wires the listeners.
 */
package com.velmevel.drumpads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class DrumsView extends View implements BpmSelector.BpmSelectorListener, PushBtn.ButtonListener, BeatList.IRedraw
{
    private final static int BEAT_1_BTN = 1;
    private final static int BEAT_2_BTN = 2;
    private final static int BEAT_3_BTN = 3;
    private final static int BEAT_4_BTN = 4;
    private final static int PLAY_BTN = 5;
    private final static int TAP_BTN = 6;
    private final static int BEAT_5_BTN = 7;
    private final static int BEAT_6_BTN = 8;
    /**
     * Tempo range in beats per minute. setBPM clamps to it, while tap results outside it are
     * dropped instead.
     */
    private final static float MIN_BPM = 60.0f;
    private final static float MAX_BPM = 220.0f;

    /**
     * After setBeatsList, entries 0 and 1 are the two blank templates and stored beats follow from
     * position 2, which onBeatChanged relies on.
     */
    protected BeatList _beatList = new BeatList(this);

    protected PushBtn _playBtn = new PushBtn(PLAY_BTN);
    protected TapBtn _tapBtn = new TapBtn(TAP_BTN);

    /**
     * Held weakly so this view does not keep the activity alive. It is null until init, and
     * activity() returns null once the activity is collected.
     */
    protected WeakReference<DrumPads> _activity = null;

    protected Rect _drawRect = new Rect();
    protected Rect _controlRect = new Rect();

    protected Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint _tpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected float _bpm = 120.0f;


    /**
     * Scratch rectangle reused by the layout methods for every bound they compute.
     * setButtonsBounds relies on fields left set from one widget to the next.
     */
    protected Rect _tmpRect = new Rect();

    private Display _display = new Display();


    private BpmSelector _bpmSelector = new BpmSelector();
    private Player _player = null;
    private boolean _isPlaying = false;

    public DrumsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // A software layer turns off hardware acceleration for this view; the other two
        // constructors do the same.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);


    }

    public DrumsView(Context context)
    {
        super(context);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    public DrumsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * A null name is ignored, and any failure while selecting is swallowed, so this call never
     * throws to the caller.
     */
    public void selectBeat(String beat)
    {
        try
        {
            if (beat != null)
            {
                _beatList.setSelection(beat);
            }
        }
        catch(Throwable t)
        {
        }
    }



    public void setBeatsList(DrumPads drumpads, String selectedBeat)
    {
        // With no name given, the current selection is read before the list is cleared, so it can
        // be restored by name afterwards.
        if (selectedBeat == null)
        {
            selectedBeat = _beatList.getSelection();
        }

        _beatList.clearList();


        // These two templates occupy positions 0 and 1, so stored beat i ends up at position i +
        // 2.
        _beatList.addItem("NEW 4/4");
        _beatList.addItem("NEW 3/4");

        DataManager dataManager = drumpads.getDataManager();

        int beatsCount = dataManager.getBeatsCount();

        for(int i = 0; i < beatsCount; i++)
        {
            String beatName = dataManager.getBeatName(i);
            _beatList.addItem(beatName);
        }
        _beatList.setSelection(selectedBeat);
    }

    /**
     * Order matters here. The Player is created before the beat list is filled, and
     * setDisplayBounds must run before setButtonsBounds, which reads the display and selector
     * bounds it sets. onSizeChanged repeats the layout once the view has its real size.
     */
    public void init(DrumPads drumpads)
    {
        _bpmSelector.setListener(this);
        _activity = new WeakReference<DrumPads>(drumpads);

        _player = new Player();
        _player.init(drumpads);

        // Player callbacks reach the activity through BeatChangeListener.
        _player.setTaktListener(new BeatChangeListener());

        _player.setTakt(0);

        _beatList.init(drumpads);

        setBeatsList(
            drumpads,
            drumpads.getBeatName());


        _playBtn.setText("Play");
        _playBtn.setListener(this);

        _tapBtn.setText("Tap");
        _tapBtn.setListener(this);

        setHapticFeedbackEnabled(true);

        boolean isTablet = setDisplayBounds();


        setButtonsBounds(isTablet);


    }



    public DrumPads activity()
    {
        if (_activity == null)
        {
            return null;
        }

        return _activity.get();
    }

    /**
     * Refreshes _drawRect from the current view bounds, then paints the background and the
     * widgets, each drawn over the ones before it.
     */
    protected void onDraw(Canvas canvas)
    {
        getDrawingRect(_drawRect);

        drawBackground(canvas);
        drawFace(canvas);
    }

    protected void drawBackground(Canvas canvas)
    {
        _paint.setColor(0xFF875D4F);
        _paint.setStyle(Paint.Style.FILL_AND_STROKE);

        canvas.drawRect(_drawRect, _paint);
    }

    protected void drawFace(Canvas canvas)
    {
        _display.draw(canvas, _bpm);
        _bpmSelector.draw(canvas);
        _beatList.draw(canvas);
        _playBtn.draw(canvas);
        _tapBtn.draw(canvas);
    }

    public void start(Activity activity)
    {
        System.gc();
    }

    /**
     * Stops the player if one exists and resets the Play button's state field to 0 directly. Any
     * failure is swallowed.
     */
    public void stop()
    {
        try
        {

            if (_player != null)
            {
                _player.stop();
            }

            System.gc();

            _playBtn._state = 0;
        }
        catch(Throwable t)
        {
        }
    }

    /**
     * Offers the event to the tempo selector, beat list, Play button and Tap button in that order,
     * and the first that claims it ends the dispatch. True is returned in every case, even after
     * an exception, so the view keeps getting the rest of each gesture.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            if (_bpmSelector.handleTouchEvent(event))
            {
                return true;
            }

            if (_beatList.handleTouchEvent(event))
            {
                return true;
            }

            if (_playBtn.handleTouchEvent(event))
            {
                return true;
            }

            _tapBtn.handleTouchEvent(event);
        }
        catch(Throwable t)
        {
        }

        return true;
    }

    /**
     * Recomputes the whole layout for the new size, then scrolls the beat list so its selection
     * stays visible.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        boolean isTablet = setDisplayBounds();

        setButtonsBounds(isTablet);

        makeBeatVisible();
    }



    /**
     * Lays out the display and tempo selector in a column of width dw, which is the view width, or
     * the height when the view is wider than tall; only that case returns true. For a 1080x1920
     * view: side = 1920/8 = 240, swlen = 15, and side becomes 210. The display then gets (15, -15,
     * 1065, 195) and the selector (540, 265, 1065, 790), the right half of the column, as tall as
     * it is wide. Returns false if anything throws.
     */
    protected boolean setDisplayBounds()
    {
        try
        {
            boolean isTablet = false;

            getDrawingRect(_drawRect);

            int dw = _drawRect.width();
            int dh = _drawRect.height();

            if (dw > dh)
            {
                dw = dh;
                isTablet = true;
            }


            int side = dh / 8;
            int swlen = side / 16;
            side = side - swlen * 2;

            // Centers the column horizontally, inset by swlen on each side, with t starting swlen
            // above the top edge.
            int l =  _drawRect.left + (_drawRect.width() - dw + swlen * 2) / 2;
            int t = _drawRect.top - swlen;
            _tmpRect.set(l, t, l + dw - swlen * 2, t + side);


            _display.setBounds(_tmpRect);

            // The selector starts a third of the display height below it, at the column's
            // midpoint.
            t = _tmpRect.bottom + _tmpRect.height() / 3;
            l = _tmpRect.left + (dw - swlen * 2) / 2;

            _tmpRect.set(l, t, _tmpRect.right, t + (dw - swlen * 2) / 2);

            _bpmSelector.setBounds(_tmpRect);

            return isTablet;
        }
        catch(Throwable t)
        {
        }

        return false;
    }

    /**
     * Places the beat list, Tap and Play around the tempo selector, so setDisplayBounds must have
     * run first. Continuing the 1080x1920 case: l = 15, t = 265, dw = 525, dh = 262 and swlen =
     * 43. The beat list gets (15, 265, 497, 1008), Tap gets (540, 833, 1065, 1877) under the
     * selector, and Play gets (15, 1051, 497, 1877).
     */
    protected void setButtonsBounds(boolean isTablet)
    {
        try
        {
            // beats screen;
            int l = _display.getBounds().left;
            int t = _bpmSelector.getBounds().top;
            int r = _bpmSelector.getBounds().left;
            int b = _bpmSelector.getBounds().bottom;

            int dw = r - l;
            int dh = (b - t) / 2;

            if (isTablet)
            {
                // When the view is wider than tall, each row shrinks to three quarters, which
                // shortens the beat list and moves Play up.
                dh = dh * 3 / 4;
            }

            int swlen = dw / 12;

            _tmpRect.left = l;
            _tmpRect.right = l + dw - swlen;
            _tmpRect.top = t;
            // The beat list spans three row heights, less one gap.
            _tmpRect.bottom = t + dh + dh + dh - swlen;

            _beatList.setBounds(_tmpRect);


            // tap
            getDrawingRect(_drawRect);
            _tmpRect.left = _bpmSelector.getBounds().left;
            _tmpRect.right = _bpmSelector.getBounds().right;
            _tmpRect.top = _bpmSelector.getBounds().bottom + swlen;
            _tmpRect.bottom = _drawRect.bottom - swlen;
            _tapBtn.setBounds(_tmpRect);


            // play
            _tmpRect.top = t + dh * 3;

            // Top was just set three rows below t, but bottom is left over from the Tap layout, so
            // Play shares Tap's bottom edge.
            _tmpRect.left = l;
            _tmpRect.right = _bpmSelector.getBounds().left - swlen;


            _playBtn.setBounds(_tmpRect);

        }
        catch(Throwable t)
        {
        }

    }



    /**
     * Schedules invalidate on the UI thread through the activity, so it can be called from any
     * thread. It does nothing when the activity is gone.
     */
    public void postRedrawUI()
    {
        Activity activity = activity();

        if (activity == null)
        {
            return;
        }

        try
        {
            activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        invalidate();
                    }
                }
            );
        }
        catch(Throwable t)
        {
        }
    }
    /**
     * Applies a relative tempo step from the selector; for example 218 + 5 gives 223, which setBPM
     * clamps to 220.
     */
    public void changeValue(float val)
    {
        try
        {
            setBPM(_bpm + val);

            postInvalidate();
        }
        catch(Throwable t)
        {
        }
    }

    /**
     * Clamps to [60, 220], so 50 becomes 60. The tempo is then pushed to the player if there is
     * one and reported to the activity.
     */
    public void setBPM(float val)
    {
        _bpm = val;

        if (_bpm < MIN_BPM)
        {
            _bpm = MIN_BPM;
        }
        else if (_bpm > MAX_BPM)
        {
            _bpm = MAX_BPM;
        }

        if (_player != null)
        {
            _player.setBPM(_bpm);
        }

        activity().onBPMChanged(_bpm);
    }






    /**
     * For Play, asks the activity to stop, or to start with fromStart true, according to the
     * button's on state when the click arrives.
     */
    public void onClick(int code)
    {
        switch(code)
        {
        case PLAY_BTN:

            try
            {

                    if (!_playBtn.isOn())
                    {
                        activity().stopPlay();
                    }
                    else
                    {
                        activity().startPlay(true);
                    }
                    break;

            }
            catch(Throwable t)
            {
            }
            break;

        case TAP_BTN:
            try
            {
                float val = _tapDetector.tap();

                // A tapped tempo outside [60, 220], such as 250, is ignored rather than clamped,
                // leaving the current tempo unchanged.
                if (val >= MIN_BPM && val <= MAX_BPM)
                {
                    setBPM(val);
                    postInvalidate();
                }
            }
            catch(Throwable t)
            {
            }
            break;
        }

    }
    public void playFeedback()
    {
    }

    private TapDetector _tapDetector = new TapDetector();




    /**
     * The flag is set before the try block, so it holds even if starting fails. The player gets
     * the current tempo before start, then synchronize, and a redraw is posted.
     */
    public void startPlay(boolean fromStart)
    {
        _isPlaying = true;

        try
        {
            _playBtn.switchOn();

            if (_player != null)
            {
                _player.setBPM(_bpm);
                _player.start(fromStart);
                _player.synchronize();

                postRedraw();
            }
        }
        catch(Throwable t)
        {
        }
    }

    /**
     * Mirrors startPlay: clears the flag first, then turns the button off, stops the player and
     * posts a redraw.
     */
    public void stopPlay()
    {
        _isPlaying = false;

        try
        {
            _playBtn.switchOff();

            if (_player != null)
            {
                _player.stop();
                postRedraw();
            }
        }
        catch(Throwable t)
        {
        }
    }

    /**
     * Every code plays sound 0. Nothing happens while there is no player.
     */
    public void playClick(int code)
    {
        if (_player == null)
        {
            return;
        }

        switch(code)
        {
        case TAP_BTN:
            _player.playSound(0);
            break;
        default:
            _player.playSound(0);
            return;
        }
    }



    public void redraw()
    {
        postInvalidate();
    }

    /**
     * Falls back to true when the activity is gone or its check throws.
     */
    public boolean canChangeBeat()
    {
        try
        {
            return activity().canChangeBeat();
        }
        catch(Throwable t)
        {
        }

        return true;
    }

    public void dirtyBeatDlg()
    {
        try
        {
            activity().dirtyBeatDlg();
        }
        catch(Throwable t)
        {
        }
    }

    public void playerBeatChanged(Player.EditLoop beat)
    {
        activity().playerBeatChanged(beat);
    }

    public void kitSoundChanged(int soundset)
    {
        activity().kitSoundChanged(soundset);
    }

    protected Player getPlayer()
    {
        return _player;
    }

    /**
     * Unlike postRedrawUI, this does not check for a missing activity; the resulting exception is
     * swallowed and no redraw happens.
     */
    public void postRedraw()
    {
        try
        {
            activity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    DrumsView.this.postInvalidate();
                }
            });
        }
        catch(Throwable t)
        {
        }
    }

    public void dontSlideAppMenu()
    {
        try
        {
            activity().dontSlideMenu();
        }
        catch(Throwable t)
        {
        }
    }

    /**
     * A null beat is ignored. Needs init to have run, since _player is created there.
     */
    public void setBeat(Player.EditLoop beat)
    {
        if (beat == null)
        {
            return;
        }

        _player.setTakt(beat);
    }

    /**
     * Maps a list position to a loop. Position 0 gives EditLoop(16, EMPTYLOOP44) and 1 gives
     * EditLoop(12, EMPTYLOOP34). Any other position p loads stored beat p - 2, so position 3 loads
     * beat 1.
     */
    public void onBeatChanged(int pos)
    {
        try
        {
            if (pos == 0)
            {
                _player.setTakt(new Player.EditLoop(16, Player.EMPTYLOOP44));

                return;
            }
            else if (pos == 1)
            {
                _player.setTakt(new Player.EditLoop(12, Player.EMPTYLOOP34));
                return;
            }

            int index = pos - 2;

            DataManager dm = activity().getDataManager();

            Player.EditLoop beat = dm.getBeat(index);

            // The player receives a new EditLoop built from the stored beat and its takt length,
            // not the object the data manager returned.
            Player.EditLoop beatCopy = new Player.EditLoop(
                beat.getTaktLen(),
                beat);


            _player.setTakt(beatCopy);
        }
        catch(Throwable t)
        {
        }
    }

    public void makeBeatVisible()
    {
        if (_beatList == null)
        {
            return;
        }

        _beatList.makeSelectionVisible();
    }

    /**
     * Registered on the player in init. It forwards beat and kit-sound notifications to the
     * activity and swallows any failure so it never reaches the player.
     */
    class BeatChangeListener implements Player.ITaktChangedListener
    {
        public void setTakt(Player.EditLoop beat)
        {
            try
            {
                playerBeatChanged(beat);
            }
            catch(Throwable t)
            {
            }
        }

        public void setKitSound(int soundSet)
        {
            try
            {
                kitSoundChanged(soundSet);
            }
            catch(Throwable t)
            {
            }
        }
    }
}
