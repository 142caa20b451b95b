/*
 * Activity that runs a drum machine inside a sliding menu, with the drum, pad and tempo views laid
 * out in the behind view. onCreate builds both layouts and restores the saved tempo and beat name.
 * It then reloads the DataManager, wires DrumsView, PadsView and BPMView to this activity, and
 * hands DrumsView's player to PadsView. After that it adds a banner ad and schedules the menu to
 * slide in. Options-menu actions edit the current beat through PadsView, and destructive ones go
 * through ConfirmDlg, which calls actionConfirmed back with an action code. Callbacks such as
 * playerBeatChanged and kitSoundChanged are posted to the UI thread as small Runnables.
 */
package com.velmevel.drumpads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DrumPads extends SlidingActivity implements View.OnClickListener,SlidingMenu.IDragListener,
	SaveDlg.OnSaveListener,ConfirmDlg.ConfirmDlgResultListener,SlidingMenu.OnOpenedListener,SlidingMenu.OnClosedListener,
	OnApplyWindowInsetsListener {

	/**
	 * Root view of the sliding menu's hierarchy; inset padding and inset requests are applied to
	 * this view.
	 */
	public View mainDrumsView() {
		return getSlidingMenu().getRootView();
	}

	
	/**
	 * Labels for the kit-sound picker. The index the user picks is passed unchanged to
	 * PadsView.setKitSound, so the order fixes the numbers: 0 Rock, 1 Country, 2 Disco.
	 */
	static final String[] _drumKitSounds = new String[] 
		{"Rock", "Country", "Disco" };
	
	private static final String AD_UNIT_STANDARD_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	/**
	 * SharedPreferences keys written by savePrefs and read back by loadPrefs.
	 */
	private final static String BPM_KEY = "BPM"; 
	private final static String BEAT_NAME = "NAMEBEAT"; 
	
	/**
	 * Codes handed to ConfirmDlg and returned through actionConfirmed to choose which operation
	 * runs after the user agrees.
	 */
	private final static int ACTION_DELETE_BAR = 1;
	private final static int ACTION_DELETE_BEAT = 2;
	private final static int ACTION_DIRTY_BEAT = 3;
	
	/**
	 * Kept from onCreateOptionsMenu so updateMenu can re-run onPrepareOptionsMenu; null until the
	 * options menu exists.
	 */
	private Menu _menu = null;
	/**
	 * Current tempo; stays 120 unless loadPrefs finds a stored value.
	 */
	private float _bpm = 120.0f;
	private String _beatName = "";
	/**
	 * Gate checked by playerBeatChangedPrv; while it is false, beat changes do not overwrite the
	 * stored beat name.
	 */
	private boolean _canSaveBeatName = true;
	
	private AdView _adView = null;
	/**
	 * Set once an ad request has been made, so createAdPrv never builds a second AdView.
	 */
	private boolean _adLoaded = false;
	
	private DataManager _dataManager = new DataManager();
	
	/**
	 * One-shot daemon timer that slides the menu in after start; null whenever no timer is
	 * pending.
	 */
	private Timer _startMenuTimer = null;
	


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept false until setup ends, so any beat change reported while the views are initialised
		// leaves the stored beat name untouched.
		_canSaveBeatName = false;
		setContentView(R.layout.back_view);
		setBehindContentView(R.layout.main_view);
		try {
			// Routes system-bar insets to onApplyWindowInsets, which pads the root view by them.
			ViewCompat.setOnApplyWindowInsetsListener(mainDrumsView(), this);
		}
		catch (Throwable e) {
		}
		showSystemUI();
		
		//
		//  Sliding menu setup
		//
        SlidingMenu sMenu = getSlidingMenu();
		// A 0.45 fade plus full-screen touch modes let the menu be dragged from anywhere, both
		// above and behind.
		sMenu.setFadeEnabled(true);
        sMenu.setFadeDegree (0.45f);
        sMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // This activity receives the drag, open and close callbacks in the Sliding Menu section
        // below.
        sMenu.setDragListener(this);
        sMenu.setOnClosedListener(this);
        sMenu.setOnOpenedListener(this);
// ^^^ Sliding menu
		
		screenON();
		// Runs before the views are initialised, and itself pushes the restored tempo into BPMView
		// and DrumsView.
		loadPrefs();
		final boolean isTablet = isTablet();
		
		initDataManager();
		
		final DrumsView dV = drumsView();
		dV.init(this);
		final PadsView pV = padsView();
		final BPMView  bV = bpmView();
		pV.init(this);
		bV.init(this);
		pV.setTablet(isTablet);
		// Pads play through the same player instance as the drum view.
		pV.setPlayer(dV.getPlayer());
		
		createAd();
		
		_canSaveBeatName = true;
		
		// The menu slides in about 600 ms later through TimeDelaySlide.
		startMenuTimer();
	}
	
	
	/**
	 * Collapses both null and empty into null, so callers test one case; the empty string that
	 * savePrefs stores for an unnamed beat comes back as null.
	 */
	public String getBeatName() {
		if (_beatName==null)
			return null;
		if (_beatName.length()<=0)
			return null;
		return _beatName;
	}
	
	
	public void dontSlideMenu() {
		try {
			getSlidingMenu().dontSlide();
		}
		catch (Throwable e) {
		}
	}
	
	
	protected void initDataManager() {
		_dataManager.reload(this);
	}
	
	public Player.EditLoop getBeat(int position) {
		return _dataManager.getBeat(position);
	}
	
	
	/**
	 * Pads are started before the drums; restartTimer is passed straight through to DrumsView.
	 */
	public void startPlay(boolean restartTimer) { 
	  	padsView().play();
		drumsView().startPlay(restartTimer);
	}
	
	public void stopPlay() {
		final DrumsView dV = drumsView();
		dV.stopPlay();
		final PadsView pV = padsView();
		pV.stop();
	}
	
	
	
	private void screenON() {
		try {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		catch (Throwable e) {
		}
	}
	
	
	private void screenOff() {
		try {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		catch (Throwable e) {
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

		try {
			if (_adView!=null)
				_adView.resume();
		}
		catch (Throwable e) {
		}
	}

	
	@Override
	protected void onPause( ) {
		// Playback and the ad each get their own try block, so a failure stopping playback does
		// not skip pausing the ad.
		try {
			drumsView().stop();
			padsView().stop();
		}
		catch (Throwable e) {
		}
		
		try {
			if (_adView!=null)
				_adView.pause();
		}
		catch (Throwable e) {
		}
		
		super.onPause();
	}
	
	
	// A screen diagonal of 6 inches or more counts as a tablet.
	public boolean isTablet() {
	    // Any exception while reading the metrics reports a phone.
	    boolean xlarge = false;
	    try {
	    	DisplayMetrics metrics = getResources().getDisplayMetrics();
	    	// Pixels divided by dots per inch give physical inches. For example, 1080x1920 px at
	    	// 480 dpi gives 2.25 by 4.0 inches, a diagonal of about 4.59, which is below 6.
	    	float widthInches = metrics.widthPixels / metrics.xdpi;
	    	float heightInches = metrics.heightPixels / metrics.ydpi;
	    	double diagonalInches = Math.sqrt(Math.pow(widthInches, 2)+ Math.pow(heightInches, 2));  
	        xlarge = (diagonalInches >= 6.0);
	    }
	    catch (Throwable e) {
	    	xlarge = false;
	    }
	    return xlarge;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Kept so updateMenu can later refresh the paste item's enabled state.
		_menu = menu;
		return true;
	}
	
	@Override
	protected void onDestroy() {
		try {
			// The menu timer is stopped first so a pending slide is not posted to an activity
			// being destroyed.
			stopMenuTimer();
			screenOff();
			drumsView().stop();
			if (_adView!=null) {
				_adView.destroy();
				_adView= null;
			}
			// Detaches this activity so the menu no longer calls onDrag on it.
			getSlidingMenu().setDragListener(null);
		}
		catch (Throwable e) {
		}
		try {
			if (_adView!=null)
				_adView.destroy();
		}
		catch (Throwable e) {
		}
		try {
			// Removes the insets listener installed in onCreate.
			ViewCompat.setOnApplyWindowInsetsListener(mainDrumsView(), null);
		}
		catch (Throwable e) {
		}
		super.onDestroy();
	}
	
	public DrumsView drumsView() {
		return (DrumsView)findViewById(R.id.drums);
	}
	
	public PadsView padsView() {
		return (PadsView)findViewById(R.id.pads);
	}
	
	public BPMView bpmView() {
		return (BPMView)findViewById(R.id.bpm_bar);
	}

	private void gotoVelmeVel() {
		try {
			Uri uriUrl = Uri.parse("http://app-vendor.example/");
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
		}
		catch (Throwable e) {
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		// Every branch returns true, including unknown items and the kit-sound branch, which falls
		// through to the final return.
		int action = item.getItemId();
		if (action==R.id.menu_about) {
			showAbout();
			return true;
		}
		else if (action==R.id.menu_save) {
			PadsView pV = padsView();
			// Without a loaded beat there is nothing to save.
			if (pV.getBeat()==null)
				return true;
			saveBeat();
			return true;
		}
		else if (action==R.id.menu_deletebar) {
			final PadsView pV = padsView();
			// Edits are refused while the beat plays; each editing branch repeats this check.
			if (pV.isPlaying()) {
				Toast.makeText(this, "Stop the beat to edit it.", Toast.LENGTH_LONG).show();
				return true;
			}
			// A beat always keeps at least one bar; deleteBar checks this again when the
			// confirmation comes back.
			if (pV.getTaktsCount()<=1) {
				Toast.makeText(this, "Last bar can not be deleted", Toast.LENGTH_LONG).show();
				return true;
			}
			String msg = "Delete bar \" " + pV.getBarName() + " \"";
			// The bar is deleted only when ConfirmDlg reports ACTION_DELETE_BAR to
			// actionConfirmed.
			ConfirmDlg alert = new ConfirmDlg(this,this,ACTION_DELETE_BAR,msg);
			alert.show();
			return true;
		}
		else if (action==R.id.menu_deletebeat) {
			final PadsView pV = padsView();
			if (pV.isPlaying()) {
				Toast.makeText(this, "Stop the beat to edit it.", Toast.LENGTH_LONG).show();
				return true;
			}
			Player.EditLoop loop = pV.getBeat();
			if (loop==null)
				return true;
			
			String msg = "";
			
			String loopName = loop.getName();
			// The beat-name line is added only when the beat has a name.
			if (loopName!=null)
				msg = "Beatname: " + loopName + "\n";
			
			msg += "The whole beat will be deleted. \nDo you want to proceed?"; 
			ConfirmDlg alert = new ConfirmDlg(this,this,ACTION_DELETE_BEAT,msg);
			alert.show();

			return true;
		}
		else if (action==R.id.menu_insertbar) {
			try { 
				final PadsView pV = padsView();
				if (pV.isPlaying()) {
					Toast.makeText(this, "Stop the beat to edit it.", Toast.LENGTH_LONG).show();
					return true;
				}
				pV.insertTakt();
			}
			catch (Throwable e) {
			}
			return true;
		}
		else if (action==R.id.menu_clonebar) {
			try { 
				final PadsView pV = padsView();
				if (pV.isPlaying()) {
					Toast.makeText(this, "Stop the beat to edit it.", Toast.LENGTH_LONG).show();
					return true;
				}
				pV.cloneTakt();
			}
			catch (Throwable e) {
			}
			return true;
		}
		else if (action==R.id.menu_copy) {
			try { 
				final PadsView pV = padsView();
				if (pV.isPlaying()) {
					Toast.makeText(this, "Stop the beat to edit it.", Toast.LENGTH_LONG).show();
					return true;
				}
				pV.copy();
				// Refreshes the menu right after copying so the paste item reflects the new
				// clipboard state.
				updateMenu();
			}
			catch (Throwable e) {
			}
			return true;
		}
		else if (action==R.id.menu_paste) {
			try { 
				final PadsView pV = padsView();
				if (pV.isPlaying()) {
					Toast.makeText(this, "Stop the beat to edit it.", Toast.LENGTH_LONG).show();
					return true;
				}
				pV.paste();
			}
			catch (Throwable e) {
			}
			return true;
		}
		else if (action==R.id.menu_kitsound) {
			try {
				if (padsView().isPlaying()) {
					Toast.makeText(this, "Stop the beat to edit it.", Toast.LENGTH_LONG).show();
					return true;
				}
				showKitSoundsList();
			}
			catch (Throwable e) {
			}
		}
		return true;
	}
	
	
	private void showAbout() {
		try {
			AboutDlg about = new AboutDlg(this);
			about.setTitle(R.string.abouttitle);
			about.show();
		}
		catch (Throwable e) {
		}
	}
	
	
	private void loadPrefs() {
		try {
			// Preferences private to this activity; missing keys fall back to 120 bpm and an empty
			// name.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			_bpm = prefs.getFloat(BPM_KEY, 120.0f); // ^ Tempo
	
			_beatName = prefs.getString(BEAT_NAME, "");

			BPMView view = bpmView();
			view.setBPM(_bpm);
			DrumsView dv = drumsView();
			dv.setBPM(_bpm);
		}
		catch (Throwable e) {
		}
	}
	
	
	private void savePrefs() {  
		try {
			SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
			ed.putFloat(BPM_KEY, _bpm);
	
			ed.putString(BEAT_NAME, _beatName);

			// commit writes synchronously before returning.
			ed.commit();
		}
		catch (Throwable e) {
		}
	}
	
	
	/**
	 * PadsView gets the new tempo first, then the value is stored and persisted, and BPMView is
	 * redrawn with postInvalidate, which may be requested from any thread.
	 */
	public void onBPMChanged(float bpm) {
		try {
			PadsView pV = padsView();
			pV.setBPM(bpm);
			
			_bpm = bpm;
			savePrefs();
			
			BPMView view = bpmView();
			view.setBPM(_bpm);
			view.postInvalidate();
		}
		catch (Throwable e) {
		}
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu==null)
			return false;
		
		try {
			final PadsView pV = padsView();	
			// The paste item is enabled exactly when PadsView.canPaste is true. The method still
			// returns true if this lookup throws, so the menu is shown anyway.
			boolean can_paste = pV.canPaste();
			MenuItem item = menu.findItem(R.id.menu_paste);
			if (item!=null) {
				if (can_paste)
					item.setEnabled(true);
				else
					item.setEnabled(false);
			}
		}
		catch (Throwable e) {
		}
		return true;
	}
	
	
	protected void updateMenu() {
		try {
			// With a null _menu, onPrepareOptionsMenu returns false and nothing changes.
			onPrepareOptionsMenu(_menu);
		}
		catch (Throwable e) {
		}
	} 
	
	
	public LinearLayout admobParentView() {
		return (LinearLayout)findViewById(R.id.banner_adview);
	}
	

	protected void createAd() {
		try {
			 // Posts the ad setup to the UI thread, because the AdView and its parent layout are
			 // views.
			 runOnUiThread(new Runnable() {
			        public void run() {
			            try { 
			                createAdPrv();
			            } catch (Throwable e) {
			            }
			        }
			    });
		}
		catch (Throwable e) {
		}
	}
	
	

	
	/**
	 * Compares the upper-cased country of the configuration locale against a fixed list of codes.
	 * For example, a de_DE locale gives "DE" and returns true, while en_US gives "US" and returns
	 * false. A missing locale, a missing country or any exception returns false.
	 */
	public boolean isUserEU(Context context) {
		try {
			String [] EUCountries = new String[] 
				{
					 "AT","BE","BG","HR","CY","CZ"
					,"DK","EE","FI","FR","DE","GR"
					,"HU","IE","IT","LV","LT","LU"
					,"MT","NL","PL","PT","RO","SK"
					,"SI","ES","SE","IS","LI","NO"
					,"GB"
				};
			
			Locale locale = context.getResources().getConfiguration().locale;
			if (locale==null)
				return false;
			String countryCode = locale.getCountry();
			if (countryCode==null)
				return false;
			countryCode = countryCode.toUpperCase();
			for (int i=0;i<EUCountries.length;++i) {
				if (countryCode.compareTo(EUCountries[i])==0) {
					return true;
				}
			}
		}
		catch (Throwable t) {
		}
		return false;
	}
	
	
	/**
	 * Every callback is empty, so ad events change no app state.
	 */
	protected static class MyAdListener extends AdListener {
		
		@Override
		public void onAdClicked() {
			// Code to be executed when the user clicks on an ad.
		}

		@Override
		public void onAdClosed() {
			// Code to be executed when the user is about to return
			// to the app after tapping on an ad.
		}

		@Override
		public void onAdFailedToLoad(LoadAdError error) {
			// Code to be executed when an ad request fails.
		}

		@Override
		public void onAdImpression() {
			// Code to be executed when an impression is recorded
			// for an ad.
		}

		@Override
		public void onAdLoaded() {
			// Code to be executed when an ad finishes loading.
		}

		@Override
		public void onAdOpened() {
			// Code to be executed when the user opens a screen that covers the app's UI
			// as a result of the user clicking on the ad.
		}
	}
	
	private AdSize getAdSize() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        // Width in density-independent pixels, which the adaptive banner expects; for example,
        // 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        // Anchored adaptive banner size for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
	
	
	protected void createAdPrv() {
		try {
			// Check do we already have the ad or no ad at all?
			if (_adLoaded)
				return;

			if (!hasConnection())
				return;
			
			// Init SDK
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {}
			});

			_adView = new AdView(this);
			_adView.setAdUnitId(AD_UNIT_STANDARD_BANNER);
			_adView.setAdSize(getAdSize());
			
			// Set the adListener.
			_adView.setAdListener(new MyAdListener());
			LinearLayout layout = admobParentView();
			// The banner container is made visible only once an AdView has been added to it.
			layout.addView(_adView);
			layout.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			_adView.loadAd(adRequest);
			// Set as soon as loadAd returns without throwing; a load failure reported later to the
			// listener does not clear it.
			_adLoaded = true;
		}
		catch  (Throwable t) {
			t.printStackTrace();
		}
	}

	
	protected boolean hasConnection() {
		try {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Any non-null active network info counts as a connection; an exception counts as
			// none.
			return manager.getActiveNetworkInfo() != null;
		}
		catch (Throwable e) {
		}
		return false;
	}
	
	
	/**
	 * Runs on the UI thread, reached through playerBeatChanged and BeatChangerUI. It shows the
	 * beat in PadsView and its kit in BPMView, then, only when the gate allows, persists the
	 * beat's name so loadPrefs can restore it on the next start.
	 */
	public void playerBeatChangedPrv(Player.EditLoop beat) {
		PadsView pV = padsView();
		pV.setBeat(beat);
		pV.postInvalidate();
		
		kitSoundChangedPrv(beat._kitSound);
		if (_canSaveBeatName) {
			_beatName = "";
			if (beat!=null) {
				_beatName = beat.getName();
			}
			savePrefs();
		}
	}
	
	
	/**
	 * Carries one beat to the UI thread; exceptions there are swallowed.
	 */
	class BeatChangerUI implements Runnable {
		protected BeatChangerUI(Player.EditLoop beat) {
			_beat = beat;
		}
		public void run() {
			try {
				playerBeatChangedPrv(_beat);
			}
			catch (Throwable t) {
			}
		}
		
		protected Player.EditLoop _beat;
	}

 
	public void playerBeatChanged(Player.EditLoop beat) {
		// Can be called from a non-UI thread; runOnUiThread runs the update immediately when
		// already on the UI thread and posts it otherwise.
		runOnUiThread(new BeatChangerUI(beat));
	}

	

	private void kitSoundChangedPrv(int kitSound) {
		try {
			BPMView view = bpmView();
			view.setKitSound(kitSound);
			view.postInvalidate();
		}
		catch (Throwable e) {
		}
	}
	
	
	class SoundChangerUI implements Runnable {
		protected SoundChangerUI(int kitSound) {
			_kitSound = kitSound;
		}
		public void run() {
			try {
				kitSoundChangedPrv(_kitSound);
			}
			catch (Throwable t) {
			}
		}
		
		protected int _kitSound;
	}
	public void kitSoundChanged(int kitSound) {
		// Same hand-off as playerBeatChanged, but only BPMView's kit display changes.
		runOnUiThread(new SoundChangerUI(kitSound));
	}

	
	
    ////////////////////////////////////////////////////
  	//
  	//  Sliding Menu - IDragListener, OnOpenedListener, OnClosedListener
  	//
  	////////////////////////////////////////////////////////
	public void onDrag() {
		 
		// Menu sliding...
		try {
			PadsView pV = padsView();
			// Forwards each menu drag step to PadsView.
			pV.onParentDrag();
		}
		catch (Throwable e) {
		}
	}
	
	public void onClosed() {
		try {
			DrumsView pV = drumsView();
			// After the menu closes, DrumsView brings the current beat into view and redraws.
			pV.makeBeatVisible();
			pV.postInvalidate();
		}
		catch (Throwable e) {
		}
	}
	
	public void onOpened() {
	}
// ^^^ Sliding Menu

	
	
	public DataManager getDataManager() {
		return _dataManager;
	}
	

    ////////////////////////////////////////////////////
  	//
  	//  Save the current beat
  	//
  	////////////////////////////////////////////////////////
	@Override
	public void onSaveBeat(String beatName) {
		// Called by SaveDlg with the chosen name. The name is set on the beat before saving, so it
		// stays renamed even if the save fails. On success the changed flag is cleared, so the
		// back key no longer prompts, and DrumsView's list is rebuilt with the saved name.
		if (beatName==null || _dataManager==null)
			return;
		try {
			Player.EditLoop beat = padsView().getBeat();
			if (beat==null) {
				return;
			}
			
			beat.setName(beatName);
			if (_dataManager.saveBeat(this, beat)) {
				Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
				padsView().setBeatChanged(false);
				drumsView().setBeatsList(this,beatName);
			}
		}
		catch (Throwable e) {
		}
	}

	
	
	
	
    ////////////////////////////////////////////////////
  	//
  	//  Delete a bar from the current beat. 
  	//
  	////////////////////////////////////////////////////////
	public void deleteBar() {
		try {
			PadsView pV = padsView();
			// Repeats the one-bar minimum so a direct call cannot empty the beat.
			if (pV.getTaktsCount()<=1)
				return;
			pV.deleteTakt();
		}
		catch (Throwable e) {
		}
	}
	
	
	////////////////////////////////////////////////////
  	//
  	//  Delete the current beat.
  	//
  	////////////////////////////////////////////////////////
	public void deleteBeat() {
		try {
			final PadsView pV = padsView();
			Player.EditLoop loop = pV.getBeat();
			if (loop==null)
				return;
			Player.EditLoop clean = null;
			// The replacement empty loop keeps the bar length: a takt length of 12 (3*4) gets
			// EMPTYLOOP3, and any other length gets a 16-long EMPTYLOOP4.
			if (3*4==loop.getTaktLen()) {
				clean = new Player.EditLoop(
						3*4,
						Player.EMPTYLOOP3);
			}
			else {
				clean = new Player.EditLoop(
						4*4,
						Player.EMPTYLOOP4);
			}
			
			// Remove it from the saved beats
			String name = loop.getName();
			// Only a named beat is removed from storage.
			if (name!=null)
				_dataManager.removeBeat(this,name);

			// Just reset to the clean loop
			DrumsView dV = drumsView();
			// Shows the empty loop, clears the changed flag, rebuilds the list with no name, and
			// then opens the menu.
			dV.setBeat(clean);
			padsView().setBeatChanged(false);
			dV.setBeatsList(this,null);
			
			SlidingMenu sMenu = getSlidingMenu();
			sMenu.showMenu();
		}
		catch (Throwable e) {
		}
		return;
	}
	
	
	/**
	 * ACTION_DIRTY_BEAT opens the save dialog rather than saving directly; an unknown code only
	 * runs the collection.
	 */
	public void actionConfirmed(int action) {
		
		if (action==ACTION_DELETE_BAR) {
			deleteBar();
			System.gc();
		}
		
		else if (action==ACTION_DELETE_BEAT) {
			deleteBeat();
			System.gc();
		}
		else if (action==ACTION_DIRTY_BEAT) {
			saveBeat();
			System.gc();
		}
		else {
			System.gc();
		}
	}
	
	
	public boolean canChangeBeat() {
		// Returns false only when PadsView reports unsaved changes; if the check throws, the
		// change is allowed.
		try {
			final PadsView pV = padsView();	
			if (pV.isChanged()) {
				return false;
			}
		}
		catch (Throwable e) {
		}
		return true;
	}
	
	public void dirtyBeatDlg() {
		// The changed flag is cleared as soon as the dialog is shown, not after the answer, so the
		// next back press reaches the activity whatever the user chooses.
		try {
			ConfirmDlg alert = new ConfirmDlg(this,this,ACTION_DIRTY_BEAT,
					"The current beat was changed. \n Do you want to save it?");
			alert.show();
			
			PadsView pV = padsView();
			pV.setBeatChanged(false);
		}
		catch (Throwable e) {
		}
	}
	
	
	
	
	protected void saveBeat() {
		try {
			Player.EditLoop beat = padsView().getBeat();
			if (beat==null)
				return;
			String beatName = beat.getName();
			// Saving finishes in onSaveBeat once SaveDlg reports a name; the current name is
			// passed in.
			SaveDlg.show(this, this, beatName);
		}
		catch (Throwable e) {
		}
	}
	
    /////////////////////////////////////////////////////////////////
	//
	//  Key event
	//
	/////////////////////////////////////////////////////////////////////
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			// A null event goes straight to default handling.
			if (event==null)
				return super.dispatchKeyEvent(event);
			int code = event.getKeyCode();
			// Back is swallowed only when the menu is hidden and the beat has unsaved changes; in
			// every other case, and on any exception, the event goes to default handling.
			if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (code == KeyEvent.KEYCODE_BACK) {
					SlidingMenu sMenu = getSlidingMenu();
					if (!sMenu.isMenuShowing()) {
						if (padsView().isChanged()) {
							dirtyBeatDlg();
							return true;
						}
					}
				}
			}
		}
		catch (Throwable t) {
		}
		
		return super.dispatchKeyEvent(event);
	}

	
    ////////////////////////////////////////////////////
	//
	//  Timer - to bring the menu after some time
	//
	////////////////////////////////////////////////////
	
	class TimeDelaySlide extends TimerTask
	{		
		/**
		 * Runs on the timer's thread, so it hands the slide over to the UI thread.
		 */
		public void run() {
			try {
            	showMenuOnUI();
    		}
			catch (Throwable t) {
			}
		}
	}
	
	private void startMenuTimer() {
		// Cancelling first means a restart never leaves two pending slides.
		stopMenuTimer();
		// A daemon timer does not keep the process alive on its own.
		_startMenuTimer = new Timer(true);
		TimerTask task = new TimeDelaySlide();
		// schedule with only a delay fires the task once, after 600 ms.
		_startMenuTimer.schedule(task,600); // One time ... yes
	}
	
	private void stopMenuTimer() {
		if (_startMenuTimer==null)
			return;
		try {
			// cancel drops the pending task and purge removes it from the queue; nulling the field
			// lets startMenuTimer and onDestroy see that nothing is scheduled.
			_startMenuTimer.cancel();
			_startMenuTimer.purge();
			_startMenuTimer = null;
		}
		catch (Throwable t) {
		}
	}
	
	protected void showMenuOnUI() {
		 runOnUiThread(new Runnable() {
		        public void run() {
		            try {
		                showMenuSlow();
		            } catch (Throwable e) {
		            }
		        }
		    });
	}
	
	
	public void onClick(View src) {
	}
	
	/////////////////////////////////////////////////////// ^^^^ Timer 
	
	
	public void msg(String text) {
		try {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		catch (Throwable e) {
		}
	}
	
	public void showKitSoundsList() {
	  try {
		AlertDialog.Builder kitSoundsBuilder = new AlertDialog.Builder(this);
		kitSoundsBuilder.setTitle("Drum kit sound:");
		kitSoundsBuilder.setItems(_drumKitSounds, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	try {
		    		onDrumKitSoundSelected(which);
		    	}
		    	catch (Throwable e) {
		    	}
		    }
		});
		AlertDialog alert = kitSoundsBuilder.create();
		alert.show();
	  }
	  catch (Throwable e) {
	  }
	}

	
	private void onDrumKitSoundSelected(int which) { 
		// The picked list index is used directly as the kit sound; an index outside 0 to 2 is
		// ignored.
		switch (which) {
		case 0: {
	  		PadsView pV = padsView();
	  		pV.setKitSound(0);
		}  			
		  break;
			
		case 1: {
	  		PadsView pV = padsView();
	  		pV.setKitSound(1);
		}  			
		  break;
			
		case 2: {
	  		PadsView pV = padsView();
	  		pV.setKitSound(2);
		}  			
		  break;
			
		}
	}
	
	
	//////////////////////////////////////////
    //
	//  Hide SystemUI
	//
	///////////////////////////////////////////
	protected void hideSystemUIonUI() {
		try {
			// Lets callers on other threads hide the bars; the work runs on the UI thread.
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					hideSystemUI();	
				}
			});
		}
		catch (Throwable t) {
		}	
	}
	
	private void hideSystemUI() {
		try {
	    	Window window = getWindow();
	    	// Configure the behavior of the hidden system bars
	    	WindowCompat.setDecorFitsSystemWindows(window, false);
	    	WindowInsetsControllerCompat windowInsetsController =
	    			WindowCompat.getInsetsController(window, window.getDecorView());
	    	if (windowInsetsController != null) {
	    	    // Hide the status bars
		    	windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
	    	    // Hidden status bars reappear for a moment on a swipe.
	    	    windowInsetsController.setSystemBarsBehavior(
	    	            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
	    	    );
	    	}
	    	// Asks for a fresh inset pass so onApplyWindowInsets re-pads the root view.
	    	ViewCompat.requestApplyInsets(mainDrumsView());
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	
	private void showSystemUI() {
		try {
	    	Window window = getWindow();
	    	// The window is first set not to fit system windows; once a controller exists it is
	    	// switched back to fitting them, so with a null controller it stays not fitting.
	    	WindowCompat.setDecorFitsSystemWindows(window, false);
	    	WindowInsetsControllerCompat windowInsetsController =
	    			WindowCompat.getInsetsController(window, window.getDecorView());
	    	if (windowInsetsController != null) {
	    	    // Show the system bars
	    	    windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
	    	    WindowCompat.setDecorFitsSystemWindows(window, true);
	    	    windowInsetsController.setSystemBarsBehavior(
	    	            WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH
	    	    );
	    	}
	    	ViewCompat.requestApplyInsets(mainDrumsView());
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
		try {
			// Pads the view by the system-bar insets; for example, a 24 px status bar and a 48 px
			// navigation bar give top padding 24 and bottom padding 48.
			Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			System.gc();
		}
		catch (Throwable e) {}
		// Returning CONSUMED stops the insets from being passed on to child views.
		return WindowInsetsCompat.CONSUMED;
	}
	// vvv Hide SystemUI
}
