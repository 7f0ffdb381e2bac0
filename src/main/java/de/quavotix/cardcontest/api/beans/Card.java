/*
 * Holds one card's data, with setters for every field except creation, and equality and hashing
 * based only on the numeric id. The effect field is bound to the JSON key effectId through Gson's
 * SerializedName. The raw creation string is kept as it arrives and is only turned into a
 * CardCreation when getCreationData is called.
 */
package de.quavotix.cardcontest.api.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Card {

    private long id;
    private int value;
    private String type;
    private int age;
    private String lastOwner;
    @SerializedName("effectId")
    private String effect;
    private Skin skin;
    /**
     * Raw creation string such as creator:reason, parsed by CardCreation on request.
     */
    private String creation;

    public Card(long id, int value, String type, int age, String lastOwner, String effect, Skin skin, String creation) {
        this.id = id;
        this.value = value;
        this.type = type;
        this.age = age;
        this.lastOwner = lastOwner;
        this.effect = effect;
        this.skin = skin;
        this.creation = creation;
    }

    public long getId() {
        return id;
    }

    public int getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public int getAge() {
        return age;
    }

    public String getLastOwner() {
        return lastOwner;
    }

    public String getEffect() {
        return effect;
    }

    public Skin getSkin() {
        return skin;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setLastOwner(String lastOwner) {
        this.lastOwner = lastOwner;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public String getCreation() {
        return creation;
    }

    /**
     * Builds a new CardCreation on each call, so repeated calls re-parse the string; creation must
     * be non-null, since the CardCreation constructor calls contains on it.
     */
    public CardCreation getCreationData() {
        return new CardCreation(getCreation());
    }

    /**
     * Two cards are equal when their ids match, whatever their other fields; getClass rather than
     * instanceof keeps a subclass from ever equalling a plain Card.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Card card = (Card) o;
        return id == card.id;
    }

    /**
     * Hashes only id, matching equals, so cards work as HashSet members or HashMap keys even after
     * setters change other fields.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
