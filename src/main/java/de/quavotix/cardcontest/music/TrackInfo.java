/*
 * Keeps the settings needed to build a Track later, so that songs can be static constants without
 * a Context. toTrack creates a new Track, and so a new MediaPlayer, on every call. The constructor
 * defaults match Track's: 1000 ms fade, volume cap 60, looping.
 */
package de.quavotix.cardcontest.music;

import android.content.Context;

public class TrackInfo {

    int trackRes;
    int fadeLength;
    int maxVolume;
    boolean loop;

    public TrackInfo(int trackRes) {
        this(trackRes, 1000);
    }

    public TrackInfo(int trackRes, int fadeLength){
        this(trackRes, fadeLength, 60);
    }

    public TrackInfo(int trackRes, int fadeLength, int maxVolume){
        this(trackRes, fadeLength, maxVolume, true);
    }

    public TrackInfo(int trackRes, int fadeLength, int maxVolume, boolean loop){
        this.trackRes = trackRes;
        this.fadeLength = fadeLength;
        this.maxVolume = maxVolume;
        this.loop = loop;
    }

    public Track toTrack(Context context){
        return new Track(context, trackRes, fadeLength, maxVolume, loop);
    }

}
