/*
 * Describes one upgrade whose result is a Card, with its cost, start and end values and its
 * shortening options, each assigned only by the constructor.
 */
package de.quavotix.cardcontest.api.beans.upgrade;

import de.quavotix.cardcontest.api.beans.Card;

public class Upgrade {

    private Card product;
    private int cost;
    private long start;
    private long end;
    /**
     * The shorten flag and shortenCount are independent values; the constructor does not tie a
     * false flag to a zero count.
     */
    private boolean shorten;
    private int shortenCount;
    /**
     * Kept apart from cost; the two amounts are never combined or compared in this class.
     */
    private int vocCosts;

    public Upgrade(Card product, int cost, long start, long end, boolean shorten, int shortenCount, int vocCosts) {
        this.product = product;
        this.cost = cost;
        this.start = start;
        this.end = end;
        this.shorten = shorten;
        this.shortenCount = shortenCount;
        this.vocCosts = vocCosts;
    }

    public Card getProduct() {
        return product;
    }

    public int getCost() {
        return cost;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public boolean isShorten() {
        return shorten;
    }

    public int getShortenCount() {
        return shortenCount;
    }

    public int getVocCosts() {
        return vocCosts;
    }
}
