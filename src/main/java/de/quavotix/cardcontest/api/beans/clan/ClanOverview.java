/*
 * Immutable summary of a clan: its name, owner name, member count, language, ranking, size, and a
 * flag for whether it is the viewer's own clan. Clan extends this summary and adds the members and
 * points.
 */
package de.quavotix.cardcontest.api.beans.clan;

public class ClanOverview {

    private final String name;
    private final String ownerName;
    /**
     * memberCount and size are independent values, and nothing here checks one against the other.
     */
    private final int memberCount;
    private final String language;
    private final int ranking;
    /**
     * The getter is named isMyClan, after the field, rather than getIsMyClan.
     */
    private final boolean isMyClan;
    private final int size;

    public ClanOverview(String name, String ownerName, int memberCount, String language, int ranking, boolean isMyClan, int size) {
        this.name = name;
        this.ownerName = ownerName;
        this.memberCount = memberCount;
        this.language = language;
        this.ranking = ranking;
        this.isMyClan = isMyClan;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getLanguage() {
        return language;
    }

    public int getRanking() {
        return ranking;
    }

    public boolean isMyClan() {
        return isMyClan;
    }

    public int getSize() {
        return size;
    }
}
