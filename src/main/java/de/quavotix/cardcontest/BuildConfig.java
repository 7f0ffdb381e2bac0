package de.quavotix.cardcontest;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "de.quavotix.cardcontest";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2163;
    public static final String VERSION_NAME = "2.16.3";
}
