/*
 * An opponent's name, level, ccrs value and bot flag, with a one-line text form for display or
 * logging.
 */
package de.quavotix.cardcontest.api.beans.game;

public class Opponent {

    private String name;
    private int level;
    private int ccrs;
    private boolean bot;

    public Opponent(String name, int level, int ccrs, boolean bot) {
        this.name = name;
        this.level = level;
        this.ccrs = ccrs;
        this.bot = bot;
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

    @Override
    public String toString() {
        // For name X, level 5 and ccrs 1200 this gives "Opponent X Level 5 (1200)"; the bot flag
        // is left out.
        return "Opponent " + name + " Level " + level + " (" + ccrs + ")";
    }

    public boolean isBot() {
        return bot;
    }
}
