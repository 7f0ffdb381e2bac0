/*
 * Builds one auction row from the shop item layout, keeps it in step with an Auction, and passes
 * bid and price-history taps to a callback supplied by the caller. The constructor inflates the
 * row and looks up its widgets, then refresh fills them from the auction field. setAuction,
 * planNotification and cancelNotification all end by calling refresh, so the whole row is redrawn
 * from that field each time. Price history loads on a worker thread and is applied through a
 * Handler, which is bound to the thread that built the controller. Subclasses can override refresh
 * and use the protected widgets.
 */
package de.quavotix.cardcontest.view;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.item.Auction;
import de.quavotix.cardcontest.api.beans.item.AuctionPriceHistory;
import de.quavotix.cardcontest.api.beans.user.Me;
import de.quavotix.cardcontest.util.NotificationHelper;
import de.quavotix.cardcontest.util.NotificationPlanner;
import de.quavotix.cardcontest.util.TimeCalculator;

import java.util.concurrent.TimeUnit;

public class AuctionViewController {

    protected Activity context;
    public Auction auction;
    private View view;

    protected TextView titleView, descriptionView, priceView;
    private ImageView itemImage;
    private ImageView currencyImage;
    protected Button actionBid;
    protected ImageView actionShowHistory;
    protected ImageView actionNotification;
    /**
     * Created when the controller is built, so it is bound to that thread's looper; the worker in
     * lookForPriceHistory posts its view changes through it, because views must not be touched
     * from that worker.
     */
    private Handler handler = new Handler();
    private AuctionViewCallback callback;

    /**
     * Lead time for the alarm: an auction ending at time T is scheduled at T minus 600000 ms.
     */
    private final static long NOTIFICATION_MINUTES_BEFORE = 10;

    public AuctionViewController(Activity context, AuctionViewCallback callback,
                                 LayoutInflater inflater, ViewGroup group, Auction auction){
        this.context = context;
        this.auction = auction;
        this.callback = callback;
        // buildView ends by calling refresh, so an overriding refresh runs here, before the
        // subclass constructor body has set any of its own fields.
        buildView(inflater, group);
    }

    private void buildView(LayoutInflater inflater, ViewGroup group){
        // Inflated with attachToRoot false, so the caller must add getView() to the group itself.
        this.view = inflater.inflate(R.layout.shop_item, group, false);

        this.titleView = view.findViewById(R.id.itemTitle);
        this.descriptionView = view.findViewById(R.id.itemDescription);
        this.priceView = view.findViewById(R.id.itemCost);
        this.itemImage = view.findViewById(R.id.itemIcon);
        this.currencyImage = view.findViewById(R.id.itemCurrencyImage);
        this.actionBid = view.findViewById(R.id.itemBuy);
        this.actionShowHistory = view.findViewById(R.id.itemPriceHistory);
        this.actionNotification = view.findViewById(R.id.itemNotification);

        refresh();
    }

    /**
     * Besides the texts, refresh rebinds every click listener, so taps after this call act on the
     * new auction.
     */
    public void setAuction(Auction auction) {
        this.auction = auction;
        refresh();
    }

    /**
     * Can be called repeatedly, because each call replaces the old listeners. When the id is
     * nonzero, each call also starts a new history-fetch thread.
     */
    public void refresh(){
        titleView.setText(auction.getItem().getName());
        long remaining = auction.getEnd()- System.currentTimeMillis();
        // replaceAll treats its first argument as a regex, so the dollar sign of the "$1"
        // placeholder is escaped to match literally.
        String timeText = context.getString(R.string.endingIn)
                .replaceAll("\\$1", TimeCalculator.calculate(context, remaining));
        descriptionView.setText(
                context.getString(R.string.auctionBy)
                        +" "+auction.getAuctioneer()+".\n"
                        + auction.getItem().getDescription()+"\n\n"
                        + timeText
        );
        ImageViewIconManager.manage(context, itemImage, auction.getItem().getIcon());
        priceView.setText(String.valueOf(auction.getPrice()));
        currencyImage.setImageResource(R.drawable.coin);
        actionBid.setOnClickListener(v -> callback.onBid(auction));
        actionBid.setText(context.getString(R.string.bid));

        actionNotification.setVisibility(View.VISIBLE);
        // The auction id cast to int is the notification key. A planned alarm shows the alarm-off
        // icon and a tap cancels it; otherwise the add-alarm icon plans one.
        if(NotificationPlanner.isPlanned(context, (int) auction.getId())){
            actionNotification.setImageResource(R.drawable.ic_alarm_off);
            actionNotification.setOnClickListener(v -> {
                cancelNotification();
            });
        }else{
            actionNotification.setImageResource(R.drawable.ic_add_alarm);
            actionNotification.setOnClickListener(v -> {
                planNotification();
            });
        }

        // Id 0 is the placeholder auction used by CreateClanViewController, which has no price
        // history to fetch.
        if(auction.getId() != 0){
            lookForPriceHistory();
        }

        Me me = DataProvider.instance.getMe();
        boolean isAuctioneer = auction.getAuctioneer().equals(me.getName());
        boolean isBuyer = auction.getBuyer().equals(me.getName());
        // "ending" is true while the end time is still in the future. A finished auction gets
        // false here, which disables bidding whatever the user's role.
        boolean ending = auction.getEnd()>System.currentTimeMillis();
        // Enabled only for a user who is neither the auctioneer nor the current highest buyer,
        // matched by name, while the auction is still running.
        actionBid.setEnabled(!isAuctioneer && !isBuyer && ending);

    }

    /**
     * A failed fetch is only printed, and the history icon then keeps whatever visibility it had.
     */
    protected void lookForPriceHistory(){
        new Thread(() -> {
            try {
                AuctionPriceHistory history = DataProvider.instance.getHistory(auction);
                // With fewer than two price points there is no change to show, so the history icon
                // is hidden.
                if(history.getPriceHistory().size() < 2){
                    handler.post(() -> actionShowHistory.setVisibility(View.GONE));
                    return;
                }
                handler.post(() -> showPriceHistory(history));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Runs on the handler thread; the history that was fetched is captured in the listener, so a
     * tap shows that snapshot.
     */
    private void showPriceHistory(AuctionPriceHistory history){
        actionShowHistory.setVisibility(View.VISIBLE);
        actionShowHistory.setOnClickListener(v -> callback.onShowHistory(auction, history));
    }

    /**
     * prepareNotification runs before the alarm is scheduled. The final refresh switches the icon
     * to alarm-off, because isPlanned now reports the alarm.
     */
    private void planNotification(){
        NotificationHelper.prepareNotification(context);

        String title = context.getString(R.string.auctionNotificationTitle, auction.getItem().getName());
        String message = context.getString(R.string.auctionNotificationMessage, auction.getItem().getName(), auction.getAuctioneer());
        NotificationPlanner.planNotification(
                context,
                auction.getEnd()- TimeUnit.MINUTES.toMillis(NOTIFICATION_MINUTES_BEFORE),
                NotificationHelper.CHANNEL_AUCTIONS,
                (int) auction.getId(),
                title,
                message
        );
        Toast.makeText(context, R.string.auctionNotificationPlanned, Toast.LENGTH_SHORT).show();
        refresh();
    }

    /**
     * Cancels by the same int id that planNotification used, then redraws so the add-alarm icon
     * comes back.
     */
    private void cancelNotification(){
        NotificationPlanner.cancelNotification(context, (int) auction.getId());
        Toast.makeText(context, R.string.auctionNotificationCancelled, Toast.LENGTH_SHORT).show();
        refresh();
    }

    public View getView() {
        return view;
    }


    /**
     * Implemented by the screen that hosts the rows; the controller only forwards taps to it.
     */
    public interface AuctionViewCallback{
        void onBid(Auction auction);

        void onShowHistory(Auction auction, AuctionPriceHistory history);
    }
}
