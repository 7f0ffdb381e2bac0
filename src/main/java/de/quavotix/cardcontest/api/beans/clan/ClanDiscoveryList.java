/*
 * Holds a discovery list of clans as plain strings and returns the same list reference given to
 * the constructor.
 */
package de.quavotix.cardcontest.api.beans.clan;

import java.util.List;

public class ClanDiscoveryList {

    private final List<String> clans;

    public ClanDiscoveryList(List<String> clans) {
        this.clans = clans;
    }

    public List<String> getClans() {
        return clans;
    }
}
