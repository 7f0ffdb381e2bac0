/*
 * Records one snapshot of a user's figures at createdAt: level, coins, voc, card average, max card
 * and ccrs, all final after construction.
 */
package de.quavotix.cardcontest.api.beans.user;

import java.util.Date;

public class BalanceState {

    /**
     * Final fixes the reference only: getCreatedAt hands out this same Date, so calling setTime on
     * it changes the snapshot too.
     */
    private final Date createdAt;
    private final int level;
    private final int coins;
    private final int voc;
    private final int cardAverage;
    private final int maxCard;
    private final int ccrs;

    public BalanceState(Date createdAt, int level, int coins, int voc, int cardAverage, int maxCard, int ccrs) {
        this.createdAt = createdAt;
        this.level = level;
        this.coins = coins;
        this.voc = voc;
        this.cardAverage = cardAverage;
        this.maxCard = maxCard;
        this.ccrs = ccrs;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public int getLevel() {
        return level;
    }

    public int getCoins() {
        return coins;
    }

    public int getVoc() {
        return voc;
    }

    public int getCardAverage() {
        return cardAverage;
    }

    public int getMaxCard() {
        return maxCard;
    }

    public int getCcrs() {
        return ccrs;
    }
}
