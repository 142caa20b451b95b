package com.velmevel.drumpads;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/** Starts DrumPads as Android does, and drives it by the clock and by touches. */
final class TestApp {

	private TestApp() {
	}

	/**
	 * Starts DrumPads and stops its menu timer: the timer runs on real time, and the slow slide
	 * that it starts would move Robolectric's clock by a second in the middle of a test.
	 */
	static DrumPads start() throws Exception {
		DrumPads activity = Robolectric.buildActivity(DrumPads.class).setup().get();
		Method stopMenuTimer = DrumPads.class.getDeclaredMethod("stopMenuTimer");
		stopMenuTimer.setAccessible(true);
		stopMenuTimer.invoke(activity);
		idle(); // a slide that the timer posted already
		return activity;
	}

	/** Runs what the main looper holds now, leaving the clock. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for ms of Robolectric's clock. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view, Rect bounds) {
		touch(view, MotionEvent.ACTION_DOWN, bounds.exactCenterX(), bounds.exactCenterY());
		touch(view, MotionEvent.ACTION_UP, bounds.exactCenterX(), bounds.exactCenterY());
	}

	/** Draws the view, as a frame would. */
	static void draw(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A private field of the object. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}

	/** What the player's SoundPool played. */
	static ShadowSoundPool sounds(Player player) throws Exception {
		return shadowOf((SoundPool) field(player._soundPlayer, "_soundPool"));
	}
}
