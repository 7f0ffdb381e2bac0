/*
 * Reuses the auction row as a "create clan" offer built on a placeholder auction. Its refresh runs
 * the base version, then relabels the button and enables it only if the user can afford the price.
 * It also hides the history and alarm controls and replaces the description. A tap still arrives
 * as onBid with the placeholder auction.
 */
package de.quavotix.cardcontest.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.item.Auction;
import de.quavotix.cardcontest.api.beans.item.Item;

public class CreateClanViewController extends AuctionViewController {

    private int price;

    public CreateClanViewController(Activity context, AuctionViewCallback callback,
                                    LayoutInflater inflater, ViewGroup group, int price) {
        // The base constructor calls refresh, and so this override, before the price field below
        // is set; refresh therefore reads the price from the auction.
        super(context, callback, inflater, group,
                new Auction(0, "", new Item("", group.getContext().getString(R.string.createClan), "", 0, 0, false, "social.group"), 0, price, ""));
        this.price = price;
    }

    @Override
    public void refresh() {
        super.refresh();
        actionBid.setText(context.getString(R.string.create));
        // Replaces the base enable rule: with price 500, a user holding 499 coins gets a disabled
        // button.
        actionBid.setEnabled(DataProvider.instance.getMe().getCoins() >= auction.getPrice());
        actionShowHistory.setVisibility(View.GONE);
        // The base refresh has already bound the alarm listener and made the icon visible; hiding
        // it here removes it from view.
        actionNotification.setVisibility(View.GONE);
        descriptionView.setText(context.getString(R.string.createClanDescription));
    }
}
