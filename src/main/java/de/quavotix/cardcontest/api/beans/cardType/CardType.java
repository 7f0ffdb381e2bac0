/*
 * Describes one card type by its type string, a count and a rarity number, set at construction and
 * exposed only through getters.
 */
package de.quavotix.cardcontest.api.beans.cardType;

public class CardType {

    private String type;
    private int count;
    private int rarity;

    public CardType(String type, int count, int rarity) {
        this.type = type;
        this.count = count;
        this.rarity = rarity;
    }

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getRarity() {
        return rarity;
    }
}
