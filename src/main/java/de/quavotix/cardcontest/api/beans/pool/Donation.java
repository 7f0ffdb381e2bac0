/*
 * Holds one donation amount as an int, set only by the constructor.
 */
package de.quavotix.cardcontest.api.beans.pool;

public class Donation {

    private int amount;

    public Donation(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
