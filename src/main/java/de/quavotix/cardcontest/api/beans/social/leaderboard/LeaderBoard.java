/*
 * Groups a named board's list of LeaderProfile entries with one separate entry for the viewer, all
 * stored as given.
 */
package de.quavotix.cardcontest.api.beans.social.leaderboard;

import java.util.List;

public class LeaderBoard {

    private String name;
    private List<LeaderProfile> leaders;
    /**
     * Held apart from leaders; nothing here checks whether it also appears in that list.
     */
    private LeaderProfile you;

    public LeaderBoard(String name, List<LeaderProfile> leaders, LeaderProfile you) {
        this.name = name;
        this.leaders = leaders;
        this.you = you;
    }

    public String getName() {
        return name;
    }

    public List<LeaderProfile> getLeaders() {
        return leaders;
    }

    public LeaderProfile getYou() {
        return you;
    }
}
