/*
 * Holds at most one current Track and forwards play, pause, resume and stop to it while obeying a
 * mute flag. The TrackInfo constants describe the songs; callers turn them into Track objects and
 * pass them in. The current track is the only shared state: stop clears it, while pause keeps it
 * so that resume can start it again.
 */
package de.quavotix.cardcontest.music;

import android.util.Log;

import de.quavotix.cardcontest.R;

public class SongController {

    public static TrackInfo SONG_HOME_1 = new TrackInfo(R.raw.music_home_1);
    public static TrackInfo SONG_HOME_2 = new TrackInfo(R.raw.music_home_2);
    public static TrackInfo SONG_TOURNAMENT = new TrackInfo(R.raw.music_tournament_starting);
    public static TrackInfo SONG_FIGHT = new TrackInfo(R.raw.music_fight);
    public static TrackInfo SONG_FIGHT_RAVE = new TrackInfo(R.raw.music_fight_rave);
    public static TrackInfo SONG_WAITING = new TrackInfo(R.raw.music_waiting);

    /**
     * Victory song: 300 ms fades, a volume cap of 90 instead of 60, and it plays once rather than
     * looping.
     */
    public static TrackInfo SONG_VICTORY = new TrackInfo(R.raw.music_victory, 300, 90, false);

    private Track playingTrack = null;
    private boolean isMuted = false;

    /**
     * When muted, the track is not even stored, so a later resume has nothing to continue.
     * Otherwise the previous track is told to stop first, so the old song fades out before the new
     * one takes over.
     */
    public void makeReady(Track track) {
        if (!isMuted) {
            stop();
            this.playingTrack = track;
        }
    }

    public void play(Track track) {
        if (isMuted) {
            return;
        }
        makeReady(track);
        track.play();
        Log.d("SongController", "Playing");
    }

    public void stop() {
        if (isPlaying()) {
            Log.d("SongController", "Stop");
            playingTrack.stop();
            playingTrack = null;
        }
    }

    public void pause() {
        if (isPlaying()) {
            Log.d("SongController", "Pause");
            playingTrack.pause();
        }
    }

    public void resume() {
        if (isMuted) {
            return;
        }
        if (isPlaying()) {
            Log.d("SongController", "Resume");
            playingTrack.play();
        }
    }

    /**
     * Unmuting starts nothing by itself. Muting has already cleared the current track, so music
     * returns only on the next play call.
     */
    public void setMuted(boolean muted) {
        isMuted = muted;
        if (muted) {
            stop();
        }
    }

    public boolean isMuted() {
        return isMuted;
    }

    /**
     * A paused track still counts here, which is why pause keeps it and resume can restart it.
     */
    private boolean isPlaying() {
        return playingTrack != null;
    }

}
