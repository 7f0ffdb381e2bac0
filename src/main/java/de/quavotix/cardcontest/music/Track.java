/*
 * Wraps one MediaPlayer for a song resource and fades its volume in or out on short background
 * threads. Each fade increments the shared volatile fadeCounter and remembers the value it
 * expects. It stops as soon as another fade or a play call moves the counter, so the newest
 * request wins. stop waits for a fade-out to finish before stopping the player and preparing it
 * again for later playback.
 */
package de.quavotix.cardcontest.music;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

public class Track {

    private MediaPlayer player;

    /**
     * Generation number of the latest fade request. Every running fade compares its own copy with
     * it before each volume step.
     */
    private volatile int fadeCounter = 0;
    /**
     * Upper limit, in percent, that setVolume scales every proportion by before applying its
     * logarithmic curve.
     */
    private int maxVolume;
    private int fadeLength;

    public Track(Context context, int song) {
        this(context, song, 1000);
    }

    public Track(Context context, int song, int fadeLength) {
        this(context, song, fadeLength, 60);
    }

    public Track(Context context, int song, int fadeLength, int maxVolume) {
        this(context, song, fadeLength, maxVolume, true);
    }

    /**
     * fadeLength is in milliseconds: a fade-in lasts about fadeLength, and a fade-out about half
     * of it.
     */
    public Track(Context context, int song, int fadeLength, int maxVolume, boolean loop) {
        this.fadeLength = fadeLength;
        this.maxVolume = maxVolume;

        player = MediaPlayer.create(context, song);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        player.setAudioAttributes(audioAttributes);
        player.setLooping(loop);
    }

    public void play() {
        // Bumped before a fade-in thread starts, so it cannot cancel that fade-in.
        fadeCounter++;
        // This takes effect only on a player that is still sounding, for example one in the middle
        // of a fade-out that the counter bump has just cancelled. The volume jumps straight back
        // to full.
        setVolume(100);
        if (!player.isPlaying()) {
            player.start();
            new Thread(this::fadeIn).start();
        }
    }

    public void pause() {
        if (player.isPlaying()) {
            new Thread(this::fadeOut).start();
        }
    }

    public void stop() {
        new Thread(() -> {
            // A fade-out that a later play cancels returns false, so the player keeps running and
            // is not stopped.
            if (fadeOut()) {
                player.stop();
                // A stopped player must be prepared again before play can start it.
                try {
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void fadeIn() {
        // Example: with the counter at 4, this fade expects 5 and sets it to 5. A play call that
        // moves it to 6 ends the loop at the next step. There are 11 steps from 0 to 100, each
        // sleeping fadeLength/10 ms, which is 100 ms at the default 1000.
        int currentFadeValue = fadeCounter + 1;
        fadeCounter++;
        player.start();
        for (int i = 0; i <= 100; i += 10) {
            if (currentFadeValue != fadeCounter) {
                return;
            }
            setVolume(i);
            try {
                Thread.sleep(fadeLength / 10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        setVolume(100);
    }

    private boolean fadeOut() {
        int currentFadeValue = fadeCounter + 1;
        fadeCounter++;
        for (int i = 100; i >= 0; i -= 10) {
            if (currentFadeValue != fadeCounter) {
                return false;
            }
            setVolume(i);
            try {
                // Half of fadeLength spread over 10 steps: 50 ms per step at the default 1000.
                Thread.sleep((fadeLength / 2) / 10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Pauses rather than stops, so that play can continue from the same position after
        // pause().
        player.pause();
        return true;
    }

    private void setVolume(int proportion) {
        // Scales the proportion by maxVolume with integer division, then maps it onto a log curve.
        // With maxVolume 60 and proportion 100: 100-60=40, and 1 - ln40/ln100 ≈ 0.20. Proportion 0
        // gives exactly 0.
        float volume = (float) (1 - (Math.log(100 - (proportion * maxVolume / 100)) / Math.log(100)));
        if (player != null && player.isPlaying()) {
            player.setVolume(volume, volume);
        }
    }

}
