/*
 * Wraps the list of ShopItem offers. getShopItems returns the same list reference the object was
 * built with.
 */
package de.quavotix.cardcontest.api.beans.item.shop;

import java.util.List;

public class Shop {

    private List<ShopItem> shopItems;

    public Shop(List<ShopItem> shopItems) {
        this.shopItems = shopItems;
    }

    public List<ShopItem> getShopItems() {
        return shopItems;
    }
}
