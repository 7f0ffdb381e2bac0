/*
 * Shows the player's voc and coin balance, the shop's items and the open auctions in one
 * LinearLayout. The shop is loaded on a worker thread, and its items are laid out first. Auctions
 * are polled every five seconds while the activity is resumed and kept as one
 * AuctionViewController per auction id, so later polls update views in place. The view controllers
 * call back into onItemBuy, onBid and onShowHistory. Buy and bid requests run on worker threads
 * and post their results through the main-thread handler.
 */
package de.quavotix.cardcontest.activity.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.item.Auction;
import de.quavotix.cardcontest.api.beans.item.AuctionPriceHistory;
import de.quavotix.cardcontest.api.beans.item.Auctions;
import de.quavotix.cardcontest.api.beans.item.shop.Shop;
import de.quavotix.cardcontest.api.beans.item.shop.ShopItem;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.AuctionCalculator;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.view.AuctionViewController;
import de.quavotix.cardcontest.view.ShopItemViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.matomo.sdk.extra.TrackHelper;

public class ItemShopActivity extends CardContestActivity implements ShopItemViewController.ItemViewCallback, AuctionViewController.AuctionViewCallback {

    Button back;
    LinearLayout root;
    TextView vocTextView, coinsTextView;

    Shop shop;
    Auctions auctions;
    List<ShopItemViewController> shopItemViews = new ArrayList<>();
    /**
     * Keyed by auction id, so each poll updates an existing view instead of adding a duplicate.
     * Cleared whenever addViews rebuilds the layout.
     */
    Map<Long, AuctionViewController> auctionViews = new HashMap<>();

    Handler handler = new Handler();
    /**
     * The polling loop reads this before each round; only onResume and onPause set it.
     */
    private boolean resumed = false;
    /**
     * Generation of the polling thread. A poller whose generation is no longer the newest stops.
     */
    private volatile int pollerCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_shop);

        back = findViewById(R.id.itemShopActionBack);
        root = findViewById(R.id.itemShopRoot);
        vocTextView = findViewById(R.id.itemShopVocs);
        coinsTextView = findViewById(R.id.itemShopCoins);

        loadShop();

        back.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.fade_out);
        });

        // refresh fills in the balances from DataProvider.getMe() and loads the shop as well.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Every resume starts a new polling thread. The earlier one stops once it sees resumed set
        // to false or a newer poller.
        loadAuctionsContinuous();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The running poller exits only after it finishes its current round of fetch and sleep.
        resumed = false;
    }

    @Override
    protected Track getBackgroundTrack() {
        return null;
    }

    private void refresh() {
        vocTextView.setText(String.valueOf(DataProvider.instance.getMe().getVoc()));
        coinsTextView.setText(String.valueOf(DataProvider.instance.getMe().getCoins()));

        // Reloading the shop rebuilds all views, which also re-adds the auction views from the
        // last poll.
        loadShop();
    }

    @Override
    protected void track() {
        TrackHelper.track()
                .screen("/home/inventory/shop")
                .title("ItemShop")
                .with(tracker);
    }

    void loadAuctionsContinuous() {
        // Each call takes a new generation number. For example, the first resume starts poller 1.
        // A pause and a second resume start poller 2 and set pollerCounter to 2, so poller 1 fails
        // the check on its next round and ends even though resumed is true again.
        int count = ++pollerCounter;
        new Thread(() -> {
            while (resumed && count == pollerCounter) {
                try {
                    // A failed fetch is logged and the loop keeps going. The auctions field and
                    // the views keep their last values.
                    this.auctions = DataProvider.instance.getAuctions();
                    handler.post(this::refreshAuctions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Five seconds pass between rounds, and the stop conditions are checked only
                    // after this sleep.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    void loadShop() {
        new Thread(() -> {
            try {
                // A failed shop fetch closes the screen with the translated error message.
                this.shop = DataProvider.instance.getShop();
                handler.post(this::addViews);
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    Toast.makeText(ItemShopActivity.this, CodeTranslator.getErrorMessage(this, e), Toast.LENGTH_LONG).show();
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.fade_out);
                });
            }
        }).start();
    }

    void refreshAuctions() {
        // auctions stays null until the first poll stores a result, which can come after the shop
        // views are built.
        if (auctions == null) return;
        for (Auction a : auctions.getAuctions()) {
            refreshAuction(a);
        }
    }

    void refreshAuction(Auction auction) {
        // An auction seen for the first time gets a view appended below what root already holds. A
        // known id just gets the new data.
        if (!auctionViews.containsKey(auction.getId())) {
            addAuctionView(auction);
        }
        auctionViews.get(auction.getId()).setAuction(auction);
    }

    void addAuctionView(Auction auction) {
        AuctionViewController avc = new AuctionViewController(this, this, getLayoutInflater(), root, auction);
        root.addView(avc.getView());
        auctionViews.put(auction.getId(), avc);
    }

    void addViews() {
        // Clearing root drops the auction views too, so auctionViews is cleared with it, and
        // refreshAuctions below re-adds them after the shop items.
        root.removeAllViews();
        auctionViews.clear();
        for (ShopItem si : shop.getShopItems()) {
            ShopItemViewController civ = new ShopItemViewController(this, getLayoutInflater(), root, si);
            root.addView(civ.getView());
            shopItemViews.add(civ);
        }
        refreshAuctions();
    }

    @Override
    public void onItemBuy(ShopItem item) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.loading)
                .setMessage(R.string.please_wait)
                .create();
        dialog.show();
        new Thread(() -> {
            try {
                DataProvider.instance.buy(item);
                // Incremented after a successful buy here and also in the failure path below.
                StartActivity.count++;
                handler.post(() -> {
                    dialog.cancel();
                    // refresh updates the balance texts and reloads the shop, which rebuilds the
                    // whole list.
                    refresh();
                    Toast.makeText(ItemShopActivity.this, R.string.purchaseSuccessful, Toast.LENGTH_LONG).show();
                });
                TrackHelper.track()
                        .event("buy", item.getId())
                        .path("/home/inventory/shop/buy/" + item.getId())
                        .name("Buy Item").with(tracker);
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    dialog.cancel();
                    Toast.makeText(ItemShopActivity.this, CodeTranslator.getErrorMessage(this, e), Toast.LENGTH_LONG).show();
                    StartActivity.count++;
                    // A failed purchase closes the shop screen after the error toast.
                    finish();
                });
            }
        }).start();
    }

    @Override
    public void onBid(Auction auction) {
        EditText bid = new EditText(this);
        bid.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // Prefilled with the lowest bid AuctionCalculator accepts for this auction.
        bid.setText(String.valueOf(AuctionCalculator.getNextBid(auction)));
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.enterBid)
                .setView(bid)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setOnShowListener(d -> {
            bid.requestFocus();
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setOnClickListener(v -> {
                try {
                    int amount = Integer.parseInt(bid.getText().toString());
                    // Checks run in order: below the next bid first, then above the player's
                    // coins. With a next bid of 120 and 100 coins, 110 gives errorBidToSmall, 150
                    // gives errorBidTooMuch, and no value passes. Empty or non-numeric text gives
                    // enterNumber.
                    if (amount < AuctionCalculator.getNextBid(auction)) {
                        bid.setError(getString(R.string.errorBidToSmall));
                    } else if (amount > DataProvider.instance.getMe().getCoins()) {
                        bid.setError(getString(R.string.errorBidTooMuch));
                    } else {
                        // Locked until doBid ends the request, so the bid cannot be sent twice.
                        positive.setEnabled(false);
                        bid.setEnabled(false);
                        dialog.setCancelable(false);
                        doBid(dialog, auction, amount);
                    }
                } catch (NumberFormatException nfe) {
                    bid.setError(getString(R.string.enterNumber));
                }
            });
        });
        dialog.show();
    }

    void doBid(AlertDialog dialog, Auction auction, int amount) {
        new Thread(() -> {
            try {
                // The dialog is cancelled on both outcomes. Nothing here updates the auction view;
                // that is left to the poller.
                DataProvider.instance.bid(auction, amount);
                TrackHelper.track()
                        .event("auction", auction.getItem().getId())
                        .path("/home/inventory/shop/bid/")
                        .value((float) amount)
                        .name("Bid on Item").with(tracker);
                handler.post(() -> {
                    Toast.makeText(ItemShopActivity.this, getString(R.string.gaveBidSuccessfully), Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                });
            } catch (Exception e) {
                handler.post(() -> {
                    Toast.makeText(ItemShopActivity.this, CodeTranslator.getErrorMessage(this, e), Toast.LENGTH_LONG).show();
                    dialog.cancel();
                });
            }
        }).start();
    }

    @Override
    public void onShowHistory(Auction auction, AuctionPriceHistory history) {
        // The history arrives from the view controller; this only opens the dialog.
        new PriceHistoryDialog(this, history).show();
    }
}
