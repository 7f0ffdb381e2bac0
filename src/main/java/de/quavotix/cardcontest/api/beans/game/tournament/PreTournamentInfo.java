/*
 * Carries a single cost value, set by the constructor and read through getCosts.
 */
package de.quavotix.cardcontest.api.beans.game.tournament;

public class PreTournamentInfo {

    private int costs;

    public PreTournamentInfo(int costs) {
        this.costs = costs;
    }

    public int getCosts() {
        return costs;
    }
}
