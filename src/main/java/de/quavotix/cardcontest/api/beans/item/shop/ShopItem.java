/*
 * One shop offer: an id, a currency string, a cost, a count and the Item sold. CURRENCY_COINS and
 * CURRENCY_VOC name the currency values, and the two static getters return them.
 */
package de.quavotix.cardcontest.api.beans.item.shop;

import de.quavotix.cardcontest.api.beans.item.Item;

public class ShopItem {

    public static String CURRENCY_COINS = "coins";
    public static String CURRENCY_VOC = "voc";

    private String id;
    private String currency;
    private int cost;
    private int count;
    private Item item;

    /**
     * Stores every argument as given: currency is not checked against the two constants, and cost
     * and count are not range-checked.
     */
    public ShopItem(String id, String currency, int cost, int count, Item item) {
        this.id = id;
        this.currency = currency;
        this.cost = cost;
        this.count = count;
        this.item = item;
    }

    public static String getCurrencyCoins() {
        return CURRENCY_COINS;
    }

    public static String getCurrencyVoc() {
        return CURRENCY_VOC;
    }

    public String getId() {
        return id;
    }

    public String getCurrency() {
        return currency;
    }

    public int getCost() {
        return cost;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }
}
