/*
 * Wraps the product id list, returning the same list reference given to the constructor.
 */
package de.quavotix.cardcontest.api.beans.billing;

import java.util.List;

public class BillingShop {

    private List<String> productIds;

    public BillingShop(List<String> productIds) {
        this.productIds = productIds;
    }

    public List<String> getProductIds() {
        return productIds;
    }
}
