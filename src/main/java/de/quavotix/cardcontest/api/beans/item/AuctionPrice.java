/*
 * One point in a price history, pairing a long date value with an int price. AuctionPriceHistory
 * keeps a list of these.
 */
package de.quavotix.cardcontest.api.beans.item;

public class AuctionPrice {

    private long date;
    private int price;

    public AuctionPrice(long date, int price) {
        this.date = date;
        this.price = price;
    }

    public long getDate() {
        return date;
    }

    public int getPrice() {
        return price;
    }
}
