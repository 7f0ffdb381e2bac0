/*
 * Item as the server describes it, filled by Gson from keys named like the fields.
 */
package de.quavotix.cardcontest.api.beans.item;

public class Item {

    /**
     * useItem, createAuction and getPriceHistory send id together with level, so the pair, not the
     * id alone, is what names an item to the server.
     */
    private String id;
    private String name;
    private String description;
    private int rarity;
    private int level;
    private boolean cardRequired;
    private String icon;

    public Item(String id, String name, String description, int rarity, int level, boolean cardRequired, String icon) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.rarity = rarity;
        this.level = level;
        this.cardRequired = cardRequired;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getRarity() {
        return rarity;
    }

    public int getLevel() {
        return level;
    }

    public boolean isCardRequired() {
        return cardRequired;
    }

    public String getIcon() {
        return icon;
    }
}
