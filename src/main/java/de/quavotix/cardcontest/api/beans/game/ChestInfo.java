package de.quavotix.cardcontest.api.beans.game;

/**
 * Type and level of a chest, without its contents.
 */
public class ChestInfo {

    private int type;
    private int level;

    public ChestInfo(int type, int level) {
        this.type = type;
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }
}
