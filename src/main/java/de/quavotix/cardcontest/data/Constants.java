/*
 * Holds app-wide limits, preference keys and values, offline cause codes and tournament timing.
 */
package de.quavotix.cardcontest.data;

public class Constants {

    public static final String PACKAGE_NAME = "de.quavotix.cardcontest";
    public static final int CARDS_TO_HAVE = 45;
    public static final int MAX_USERNAME_LENGTH = 13;
    public static final long MAX_TIME_DIFF = 20000; // 20 Seconds
    /**
     * 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2592000000, which exceeds the int range,
     * so the L suffix is required.
     */
    public static final long UPGRADE_MAX_TIME = 2592000000L; // 30 days
    public static final int UPGRADE_SHORTEN_VOC = 2;

    public static final String PREFERENCE_SOUNDS = "soundMode";
    public static final int PREFERENCE_SOUNDS_DISABLED = 1;
    public static final int PREFERENCE_SOUNDS_SOUND = 2;
    public static final int PREFERENCE_SOUNDS_MUSIC = 3;

    public static final String OFFLINE_CAUSE_DATABASE = "DATABASE";
    public static final String OFFLINE_CAUSE_RESTART = "RESTART";
    public static final String OFFLINE_CAUSE_MANUAL = "MAN";
    public static final String OFFLINE_CAUSE_UNKNOWN = "UNKNOWN";

    /**
     * Five minutes is stated twice: 1000 × 60 × 5 = 300000 millis matches the minutes value below,
     * so the two must change together.
     */
    public static final long CAN_JOIN_IN_TOURNAMENT_BEFORE_START_MILLIS = 1000 * 60 * 5;
    public static final long CAN_JOIN_IN_TOURNAMENT_BEFORE_START_MINUTES = 5;

    public static int[] playerArray = new int[]{10, 20, 30, 50, 70, 100};

}
