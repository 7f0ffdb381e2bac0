/*
 * Answer of getInventory; Gson fills the list from the JSON "items" array.
 */
package de.quavotix.cardcontest.api.beans.item;

import java.util.List;

public class Inventory {

    private List<Item> items;

    public Inventory(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }
}
