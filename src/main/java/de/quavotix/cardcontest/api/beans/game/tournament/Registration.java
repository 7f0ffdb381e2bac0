/*
 * Extends Announcement with an id and a player count. Host, cap and start go to the superclass
 * constructor, and the two new values are kept here.
 */
package de.quavotix.cardcontest.api.beans.game.tournament;

public class Registration extends Announcement {

    private int id;
    private int players;

    public Registration(String host, int maxPlayers, long start, int id, int players) {
        super(host, maxPlayers, start);
        this.id = id;
        this.players = players;
    }

    public int getId() {
        return id;
    }

    public int getPlayers() {
        return players;
    }
}
