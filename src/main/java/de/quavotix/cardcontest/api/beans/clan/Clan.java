/*
 * Full clan view that extends the ClanOverview summary with the owner's username, the member list
 * and the clan's points.
 */
package de.quavotix.cardcontest.api.beans.clan;

import java.util.List;

public class Clan extends ClanOverview {

    private final String ownerUsername;
    private final List<ClanMember> members;
    private final ClanPoints points;

    /**
     * The first seven arguments go to ClanOverview unchanged and in the same order; ownerName
     * there and ownerUsername here stay separate values, just as ClanMember keeps name and
     * username apart.
     */
    public Clan(String name, String ownerName, int memberCount, String language, int ranking, boolean isMyClan, int size, String ownerUsername, List<ClanMember> members, ClanPoints points) {
        super(name, ownerName, memberCount, language, ranking, isMyClan, size);
        this.ownerUsername = ownerUsername;
        this.members = members;
        this.points = points;
    }

    public String getOwnerUsername() {
        return ownerUsername;
    }

    public List<ClanMember> getMembers() {
        return members;
    }

    public ClanPoints getPoints() {
        return points;
    }
}
