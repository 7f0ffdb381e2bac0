/*
 * One auction listing: an id, the auctioneer's name, the Item on offer, an end time, a price and a
 * buyer name. All of these are passed to the constructor and read back through getters.
 */
package de.quavotix.cardcontest.api.beans.item;

public class Auction {

    private long id;
    private String auctioneer;
    private Item item;
    private long end;
    private int price;
    private String buyer;

    public Auction(long id, String auctioneer, Item item, long end, int price, String buyer) {
        this.id = id;
        this.auctioneer = auctioneer;
        // The Item reference is stored as passed, so the caller and this auction share the same
        // object.
        this.item = item;
        this.end = end;
        this.price = price;
        this.buyer = buyer;
    }

    public String getBuyer() {
        return buyer;
    }

    public long getId() {
        return id;
    }

    public String getAuctioneer() {
        return auctioneer;
    }

    public Item getItem() {
        return item;
    }

    public long getEnd() {
        return end;
    }

    public int getPrice() {
        return price;
    }
}
