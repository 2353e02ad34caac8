/*
 * Plays one bundled song with play, pause and seek controls, and shows its verses picked from a
 * spinner in a text view whose size can be stepped up or down, with an adaptive banner ad below.
 * onCreate builds the views, the verse list and the MediaPlayer. onResume and onPause carry the
 * playback position and playing flag through a kept Bundle, using loadMyState and saveMyState. A
 * main-thread Handler reposts a runnable every two seconds to move the seekbar to the player
 * position. mLockScreen pairs a partial wake lock with the keep-screen-on flag as playback starts
 * and stops.
 */
package com.jalvilor.wargasari;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {

    /**
     * Verse texts from resources, and the spinner labels: one label per verse plus a final entry
     * for all verses.
     */
    private String[] kidung;
    private String[] kidunglist;
    private Spinner spinner;
    private MediaPlayer myPlayer;
    private SeekBar mySeekbar;
    private Handler myHandler;

    /**
     * Whether playback should be running; onResume restarts the player when it is true.
     */
    private boolean myPlayerStatus = false;
    /**
     * Playback position in milliseconds, as MediaPlayer reports it.
     */
    private int myCurrentPos = 0;
    /**
     * The Bundle last received in onCreate or handed to onSaveInstanceState; loadMyState reads
     * from it and saveMyState writes into it.
     */
    private Bundle myBundle;
    private TextView tv1;
    TypedArray availFontSize;
    /**
     * Index into availFontSize, starting at its first entry; defaultTextSize is what getFloat
     * returns for an entry it cannot read as a float.
     */
    int cTextSizeState = 0;
    float defaultTextSize = 18;

    static final String STATE_MY_PLAYER_POSITION = "currentPosistion";
    static final String STATE_MY_PLAYER_STATUS = "currentStatus";

    final String TAG_MUSIC_ON = "jalvilor.MainActivity:MusicOn";
    PowerManager myPM;
    /**
     * Null whenever no lock is held; mLockScreen creates it on acquire and drops it on release.
     */
    PowerManager.WakeLock myWL = null;
    Runnable mySeekbarUpdater;
    private AdView adView;

    private FrameLayout adContainerView;

    /**
     * The Handler uses the main looper, so the runnable runs on the UI thread; the runnable reads
     * myPlayer, so it may only be posted after onCreate has created the player.
     */
    public MainActivity() {
        myHandler = new Handler(Looper.getMainLooper());
        mySeekbarUpdater = new Runnable() {
            @Override
            public void run() {
                myCurrentPos = myPlayer.getCurrentPosition();
                mySeekbar.setProgress(myCurrentPos);
                // Reposting itself makes the update repeat every 2000 ms until removeCallbacks
                // runs in onCompletion or onDestroy.
                myHandler.postDelayed(this, 2000);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The listener is empty, so the banner load below does not wait for initialization to
        // finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        this.adContainerView = findViewById(R.id.adContainerView);
        this.adView = new AdView(this);
        this.adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        this.adContainerView.addView(this.adView);
        this.loadBanner();

        tv1 = findViewById(R.id.textView);

        // Kept open for the whole activity because zoomIn and zoomOut read it; onDestroy recycles
        // it.
        availFontSize = getResources().obtainTypedArray(R.array.my_font_size);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                availFontSize.getFloat(cTextSizeState, defaultTextSize));

        kidung = getResources().getStringArray(R.array.kidung);

        // extra last entry shows all verses
        kidunglist = new String[kidung.length + 1];
        // With three verses the labels are "Bait 1", "Bait 2", "Bait 3", and "Semua" at index 3.
        for (int i = 0; i < kidung.length; i++) {
            kidunglist[i] = "Bait " + (i + 1);
        }
        kidunglist[kidung.length] = "Semua";

        spinner = findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, kidunglist);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        mySeekbar = findViewById(R.id.my_seekbar);
        mySeekbar.setOnSeekBarChangeListener(this);

        if (myPlayer == null) {
            myPlayer = MediaPlayer.create(this, R.raw.wargasari);
            myPlayer.setOnCompletionListener(this);
        }

        // lock sreen object
        myPM = (PowerManager) getSystemService(Context.POWER_SERVICE);

        setTitle(getTitle() + " " + BuildConfig.VERSION_NAME);

        // save bundle
        myBundle = savedInstanceState;
    }

    private void loadBanner() {

        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        this.adView.setAdSize(adSize);

        this.adView.loadAd(adRequest);

    }

    /**
     * Converts the screen width from pixels to dp: 1080 px at density 3.0 gives 360 dp, which
     * sizes the anchored adaptive banner for the current orientation.
     */
    private AdSize getAdSize() {
        DisplayMetrics displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    @Override
    public void onResume() {
        super.onResume();

        loadMyState();
        // Setting the maximum to the duration lets seekbar progress values be used directly as
        // millisecond positions.
        mySeekbar.setMax(myPlayer.getDuration());

        if (myPlayerStatus) {
            if (myPlayer.isPlaying()) {
                // normally it is playing
            } else {
                myPlayer.start();
            }
        }

        // Once playing, it returns to the saved position, restarts the seekbar updater and takes
        // the wake lock.
        if (myPlayer.isPlaying()) {
            myPlayer.seekTo(myCurrentPos);
            myHandler.postDelayed(mySeekbarUpdater, 2000);
            mLockScreen(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The position is stored before pausing so onResume can seek back to it; myPlayerStatus is
        // left as it was, so playback resumes if it was running.
        myCurrentPos = myPlayer.getCurrentPosition();
        saveMyState();
        myPlayer.pause();
        mLockScreen(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The updater is removed before the player is released so that the runnable no longer
        // reads the player.
        myHandler.removeCallbacks(mySeekbarUpdater);
        mLockScreen(false);
        availFontSize.recycle();
        if (myPlayer != null) {
            myPlayer.release();
        }
    }

    /**
     * Method to load an earlier state.
     */
    void loadMyState() {
        if (myBundle != null) {
            super.onRestoreInstanceState(myBundle);
            myCurrentPos = myBundle.getInt(STATE_MY_PLAYER_POSITION);
            myPlayerStatus = myBundle.getBoolean(STATE_MY_PLAYER_STATUS);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The outgoing Bundle is kept so that saveMyState writes the player fields into it and
        // passes it to the superclass.
        myBundle = outState;
        saveMyState();
    }

    /**
     * Method to save the state.
     */
    void saveMyState() {
        // Writes into the last saved or received bundle; nothing is saved before there is one.
        if (myBundle != null) {
            myBundle.putInt(STATE_MY_PLAYER_POSITION, myCurrentPos);
            myBundle.putBoolean(STATE_MY_PLAYER_STATUS, myPlayerStatus);
            super.onSaveInstanceState(myBundle);
        }
    }

    public void clickPlay(View v) {
        // The wake lock is taken before starting. The flag is read back from isPlaying, so it
        // matches the player's real state.
        if (!myPlayer.isPlaying()) {
            mLockScreen(true);
            myPlayer.start();
        }
        myHandler.postDelayed(mySeekbarUpdater, 2000);
        myPlayerStatus = myPlayer.isPlaying();
    }

    public void clickPause(View v) {
        if (myPlayer.isPlaying()) {
            myPlayer.pause();
            mLockScreen(false);
        }
        myPlayerStatus = myPlayer.isPlaying();
    }

    // implements for SeekBar.OnSeekBarChangeListener
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The updater's own setProgress calls also arrive here with fromUser false; only drags by
        // the user seek the player.
        if (fromUser) {
            myPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // End of track: playback is marked stopped, so onResume will not restart it, and the
        // updater and the lock are both dropped.
        myPlayerStatus = false;
        myHandler.removeCallbacks(mySeekbarUpdater);
        mLockScreen(false);
    }

    // keeps the device awake and the screen on while music plays
    private void mLockScreen(boolean status) {
        // Each release also nulls the lock, so the next acquire creates a fresh one.
        if (status) {
            if (myWL == null) {
                myWL = myPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG_MUSIC_ON);
            }
            myWL.acquire();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            if (myWL != null) {
                myWL.release();
                myWL = null;
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // implement for (spinner) controller
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String bait;
        // Indexes below the verse count show that single verse. The final "Semua" index joins
        // every verse, each followed by a blank line; with three verses, index 3 shows all three.
        if (i < kidung.length) {
            bait = kidung[i];
        } else {
            bait = "";
            for (int j = 0; j < kidung.length; j++) {
                bait += kidung[j] + "\n\n";
            }
        }
        tv1.setText(bait);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // do nothing
    }

    public void zoomIn(View v) {
        // Stops at the last size: with four entries, a state of 3 gives 3 + 1 == 4, so nothing
        // changes.
        if (cTextSizeState + 1 != availFontSize.length()) {
            ++cTextSizeState;
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    availFontSize.getFloat(cTextSizeState, defaultTextSize));
        }
    }

    public void zoomOut(View v) {
        // Stops at the first size, index 0.
        if (cTextSizeState != 0) {
            --cTextSizeState;
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    availFontSize.getFloat(cTextSizeState, defaultTextSize));
        }
    }
}
