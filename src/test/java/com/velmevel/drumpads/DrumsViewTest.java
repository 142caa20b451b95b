/*
 * Drives the drums view with synthetic touches. A tap on a list row loads that beat, or raises the
 * confirm dialog when the current beat was edited. The knob changes the tempo, the tempo bar and
 * the stored preference within 60..220. The play button toggles the player, and four taps on the
 * tap button set the tempo from their spacing.
 */
package com.velmevel.drumpads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrumsViewTest {

	private DrumPads _activity;
	private DrumsView _drums;

	@Before
	public void start() throws Exception {
		_activity = TestApp.start();
		_drums = _activity.drumsView();
	}

	/**
	 * Computes a row's rectangle the same way BeatList draws it, so a tap in it lands on that row.
	 */
	private Rect listRow(int pos) {
		BeatList list = _drums._beatList;
		int top = list._rect.top + pos * list._rowHeight - list._scrollY;
		return new Rect(list._rect.left, top, list._rect.right, top + list._rowHeight);
	}

	@Test
	public void tapOnAListRowLoadsThatBeat() {
		TestApp.tap(_drums, listRow(3));
		assertEquals("Crazy Breaks", _activity.padsView().getBeat().getName());
		assertEquals("Crazy Breaks", _drums._beatList.getSelection());
	}

	@Test
	public void editedBeatAsksFirst() {
		Player.EditLoop before = _activity.padsView().getBeat();
		_activity.padsView().setBeatChanged(true);
		TestApp.tap(_drums, listRow(3));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDlg);
		// The beat is still the same object, so nothing was loaded while the dialog waits.
		assertEquals(before, _activity.padsView().getBeat());
	}

	/** Drags around the knob by degrees, clockwise when positive. */
	private void turnKnob(int degrees) throws Exception {
		Rect knob = TestApp.<BpmSelector>field(_drums, "_bpmSelector").getBounds();
		// A radius of a third of the width keeps the down point inside the knob; the bounds are
		// checked only on down.
		float r = knob.width() / 3f;
		TestApp.touch(_drums, MotionEvent.ACTION_DOWN, knob.exactCenterX(), knob.exactCenterY() - r);
		// Moves in 3° increments, so every change stays far below π and the knob's unwrapping
		// never misreads the direction.
		for (int a = 0; Math.abs(a) <= Math.abs(degrees); a += Integer.signum(degrees) * 3) {
			double rad = Math.toRadians(a);
			TestApp.touch(_drums, MotionEvent.ACTION_MOVE, knob.exactCenterX() + (float) (Math.sin(rad) * r),
					knob.exactCenterY() - (float) (Math.cos(rad) * r));
		}
		TestApp.touch(_drums, MotionEvent.ACTION_UP, knob.exactCenterX(), knob.exactCenterY());
	}

	@Test
	public void knobDragChangesTheTempoWithinItsRange() throws Exception {
		// 93° at 6° a step gives 15 steps of one BPM from 120, with 3° left over.
		turnKnob(93); // 6 degrees a step
		assertEquals(135, _drums._bpm, 0.01);
		assertEquals(135, _activity.bpmView()._bpm, 0.01);
		assertEquals(135, _activity.getSharedPreferences("DrumPads", Context.MODE_PRIVATE).getFloat("BPM", 0), 0.01);
		// Two full turns would add 120 steps, but the tempo stops at 220.
		turnKnob(720);
		assertEquals(220, _drums._bpm, 0.01);
		// Four full turns back would take off 240 steps, but the tempo stops at 60.
		turnKnob(-1440);
		assertEquals(60, _drums._bpm, 0.01);
	}

	@Test
	public void playButtonStartsAndStopsThePlayer() {
		TestApp.tap(_drums, _drums._playBtn._rect);
		assertTrue(_drums.getPlayer()._isPlaying);
		assertTrue(_activity.padsView().isPlaying());
		TestApp.tap(_drums, _drums._playBtn._rect);
		assertFalse(_drums.getPlayer()._isPlaying);
		assertFalse(_activity.padsView().isPlaying());
	}

	@Test
	public void fourTapsHalfASecondApartGive120Bpm() {
		// Starting from 90, which is not the expected 120, shows that the result comes from the
		// taps.
		_drums.setBPM(90);
		for (int i = 0; i < 4; i++) {
			TestApp.idle(500);
			TestApp.tap(_drums, _drums._tapBtn._rect);
		}
		assertEquals(120, _drums._bpm, 0.01);
	}
}
