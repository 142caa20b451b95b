/*
 * Starts the activity under Robolectric and checks that its three views, the starting beat, the ad
 * banner and the open sliding menu are all in place, and that system bar insets become padding on
 * the root view.
 */
package com.velmevel.drumpads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrumPadsTest {

	@Test
	public void startsWithItsViewsAdAndMenu() throws Exception {
		DrumPads activity = Robolectric.buildActivity(DrumPads.class).setup().get();
		assertNotNull(activity.drumsView());
		assertNotNull(activity.padsView());
		assertNotNull(activity.bpmView());
		assertNotNull(activity.padsView().getBeat());

		LinearLayout banner = activity.admobParentView();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.getChildAt(0) instanceof AdView);

		Thread.sleep(900); // the menu timer runs on real time
		TestApp.idle(1500);
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		// With the menu showing, the drums view sits at its resting position.
		assertEquals(0, activity.drumsView().getTranslationX(), 0.5f);

		View root = activity.mainDrumsView();
		ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
				.setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 24, 3, 48)).build());
		// Only the top and bottom insets are checked: 24 and 48 become the root's top and bottom
		// padding.
		assertEquals(24, root.getPaddingTop());
		assertEquals(48, root.getPaddingBottom());
	}
}
