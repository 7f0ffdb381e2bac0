package de.quavotix.cardcontest.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.music.AudioController;
import de.quavotix.cardcontest.music.Track;

import org.matomo.sdk.Tracker;

/**
 * Base class for all activities that handles the shared background track and the tracker.
 */
public abstract class CardContestActivity extends AppCompatActivity {

    public Tracker tracker;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The audio controller is set up before the background track is prepared, because the song
        // controller is used there.
        AudioController.init(this);
        refreshBackgroundTrack();
        // The tracker is assigned before track() runs so subclasses can use it inside track().
        tracker = DataProvider.getTracker(this);
        track();
    }

    /**
     * Tracks the activity, called once when it is created.
     */
    protected abstract void track();

    /**
     * Prepares the track returned by {@link #getBackgroundTrack()} if available
     */
    protected void refreshBackgroundTrack() {
        Track track = getBackgroundTrack();
        if(track != null) {
            AudioController.songController.makeReady(track);
        }
    }

    protected abstract Track getBackgroundTrack();

    @Override
    public void onResume() {
        // Each visible screen resumes the shared song and pauses it when left, so only the
        // foreground activity plays.
        AudioController.songController.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        AudioController.songController.pause();
        super.onPause();
    }


}
