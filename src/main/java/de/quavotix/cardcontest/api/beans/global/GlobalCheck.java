/*
 * Carries a server name, a time value and a version string, and toString joins them into one
 * readable status line.
 */
package de.quavotix.cardcontest.api.beans.global;

import java.util.Date;

public class GlobalCheck {

    private String server;
    private long time;
    private String version;

    public GlobalCheck(String server, long time, String version) {
        this.server = server;
        this.time = time;
        this.version = version;
    }

    public String getServer() {
        return server;
    }

    public long getTime() {
        return time;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Produces text such as "X on Version Y [date]". The time goes to java.util.Date as
     * milliseconds since the epoch, so the bracketed date is rendered in the JVM's default time
     * zone.
     */
    @Override
    public String toString() {
        return server + " on Version " + version + " [" + new Date(time).toString() + "]";
    }
}
