/*
 * Sets up one process-wide sound-effect player and one music player from a Context, then applies
 * the stored sound preference to both. init must run before checkMuted, because checkMuted reads
 * the preferences and both controllers that init assigns. Calls to init after the first do
 * nothing.
 */
package de.quavotix.cardcontest.music;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.quavotix.cardcontest.data.Constants;

public class AudioController {

    public static SoundController soundController;
    public static SongController songController;

    private static SharedPreferences preferences;

    private static boolean initiated = false;

    public static void init(Context context){
        if(!initiated){
            preferences = PreferenceManager.getDefaultSharedPreferences(context);

            soundController = new SoundController(context);
            songController = new SongController();

            checkMuted();

            initiated = true;
        }
    }

    /**
     * The preference is compared against two ordered levels: below the sound level mutes effects,
     * and below the music level mutes music. A missing preference counts as the music level, which
     * never mutes the music player.
     */
    public static void checkMuted(){
        int soundMode = preferences.getInt(Constants.PREFERENCE_SOUNDS, Constants.PREFERENCE_SOUNDS_MUSIC);

        soundController.setMuted(soundMode < Constants.PREFERENCE_SOUNDS_SOUND);
        songController.setMuted(soundMode < Constants.PREFERENCE_SOUNDS_MUSIC);
    }

    /**
     * Before init this is ignored, so callers need not check whether setup has happened.
     */
    public static void playSound(int id){
        if(initiated) {
            soundController.playSound(id);
        }
    }

}
