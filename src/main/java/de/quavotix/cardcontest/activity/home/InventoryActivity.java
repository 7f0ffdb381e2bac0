/*
 * Lists the player's inventory as stacked items and lets each item be used or put up for auction.
 * Every resume fetches the inventory on a worker thread, groups it with ItemStacker and hands the
 * stacks to the adapter through the main-thread handler. The adapter calls back into onItemUse and
 * onItemSell. Use and sale requests run on their own threads and post their UI work through the
 * same handler. A successful use or sale reloads the inventory.
 */
package de.quavotix.cardcontest.activity.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.adapter.ItemViewAdapter;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.item.AuctionPriceHistory;
import de.quavotix.cardcontest.api.beans.item.Item;
import de.quavotix.cardcontest.api.beans.item.Prize;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.util.ItemStacker;
import de.quavotix.cardcontest.view.PrizeDialog;
import de.quavotix.cardcontest.view.SingleCardChooser;

import java.util.List;

import org.matomo.sdk.extra.TrackHelper;

public class InventoryActivity extends CardContestActivity implements ItemViewAdapter.ItemViewCallback {

    Button back, itemShop;

    RecyclerView listView;

    ItemViewAdapter itemViewAdapter;

    /**
     * Created together with the activity on the main thread, so runnables that worker threads post
     * here touch views on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Holds the latest grouped inventory. It is written on the loading thread and handed to the
     * adapter in updateList after the handler post.
     */
    private List<ItemStacker.ItemStack> stacks;

    public InventoryActivity() {
        // The adapter is built in the constructor with this activity as its ItemViewCallback, so
        // it exists before onCreate attaches it to the list.
        itemViewAdapter = new ItemViewAdapter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inventory);

        back = findViewById(R.id.inventoryActionBack);
        itemShop = findViewById(R.id.inventoryActionShop);
        listView = findViewById(R.id.inventoryList);

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(itemViewAdapter);

        back.setOnClickListener(v -> {
            finish();
            // Pairs the finish with a fade-out while the screen below stays in place.
            overridePendingTransition(R.anim.stay, R.anim.fade_out);
        });

        itemShop.setOnClickListener(v -> {
            startActivity(new Intent(getBaseContext(), ItemShopActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while another screen, such as the item
        // shop, was in front.
        loadInventory();
    }

    @Override
    protected void track() {
        TrackHelper.track()
                .screen("/home/inventory")
                .title("Inventory")
                .with(tracker);
    }

    @Override
    protected Track getBackgroundTrack() {
        return null;
    }

    void loadInventory() {
        new Thread(() -> {
            try {
                // Both the inventory call and the stacking run off the UI thread; only the adapter
                // update is posted back.
                stacks = new ItemStacker(DataProvider.instance.getInventory().getItems()).getStacks();
                handler.post(this::updateList);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure shows an error and leaves the screen, since there is no list to
                // show.
                handler.post(() -> {
                    Toast.makeText(InventoryActivity.this, R.string.errorLoadingInventory, Toast.LENGTH_LONG).show();
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.fade_out);
                });
            }
        }).start();
    }

    void updateList() {
        itemViewAdapter.updateData(stacks);
    }

    @Override
    public void onItemUse(Item item) {
        // Items that need a target card first open a SingleCardChooser, and useItem runs from its
        // callback with the chosen card. Other items are used with a null card.
        if (item.isCardRequired()) {
            new SingleCardChooser(this, card -> useItem(item, card));
        } else {
            useItem(item, null);
        }
    }

    void useItem(Item item, Card card) {
        // This loading dialog stays open until the worker thread cancels it, on success or on
        // failure.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.loading)
                .setMessage(R.string.please_wait)
                .create();
        dialog.show();
        // The event label joins id and level, so id 12 at level 3 gives "12#3". The path uses the
        // item's icon instead.
        TrackHelper.track()
                .event("use", item.getId() + "#" + item.getLevel())
                .path("/home/inventory/item/" + item.getIcon())
                .name("Use Item").with(tracker);
        new Thread(() -> {
            try {
                DataProvider.instance.useItem(item, card);
                // Rarity 0 is the only case that fetches a prize after use and shows it. Any other
                // rarity just closes the dialog and increments StartActivity.count.
                if (item.getRarity() == 0) {
                    Prize prize = DataProvider.instance.getPrize();
                    handler.post(dialog::cancel);
                    // showPrize is called from this worker thread. It only records tracking here
                    // and posts the dialog to the UI thread.
                    showPrize(prize);
                } else {
                    handler.post(dialog::cancel);
                    StartActivity.count++;
                }
                // Posted after the dialog cancel, so the list is reloaded once useItem has
                // returned without an exception.
                handler.post(this::loadInventory);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the activity is closed instead of being reloaded.
                handler.post(() -> {
                    dialog.cancel();
                    Toast.makeText(InventoryActivity.this, R.string.errorUnknown, Toast.LENGTH_LONG).show();
                    StartActivity.count++;
                    finish();
                });
            }
        }).start();
    }

    void showPrize(Prize prize) {
        TrackHelper.track()
                .screen("/home/inventory/showprize/" + prize.getType())
                .title("Show Prize")
                .with(tracker);
        // Posted because showPrize runs on a worker thread. PrizeDialog gets the handler as well
        // as the activity.
        handler.post(() -> PrizeDialog.show(this, handler, prize));
    }

    @Override
    public void onItemSell(Item item) {

        // The field accepts signed numbers, but the click listener below rejects negative amounts.
        EditText bid = new EditText(this);
        bid.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.enterMinBid)
                .setView(bid)
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.priceHistory, null)
                .create();
        dialog.setOnShowListener(d -> {
            bid.requestFocus();
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setOnClickListener(v -> {
                try {
                    // Empty or non-numeric text makes parseInt throw. A negative amount such as -5
                    // is sent down the same path, so both show enterNumber, and 0 is the smallest
                    // minimum bid accepted.
                    int amount = Integer.parseInt(bid.getText().toString());
                    if (amount < 0) throw new NumberFormatException("");
                    // Locking the button, the field and back-cancel keeps the same sale from being
                    // submitted twice. doSell cancels the dialog when the request ends.
                    positive.setEnabled(false);
                    bid.setEnabled(false);
                    dialog.setCancelable(false);
                    doSell(dialog, item, amount);
                } catch (NumberFormatException nfe) {
                    bid.setError(getString(R.string.enterNumber));
                }
            });

            Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            // The history button stays hidden unless the fetch below succeeds with at least two
            // price points; a fetch error is only logged.
            neutral.setVisibility(View.INVISIBLE);
            new Thread(() -> {
                try {
                    AuctionPriceHistory history = DataProvider.instance.getHistory(item);
                    if (history.getPriceHistory().size() < 2) return;
                    handler.post(() -> {
                        neutral.setVisibility(View.VISIBLE);
                        neutral.setOnClickListener(v -> {
                            new PriceHistoryDialog(this, history).show();
                        });
                        // Suggest price
                        if (bid.getText().toString().isEmpty() && history.getRecentPrice() > 0) {
                            // Only an empty field is filled, so a number the player already typed
                            // is kept. A recent price of 0 or less is never suggested.
                            bid.setText(String.valueOf(history.getRecentPrice()));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        });

        dialog.show();
    }

    void doSell(AlertDialog dialog, Item item, int amount) {
        new Thread(() -> {
            try {
                DataProvider.instance.createAuction(item, amount);
                // loadInventory starts its own thread and posts its result, so it can be called
                // directly from this worker thread.
                loadInventory();
                TrackHelper.track()
                        .event("auction", "create")
                        .path("/home/inventory/createAuction")
                        .value((float) amount)
                        .name("Create auction").with(tracker);
                handler.post(() -> {
                    Toast.makeText(InventoryActivity.this, getString(R.string.gaveBidSuccessfully), Toast.LENGTH_LONG).show();
                    dialog.cancel();
                });
            } catch (Exception e) {
                // CodeTranslator turns the exception into a message. The dialog closes on both
                // outcomes, but the inventory is reloaded only after success.
                handler.post(() -> {
                    Toast.makeText(InventoryActivity.this, CodeTranslator.getErrorMessage(this, e), Toast.LENGTH_LONG).show();
                    dialog.cancel();
                });
            }
        }).start();
    }

}
