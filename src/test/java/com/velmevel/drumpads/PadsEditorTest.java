/*
 * Exercises the pads editor and the activity's menu actions under Robolectric: saving and deleting
 * beats, bar edits, kit changes, cell taps, scrolling and flings, scrolling during playback, and
 * restoring state at start. Helpers click menu items, press Ok in ConfirmDlg, fill in the save
 * dialog and compute cell rectangles from TrackEditor's layout fields. Each helper idles the
 * looper, so posted work finishes before the assertions run. Beat files are looked for in external
 * files storage when it is mounted, and in internal storage otherwise.
 */
package com.velmevel.drumpads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class PadsEditorTest {

	private DrumPads _activity;
	private PadsView _pads;

	@Before
	public void start() throws Exception {
		_activity = TestApp.start();
		_pads = _activity.padsView();
	}

	/**
	 * Each helper idles after its click, so dialogs and posted updates exist before the next step.
	 */
	private void menu(int id) {
		shadowOf(_activity).clickMenuItem(id);
		TestApp.idle();
	}

	private void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ConfirmDlg);
		dialog.findViewById(R.id.okBtn).performClick();
		TestApp.idle();
	}

	/** Types the name into the save dialog and presses Ok. */
	private void save(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle();
	}

	/**
	 * Looks in the directory chosen by the storage state, so existence checks find the files the
	 * app wrote.
	 */
	private static File beatFile(Context context, String fileName) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(context.getExternalFilesDir(null), fileName) : context.getFileStreamPath(fileName);
	}

	/** The centre of the cell of row pos (from the top of the view) and column col. */
	private Rect cell(int pos, int col) {
		// Columns start after the left margin and rows move up by the scroll, so cell(1, 3) is the
		// second row's fourth column as it is on screen.
		TrackEditor e = _pads._trackEditor;
		int left = e._bounds.left + e._marginLeft + col * e._sampleWidth;
		int top = e._bounds.top + pos * e._sampleHeight - e._scrollY;
		return new Rect(left, top, left + e._sampleWidth, top + e._sampleHeight);
	}

	@Test
	public void bpmViewShowsTempoAndKit() {
		_activity.drumsView().setBPM(97);
		_activity.kitSoundChanged(2);
		// A whole tempo prints without decimals, and kit 2 is named Disco.
		assertEquals("97 BPM   Disco", _activity.bpmView().getText());
	}

	@Test
	public void saveWritesTheBeatAndSelectsIt() {
		_activity.drumsView().selectBeat("Motown");
		_pads.setBeatChanged(true);
		menu(R.id.menu_save);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog suggests the current beat's name.
		assertEquals("Motown", ((EditText) dialog.findViewById(R.id.name)).getText().toString());
		save("My Beat");
		// Here "My Beat" is stored as my_beat.kaboom.txt.
		assertTrue(beatFile(_activity, "my_beat.kaboom.txt").exists());
		assertEquals("My Beat", _activity.drumsView()._beatList.getSelection());
		assertEquals("My Beat", _pads.getBeat().getName());
		assertFalse(_pads.isChanged());
	}

	@Test
	public void saveRefusesAnInvalidName() {
		// An empty name, names with a dot, a star or a bracket, and a 22-character name are each
		// refused with a toast.
		String[] refused = { "", "a.b", "a*b", "a(b", "1234567890123456789012" };
		for (String name : refused) {
			ShadowToast.reset();
			menu(R.id.menu_save);
			save(name);
			assertTrue(name, ShadowToast.getTextOfLatestToast().startsWith("Invalid name"));
		}
		// None of the refused names was stored, so there are still 8 beats.
		assertEquals(8, _activity.getDataManager().getBeatsCount());
		menu(R.id.menu_save);
		// A 21-character name is accepted and adds a ninth beat.
		save("123456789012345678901");
		assertEquals(9, _activity.getDataManager().getBeatsCount());
	}

	@Test
	public void deleteBarAsksThenDeletesButNotTheLast() {
		_activity.drumsView().selectBeat("Straight Rock");
		menu(R.id.menu_deletebar);
		confirm();
		// Straight Rock has two bars, so one remains after the delete.
		assertEquals(1, _pads.getTaktsCount());
		assertTrue(_pads.isChanged());
		menu(R.id.menu_deletebar);
		// The only bar of a beat is refused with a toast.
		assertEquals("Last bar can not be deleted", ShadowToast.getTextOfLatestToast());
		// While the beat plays, bar edits are refused with a toast and the bar count stays the
		// same.
		_activity.startPlay(true);
		menu(R.id.menu_insertbar);
		assertEquals("Stop the beat to edit it.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, _pads.getTaktsCount());
	}

	@Test
	public void deleteBeatRemovesItsFileWithoutExternalStorage() {
		// With no external storage, the saved beat goes to internal files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		_activity.drumsView().selectBeat("3/4 Rock");
		menu(R.id.menu_save);
		save("Mine");
		File file = _activity.getFileStreamPath("mine.kaboom.txt");
		assertTrue(file.exists());
		menu(R.id.menu_deletebeat);
		confirm();
		assertFalse(file.exists());
		// Deleting the saved beat brings the count back to 8, loads an empty one-bar beat of 12
		// rows in place of it, and opens the menu.
		assertEquals(8, _activity.getDataManager().getBeatsCount());
		Player.EditLoop clean = _pads.getBeat();
		assertEquals(12, clean.getTaktLen());
		assertEquals(1, clean.getTaktsCount());
		assertTrue(_activity.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void barEditsCopyPasteInsertClone() throws Exception {
		_activity.drumsView().selectBeat("Shuffle");
		Player.EditLoop beat = _pads.getBeat();
		Menu options = TestApp.field(_activity, "_menu");
		// Paste stays disabled until a bar has been copied.
		assertFalse(options.findItem(R.id.menu_paste).isEnabled());
		menu(R.id.menu_copy);
		assertTrue(options.findItem(R.id.menu_paste).isEnabled());
		menu(R.id.menu_insertbar);
		assertEquals(2, beat.getTaktsCount());
		// The inserted bar starts empty; pasting fills it with Shuffle's first bar, whose first
		// hi-hat value is 2.
		assertEquals(0, beat.getTakt(1).getSampleVlue(0, 0));
		menu(R.id.menu_paste);
		assertEquals(2, beat.getTakt(1).getSampleVlue(0, 0));
		// Editing bar 1 directly and then cloning shows that the clone copies the current bar and
		// that bar 0 is left untouched.
		beat.getTakt(1).setSample(1, 1, 4);
		menu(R.id.menu_clonebar);
		assertEquals(3, beat.getTaktsCount());
		assertEquals(4, beat.getTakt(2).getSampleVlue(1, 1));
		assertEquals(0, beat.getTakt(0).getSampleVlue(1, 1));
	}

	@Test
	public void kitSoundChangesBeatSamplesAndBar() throws Exception {
		menu(R.id.menu_kitsound);
		// Item 1 picks kit 1, Country; kick value 2 must then play that kit's sample, and the
		// tempo bar names the kit.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestApp.idle();
		assertEquals(1, _pads.getBeat().getKitSound());
		Player player = _activity.drumsView().getPlayer();
		player.playDrum(3, 2);
		assertTrue(TestApp.sounds(player).wasResourcePlayed(R.raw.country_b2));
		assertTrue(_activity.bpmView().getText().endsWith("Country"));
	}

	@Test
	public void aboutShowsItsDialog() {
		menu(R.id.menu_about);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AboutDlg);
		// The dialog's title comes from the app's about title string.
		assertEquals(_activity.getString(R.string.abouttitle), shadowOf(dialog).getTitle());
	}

	@Test
	public void backWithAnEditedBeatOffersToSave() {
		_pads.setBeatChanged(true);
		// Back with unsaved edits asks first, and confirming opens the save dialog.
		_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		assertEquals("Save beat", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void tapOnACellCyclesAndSoundsIt() throws Exception {
		_activity.drumsView().selectBeat("NEW 4/4");
		ShadowSoundPool pool = TestApp.sounds(_activity.drumsView().getPlayer());
		// Each tap moves the hi-hat through 2, 1, 3 and back to 0, and the kick through 2, 1 and
		// back to 0; column 3 maps to channel 0 and column 0 to channel 3.
		int[] hiHat = { 2, 1, 3, 0 };
		for (int value : hiHat) {
			TestApp.tap(_pads, cell(1, 3));
			assertEquals(value, _pads.getBeat().getTakt(0).getSampleVlue(1, 0));
		}
		int[] kick = { 2, 1, 0 };
		for (int value : kick) {
			TestApp.tap(_pads, cell(1, 0));
			assertEquals(value, _pads.getBeat().getTakt(0).getSampleVlue(1, 3));
		}
		// Open hi-hat value 3 (ohh1) and kick value 1 (b1) were each set once, so each sample was
		// played once.
		assertEquals(1, pool.getResourcePlaybacks(R.raw.ohh1).size());
		assertEquals(1, pool.getResourcePlaybacks(R.raw.b1).size());
		assertTrue(_pads.isChanged());
	}

	@Test
	public void dragScrollsThePads() {
		TrackEditor editor = _pads._trackEditor;
		Rect from = cell(2, 1);
		TestApp.touch(_pads, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
		TestApp.touch(_pads, MotionEvent.ACTION_MOVE, from.centerX(), from.centerY() - 150);
		// A 150 px drag up scrolls the pads by exactly 150 px, with nothing taken off for the
		// slop.
		assertEquals(150, editor._scrollY);
	}

	@Test
	public void dragTakesOverFromAFling() throws Exception {
		_activity.drumsView().selectBeat("Straight Rock");
		TrackEditor editor = _pads._trackEditor;
		Rect from = cell(2, 1);
		int x = from.centerX(), y = from.centerY();
		TestApp.touch(_pads, MotionEvent.ACTION_DOWN, x, y);
		TestApp.idle(20);
		TestApp.touch(_pads, MotionEvent.ACTION_MOVE, x, y - 100);
		TestApp.idle(20);
		TestApp.touch(_pads, MotionEvent.ACTION_UP, x, y - 200); // the pads fling on
		// A new down has to stop the running fling, so that only the drag moves the pads.
		TestApp.touch(_pads, MotionEvent.ACTION_DOWN, x, y);
		int at = editor._scrollY;
		TestApp.touch(_pads, MotionEvent.ACTION_MOVE, x, y - 100);
		Thread.sleep(60); // the fling's timer ticks every 15 ms
		TestApp.touch(_pads, MotionEvent.ACTION_MOVE, x, y - 150);
		Thread.sleep(60);
		// After both moves and waits, the scroll is the start plus the 150 px of the drag alone.
		assertEquals(at + 150, editor._scrollY);
	}

	@Test
	public void introOnlyBeatScrollsThroughItsIntroAgain() throws Exception {
		// With the intro as its only takt, firstTakt is 0, so the player wraps back into the
		// intro.
		Player.EditLoop loop = new Player.EditLoop(4);
		loop.addIntro(new Player.EditTakt(4));
		_activity.drumsView().setBeat(loop);
		_activity.startPlay(true);
		// Rows last 125 ms at 120 BPM.
		TestApp.idle(6 * 125); // rows 0..3, then 0..2 again
		// Draws on a daemon thread with a timeout, so a draw that never returns fails the test
		// instead of hanging it.
		Thread drawing = new Thread(() -> TestApp.draw(_pads));
		drawing.setDaemon(true);
		drawing.start();
		drawing.join(5000);
		assertFalse("the pads hang in draw", drawing.isAlive());
		// The last row played, row 2, is at the top.
		assertEquals(2, _pads._trackEditor._scrollY / _pads._trackEditor._sampleHeight);
	}

	@Test
	public void roundButtonPlaysFromTheTopRowAndScrolls() throws Exception {
		_activity.drumsView().selectBeat("Straight Rock");
		TrackEditor editor = _pads._trackEditor;
		// A takt is 16 rows tall; the view starts 4 rows into takt 1.
		int taktH = 16 * editor._sampleHeight;
		editor.scrollTo(taktH + 4 * editor._sampleHeight);
		TestApp.draw(_pads);
		Player player = _activity.drumsView().getPlayer();
		ShadowSoundPool pool = TestApp.sounds(player);
		pool.clearPlayed();
		TestApp.tap(_pads, _pads._playButton._rect);
		assertTrue(player._isPlaying);
		assertEquals(1, pool.getResourcePlaybacks(R.raw.sn2).size()); // takt 1, row 4
		// 1000 ms is 8 more rows at 125 ms each, taking playback from row 4 to row 12.
		TestApp.idle(1000);
		TestApp.draw(_pads);
		// the row that plays now is at the top
		assertEquals(12, player.getCurrentTaktPos() - 1);
		assertEquals(12, (editor._scrollY - taktH) / editor._sampleHeight);
	}

	@Test
	public void startRestoresTempoLastBeatAndSavedBeats() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		try (FileWriter file = new FileWriter(beatFile(context, "groove.kaboom.txt"))) {
			// A four-row Disco bar in the beat file's text format, with the kick on row 0 and the
			// snare on row 2.
			file.write("Name:Groove\nSound:DISCO\nBar:1\nKICK  : 2---\nSNARE : --2-\n");
		}
		context.getSharedPreferences("DrumPads", Context.MODE_PRIVATE).edit()
				.putFloat("BPM", 90).putString("NAMEBEAT", "Groove").commit();
		DrumPads activity = TestApp.start();
		assertEquals(90, activity.drumsView()._bpm, 0.01);
		Player.EditLoop beat = activity.padsView().getBeat();
		assertEquals("Groove", beat.getName());
		assertEquals(4, beat.getTaktLen());
		// DISCO maps to kit 2.
		assertEquals(2, beat.getKitSound());
		assertEquals(2, beat.getTakt(0).getSampleVlue(2, 2));
		assertEquals("Groove", activity.drumsView()._beatList.getSelection());
	}

	@Test
	public void popupOpensWithItsWebView() {
		PopupDlg popup = new PopupDlg(_activity);
		popup.show();
		// Showing the popup loads a page into its web view.
		assertNotNull(shadowOf(popup.webView()).getLastLoadedUrl());
	}

	@Test
	public void beatFileRoundTripKeepsIntroAndKit() {
		// LOOP5 gives a 12-row bar; an intro with crash value 4 on its last row is put before it,
		// and the kit is set to 1.
		Player.EditLoop loop = new Player.EditLoop(12, Player.LOOP5);
		Player.EditTakt intro = new Player.EditTakt(12);
		intro.setSample(11, 4, 4);
		loop.addIntro(intro);
		loop.setKitSound(1);
		loop.setName("Waltz intro");
		DataManager dm = _activity.getDataManager();
		assertTrue(dm.saveBeat(_activity, loop));
		dm = new DataManager();
		// A fresh DataManager reads the files again, so the checks below see what was written to
		// disk.
		dm.reload(_activity);
		Player.EditLoop read = dm.getBeat(dm.findBeatIndex(loop));
		assertEquals("Waltz intro", read.getName());
		assertEquals(1, read.getKitSound());
		assertEquals(12, read.getTaktLen());
		assertEquals(2, read.getTaktsCount());
		assertTrue(read.hasIntro());
		assertEquals(4, read.getTakt(0).getSampleVlue(11, 4));
		for (int pos = 0; pos < 12; pos++)
			for (int ch = 0; ch < 5; ch++)
				assertEquals(loop.getTakt(1).getSampleVlue(pos, ch), read.getTakt(1).getSampleVlue(pos, ch));
		// The index one past the last beat gives null.
		assertNull(dm.getBeat(dm.getBeatsCount()));
	}
}
