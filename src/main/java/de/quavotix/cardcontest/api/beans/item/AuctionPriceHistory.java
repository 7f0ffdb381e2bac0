/*
 * Bundles a list of AuctionPrice points with a separate recent price. The recent value is stored
 * as given and is not computed from the list.
 */
package de.quavotix.cardcontest.api.beans.item;

import java.util.List;

public class AuctionPriceHistory {

    private List<AuctionPrice> priceHistory;
    private int recentPrice;

    public AuctionPriceHistory(List<AuctionPrice> priceHistory, int recentPrice) {
        this.priceHistory = priceHistory;
        this.recentPrice = recentPrice;
    }

    public List<AuctionPrice> getPriceHistory() {
        return priceHistory;
    }

    public int getRecentPrice() {
        return recentPrice;
    }
}
