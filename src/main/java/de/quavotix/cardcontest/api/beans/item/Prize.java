/*
 * Describes a reward as a type string plus three payloads: a coin amount, a Chest and an Item. The
 * constructor takes all four and does not tie the payload to the type.
 */
package de.quavotix.cardcontest.api.beans.item;

import de.quavotix.cardcontest.api.beans.game.Chest;

public class Prize {

    private String type;
    private int coins;
    private Chest chest;
    private Item item;

    public Prize(String type, int coins, Chest chest, Item item) {
        this.type = type;
        this.coins = coins;
        this.chest = chest;
        this.item = item;
    }

    public String getType() {
        return type;
    }

    public int getCoins() {
        return coins;
    }

    public Chest getChest() {
        return chest;
    }

    public Item getItem() {
        return item;
    }
}
