/*
 * Wraps a list of CardType entries and returns the same list reference it was given.
 */
package de.quavotix.cardcontest.api.beans.cardType;

import java.util.List;

public class CardTypes {

    private List<CardType> types;

    public CardTypes(List<CardType> types) {
        this.types = types;
    }

    public List<CardType> getTypes() {
        return types;
    }
}
