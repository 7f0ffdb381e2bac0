/*
 * Wraps a list of Auction entries, stored and returned as the same list reference.
 */
package de.quavotix.cardcontest.api.beans.item;

import java.util.List;

public class Auctions {

    private List<Auction> auctions;

    public Auctions(List<Auction> auctions) {
        this.auctions = auctions;
    }

    public List<Auction> getAuctions() {
        return auctions;
    }
}
