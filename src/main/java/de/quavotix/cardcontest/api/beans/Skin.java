/*
 * Immutable card skin with an id, a background fill int, a skin data string and a creator name,
 * all set once by the constructor. Card keeps a Skin reference and can replace it through setSkin.
 */
package de.quavotix.cardcontest.api.beans;

public class Skin {

    private final long id;
    private final int backgroundFill;
    private final String skinData;
    private final String creatorName;

    public Skin(long id, int backgroundFill, String skinData, String creatorName) {
        this.id = id;
        this.backgroundFill = backgroundFill;
        this.skinData = skinData;
        this.creatorName = creatorName;
    }

    public long getId() {
        return id;
    }

    public int getBackgroundFill() {
        return backgroundFill;
    }

    public String getSkinData() {
        return skinData;
    }

    public String getCreatorName() {
        return creatorName;
    }
}
