package com.velmevel.drumpads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The sequencer: holds the beat, plays it row by row on the main looper and sounds each row
 * through SoundPlayer from the beat's kit.
 */
public class Player
{
	public interface ITaktChangedListener
	{
		void setTakt(EditLoop beat);
		void setKitSound(int kitSound);
	}

	public interface BPMChangeListener
	{
		void signalChange();
	}

	/**
	 * Presets: one String[] a takt, one string a channel (0 hi-hat, 1 ride, 2 snare, 3 kick,
	 * 4 crash), one character a row, as in the beat files ('-' is 0).
	 */
	public static final String[][] LOOP1 = { // Straight Rock
		{ "2-2-2-2-2-2-2-2-", "", "----2-------2---", "2-------2-------", "2" },
		{ "2-2-2-2-2-2-2-2-", "", "----2-------2---", "2-------2-2-----", "" } };
	public static final String[][] LOOP2 = { // Shuffle
		{ "2--12--12--12--1", "", "----2-------2---", "2-----1-2-----1-", "" } };
	public static final String[][] LOOP3 = { // Rock 2
		{ "2-2-2-2-2-2-2-3-", "", "----2-------2--1", "2-----2-2-------", "" } };
	public static final String[][] LOOP4 = { // Hi-Hat click
		{ "2121212121212121", "", "----2-------2---", "2-------2-------", "" } };
	public static final String[][] LOOP5 = { // 3/4 Rock
		{ "2-2-2-2-2-2-", "", "----2---2---", "2-------1-2-", "" } };
	public static final String[][] LOOP6 = { // Crazy Breaks
		{ "2-2-3-2-2-2-3-2-", "", "----2--1-2--2-12", "2--2--2---2-2---", "" },
		{ "2-2-2-3-2-2-2-3-", "", "-1--2--1-1--2222", "2-2---2--2--2---", "" } };
	public static final String[][] LOOP7 = { // Motown
		{ "--2---2---2---2-", "", "2---2---2---2---", "2-1-2-1-2-1-2-1-", "" } };
	public static final String[][] LOOP8 = { // Lazy Groove
		{ "", "2-1-2-1-2-1-2-1-", "----2-------2---", "2------1--2-----", "" } };
	public static final String[][] EMPTYLOOP3 = { { "------------" } };
	public static final String[][] EMPTYLOOP4 = { { "----------------" } };
	public static final String[][] EMPTYLOOP34 = EMPTYLOOP3;
	public static final String[][] EMPTYLOOP44 = EMPTYLOOP4;

	protected static final int CHANELS_COUNT = 5;

	/**
	 * Samples of each kit (0 Rock, 1 Country, 2 Disco): a row a channel, a column a value 1..4.
	 */
	protected static final int[][][] KITS = {
		{ { R.raw.hh1, R.raw.hh2, R.raw.ohh1, R.raw.ohh2 },
		  { R.raw.r1, R.raw.r2, R.raw.r2, R.raw.r2 },
		  { R.raw.sn1, R.raw.sn2, R.raw.sn2, R.raw.sn2 },
		  { R.raw.b1, R.raw.b2, R.raw.b3, R.raw.b3 },
		  { R.raw.c1, R.raw.c2, R.raw.c3, R.raw.c4 } },
		{ { R.raw.country_hh1, R.raw.country_hh2, R.raw.country_ohh1, R.raw.country_ohh2 },
		  { R.raw.country_r1, R.raw.country_r2, R.raw.country_r2, R.raw.country_r2 },
		  { R.raw.country_sn1, R.raw.country_sn2, R.raw.country_sn2, R.raw.country_sn2 },
		  { R.raw.country_b1, R.raw.country_b2, R.raw.country_b2, R.raw.country_b2 },
		  { R.raw.country_c1, R.raw.country_c2, R.raw.country_c2, R.raw.country_c2 } },
		{ { R.raw.disco_hh1, R.raw.disco_hh2, R.raw.disco_ohh1, R.raw.disco_ohh2 },
		  { R.raw.disco_r1, R.raw.disco_r2, R.raw.disco_r2, R.raw.disco_r2 },
		  { R.raw.disco_sn1, R.raw.disco_sn2, R.raw.disco_sn2, R.raw.disco_sn2 },
		  { R.raw.disco_b1, R.raw.disco_b2, R.raw.disco_b2, R.raw.disco_b2 },
		  { R.raw.disco_c1, R.raw.disco_c2, R.raw.disco_c2, R.raw.disco_c2 } } };

	/**
	 * One bar: _taktLen rows of CHANELS_COUNT values.
	 */
	public static class EditTakt
	{
		protected int _taktLen;
		protected int[][] _samples;

		public EditTakt(int len)
		{
			_taktLen = len;
			_samples = new int[len][CHANELS_COUNT];
		}

		public int getStepsCount()
		{
			return _taktLen;
		}

		public int getSampleVlue(int pos, int chanel)
		{
			if (pos < 0 || pos >= _taktLen || chanel < 0 || chanel >= CHANELS_COUNT)
				return 0;
			return _samples[pos][chanel];
		}

		/**
		 * Rows or channels outside the bar are ignored, so a longer row in a file is cut.
		 */
		public void setSample(int pos, int chanel, int value)
		{
			if (pos < 0 || pos >= _taktLen || chanel < 0 || chanel >= CHANELS_COUNT)
				return;
			_samples[pos][chanel] = value;
		}

		/**
		 * Copies takt's rows into this bar from row pos on, as many as both hold.
		 */
		public void copyFromDrumtakt(int pos, EditTakt takt)
		{
			for (int i = 0; i < takt._taktLen && pos + i < _taktLen; i++)
				for (int ch = 0; ch < CHANELS_COUNT; ch++)
					setSample(pos + i, ch, takt.getSampleVlue(i, ch));
		}
	}

	/**
	 * A named beat: an optional intro, which counts as takt 0, then its takts.
	 */
	public static class EditLoop
	{
		protected String _name = null;
		protected int _kitSound = 0;
		protected int _taktLen;
		protected EditTakt _intro = null;
		protected ArrayList<EditTakt> _takts = new ArrayList<EditTakt>();

		public EditLoop(int taktLen)
		{
			_taktLen = taktLen;
		}

		public EditLoop(int taktLen, String[][] loop)
		{
			this(taktLen);
			for (String[] chanels : loop)
			{
				EditTakt takt = new EditTakt(taktLen);
				for (int ch = 0; ch < chanels.length; ch++)
					for (int pos = 0; pos < chanels[ch].length(); pos++)
						takt.setSample(pos, ch, Math.max(0, Character.digit(chanels[ch].charAt(pos), 10)));
				addTakt(takt);
			}
		}

		/**
		 * A deep copy: editing it leaves loop as it was.
		 */
		public EditLoop(int taktLen, EditLoop loop)
		{
			this(taktLen);
			_name = loop._name;
			_kitSound = loop._kitSound;
			for (int i = 0, len = loop.getTaktsCount(); i < len; i++)
			{
				EditTakt takt = new EditTakt(taktLen);
				takt.copyFromDrumtakt(0, loop.getTakt(i));
				if (i == 0 && loop.hasIntro())
					addIntro(takt);
				else
					addTakt(takt);
			}
		}

		public String getName()
		{
			return _name;
		}

		public void setName(String name)
		{
			_name = name;
		}

		public int getKitSound()
		{
			return _kitSound;
		}

		public void setKitSound(int kitSound)
		{
			_kitSound = kitSound;
		}

		public boolean hasIntro()
		{
			return _intro != null;
		}

		public int getTaktLen()
		{
			return _taktLen;
		}

		public int getTaktsCount()
		{
			return _takts.size() + (hasIntro() ? 1 : 0);
		}

		/**
		 * Index 0 is the intro when there is one; null outside the loop.
		 */
		public EditTakt getTakt(int pos)
		{
			if (hasIntro())
			{
				if (pos == 0)
					return _intro;
				pos--;
			}
			if (pos < 0 || pos >= _takts.size())
				return null;
			return _takts.get(pos);
		}

		public void addIntro(EditTakt takt)
		{
			_intro = takt;
		}

		public void addTakt(EditTakt takt)
		{
			_takts.add(takt);
		}

		public void insertTakt(int pos, EditTakt takt)
		{
			if (hasIntro())
				pos--;
			_takts.add(Math.max(0, Math.min(pos, _takts.size())), takt);
		}

		public void removeTakt(int pos)
		{
			if (hasIntro())
			{
				if (pos == 0)
				{
					_intro = null;
					return;
				}
				pos--;
			}
			if (pos >= 0 && pos < _takts.size())
				_takts.remove(pos);
		}
	}

	protected WeakReference<DrumPads> _activity = null;
	protected SoundPlayer _soundPlayer = null;
	protected Handler _handler = new Handler(Looper.getMainLooper());
	protected ITaktChangedListener _taktListener = null;
	protected BPMChangeListener _bpmListener = null;
	protected final Object _sync = new Object();

	protected EditLoop _loop = null;
	protected int _loadedKit = -1;
	protected float _bpm = 120.0f;
	protected boolean _isPlaying = false;

	// The row that plays at the next tick, and where start(false) begins
	protected int _takt = 0;
	protected int _pos = 0;
	protected int _playTakt = 0;
	protected int _playPos = 0;

	// Tick n after _baseTime plays at _baseTime + n * getTimeStep()
	protected long _startTime = 0;
	protected long _baseTime = 0;
	protected int _ticks = 0;

	protected Runnable _tick = new Runnable()
	{
		public void run()
		{
			onTick();
		}
	};

	public void init(DrumPads drumpads)
	{
		_activity = new WeakReference<DrumPads>(drumpads);
		_soundPlayer = new SoundPlayer(drumpads);
		_soundPlayer.load(0, R.raw.clickbtn);
	}

	public void setTaktListener(ITaktChangedListener listener)
	{
		_taktListener = listener;
	}

	public void setBPMChangeListener(BPMChangeListener listener)
	{
		_bpmListener = listener;
	}

	public Object getBPMSync()
	{
		return _sync;
	}

	/**
	 * Takes beat n of the saved list, as a copy.
	 */
	public void setTakt(int n)
	{
		EditLoop beat = _activity.get().getBeat(n);
		if (beat != null)
			setTakt(new EditLoop(beat.getTaktLen(), beat));
	}

	public void setTakt(EditLoop loop)
	{
		synchronized (_sync)
		{
			_loop = loop;
			if (_takt >= loop.getTaktsCount() || _pos >= loop.getTaktLen())
			{
				_takt = firstTakt();
				_pos = 0;
			}
		}
		realoadKitSounds();
		if (_taktListener != null)
			_taktListener.setTakt(loop);
	}

	/**
	 * Loads the samples of the beat's kit when it changed, and tells the listener the kit.
	 */
	public void realoadKitSounds()
	{
		if (_loop == null)
			return;
		int kit = _loop.getKitSound();
		if (kit < 0 || kit >= KITS.length)
			kit = 0;
		if (kit != _loadedKit)
		{
			for (int ch = 0; ch < CHANELS_COUNT; ch++)
				for (int v = 1; v <= 4; v++)
				{
					_soundPlayer.unload(soundId(ch, v));
					_soundPlayer.load(soundId(ch, v), KITS[kit][ch][v - 1]);
				}
			_loadedKit = kit;
		}
		if (_taktListener != null)
			_taktListener.setKitSound(kit);
	}

	protected static int soundId(int chanel, int value)
	{
		return 1 + chanel * 4 + value - 1;
	}

	public void playSound(int sound)
	{
		_soundPlayer.play(sound, false);
	}

	public void playDrum(int chanel, int value)
	{
		if (chanel < 0 || chanel >= CHANELS_COUNT || value < 1 || value > 4)
			return;
		_soundPlayer.play(soundId(chanel, value), false);
	}

	public void setBPM(float bpm)
	{
		boolean changed;
		synchronized (_sync)
		{
			changed = _isPlaying && bpm != _bpm;
			if (changed)
			{
				_baseTime = getNextTickTime();
				_ticks = 0;
			}
			_bpm = bpm;
		}
		if (changed)
			synchronize();
	}

	/**
	 * Milliseconds a row: four rows a beat.
	 */
	public double getTimeStep()
	{
		return 60000.0 / _bpm / 4.0;
	}

	public long getStartTime()
	{
		return _startTime;
	}

	public long getNextTickTime()
	{
		return _baseTime + Math.round(_ticks * getTimeStep());
	}

	public int getCurrentTakt()
	{
		return _takt;
	}

	public int getCurrentTaktPos()
	{
		return _pos;
	}

	public void setPlayPos(int takt, int pos)
	{
		_playTakt = takt;
		_playPos = pos;
	}

	/**
	 * fromStart plays from the loop's first row, else from the row last set by setPlayPos.
	 */
	public void start(boolean fromStart)
	{
		stop();
		synchronized (_sync)
		{
			if (_loop == null)
				return;
			_takt = fromStart ? 0 : _playTakt;
			_pos = fromStart ? 0 : _playPos;
			if (_takt >= _loop.getTaktsCount() || _pos >= _loop.getTaktLen())
			{
				_takt = 0;
				_pos = 0;
			}
			_startTime = SystemClock.uptimeMillis();
			_baseTime = _startTime;
			_ticks = 0;
			_isPlaying = true;
		}
		onTick();
	}

	public void stop()
	{
		_isPlaying = false;
		_handler.removeCallbacks(_tick);
	}

	/**
	 * Tells the BPMChangeListener, so the editor follows the player.
	 */
	public void synchronize()
	{
		if (_bpmListener != null)
			_bpmListener.signalChange();
	}

	protected int firstTakt()
	{
		return (_loop.hasIntro() && _loop.getTaktsCount() > 1) ? 1 : 0;
	}

	protected void onTick()
	{
		synchronized (_sync)
		{
			if (!_isPlaying)
				return;
			EditTakt takt = _loop.getTakt(_takt);
			for (int ch = 0; ch < CHANELS_COUNT; ch++)
				playDrum(ch, takt.getSampleVlue(_pos, ch));

			// After the last takt it wraps to the first takt after the intro
			if (++_pos >= _loop.getTaktLen())
			{
				_pos = 0;
				if (++_takt >= _loop.getTaktsCount())
					_takt = firstTakt();
			}
			_ticks++;
			_handler.postAtTime(_tick, getNextTickTime());
		}
	}
}
