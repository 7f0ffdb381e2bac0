/*
 * Immutable entry for one clan member, as returned by Clan.getMembers. It holds a display name and
 * a separate username, a level, a ccrs value, a points count and a flag marking bot members. Its
 * shape mirrors Opponent, which has the same name, level, ccrs and bot fields.
 */
package de.quavotix.cardcontest.api.beans.clan;

public class ClanMember {

    private final String name;
    private final String username;
    private final int level;
    private final int ccrs;
    private final int points;
    private final boolean bot;

    public ClanMember(String name, String username, int level, int ccrs, int points, boolean bot) {
        this.name = name;
        this.username = username;
        this.level = level;
        this.ccrs = ccrs;
        this.points = points;
        this.bot = bot;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public int getLevel() {
        return level;
    }

    public int getCcrs() {
        return ccrs;
    }

    public int getPoints() {
        return points;
    }

    public boolean isBot() {
        return bot;
    }
}
