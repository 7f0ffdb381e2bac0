/*
 * Robolectric tests cover the inbox, the daily reward, the inventory, the item shop and auction
 * reminders. They check views, toasts, preferences and notifications against Jobs.server.world and
 * the demo player. Helpers read dialog texts, find list rows by title and fill input dialogs.
 * openShop resets the WorkManager and androidx.startup singletons by reflection, then waits until
 * the shop has built its rows. The shop controller is kept in a field so that the @After hook can
 * pause it when a test used it.
 */
package de.quavotix.cardcontest.activity;

import static de.quavotix.cardcontest.activity.Jobs.assertStarted;
import static de.quavotix.cardcontest.activity.Jobs.demo;
import static de.quavotix.cardcontest.activity.Jobs.dialog;
import static de.quavotix.cardcontest.activity.Jobs.field;
import static de.quavotix.cardcontest.activity.Jobs.string;
import static de.quavotix.cardcontest.activity.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.home.InboxActivity;
import de.quavotix.cardcontest.activity.home.InventoryActivity;
import de.quavotix.cardcontest.activity.home.ItemShopActivity;
import de.quavotix.cardcontest.activity.home.StartActivity;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.item.AuctionPrice;
import de.quavotix.cardcontest.api.beans.item.Item;
import de.quavotix.cardcontest.api.beans.message.Message;
import de.quavotix.cardcontest.server.World;
import de.quavotix.cardcontest.util.AuctionCalculator;
import de.quavotix.cardcontest.util.NotificationPlanner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 13: inbox, daily reward, inventory, item shop, auction reminders. */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest {

    private static String dialogText(Dialog dialog, int id) {
        // This returns null while the dialog lacks the view, so waitUntil can poll before the
        // content is set.
        TextView view = dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * This scans only the current children, so on a RecyclerView it sees laid-out rows only. It
     * returns null when no title matches.
     */
    private static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.messageTitle).equals(title)) return list.getChildAt(i);
        }
        return null;
    }

    /** Types into the latest input dialog once its show listener has focused the field, and presses OK. */
    private static EditText enter(String input) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getView is the view given to the dialog with setView, expected here to be the EditText.
        EditText field = (EditText) shadowOf(dialog).getView();
        // Typing before the show listener has focused the field could be lost or overwritten, so
        // the helper waits first.
        Jobs.waitUntil(field::isFocused);
        field.setText(input);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field is returned so callers can read getError after OK has refused the input.
        return field;
    }

    private ActivityController<ItemShopActivity> shop;

    @After
    public void leaveShop() {
        // Tests that never opened the shop leave the field null.
        if (shop != null) shop.pause();
    }

    /**
     * Robolectric keeps the WorkManager and androidx.startup singletons from test to test: they are
     * cleared so that the manifest's provider starts WorkManager for this test's application.
     */
    private ItemShopActivity openShop() throws Exception {
        // The private static fields are cleared so that the next provider start creates new
        // instances. The field names must match the library classes on the classpath.
        for (Field field : new Field[]{AppInitializer.class.getDeclaredField("sInstance"),
                WorkManagerImpl.class.getDeclaredField("sDefaultInstance"), WorkManagerImpl.class.getDeclaredField("sDelegatedInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // Running InitializationProvider lets androidx.startup initialize WorkManager for this
        // test's application.
        Robolectric.setupContentProvider(InitializationProvider.class);
        shop = Robolectric.buildActivity(ItemShopActivity.class).setup();
        ViewGroup root = shop.get().findViewById(R.id.itemShopRoot);
        // onCreate loads the shop twice (itself and through refresh), and each load rebuilds the rows.
        List<?> shopItemViews = (List<?>) Jobs.field(ItemShopActivity.class, shop.get(), "shopItemViews");
        int items = Jobs.server.world.shop.size();
        // Because of the double load, shopItemViews reaches twice the shop size. The wait also
        // needs the root to hold items + 2 children.
        Jobs.waitUntil(() -> shopItemViews.size() == 2 * items && root.getChildCount() == items + 2);
        return shop.get();
    }

    @Test
    public void inboxListsTheMailClearsUnreadAndShowsTheFirstBook() throws Exception {
        Jobs.launch();
        // The new message is put at index 0 on the server, so it becomes the first inbox row.
        demo().messages.add(0, new Message(1_000_000L, System.currentTimeMillis(), "Coins ~ cards", "Take 3 ~ 5", "trophies"));
        // The first load fetches the new mail, the second reads it from the cache.
        Jobs.relaunch();
        StartActivity home = Robolectric.buildActivity(StartActivity.class, Jobs.relaunch()).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(home);
        // After the second relaunch the stored "unread" flag is true. Opening the inbox must clear
        // it.
        assertTrue(preferences.getBoolean("unread", false));
        home.findViewById(R.id.startActionMail).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertStarted(InboxActivity.class, next);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, next).setup().get();
        assertFalse(preferences.getBoolean("unread", true));
        ViewGroup list = inbox.findViewById(R.id.messagesRoot);
        // The rows follow the server's message order one to one.
        assertEquals(demo().messages.size(), list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(demo().messages.get(i).getTitle(), text(list.getChildAt(i), R.id.messageTitle));
        }
        assertEquals("Take 3 ~ 5", text(list.getChildAt(0), R.id.messageContent));
        // The books action shows a dialog. The wait ends once its content equals the first book's
        // description.
        inbox.findViewById(R.id.inboxActionBooks).performClick();
        String first = Jobs.server.world.books.get(0).getDescription();
        Jobs.waitUntil(() -> first.equals(dialogText(dialog(), R.id.tutorialBookContent)));
    }

    @Test
    public void dailyRewardIsKeptOrOpenedToShowItsPrize() throws Exception {
        Robolectric.buildActivity(StartActivity.class, Jobs.launch()).setup();
        // Launching home shows the daily reward dialog for the demo player's last item.
        Dialog kept = dialog();
        Item reward = demo().items.get(demo().items.size() - 1);
        assertEquals(reward.getName(), dialogText(kept, R.id.dailyRewardItemTitle));
        // Keep closes the dialog, and the item stays in the inventory.
        kept.findViewById(R.id.dailyRewardKeep).performClick();
        assertFalse(kept.isShowing());
        assertTrue(demo().items.contains(reward));

        // A second launch shows the reward again. Open consumes the item and replaces the dialog
        // with a prize dialog.
        Robolectric.buildActivity(StartActivity.class, Jobs.launch()).setup();
        Dialog opened = dialog();
        Item used = demo().items.get(demo().items.size() - 1);
        opened.findViewById(R.id.dailyRewardOpen).performClick();
        Jobs.waitUntil(() -> dialog() != opened && dialog().findViewById(R.id.endedDialogRoot) != null);
        assertFalse(opened.isShowing());
        assertFalse(demo().items.contains(used));
        Dialog prize = dialog();
        ViewGroup stage = prize.findViewById(R.id.endedDialogRoot);
        int views = stage.getChildCount();
        // The prize is added to the stage after it opens. A click then closes the dialog only once
        // the stage has a click listener.
        Jobs.waitUntil(() -> stage.getChildCount() > views);
        Jobs.waitUntil(() -> stage.performClick() && !prize.isShowing());
    }

    @Test
    public void inventoryStacksSellsAndUsesAnItemOnAChosenCard() throws Exception {
        Jobs.launch();
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        RecyclerView list = inventory.findViewById(R.id.inventoryList);
        Jobs.waitUntil(() -> row(list, "Booster") != null);
        // The adapter has one row fewer than the items, because the two lottery tickets share the
        // "2x" row.
        assertEquals(demo().items.size() - 1, list.getAdapter().getItemCount());
        assertEquals(list.getChildAt(0), row(list, "2x Lottery ticket"));

        row(list, "2x Lottery ticket").findViewById(R.id.messageSecondAction).performClick();
        // "-" is refused with the enter-number error. The dialog stays, and the next call types
        // 250 into it.
        assertEquals(string(R.string.enterNumber), enter("-").getError().toString());
        enter("250");
        // The sale becomes the third auction, index 2, with seller "demo", item "lottery" and
        // price 250.
        Jobs.waitUntil(() -> Jobs.server.world.auctions.size() == 3);
        World.AuctionData auction = Jobs.server.world.auctions.get(2);
        assertEquals("demo", auction.seller);
        assertEquals("lottery", auction.item.getId());
        assertEquals(250, auction.price);

        Card card = demo().cards.get(0);
        int value = card.getValue();
        row(list, "Booster").findViewById(R.id.messageViewUser).performClick();
        Dialog chooser = dialog();
        ((View) chooser.findViewById(R.id.cardValue).getParent()).performClick();
        assertFalse(chooser.isShowing());
        Jobs.waitUntil(() -> card.getValue() == value + 6);
    }

    @Test
    public void shopSellsTakesABidAndChartsThePriceHistory() throws Exception {
        Jobs.launch();
        ItemShopActivity activity = openShop();
        ViewGroup root = activity.findViewById(R.id.itemShopRoot);
        // Expected coins after buying the first shop item, compared as text with the shop's coin
        // view.
        String left = String.valueOf(demo().coins - Jobs.server.world.shop.get(0).getCost());
        root.getChildAt(0).findViewById(R.id.itemBuy).performClick();
        Jobs.waitUntil(() -> text(activity.findViewById(android.R.id.content), R.id.itemShopCoins).equals(left));
        assertEquals(left, String.valueOf(demo().coins));

        World.AuctionData boost = Jobs.server.world.auctions.get(0);
        // Row 4 is the auction held in auctions.get(0). 169 is refused as too small, and 170 is
        // accepted and makes demo the buyer.
        root.getChildAt(4).findViewById(R.id.itemBuy).performClick();
        assertEquals(string(R.string.errorBidToSmall), enter("169").getError().toString());
        enter("170");
        Jobs.waitUntil(() -> "demo".equals(boost.buyer));
        assertEquals(170, boost.price);

        Jobs.waitUntil(() -> root.getChildAt(4).findViewById(R.id.itemPriceHistory).getVisibility() == View.VISIBLE);
        root.getChildAt(4).findViewById(R.id.itemPriceHistory).performClick();
        // The chart's private data field is read by reflection. Each entry's y must equal the
        // matching price in the "boost-2" history.
        List<Entry> entries = ((LineData) field(Chart.class, dialog().findViewById(R.id.priceHistoryChart), "data")).getDataSets().get(0).getEntries();
        List<AuctionPrice> prices = Jobs.server.world.priceHistory.get("boost-2");
        assertEquals(prices.size(), entries.size());
        for (int i = 0; i < prices.size(); i++) assertEquals(prices.get(i).getPrice(), entries.get(i).getY(), 0);

        // Paused and resumed within a poll's sleep, the screen is left with one poller.
        shop.pause().resume();
        // This counts live threads whose stack holds a loadAuctionsContinuous lambda. Exactly one
        // must be left after the quick pause and resume.
        Jobs.waitUntil(() -> Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().startsWith("lambda$loadAuctionsContinuous"))).count() == 1);
    }

    @Test
    public void auctionReminderIsPlannedCancelledAndPostedByTheWorker() throws Exception {
        Jobs.launch();
        // Without the POST_NOTIFICATIONS grant the worker could not post the notification checked
        // at the end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ItemShopActivity activity = openShop();
        World.AuctionData key = Jobs.server.world.auctions.get(1);
        // Row 5 of the shop shows the auction held in auctions.get(1).
        View row = ((ViewGroup) activity.findViewById(R.id.itemShopRoot)).getChildAt(5);
        row.findViewById(R.id.itemNotification).performClick();
        assertEquals(string(R.string.auctionNotificationPlanned), ShadowToast.getTextOfLatestToast());
        // The planner is keyed by the auction id cast to int. A second click cancels the plan.
        assertTrue(NotificationPlanner.isPlanned(activity, (int) key.id));
        row.findViewById(R.id.itemNotification).performClick();
        assertEquals(string(R.string.auctionNotificationCancelled), ShadowToast.getTextOfLatestToast());
        assertFalse(NotificationPlanner.isPlanned(activity, (int) key.id));

        String before = text(row, R.id.itemDescription);
        // The end is moved to 10 minutes and 6 seconds ahead. The reload after resume changes the
        // row's description.
        key.end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10) + 6000;
        shop.pause().resume();
        Jobs.waitUntil(() -> !text(row, R.id.itemDescription).equals(before));
        row.findViewById(R.id.itemNotification).performClick();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // With the end this close, planning again leads to one notification posted, titled with
        // the item's name.
        Jobs.waitUntil(() -> shadowOf(manager).size() == 1);
        assertEquals(string(R.string.auctionNotificationTitle, key.item.getName()),
                shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void nextBidRuleAndRefusedBidsAndPurchases() throws Exception {
        // Worked values: 100 gives 120 (+20 %), 1000 gives 1100 (+10 %), 6000 gives 6300 (+5 %).
        assertEquals(120, AuctionCalculator.getNextBid(100));
        assertEquals(1100, AuctionCalculator.getNextBid(1000));
        assertEquals(6300, AuctionCalculator.getNextBid(6000));

        Jobs.launch();
        ItemShopActivity activity = openShop();
        ViewGroup root = activity.findViewById(R.id.itemShopRoot);
        root.getChildAt(4).findViewById(R.id.itemBuy).performClick();
        // A bid one coin above the demo player's coins is refused in the dialog itself.
        assertEquals(string(R.string.errorBidTooMuch), enter(String.valueOf(demo().coins + 1)).getError().toString());
        // The coins drop on the server only, so 170 passes the dialog check. The server then
        // refuses it with the not-enough-money toast and leaves the auction without a buyer.
        demo().coins = 100;
        enter("170");
        Jobs.waitUntil(() -> string(R.string.errorUpgradeNotEnoughMoney).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Jobs.server.world.auctions.get(0).buyer);

        demo().voc = 0;
        // With voc at 0, buying the item in row 2 closes the shop with the not-affordable toast.
        root.getChildAt(2).findViewById(R.id.itemBuy).performClick();
        Jobs.waitUntil(activity::isFinishing);
        assertEquals(string(R.string.errorShopItemNotAffordable), ShadowToast.getTextOfLatestToast());
    }
}
