package de.quavotix.cardcontest.api.beans.clan;

import java.util.List;

/**
 * Pairs a clan's total points with a list of ClanPointCategory entries. The constructor does not
 * check that the categories add up to the total.
 */
public class ClanPoints {

    private final int points;
    private final List<ClanPointCategory> categories;

    public ClanPoints(int points, List<ClanPointCategory> categories) {
        this.points = points;
        this.categories = categories;
    }

    public int getPoints() {
        return points;
    }

    public List<ClanPointCategory> getCategories() {
        return categories;
    }
}
