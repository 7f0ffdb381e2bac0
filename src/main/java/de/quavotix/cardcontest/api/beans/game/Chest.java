/*
 * Contents of a chest. It adds gold, a voc amount and a card list to the type and level kept by
 * ChestInfo, and EndedGameInfo returns it.
 */
package de.quavotix.cardcontest.api.beans.game;

import de.quavotix.cardcontest.api.beans.Card;

import java.util.List;

public class Chest extends ChestInfo {

    /**
     * The fields are not final, but only the constructor writes them, because the class has no
     * setters.
     */
    private int gold;
    private int voc;
    private List<Card> cards;

    /**
     * type and level are passed unchanged to the ChestInfo constructor.
     */
    public Chest(int type, int level, int gold, int voc, List<Card> cards) {
        super(type, level);
        this.gold = gold;
        this.voc = voc;
        this.cards = cards;
    }

    public int getVoc() {
        return voc;
    }

    public int getGold() {
        return gold;
    }

    public List<Card> getCards() {
        return cards;
    }
}
