/*
 * Computes the smallest allowed next bid from an auction's current price.
 */
package de.quavotix.cardcontest.util;

import de.quavotix.cardcontest.api.beans.item.Auction;

public class AuctionCalculator {


    public static int getNextBid(Auction auction){
        return getNextBid(auction.getPrice());
    }

    /**
     * Examples: 100 gives 120, because 10% is only 10 and the minimum of 20 applies. 6000 gives
     * 6300 at 5%.
     */
    public static int getNextBid(int price){
        // raise by 10% below 5000, 5% above, at least 20
        return price + Math.max(20, (int) (price * (price < 5000 ? 0.10 : 0.05)));
    }

}
