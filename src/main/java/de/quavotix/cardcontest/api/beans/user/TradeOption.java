/*
 * Holds a list of Card objects as one value; the reference is final, but the list itself can still
 * change.
 */
package de.quavotix.cardcontest.api.beans.user;

import de.quavotix.cardcontest.api.beans.Card;

import java.util.List;

public class TradeOption {

    private final List<Card> cards;

    public TradeOption(List<Card> cards) {
        this.cards = cards;
    }

    public List<Card> getCards() {
        return cards;
    }
}
