/*
 * Splits a card's creation string into a creator and a Reason, and maps any unknown or missing
 * reason to UNKNOWN.
 */
package de.quavotix.cardcontest.api.beans;

public class CardCreation {

    private final String creator;
    private final Reason reason;

    /**
     * For example, "player1:chest-game" gives creator player1 and CHEST_GAME, "player1" gives
     * UNKNOWN, and "a:upgrade:x" gives creator a and UPGRADE, because text after a second colon is
     * ignored.
     */
    public CardCreation(String creation) {
        if (creation.contains(":")) {
            // The limit keeps an empty reason after the colon, which gives UNKNOWN.
            String[] parts = creation.split(":", -1);
            this.creator = parts[0];
            this.reason = getById(parts[1]);
        } else {
            this.creator = creation;
            this.reason = Reason.UNKNOWN;
        }
    }

    public CardCreation(String creator, Reason reason) {
        this.creator = creator;
        this.reason = reason;
    }

    public String getCreator() {
        return creator;
    }

    public Reason getReason() {
        return reason;
    }

    /**
     * Matches exact, case-sensitive ids, so "Upgrade" falls to UNKNOWN.
     */
    private static Reason getById(String id) {
        switch (id) {
            case "upgrade":
                return Reason.UPGRADE;
            case "start":
                return Reason.START;
            case "chest-game":
                return Reason.CHEST_GAME;
            case "chest-item":
                return Reason.CHEST_ITEM;
            default:
                return Reason.UNKNOWN;
        }
    }

    public enum Reason {
        START, CHEST_GAME, CHEST_ITEM, UPGRADE, UNKNOWN;
    }
}
