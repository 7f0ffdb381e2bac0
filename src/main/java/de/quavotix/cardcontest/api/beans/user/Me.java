/*
 * Holds one user's account data: identity, level, coins, ranking, ccrs, language, card list, voc
 * and chest bonus, each assigned only in the constructor. toString builds a short summary from six
 * of these fields.
 */
package de.quavotix.cardcontest.api.beans.user;

import de.quavotix.cardcontest.api.beans.Card;

import java.util.List;

public class Me {
    private String username;
    private String name;
    private int level;
    private int coins;
    private int ranking;
    private int ccrs;
    private String language;
    private List<Card> cards;
    private int voc;
    /**
     * The only fractional field; it is stored as given with no range check.
     */
    private double chestBonus;

    public Me(String username, String name, int level, int coins, int ranking, int ccrs, String language, List<Card> cards, int voc, double chestBonus) {
        this.username = username;
        this.name = name;
        this.level = level;
        this.coins = coins;
        this.ranking = ranking;
        this.ccrs = ccrs;
        this.language = language;
        this.cards = cards;
        this.voc = voc;
        this.chestBonus = chestBonus;
    }

    public int getVoc() {
        return voc;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public int getCoins() {
        return coins;
    }

    public int getRanking() {
        return ranking;
    }

    public int getCcrs() {
        return ccrs;
    }

    public String getLanguage() {
        return language;
    }

    public List<Card> getCards() {
        return cards;
    }

    public double getChestBonus() {
        return chestBonus;
    }

    /**
     * Leaves out ccrs, cards, voc and chestBonus; name N, username u1, level 3, coins 50, ranking
     * 7 and language de give "N (u1) Level 3, Coins: 50, Ranking: 7 Lanuage:de", with no space
     * after the colon, and a null string field prints as "null".
     */
    @Override
    public String toString() {
        return name + " (" + username + ") Level " + level + ", Coins: " + coins + ", Ranking: " + ranking + " Lanuage:" + language;
    }
}
