/*
 * Holds one leaderboard row: name, level, ccrs, place and score, each set once by the constructor.
 */
package de.quavotix.cardcontest.api.beans.social.leaderboard;

public class LeaderProfile {

    private String name;
    private int level;
    private int ccrs;
    /**
     * Place and score are stored separately; nothing here derives one from the other or checks
     * that they agree.
     */
    private int place;
    private int score;

    public LeaderProfile(String name, int level, int ccrs, int place, int score) {
        this.name = name;
        this.level = level;
        this.ccrs = ccrs;
        this.place = place;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public int getCcrs() {
        return ccrs;
    }

    public int getPlace() {
        return place;
    }

    public int getScore() {
        return score;
    }
}
