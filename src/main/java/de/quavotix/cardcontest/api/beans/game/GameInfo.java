/*
 * State handed over for a game: the Opponent, a list of cards and chest details. The chest is
 * typed as ChestInfo, so only type and level are available here, not the gold, voc or cards that
 * Chest adds.
 */
package de.quavotix.cardcontest.api.beans.game;

import de.quavotix.cardcontest.api.beans.Card;

import java.util.List;

public class GameInfo {

    private Opponent opponent;
    /**
     * hasChest and chest are stored independently; nothing here ties the flag to whether chest is
     * null.
     */
    private boolean hasChest;
    private ChestInfo chest;
    private List<Card> cards;

    public GameInfo(Opponent opponent, boolean hasChest, ChestInfo chest, List<Card> cards) {
        this.opponent = opponent;
        this.hasChest = hasChest;
        this.chest = chest;
        this.cards = cards;
    }

    public Opponent getOpponent() {
        return opponent;
    }

    /**
     * Named from the field hasChest, which gives the getter the form isHasChest.
     */
    public boolean isHasChest() {
        return hasChest;
    }

    public ChestInfo getChest() {
        return chest;
    }

    public List<Card> getCards() {
        return cards;
    }
}
