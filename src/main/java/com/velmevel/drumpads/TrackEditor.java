/*
 * Draws and edits a vertically scrolling drum grid for an EditLoop: each takt is a block of rows,
 * and each row holds five channel cells beside a left margin used for labels. setBounds derives
 * the cell geometry from the view rectangle. initScroll turns _currentTakt/_currentPosition into
 * _scrollY, while draw works the other way and writes the topmost visible takt and row back into
 * those fields; the editing commands and setPlayerPosition act on that position. A touch either
 * drags and flings the list, using a Scroller polled by a 15 ms Timer, or as a tap toggles a cell
 * through hit, hitTakt and hitBar. During playback a 12 ms Timer only posts redraws, draw calls
 * syncScroll to derive the scroll from elapsed time, and touches and edits are refused. init must
 * run before any touch, because the fling and drag paths use the Scroller it creates, and
 * setTablet must come before setBounds.
 */
package com.velmevel.drumpads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;

import com.velmevel.drumpads.Player.EditLoop;
import com.velmevel.drumpads.Player.EditTakt;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

//-----------------------------------------------------
public class TrackEditor
{
    /**
     * Number of cell columns. setBounds divides the grid width by it, drawBar draws five cells per
     * row, and chanelByCol maps columns 0 to 4 only.
     */
    protected static final int CHANELS_COUNT = 5;

    /**
     * Callbacks into the host, held weakly through _redraw. getSync supplies the lock that draw
     * and syncScroll hold while reading the loop and the timing values.
     */
    public interface IRedraw
    {
        public void postRedraw();
        public Object getSync();
        public void playSound( int chanel, int volume );
        public long getPlayerStartTime();
        /**
         * Read by syncScroll as milliseconds per row: the scroll advances one _sampleHeight each
         * time this many milliseconds pass.
         */
        public double getTimeStep();
        public long getNextTickTime();
        public int getPlayerTakt();
        public int getPlayerTaktPos();

        /**
         * Called by setPlayerPosition with a takt index and a row inside that takt.
         */
        public void setPlayerPos( int takt, int pos );
    }

    // Member variables
    protected Rect _bounds = new Rect();
    /**
     * One cell rectangle reused by drawBar, which shifts it right by _sampleWidth for each column
     * before drawSamle paints it.
     */
    protected RectF _rct = new RectF();
    protected Rect _tmpRect = new Rect();
    /**
     * When null, draw and hit return at once and the editing commands do nothing.
     */
    protected EditLoop _beat = null;

	// Scrolling
    protected int _firstVisibleTakt = 0;
    /**
     * Pixel offset of the window top into the content, where content y 0 is the top of takt 0, row
     * 0. scrollTo keeps it within 0.._maxScrollY.
     */
    protected int _scrollY = 0;
    /**
     * Content height plus one window height, so _maxScrollY equals the content height and the last
     * takt can scroll up to the window top.
     */
    protected int _maxY = 0;
    protected int _maxScrollY = 0;

	// Drawing
    protected int _marginLeft = 0;
    protected int _sampleWidth = 0;
    protected int _sampleHeight = 0;
    protected int _samplePadding = 0;
    /**
     * Corner radius of the cells, set to 1/20 of the cell width.
     */
    protected float _r = 1;
    protected float _stroke = 1.0f;
    protected Paint _paint = new Paint( Paint.ANTI_ALIAS_FLAG );
    protected TextPaint _tpaint = new TextPaint( Paint.ANTI_ALIAS_FLAG );
	
    /**
     * Topmost visible takt and row as recorded by the last draw. initScroll turns them back into
     * _scrollY, and the editing commands act on this takt.
     */
    protected int _currentTakt = 0;
    protected int _currentPosition = 0;
    protected boolean _isAfterPos = false;

	// Touch events
    protected int _oldX = 0;
    protected int _oldY = 0;
    protected boolean _isSelected = false;
    protected boolean _isMovedByX = false;
    protected VelocityTracker _velocityTracker = null;
    protected boolean _isScrolling = false;
    /**
     * Vertical travel, in pixels, that turns a touch into a drag. init sets it to 1/28 of the
     * longer screen side, so 1920 px gives 68.
     */
    protected int _scrollDelta = 20;
    protected int _startScrollY = 0;
    /**
     * Velocity cap passed to computeCurrentVelocity, in pixels per second: three times the longer
     * screen side.
     */
    protected float _maxVelocity = 10;
    /**
     * Negated finger velocity. Moving the finger up raises _scrollY, so startScroll flings in the
     * scroll direction.
     */
    protected int _velocity = 0;
    protected int _activePointerId = 0;
    protected Scroller _scroller = null;

	// Control
    private long _startTime = 0;
    private int _startScroll = 0;
    /**
     * One field shared by the fling timer and the playback timer. Each start method cancels
     * whatever timer is stored here first, so only one of them runs at a time.
     */
    private Timer _timer = null;
    private boolean _isPlaying = false;
    protected boolean _isTablet = false;
	
	// Editing
    protected boolean _isChanged = false;
    /**
     * Takt filled by copyTakt and written back by pasteTakt. canPaste reports whether it is set.
     */
    protected EditTakt _clipTakt = null;

	// Other
    protected WeakReference< IRedraw > _redraw = null;

	//-----------------------------------------------------
	public TrackEditor( IRedraw redraw )
	{
		if( redraw != null )
		{
			_redraw = new WeakReference< IRedraw >( redraw );
		}
	}
	
	//-----------------------------------------------------
	public void init( Activity ctx )
	{
        // The longer display side is used, so the drag threshold and the velocity cap stay the
        // same in either orientation.
        android.view.Display display = ctx.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize( size );
        int width = size.x;
        int height = size.y;
        if (height > width)
        {
             width = height;
        }
		
        _scrollDelta = width / 28;
        _maxVelocity = 3 * width;

        // Must exist before handleTouchEvent runs, since ACTION_MOVE and ACTION_UP reach
        // stopScroll and startScroll, which use it.
        _scroller = new Scroller( ctx );

		_tpaint.setColor( 0xFF070707 );
	}

	//-----------------------------------------------------
	public void setBounds( Rect bounds )
	{
        // Example for a 720 px phone width: margin 40, cell width 680/5 = 136, height 136*4/5 =
        // 108, text size 39, padding 9, radius 6.8 and stroke about 3.24. On a tablet the height
        // is 68, the padding 7 and the stroke about 1.62.
        _bounds.set( bounds );

        _marginLeft = _bounds.width() / 18;
        _sampleWidth = ( _bounds.width() - _marginLeft ) / CHANELS_COUNT;
        // _isTablet is read here, so setTablet has to be called before setBounds for the tablet
        // sizes to take effect.
        if ( _isTablet == true )
        {
             _sampleHeight = _sampleWidth / 2;
        }
        else
        {
             _sampleHeight = _sampleWidth * 4 / 5;
        }

        _tpaint.setTextSize( _sampleHeight * 11 / 30 );

        if ( _isTablet == true )
        {
             _samplePadding = _sampleWidth / 18;
        }
        else
        {
             _samplePadding = _sampleWidth / 14;
        }

        _r = _sampleWidth / 20.0f;
        _stroke = _sampleWidth / 42.0f;
        if ( _isTablet == true )
        {
             _stroke /= 2.0f;
        }

        // Keeps outlines at least one pixel wide on narrow views.
        if( _stroke < 1.0f )
        {
             _stroke = 1.0f;
        }

        // Cell height has just changed, so the scroll range and the offset of the current row are
        // recomputed from the stored takt and row.
        initScroll();
    }
	
	//-----------------------------------------------------
    protected void initScroll()
    {
        if( _beat == null )
        {
            _scrollY = 0;
            _maxY = 0;
            _maxScrollY = 0;
            return;
        }

        int taktsCount = _beat.getTaktsCount();
        int taktH = _beat.getTaktLen() * _sampleHeight;
        int windowH = _bounds.height();
        // Example: 4 takts of 16 rows at 108 px give taktH 1728 and a content height of 6912, so
        // _maxScrollY is 6912 whatever the window height.
        _maxY = taktH * taktsCount + windowH;
        _maxScrollY = _maxY - windowH;

        // Places the current row at the window top. Takt 2, row 3 gives 2*1728 + 3*108 = 3780. The
        // value is not clamped here, only in scrollTo.
        _scrollY = _currentTakt * taktH + _currentPosition * _sampleHeight;
    }
	
	//-----------------------------------------------------
    protected void setBeat( EditLoop beat )
    {
        // A new loop starts at its first row and counts as unchanged.
        _beat = beat;
        _currentTakt = 0;
        _currentPosition = 0;
        _isChanged = false;

        initScroll();
    }

    //-----------------------------------------------------
    public void setBeatChanged( boolean isChanged )
    {
        _isChanged = isChanged;
    }

    //-----------------------------------------------------
    public boolean isChanged()
    {
        return _isChanged;
    }

	//-----------------------------------------------------
	// Get mode of work (playing does not give to scroll)
    public boolean isPlaying()
    {
         return _isPlaying;
    }

	//-----------------------------------------------------
	// Draw
    protected void draw( Canvas canvas )
    {
        try
        {
            if( _beat == null )
            {
                return;
            }

            // While playing, the scroll is taken from the playback clock before layout, so each
            // frame shows the row that matches elapsed time.
            if( _isPlaying )
            {
                syncScroll();
            }

            int taktsCount = _beat.getTaktsCount();
            int taktH = _beat.getTaktLen() * _sampleHeight;
            int windowH = _bounds.height();

            // Content y of the window bottom, used to stop drawing at the first takt that reaches
            // past it.
            int bottomY = _scrollY + windowH;
            boolean first = false;

            int y = 0;
            // The highlight band sits at canvas y 0 and is one row tall. It stays fixed while rows
            // scroll under it, marking the row at the window top.
            drawPlayBar( canvas, y );
            // The takts are read under the host's sync object, the same lock syncScroll takes.
            synchronized( _redraw.get().getSync() )
            {
                for( int pos = 0; pos < taktsCount; ++pos )
                {
                    int bottom = y + taktH;
                    // The first takt reaching below the scroll top is the topmost visible one. It
                    // becomes _currentTakt and is the only takt told to record its first visible
                    // row.
                    if( bottom > _scrollY )
                    {
                        if( first == false )
                        {
                            _currentTakt = pos;
                            drawTakt( canvas, pos, y, bottomY, true );
                            first = true;
                        }
                        else
                        {
                            drawTakt( canvas, pos, y, bottomY, false );
                        }
                    }

                    // Checked after drawing, so the takt that crosses the window bottom is still
                    // drawn before the loop ends.
                    if( bottom > bottomY )
                    {
                        break;
                    }

                    y = bottom;
                }
            }
        }
        catch( Throwable ex )
        {
        }
    }

	//-----------------------------------------------------
	// Hit the screen
    protected void hit( int x, int y )
    {
        try
        {
            if( _beat == null )
            {
                return;
            }

            // Cells cannot be toggled during playback.
            if ( _isPlaying == true )
            {
                return;
            }

            // Check the hit in the beats area
            int left = _bounds.left + _marginLeft;
            // Distance from the left edge of the first cell column. Taps in the label margin are
            // ignored.
            int chanelX = x - left;
            if( chanelX < 0 )
            {
                return;
            }

            int taktsCount = _beat.getTaktsCount();
            int taktH = _beat.getTaktLen() * _sampleHeight;
            int windowH = _bounds.height();

            int bottomY = _scrollY + windowH;

            // Tap position in content coordinates. With _scrollY 3780 and a tap 100 px below the
            // view top, top is 3880.
            int top = _scrollY + y - _bounds.top;
            if( top < 0 )
            {
                return;
            }

            // Checking the hit into the takt
            int pos;
            int y1 = 0;
            // Finds the takt that contains top and leaves y1 at that takt's top. With taktH 1728
            // and top 3880, the loop stops at pos 2 with y1 3456.
            for( pos = 0; pos < taktsCount; ++pos )
            {
                int bottom = y1 + taktH;
                if( bottom > top )
                {
                    break;
                }

                if( bottom > bottomY )
                {
                    pos = -1;
                    break;
                }

                y1 = bottom;
            }

            // pos equals taktsCount when the tap falls in the empty space below the last takt,
            // which the scroll range allows.
            if( ( pos < 0 ) || ( pos >= taktsCount ) )
            {
                return;
            }

            hitTakt( chanelX, top, pos, y1 );
        }
        catch( Throwable e )
        {
        }
    }

	//-----------------------------------------------------
	// Hot in the takt area
    protected void hitTakt( int chanelX, int top, int pos, int y1 )
    {
        // Walks the rows of the takt from its top. Continuing the example, row bottoms 3564, 3672
        // and 3780 lie at or above 3880 and 3888 does not, so the tap hits row 3.
        EditTakt takt = _beat.getTakt( pos );
        if( takt == null )
        {
            return;
        }

        int taktLen = _beat.getTaktLen();
        int pos1;
        for( pos1 = 0; pos1 < taktLen; ++pos1 )
        {
            int bottom = y1 + _sampleHeight;
            if( bottom > top )
            {
                break;
            }

            y1 = bottom;
        }
        if( pos1 >= taktLen )
        {
            return;
        }

        hitBar( takt, pos1, chanelX );
    }

	//-----------------------------------------------------
	// Hot in beat area
    protected void hitBar( EditTakt takt, int pos, int chanelX )
    {
        // Column index from the horizontal offset. A tap past the fifth column gives column 5 or
        // more, which chanelByCol maps to -1.
        int col = chanelX / _sampleWidth;
        int chanel = chanelByCol( col );
        if( chanel < 0 )
        {
            return;
        }

        // Values cycle on each tap. Channel 0 goes 0 → 2 → 1 → 3 → 0, the other channels go 0 → 2
        // → 1 → 0, and a value of 3 on any channel goes to 0.
        int v = takt.getSampleVlue( pos, chanel );
        int vn = 0;
        if( v == 0 )
        {
            vn = 2;
        }
        else if( v == 2)
        {
            vn = 1;
        }
        else if( ( v != 3 ) && ( chanel == 0 ) )
        {
            vn = 3;
        }

        takt.setSample( pos, chanel, vn );

        _isChanged = true;

        // The new value is passed as the volume, so a cleared cell plays with volume 0.
        IRedraw redraw = _redraw.get();
        redraw.postRedraw();
        redraw.playSound( chanel, vn );
    }

 	//-----------------------------------------------------
	// Drawing takt
    protected void drawTakt( Canvas canvas, int taktPos, int y, int bottomY, boolean first )
    {
        EditTakt takt = _beat.getTakt( taktPos );
        if( takt == null )
        {
                return;
        }

        int taktLen = _beat.getTaktLen();
        int top = y;
        boolean firstBar = true;
        for( int pos = 0; pos < taktLen; ++pos )
        {
            int bottom = top + _sampleHeight;
            // Rows wholly above the scroll top are skipped. The first drawn row of the topmost
            // takt becomes _currentPosition.
            if( bottom > _scrollY )
            {
                if( first == true && firstBar == true )
                {
                    _currentPosition = pos;
                    firstBar = false;
                    if( bottom == _scrollY )
                         _isAfterPos = true;
                    else
                         _isAfterPos = false;
                }

                drawBar( canvas, takt, pos, top, taktPos );
            }

            top += _sampleHeight;
            // Ends the loop once the next row would start below the window bottom.
            if( top > bottomY )
            {
                break;
            }
        }
    }

	//-----------------------------------------------------
	// Drawing the line of player position
    protected void drawPlayBar( Canvas canvas, int top )
    {
        _tmpRect.left = _bounds.left;
        _tmpRect.right = _bounds.right;
        _tmpRect.top = top;
        _tmpRect.bottom = top + _sampleHeight;

        _paint.setStyle( Paint.Style.FILL_AND_STROKE );
        _paint.setColor( 0xFFFBF8CB );

        canvas.drawRect( _tmpRect, _paint );
    }

	//-----------------------------------------------------
    protected void drawBar( Canvas canvas, EditTakt takt, int barPos, int top, int taktPos )
    {
        int x = _bounds.left;
        // Turns the content y into a canvas y inside the view bounds.
        int y = top - _scrollY + _bounds.top;
        int chanelLeft = x + _marginLeft;

        float oldStroke = _paint.getStrokeWidth();

        // Every fourth row except row 0 gets a circle in the left margin: with 16 rows, rows 4, 8
        // and 12. Its outline colour differs for the intro takt.
        if( ( barPos != 0 ) && ( ( barPos % 4 ) == 0 ) )
        {
             int cx = x + ( _marginLeft / 2 );
             int cy = y + ( _sampleHeight / 2 );
             int cr = _marginLeft / 5;
             _paint.setStyle( Paint.Style.FILL_AND_STROKE );
             _paint.setColor( 0xFFFBFBFB );
             canvas.drawCircle( cx, cy, cr, _paint );
             
             _paint.setStyle( Paint.Style.STROKE );
             if( takt != _beat._intro )
             {
                 _paint.setColor( 0xFF070707 );
             }
             else
             {
                 _paint.setColor( 0xFFDD3727 );
             }
             _paint.setStrokeWidth( _stroke );
             canvas.drawCircle( cx, cy, cr, _paint );
             
             _paint.setStrokeWidth( oldStroke );
        }

        _rct.set( chanelLeft + _samplePadding, 
                                y + _samplePadding,
                                chanelLeft + _sampleWidth - _samplePadding,
                                y + _sampleHeight - _samplePadding );
        // Columns are drawn left to right in chanelByCol order, so channel 3 is leftmost and
        // channel 4 rightmost, matching the mapping hitBar uses.
        drawSamle( canvas, oldStroke, takt.getSampleVlue( barPos, chanelByCol( 0 ) ) );
        _rct.left += _sampleWidth;
        _rct.right += _sampleWidth;
        drawSamle( canvas, oldStroke, takt.getSampleVlue( barPos, chanelByCol( 1 ) ) );
        _rct.left += _sampleWidth;
        _rct.right += _sampleWidth;
        drawSamle( canvas, oldStroke, takt.getSampleVlue( barPos, chanelByCol( 2 ) ) );
        _rct.left += _sampleWidth;
        _rct.right += _sampleWidth;
        drawSamle( canvas, oldStroke, takt.getSampleVlue( barPos, chanelByCol( 3 ) ) );
        _rct.left += _sampleWidth;
        _rct.right += _sampleWidth;
        drawSamle( canvas, oldStroke, takt.getSampleVlue( barPos, chanelByCol( 4 ) ) );

        // Row 0 carries the takt label. Without an intro the index is shown 1-based. With an intro
        // the index is shown as is, and the intro shows "i" instead.
        if( barPos == 0 )
        {
            String s;
            if( _beat._intro == null )
            {
                ++taktPos;
            }

            if( takt == _beat._intro )
            {
                _tpaint.setColor( 0xFFDD3727 );
                s = "i";
            }
            else
            {
                _tpaint.setColor( 0xFF070707 );
                s = "" + taktPos;
            }

            _tpaint.getTextBounds( s, 0, s.length(), _tmpRect );
            // Puts the text baseline so the text is centred vertically in the row, and centres it
            // horizontally in the left margin.
            y += _tmpRect.height() + ( _sampleHeight - _tmpRect.height() ) / 2;
            x += ( _marginLeft - _tmpRect.width() ) / 2;

            canvas.drawText( s, x, y, _tpaint );
        }
    }

	//-----------------------------------------------------
    protected void drawSamle( Canvas canvas, float oldStroke, int sample )
    {
        // Fill colour comes from the cell value: zero has one colour, 3 another, other odd values
        // a third, and even non-zero values a fourth. A dark outline follows.
        int color = 0xFF444444;

        if( sample == 0 )
        {
            color = 0xFFB9BACC;
        }
        else if( ( sample % 2 ) != 0 )
        {
            if( sample == 3 )
            {
                color = 0xFFFBF8CB;
            }
            else
            {
                color = 0xFFF68121;
            }
        }
        else
        {
           color = 0xFFDD3727;
        }

        _paint.setColor( color );
        _paint.setStyle( Paint.Style.FILL );
        canvas.drawRoundRect( _rct, _r, _r, _paint );

        _paint.setStrokeWidth( _stroke );
        _paint.setColor( 0xFF070707 );
        _paint.setStyle( Paint.Style.STROKE );
        canvas.drawRoundRect( _rct, _r, _r, _paint );
        // Restores the width saved by drawBar, so other paint users keep their own stroke.
        _paint.setStrokeWidth( oldStroke );
    }

	//-----------------------------------------------------
	// Scrolling control
    public void scrollTo( int scrollY )
    {
        // Clamps to 0.._maxScrollY and posts a redraw only when the value changes. With
        // _maxScrollY 0, any request leaves the scroll at 0.
        int oldScroll = _scrollY;
        _scrollY = scrollY;
        if( _scrollY < 0 )
        {
             _scrollY = 0;
        }
        if( _scrollY > _maxScrollY )
        {
             _scrollY = _maxScrollY;
        }
        if( oldScroll != _scrollY )
        {
            if( _redraw != null )
            {
                _redraw.get().postRedraw();
            }
        }
    }

	//-----------------------------------------------------
    private void onSecondaryPointerUp( MotionEvent ev )
    {
        // If the lifted finger was the tracked one, tracking moves to the other of the first two
        // pointers. The anchors are re-based so the absolute drag formula continues without a
        // jump, and the tracker is cleared so the fling does not mix two fingers' motion.
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId( pointerIndex );
        if( pointerId == _activePointerId )
        {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            _oldX = ( int ) ev.getX( newPointerIndex );
            _oldY =  ( int ) ev.getY( newPointerIndex );
            _startScrollY = _scrollY;
            _activePointerId = ev.getPointerId( newPointerIndex );
            if( _velocityTracker != null )
            {
                 _velocityTracker.clear();
            }
        }
    }

	//-----------------------------------------------------
    public boolean handleTouchEvent( MotionEvent ev )
    {
        boolean result = false;

        // While playing, touches are left unconsumed, so the list cannot be dragged or tapped.
        if( _isPlaying == true )
        {
            return false;
        }

        if( _velocityTracker == null )
        {
             _velocityTracker = VelocityTracker.obtain();
        }
        // Every event of the gesture is fed to the tracker, which is released on up or cancel.
        _velocityTracker.addMovement( ev );

        final int action = ev.getActionMasked();
        final int pointerIndex = ev.getActionIndex();
        // These coordinates come from pointer index 0. Moves use the tracked pointer instead,
        // through activeIndex.
        final int x= ( int ) ev.getX();
        final int y = ( int ) ev.getY();
        switch( action )
        {
            case MotionEvent.ACTION_DOWN:
            {
                _isScrolling = false;
                _isSelected = false;
                _isMovedByX = false;
                // Only a down inside the bounds arms the gesture. From then on every event returns
                // true until the next down.
                if( _bounds.contains( x, y ) == true )
                {
                    _isSelected = true;
                    _oldX = x;
                    _oldY = y;
                    final int pointerId = ev.getPointerId( ev.getActionIndex() );
                    _activePointerId = pointerId;
                    _startScrollY = _scrollY;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE:
            {
                if( _isSelected == false )
                {
                    break;
                }

                // Moves follow the tracked finger, which is not always pointer 0. Pointer 0 stands
                // in when the tracked finger lifted outside a scroll.
                final int activeIndex = Math.max( 0, ev.findPointerIndex( _activePointerId ) );
                final int activeY = ( int ) ev.getY( activeIndex );
                int dy = activeY - _oldY;
                if( dy < 0)
                {
                     dy = -dy;
                }
                // Once the vertical travel passes the threshold, for example 69 px against 68, the
                // gesture stays a drag until it ends.
                if( dy > _scrollDelta )
                {
                     _isScrolling = true;
                     // A drag takes over from a fling that is still running.
                     stopScroll();
                }
                if( _isScrolling == true )
                {
                    // Units of 1000 give pixels per second, capped by _maxVelocity.
                    _velocityTracker.computeCurrentVelocity( 1000, _maxVelocity );
                    _velocity = -( int ) _velocityTracker.getYVelocity( _activePointerId );
                    // The offset is measured from the scroll at touch-down, not incrementally.
                    // _oldY and _startScrollY are only re-based when the pointer changes.
                    scrollTo( _startScrollY + _oldY - activeY );
                }
                else
                {
                    // Check the crosswise movement
                    int dx = _oldX - x;
                    if( dx < 0)
                    {
                         dx = -dx;
                    }
                    if( dx >=_sampleWidth )
                    {
                         _isMovedByX = true;
                    }
                }
            }
            break;
            // A cancelled gesture ends with no tap and no fling.
            case MotionEvent.ACTION_CANCEL:
            {
                if( _isSelected == false )
                {
                    break;
                }

                _isSelected = false;
                _isScrolling = false;
                _isMovedByX = false;
                if( _velocityTracker != null )
                {
                    _velocityTracker.recycle();
                    _velocityTracker = null;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            {
                if( _isSelected == false )
                {
                    break;
                }

                boolean lclick = false;

                // A drag sets its final position and then flings from there with the last measured
                // velocity.
                if( _isScrolling == true )
                {
                    scrollTo( _startScrollY + _oldY - y );
                    startScroll();
                }
                else
                {
                    // A tap counts only when no fling timer was running. Touching a moving list
                    // just stops it, using the down coordinates, without toggling a cell.
                    lclick = ( _timer == null ) && ( _isMovedByX == false );
                    stopScroll();
                }

                _isScrolling = false;
                if( _velocityTracker != null )
                {
                    _velocityTracker.recycle();
                    _velocityTracker = null;
                }

                if( lclick == true )
                {
                    hit( _oldX, _oldY );
                }

                _isMovedByX = false;
            }
            break;
            // A second finger is taken over only during a drag. Otherwise the event is not
            // consumed.
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                if( _isSelected == false )
                {
                    break;
                }

                if( _isScrolling == false )
                {
                    return false;
                }

                _oldX =( int ) ev.getX( pointerIndex );
                _oldY =  ( int ) ev.getY( pointerIndex );
                _startScrollY = _scrollY;
                final int pointerId = ev.getPointerId( pointerIndex );
                _activePointerId = pointerId;
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
            {
                if( _isSelected == false )
                {
                    break;
                }

                if( _isScrolling == false )
                {
                    return false;
                }

                onSecondaryPointerUp( ev );
            }
            break;
        }

        if( _isSelected == true )
        {
             result = true;
        }

        return result;
    }
	
	//-----------------------------------------------------
	//Timer object
    private void startTimer()
    {
         stopTimer();

         // A daemon timer calls onTimerScroll every 15 ms on its own thread, so scrollTo and
         // postRedraw run off the UI thread.
         _timer = new Timer( true );
         TimeScrollWorker scrollWorker = new TimeScrollWorker();
         _timer.schedule( scrollWorker, 0, 15 );
    }

	//-----------------------------------------------------
    private void stopTimer()
    {
        if( _timer == null )
        {
            return;
        }

        // Cancelling and then purging drops any pending task, and clearing the field lets the tap
        // check in ACTION_UP see that no fling is running.
        _timer.cancel();
        _timer.purge();
        _timer = null;
    }

	//-----------------------------------------------------
    private void startTimerPlay()
    {
         stopTimerPlay();

         // A 12 ms timer that only posts redraws. The scroll position itself is worked out in
         // syncScroll during draw.
         _timer = new Timer( true );
         TimePlayWorker playWorker = new TimePlayWorker();
         _timer.schedule( playWorker, 0, 12 );

         _isPlaying = true;
         // Playback time is measured from the host's start time, not from when this timer started.
         _startTime = _redraw.get().getPlayerStartTime();
    }

	//-----------------------------------------------------
    private void stopTimerPlay()
    {
        // Cleared even when no timer exists, so stopPlay always leaves editing mode.
        _isPlaying = false;

        if( _timer == null )
        {
            return;
        }

        _timer.cancel();
        _timer.purge();
        _timer = null;
    }

	//-----------------------------------------------------
    protected void startScroll()
    {
        // Vertical fling only, bounded to the same range scrollTo enforces.
        _scroller.fling( 0, _scrollY, 0, _velocity, 0, 0, 0, _maxScrollY );

        startTimer();
    }

	//-----------------------------------------------------
    protected void stopScroll()
    {
        stopTimer();

        // Forcing the Scroller to finish ends the animation, so a later onTimerScroll that is
        // already queued just stops.
        if( _scroller.isFinished() == false )
        {
            _scroller.forceFinished( true );
        }
    }

	//-----------------------------------------------------
    protected void onTimerScroll()
    {
        boolean result = true;
        if( _scroller.isFinished() == true )
        {
            stopScroll();
            return;
        }

        // Advances the animation. A false result means it has finished, and the timer is stopped
        // after the last position is applied.
        result = _scroller.computeScrollOffset();
        scrollTo( _scroller.getCurrY() );

        if( result == false )
        {
            stopScroll();
        }
    }

	//-----------------------------------------------------
	// Play control
    public void startPlay()
    {
        try
        {
            if( _redraw == null )
            {
                return;
            }

            // Order matters: the fling is stopped, the scroll is aligned to the player's position,
            // and then the play timer records the start time.
            stopScroll();
            initScrollByPlayer();
            startTimerPlay();
        }
        catch( Throwable e )
        {
        }
    }

    private void initScrollByPlayer()
    {
        IRedraw redraw = _redraw.get();

        _currentTakt = redraw.getPlayerTakt();
        _currentPosition = redraw.getPlayerTaktPos();

        initScroll();

        // Scroll at the player's position. syncScroll adds elapsed rows to this value.
        _startScroll = _scrollY;
    }

	//-----------------------------------------------------
    public void stopPlay()
    {
        stopTimerPlay();
    }

	//-----------------------------------------------------
    protected synchronized void onTimerPlay()
    {
        // Runs on the timer thread and only asks for a redraw. The scroll is computed in draw
        // through syncScroll.
        _redraw.get().postRedraw();
    }

	//-----------------------------------------------------
    private void syncScroll()
    {
        IRedraw redraw = _redraw.get();

        synchronized( redraw.getSync() )
        {
            // Milliseconds since playback began. Before the start time the scroll is left alone.
            long ts = SystemClock.uptimeMillis();
            ts -= _startTime;
            if( ts < 0 )
            {
                return;
            }
            double timeStep = redraw.getTimeStep();
            // One row per timeStep ms. With timeStep 125, row height 108 and 1000 ms elapsed, the
            // scroll advances 8 rows, which is 864 px.
            int Y = ( int )( _startScroll + ts * _sampleHeight / timeStep );

            int introOffset = 0;
            // A loop that is only its intro replays the intro, as the player does.
            if( _beat.hasIntro() == true && _beat.getTaktsCount() > 1 )
            {
                introOffset = _beat.getTaktLen() * _sampleHeight;
            }
            // Wraps past the content end by the content height, less one takt when the loop has an
            // intro and more takts. With content 6912, an intro takt of 1728 and Y 7000, the
            // result is 1816, row 0 of takt 1. Without an intro it is 88.
            while( Y > _maxScrollY )
            {
                Y -= _maxScrollY - introOffset;
            }

            _scrollY = Y;
            redraw.postRedraw();
        }
    }

	//-----------------------------------------------------
    public void onBpmChanged()
    {
        // Re-anchors on a tempo change: the start time becomes the next tick and the scroll is
        // taken from the player's current row, so the new timeStep applies from here on.
        if( _isPlaying == true )
        {
            try
            {
                IRedraw redraw = _redraw.get();

                _startTime = redraw.getNextTickTime();

                _currentTakt = redraw.getPlayerTakt();
                _currentPosition = redraw.getPlayerTaktPos();

                initScroll();

                _startScroll = _scrollY;
            }
            catch( Throwable ex )
            {
            }
        }
    }

	//-----------------------------------------------------
    public void setTablet( boolean isTablet )
    {
         // Read by setBounds, so it has to be set before the geometry is computed.
         _isTablet = isTablet;
    }

	//-----------------------------------------------------
    protected void setPlayerPosition()
    {
        if( _isPlaying == false )
        {
            try
            {
                // Steps one row forward, wrapping to the next takt and after the last takt back to
                // takt 0. For example, row 15 of takt 3 in a loop of 4 takts of 16 rows becomes
                // row 0 of takt 0.
                if( _isAfterPos == true )
                {
                    ++_currentPosition;
                    if( _currentPosition >= _beat.getTaktLen() )
                    {
                        _currentPosition = 0;
                        ++_currentTakt;
                        if( _currentTakt >= _beat.getTaktsCount() )
                        {
                            _currentTakt = 0;
                        }
                    }
                }

                IRedraw redraw = _redraw.get();
                redraw.setPlayerPos( _currentTakt, _currentPosition );
            }
            catch( Throwable ex )
            {
            }
        }
    }

	//-----------------------------------------------------
	// Editing
	// Takt inserting
    public void insertTakt()
    {
        if( _isPlaying == true )
        {
            return;
        }

        if( _currentTakt < 0 )
        {
            return;
        }

        if( _beat == null )
        {
            return;
        }

        try
        {
            _isChanged = true;

            // An empty takt with the loop's row count goes in after the current one. The new takt
            // becomes current at row 0, and initScroll brings it to the window top.
            EditTakt takt = new EditTakt( _beat.getTaktLen() );

            _beat.insertTakt( _currentTakt + 1, takt );
            ++_currentTakt;

            _currentPosition = 0;

            initScroll();

            IRedraw redraw = _redraw.get();
            redraw.postRedraw();
        }
        catch( Throwable e )
        {
        }
    }

	//-----------------------------------------------------
	// Takt clipboard operations
    public void copyTakt()
    {
        if( _isPlaying == true )
        {
            return;
        }

        if( _currentTakt < 0 )
        {
            return;
        }

        if( _beat == null )
        {
            return;
        }

        try
        {
            // The clipboard is cleared first, so a failure while copying leaves nothing to paste.
            _clipTakt = null;

            EditTakt takt = _beat.getTakt( _currentTakt );

            EditTakt clipTakt = new EditTakt( _beat.getTaktLen() );
            // A missing source takt gives an empty clipboard takt of the loop's row count.
            if( takt != null )
            {
                clipTakt.copyFromDrumtakt( 0, takt );
            }

            _clipTakt = clipTakt;
        }
        catch( Throwable e )
        {
        }
    }

	//-----------------------------------------------------
    public boolean canPaste()
    {
        return _clipTakt != null ;
    }

	//-----------------------------------------------------
    public void pasteTakt()
    {
        if( _isPlaying == true )
        {
            return;
        }

        if( _currentTakt < 0 )
        {
            return;
        }

        if( ( _beat == null ) || ( _clipTakt == null ) )
        {
            return;
        }

        try
        {
            _isChanged = true;

            EditTakt takt = _beat.getTakt( _currentTakt );
            if( takt != null )
            {
                // Overwrites the current takt's contents from the clipboard. The scroll is
                // unchanged, and only a redraw is posted.
                takt.copyFromDrumtakt( 0, _clipTakt );

                IRedraw redraw = _redraw.get();
                redraw.postRedraw();
            }
        }
        catch( Throwable e )
        {
        }
    }

	//-----------------------------------------------------
	// Takt cloning
    public void cloneTakt()
    {
        if( _isPlaying == true )
        {
            return;
        }

        if( _currentTakt < 0 )
        {
            return;
        }

        if( _beat == null )
        {
            return;
        }

        try
        {
            _isChanged = true;

            EditTakt takt = _beat.getTakt( _currentTakt );

            // Same as insertTakt, except the new takt is filled from the current one before it is
            // inserted after it.
            EditTakt clipTakt = new EditTakt( _beat.getTaktLen() );
            if( takt != null )
            {
                clipTakt.copyFromDrumtakt( 0, takt );
            }

            _beat.insertTakt( _currentTakt + 1, clipTakt );
            ++_currentTakt;

            _currentPosition = 0;

            initScroll();

            IRedraw redraw = _redraw.get();
            redraw.postRedraw();
        }
        catch( Throwable e )
        {
        }
    }

	//-----------------------------------------------------
	// Delete takt
    public void deleteTakt()
    {
        if( _isPlaying == true )
        {
            return;
        }

        if( _currentTakt < 0 )
        {
            return;
        }

        if( _beat == null )
        {
            return;
        }

        try
        {
            _isChanged = true;

            int taktLen = _beat.getTaktLen();

            // Moves to the last row of the previous takt. Deleting takt 2 with 16 rows leaves takt
            // 1, row 15 at the window top, and deleting takt 0 stays at takt 0, row 0.
            _beat.removeTakt( _currentTakt );
            --_currentTakt;
            _currentPosition = taktLen - 1;

            if( _currentTakt < 0 )
            {
                _currentTakt = 0;
                _currentPosition = 0;
            }

            initScroll();

            IRedraw redraw = _redraw.get();
            redraw.postRedraw();
        }
        catch( Throwable e )
        {
        }
    }

	//-----------------------------------------------------
    public String getBarName()
    {
        String text = "";

        try
        {
            int taktPos = _currentTakt;
            if( taktPos < 0 )
            {
                return text;
            }

            // Same labelling as drawBar. Without an intro takt 0 reads "1". With an intro, index 0
            // reads "i" and takt 2 reads "2".
            if( _beat._intro == null )
            {
                ++taktPos;
            }

            if( ( taktPos == 0 ) && ( _beat._intro != null ) )
            {
                text = "i";
                return text;
            }

            text = "" + taktPos;
         }
         catch( Throwable e )
         {
         }

         return text;
    }

	//-----------------------------------------------------
    public int getTaktsCount()
    {
        int count = 0;
        if( _beat == null )
        {
            return count;
        }

        count = _beat.getTaktsCount();
        return count;
    }

	//-----------------------------------------------------
    public void setKitSound( int sound )
    {
        if( _isPlaying == true )
        {
            return;
        }

        if( _currentTakt < 0 )
        {
            return;
        }

        if( _beat == null )
        {
            return;
        }

        try
        {
             // Marks the loop changed only when the kit sound actually differs.
             if( _beat.getKitSound() != sound )
             {
                 _beat.setKitSound( sound );
                 _isChanged = true;
             }
        }
        catch( Throwable e )
        {
        }
    }

	//-----------------------------------------------------
    protected int chanelByCol( int xPos )
    {
        // Maps a screen column to a channel: columns 0 to 3 give channels 3 to 0 in reverse,
        // column 4 gives channel 4, and any other value gives -1, which hitBar treats as a miss.
        int chanel = -1;
        switch( xPos )
        {
            case 0: chanel = 3; break;
            case 1: chanel = 2 ; break;
            case 2: chanel = 1; break;
            case 3: chanel = 0; break;
            case 4: chanel = 4; break;
        }
        return chanel;
    }

	//-----------------------------------------------------
	//Threads
    class TimeScrollWorker extends TimerTask
    {
        /**
         * Runs on the Timer thread every 15 ms until stopTimer cancels it.
         */
        public void run()
        {
             onTimerScroll();
        }
    }

	//-----------------------------------------------------
    class TimePlayWorker extends TimerTask
    {
        /**
         * Runs on the Timer thread every 12 ms until stopTimerPlay cancels it.
         */
        public void run()
        {
             onTimerPlay();
        }
    }

}
