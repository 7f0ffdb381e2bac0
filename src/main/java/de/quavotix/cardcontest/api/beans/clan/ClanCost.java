/*
 * Holds a single clan cost value, set once and read back unchanged.
 */
package de.quavotix.cardcontest.api.beans.clan;

public class ClanCost {
    private int cost;

    public ClanCost(int cost) {
        this.cost = cost;
    }

    public int getCost() {
        return cost;
    }
}
