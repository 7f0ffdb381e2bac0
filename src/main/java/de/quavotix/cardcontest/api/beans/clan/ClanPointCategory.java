/*
 * Immutable name and point count, both fixed by the final fields at construction; points is a
 * plain int with no range check.
 */
package de.quavotix.cardcontest.api.beans.clan;

/**
 * Points a clan earned in one category.
 */
public class ClanPointCategory {

    private final String name;
    private final int points;

    public ClanPointCategory(String name, int points) {
        this.name = name;
        this.points = points;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }
}
