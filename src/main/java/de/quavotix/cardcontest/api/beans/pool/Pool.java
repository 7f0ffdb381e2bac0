/*
 * Snapshot of a donation pool: start and end times, a target, donated and cash amounts, whether
 * donations are allowed, and a donatedIntoPool amount.
 */
package de.quavotix.cardcontest.api.beans.pool;

public class Pool {

    private long start;
    private long end;
    private int target;
    private int donated;
    private int cash;
    /**
     * This is only a flag reported with the pool; nothing in this class blocks a Donation when it
     * is false.
     */
    private boolean donationsAllowed;
    private int donatedIntoPool;

    /**
     * Values are stored as given; nothing checks that start precedes end or that donated stays
     * within target.
     */
    public Pool(long start, long end, int target, int donated, int cash, boolean donationsAllowed, int donatedIntoPool) {
        this.start = start;
        this.end = end;
        this.target = target;
        this.donated = donated;
        this.cash = cash;
        this.donationsAllowed = donationsAllowed;
        this.donatedIntoPool = donatedIntoPool;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getTarget() {
        return target;
    }

    public int getDonated() {
        return donated;
    }

    public int getCash() {
        return cash;
    }

    public boolean isDonationsAllowed() {
        return donationsAllowed;
    }

    public int getDonatedIntoPool() {
        return donatedIntoPool;
    }
}
