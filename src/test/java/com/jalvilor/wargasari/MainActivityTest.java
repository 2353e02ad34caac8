/*
 * Robolectric tests that drive MainActivity through launch, verse selection, playback, seeking,
 * the lifecycle and text zoom. Before each test, setup registers the song's length so the shadow
 * player can prepare, keeps whichever MediaPlayer the activity creates, builds and starts the
 * activity, and reads the verse array. Tests act through the visible UI (button captions, spinner
 * selection, touch events) and then move the paused main looper's clock with idle, so the
 * activity's posted and timed work runs before each assertion.
 */
package com.jalvilor.wargasari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Song length in milliseconds. The seek bar's maximum must equal it, and idling this long
     * plays the song to its end.
     */
    private static final int DURATION = 3000;
    /**
     * Filled by the create listener, so it holds the last player created, including any made after
     * a recreate.
     */
    private MediaPlayer player;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private String[] verses;

    @Before
    public void startApp() {
        // The host's part: Robolectric plays no media until it is told the song's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.jalvilor.wargasari/"
                + R.raw.wargasari), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        verses = activity.getResources().getStringArray(R.array.kidung);
        // Runs main-looper tasks that are already due, without moving the clock, so work posted
        // during setup finishes before a test starts.
        idle(0);
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then. The shadow
     * player's position moves on the same clock, which is why test arithmetic such as start + 2000
     * holds exactly.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Clicks the first view whose text contains word. It throws IndexOutOfBoundsException when
     * nothing matches.
     */
    private void click(String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private String text() {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    private float textSize() {
        return ((TextView) activity.findViewById(R.id.textView)).getTextSize();
    }

    /**
     * Turns the sp entry at index into pixels, the unit getTextSize reports. A missing entry reads
     * as 0.
     */
    private float sizeAt(int index) {
        float sp = activity.getResources().obtainTypedArray(R.array.my_font_size).getFloat(index, 0);
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                activity.getResources().getDisplayMetrics());
    }

    private void assertLocked(boolean locked) {
        // getLatestWakeLock gives the most recently created lock, so this needs the activity to
        // have created one before any check. Both the lock and the keep-screen-on flag must agree
        // with locked.
        assertEquals(locked, ShadowPowerManager.getLatestWakeLock().isHeld());
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(locked, (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void launchShowsTitleVersesFirstVerseAdAndPreparedSong() {
        assertEquals("Wargasari 5.1", activity.getTitle().toString());
        Spinner spinner = activity.findViewById(R.id.spinner);
        // One entry per verse plus the final "Semua" entry.
        assertEquals(verses.length + 1, spinner.getCount());
        assertEquals("Bait 1", spinner.getItemAtPosition(0));
        assertEquals("Bait " + verses.length, spinner.getItemAtPosition(verses.length - 1));
        assertEquals("Semua", spinner.getItemAtPosition(verses.length));
        assertEquals(verses[0], text());
        assertEquals(sizeAt(0), textSize(), 0.01f);
        FrameLayout ads = activity.findViewById(R.id.adContainerView);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(DURATION, ((SeekBar) activity.findViewById(R.id.my_seekbar)).getMax());
    }

    @Test
    public void choosingAVerseShowsItAndSemuaShowsAllVerses() {
        Spinner spinner = activity.findViewById(R.id.spinner);
        spinner.setSelection(1);
        // Selection listeners run from a posted message, so the text changes only after the looper
        // runs.
        idle(0);
        assertEquals(verses[1], text());

        spinner.setSelection(verses.length);
        idle(0);
        StringBuilder all = new StringBuilder();
        for (String verse : verses) {
            // Every verse, the last included, is followed by a blank line.
            all.append(verse).append("\n\n");
        }
        assertEquals(all.toString(), text());
    }

    @Test
    public void playHoldsTheLockAndPauseReleasesIt() {
        click("Putar");
        assertTrue(player.isPlaying());
        assertLocked(true);

        click("Jeda");
        assertFalse(player.isPlaying());
        assertLocked(false);

        // Pausing while already paused must not start playback again.
        click("Jeda");
        assertFalse(player.isPlaying());
    }

    @Test
    public void seekBarDragSeeksAndFollowsThePlayer() {
        SeekBar seekBar = activity.findViewById(R.id.my_seekbar);
        long now = SystemClock.uptimeMillis();
        // A press a quarter of the way along sets the progress from the touch position. Only a
        // positive value that the player has also moved to is checked.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                seekBar.getWidth() / 4f, seekBar.getHeight() / 2f, 0));
        idle(0);
        assertTrue(seekBar.getProgress() > 0);
        assertEquals(seekBar.getProgress(), player.getCurrentPosition());

        click("Putar");
        int start = player.getCurrentPosition();
        idle(2000);
        // Exact equality means the activity refreshed the bar at the 2000 ms mark from the
        // player's position.
        assertEquals(start + 2000, seekBar.getProgress());
        assertEquals(player.getCurrentPosition(), seekBar.getProgress());
    }

    @Test
    public void endOfSongReleasesTheLock() {
        click("Putar");
        idle(DURATION);
        assertFalse(player.isPlaying());
        assertLocked(false);
        // No task left on the looper means the progress updater stopped once the song ended.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // Coming back to the activity after the end must not restart the song.
        controller.pause().resume();
        assertFalse(player.isPlaying());
    }

    @Test
    public void leavingPausesAndComingBackPlaysOn() {
        click("Putar");
        controller.pause();
        assertFalse(player.isPlaying());
        assertLocked(false);

        controller.resume();
        assertTrue(player.isPlaying());
        assertLocked(true);

        idle(2000);
        // The player is still playing after recreation and kept its position, so playback outlives
        // the activity instance.
        controller.recreate();
        activity = controller.get();
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 2000);

        controller.pause().stop().destroy();
        // END is the state after release, so destroying the activity must release the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void zoomStepsThroughTheSizesAndStopsAtBothEnds() {
        int last = activity.getResources().obtainTypedArray(R.array.my_font_size).length() - 1;
        for (int i = 1; i <= last; i++) {
            click("A+");
            assertEquals(sizeAt(i), textSize(), 0.01f);
        }
        // An extra A+ at the largest size leaves the size unchanged, as does the extra A- at the
        // smallest below.
        click("A+");
        assertEquals(sizeAt(last), textSize(), 0.01f);
        for (int i = last - 1; i >= 0; i--) {
            click("A-");
            assertEquals(sizeAt(i), textSize(), 0.01f);
        }
        click("A-");
        assertEquals(sizeAt(0), textSize(), 0.01f);
    }
}
