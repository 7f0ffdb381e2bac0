/*
 * Outcome of a finished game, holding a won flag and the Chest with its gold, voc and cards.
 */
package de.quavotix.cardcontest.api.beans.game;

public class EndedGameInfo {

    private boolean won;
    private Chest chest;

    public EndedGameInfo(boolean won, Chest chest) {
        this.won = won;
        this.chest = chest;
    }

    public boolean isWon() {
        return won;
    }

    public Chest getChest() {
        return chest;
    }
}
