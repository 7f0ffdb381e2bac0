/*
 * Holds a placement, a won flag and a price value. All three are given to the constructor and only
 * read afterward, and the flag is stored apart from the place.
 */
package de.quavotix.cardcontest.api.beans.game.tournament;

public class TournamentEndInfo {

    private int place;
    private boolean won;
    private int price;

    public TournamentEndInfo(int place, boolean won, int price) {
        this.place = place;
        this.won = won;
        this.price = price;
    }

    public int getPlace() {
        return place;
    }

    public boolean isWon() {
        return won;
    }

    public int getPrice() {
        return price;
    }
}
