package com.velmevel.drumpads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private DrumPads _activity;
	private DrumsView _drums;
	private Player _player;
	private ShadowSoundPool _pool;

	@Before
	public void start() throws Exception {
		_activity = TestApp.start();
		_drums = _activity.drumsView();
		_player = _drums.getPlayer();
		_pool = TestApp.sounds(_player);
	}

	private int played(int resId) {
		return _pool.getResourcePlaybacks(resId).size();
	}

	@Test
	public void presetSoundsItsRowsOnTheClock() {
		_drums.selectBeat("Straight Rock");
		_pool.clearPlayed();
		_activity.startPlay(true);
		TestApp.idle(4 * 125); // 120 BPM: a row every 125 ms, rows 0..4
		assertEquals(3, played(R.raw.hh2));
		assertEquals(1, played(R.raw.b2));
		assertEquals(1, played(R.raw.sn2));
		assertEquals(1, played(R.raw.c2));
		assertEquals(0, _player.getCurrentTakt());
		assertEquals(5, _player.getCurrentTaktPos());
	}

	@Test
	public void tempoChangeRetimesFromTheNextTick() {
		_activity.startPlay(true);
		long t0 = _player.getStartTime();
		TestApp.idle(130);
		_drums.setBPM(60);
		assertEquals(t0 + 250, _player.getNextTickTime());
		TestApp.idle(t0 + 250 - SystemClock.uptimeMillis());
		assertEquals(3, _player.getCurrentTaktPos());
		assertEquals(t0 + 500, _player.getNextTickTime());
		// the editor follows: row 2 at the top when it plays
		TrackEditor editor = _activity.padsView()._trackEditor;
		TestApp.draw(_activity.padsView());
		assertEquals(2 * editor._sampleHeight, editor._scrollY);
	}

	@Test
	public void playsFromTheSetRow() {
		_drums.selectBeat("Straight Rock");
		_pool.clearPlayed();
		_player.setPlayPos(1, 10);
		_player.start(false);
		assertEquals(1, played(R.raw.b2)); // takt 1 has a kick on row 10, takt 0 none
		assertEquals(1, _player.getCurrentTakt());
		assertEquals(11, _player.getCurrentTaktPos());
	}

	@Test
	public void wrapAfterTheLastTaktSkipsTheIntro() {
		Player.EditLoop loop = new Player.EditLoop(4);
		Player.EditTakt intro = new Player.EditTakt(4);
		intro.setSample(0, 4, 2);
		Player.EditTakt takt = new Player.EditTakt(4);
		takt.setSample(0, 3, 2);
		loop.addIntro(intro);
		loop.addTakt(takt);
		_drums.setBeat(loop);
		_pool.clearPlayed();
		_player.start(true);
		TestApp.idle(11 * 125); // intro, takt 1, takt 1 again
		assertEquals(1, played(R.raw.c2));
		assertEquals(2, played(R.raw.b2));
		assertEquals(1, _player.getCurrentTakt());
	}

	@Test
	public void pickedBeatIsACopyOfTheStoredOne() {
		_drums.selectBeat("Motown");
		Player.EditLoop stored = _activity.getDataManager().getBeat(4);
		Player.EditLoop edited = _activity.padsView().getBeat();
		assertEquals("Motown", stored.getName());
		assertNotSame(stored, edited);
		edited.getTakt(0).setSample(0, 2, 0);
		edited.removeTakt(0);
		assertEquals(2, stored.getTakt(0).getSampleVlue(0, 2));
		assertEquals(1, stored.getTaktsCount());
	}

	@Test
	public void introCountsAsTaktZeroForEdits() {
		Player.EditLoop loop = new Player.EditLoop(16, Player.LOOP1);
		Player.EditTakt intro = new Player.EditTakt(16);
		Player.EditTakt inserted = new Player.EditTakt(16);
		loop.addIntro(intro);
		loop.insertTakt(1, inserted);
		assertEquals(4, loop.getTaktsCount());
		assertSame(intro, loop.getTakt(0));
		assertSame(inserted, loop.getTakt(1));
		loop.removeTakt(0);
		assertFalse(loop.hasIntro());
		assertSame(inserted, loop.getTakt(0));
	}
}
