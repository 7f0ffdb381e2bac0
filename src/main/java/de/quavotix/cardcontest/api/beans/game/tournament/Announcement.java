/*
 * Holds a tournament announcement's host name, player cap and start time. The constructor sets
 * them once and the getters only read them, and Registration extends this type.
 */
package de.quavotix.cardcontest.api.beans.game.tournament;

public class Announcement {

    private String host;
    private int maxPlayers;
    private long start;

    public Announcement(String host, int maxPlayers, long start) {
        this.host = host;
        this.maxPlayers = maxPlayers;
        this.start = start;
    }

    public String getHost() {
        return host;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public long getStart() {
        return start;
    }
}
