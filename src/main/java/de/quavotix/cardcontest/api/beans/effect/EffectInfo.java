/*
 * Answer of CardContestAPI.getInfo, which sends GET effect?name=... and lets Gson fill these three
 * strings from keys of the same names; a key missing from the JSON leaves its field null.
 */
package de.quavotix.cardcontest.api.beans.effect;

/**
 * Name, description and icon of a card effect.
 */
public class EffectInfo {

    private String name;
    private String description;
    private String icon;

    public EffectInfo(String name, String description, String icon) {
        this.name = name;
        this.description = description;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
