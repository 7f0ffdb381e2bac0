/*
 * Loads all the short effect clips into one SoundPool when constructed and stores the sample ids
 * that load returns in static fields. Callers pass those ids back to playSound. Because the ids
 * are static, each construction overwrites them. The enabled flag starts false, so nothing plays
 * until setMuted(false) has been called, as AudioController.checkMuted does during init.
 */
package de.quavotix.cardcontest.music;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import de.quavotix.cardcontest.R;

public class SoundController {

    private SoundPool soundPool;

    /**
     * Sample ids from SoundPool.load. As static ints they stay 0 until the constructor has run.
     */
    public static int SOUND_CARD_TURN;
    public static int SOUND_CARD_TRANSITION_OUT;
    public static int SOUND_CARD_TRANSITION_PUT;
    public static int SOUND_CARD_SELECT;
    public static int SOUND_CARD_TRANSITION_ZOOM_OUT;
    public static int SOUND_CARD_TRANSITION_ZOOM_IN;
    public static int SOUND_COIN;
    public static int SOUND_VOC;
    public static int SOUND_VOC_AVAILABLE;
    public static int SOUND_CASH;

    public static int SOUND_CHEST_OPEN;

    public static int SOUND_GAME_WIN;
    public static int SOUND_GAME_LOOSE;
    public static int SOUND_GAME_DRAW;
    public static int SOUND_GAME_START;
    public static int SOUND_GAME_TIMEOUT_ALARM;

    public static int SOUND_TOURNAMENT_LOOSE;
    public static int SOUND_TOURNAMENT_WIN;

    public static int SOUND_UPGRADE_COMPLETE;
    public static int SOUND_MONEY;
    public static int SOUND_ITEM;

    public static int SOUND_NOTIFY_AMBIENT;

    /**
     * Package-private and false by default; only setMuted changes it.
     */
    boolean soundEnabled;

    SoundController(Context context) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // At most 20 effects sound at the same time. Beyond that, the pool uses the priority
        // passed to play to decide which stream to give up.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(20)
                .setAudioAttributes(audioAttributes)
                .build();
        // The priority given to load is not the one used for playback. playSound takes its
        // priority from getPriority instead, so these numbers do not rank the sounds.
        SOUND_CARD_TURN = soundPool.load(context, R.raw.card_turn, 2);
        SOUND_CARD_TRANSITION_OUT = soundPool.load(context, R.raw.card_transition_out, 2);
        SOUND_CARD_TRANSITION_PUT = soundPool.load(context, R.raw.card_transition_put, 2);
        SOUND_COIN = soundPool.load(context, R.raw.coin, 1);
        SOUND_CHEST_OPEN = soundPool.load(context, R.raw.chest_open, 5);
        SOUND_GAME_WIN = soundPool.load(context, R.raw.win, 5);
        SOUND_GAME_LOOSE = soundPool.load(context, R.raw.loose, 5);
        SOUND_GAME_DRAW = soundPool.load(context, R.raw.draw, 5);
        SOUND_GAME_START = soundPool.load(context, R.raw.fight, 5);
        SOUND_GAME_TIMEOUT_ALARM = soundPool.load(context, R.raw.timeout_alarm, 3);
        SOUND_TOURNAMENT_WIN = soundPool.load(context, R.raw.tournament_won, 5);
        SOUND_TOURNAMENT_LOOSE = soundPool.load(context, R.raw.tournament_loose, 5);
        SOUND_UPGRADE_COMPLETE = soundPool.load(context, R.raw.upgrade_complete, 5);
        SOUND_MONEY = soundPool.load(context, R.raw.money, 4);
        SOUND_CARD_TRANSITION_ZOOM_IN = soundPool.load(context, R.raw.card_transition_zoom_in, 2);
        SOUND_CARD_TRANSITION_ZOOM_OUT = soundPool.load(context, R.raw.card_transition_zoom_out, 2);
        SOUND_CARD_SELECT = soundPool.load(context, R.raw.card_select, 2);
        SOUND_VOC = soundPool.load(context, R.raw.voc, 3);
        SOUND_VOC_AVAILABLE = soundPool.load(context, R.raw.voc_available, 4);
        SOUND_CASH = soundPool.load(context, R.raw.cash_sound, 4);
        SOUND_ITEM = soundPool.load(context, R.raw.item_celebration, 5);
        SOUND_NOTIFY_AMBIENT = soundPool.load(context, R.raw.notification_ambient, 4);
    }

    public void setMuted(boolean muted) {
        this.soundEnabled = !muted;
    }

    /**
     * Coin gets priority 1 and every other sound gets 5. When all 20 streams are busy, a stream of
     * a quick run of coin sounds is the one that gives way, not a result or card sound.
     */
    public int getPriority(int soundId) {
        return soundId == SOUND_COIN ? 1 : 5;
    }

    /**
     * Plays at full left and right volume, with no repeat (0) and at normal speed (1).
     */
    public void playSound(int id) {
        if (!soundEnabled) return;
        soundPool.play(id, 1, 1, getPriority(id), 0, 1);
    }

    /**
     * After release the pool cannot play anymore, and nothing here creates a new one.
     */
    void release() {
        soundPool.release();
    }

}
