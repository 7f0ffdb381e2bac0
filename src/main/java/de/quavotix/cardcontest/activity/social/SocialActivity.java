/*
 * Hub screen for friends and the own clan. Each `onResume` calls `initContent`, which rebuilds the
 * clan card and one `ProfileViewController` per friend name from `DataProvider`.
 * `ClanViewCallback` events steer what follows. A clan click passes the overview to `ClanActivity`
 * through a static field. A missing clan fetches the founding cost and shows a create offer, whose
 * bid button opens the name dialog. `createClan` runs on a worker thread and rebuilds the content
 * when it succeeds.
 */
package de.quavotix.cardcontest.activity.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.clan.ClanOverview;
import de.quavotix.cardcontest.api.beans.item.Auction;
import de.quavotix.cardcontest.api.beans.item.AuctionPriceHistory;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.view.AuctionViewController;
import de.quavotix.cardcontest.view.ClanViewController;
import de.quavotix.cardcontest.view.CreateClanViewController;

import org.matomo.sdk.extra.TrackHelper;

public class SocialActivity extends FriendsActivity implements ClanViewController.ClanViewCallback{

    LinearLayout friendsRoot;
    LinearLayout clanRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);
        friendsRoot = findViewById(R.id.socialFriendsRoot);
        clanRoot = findViewById(R.id.socialClanRoot);
        findViewById(R.id.socialSearchForUsers).setOnClickListener((e) -> {
            startActivity(new Intent(getBaseContext(), SearchProfileActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
        });
        findViewById(R.id.socialDiscoverClans).setOnClickListener((e) -> {
            startActivity(new Intent(getBaseContext(), ClanDiscoveryActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
        });
        findViewById(R.id.socialActivityBack).setOnClickListener((e) -> getOnBackPressedDispatcher().onBackPressed());
    }

    private void initContent(){
        clanRoot.removeAllViews();
        // The clan card reports back through this activity as its `ClanViewCallback`, either
        // `onClanClick` or `onClanNotFound`.
        clanRoot.addView(new ClanViewController(getLayoutInflater(), clanRoot, this, "my").getView());

        friendsRoot.removeAllViews();
        // The friend list is read synchronously on the UI thread, giving one card per name.
        for(String friend : DataProvider.instance.getFriends().getFriends()){
            friendsRoot.addView(new ProfileViewController(this, getLayoutInflater(), friendsRoot, this, friend).getView());
        }
    }

    @Override
    public void onResume() {
        // Rebuilt on every return to the foreground, for example after search or `ClanActivity`,
        // so friend and clan changes made elsewhere show up.
        initContent();
        super.onResume();
    }

    @Override
    protected void track() {
        TrackHelper.track().screen("/social/friends").title("Friends").with(tracker);
    }

    @Override
    protected void onFinishAction() {
        // Reloads the lists instead of closing the screen.
        initContent();
    }

    @Override
    public void onClanClick(ClanOverview overview){
        // Static handoff: it must be set before `startActivity`, because `ClanActivity` reads it
        // rather than an Intent extra.
        ClanActivity.overview = overview;
        startActivity(new Intent(SocialActivity.this, ClanActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.stay);
    }

    @Override
    public void onClanNotFound(){
        // The clan area is cleared first. If fetching the cost fails, the error is only printed
        // and the area stays empty.
        clanRoot.removeAllViews();
        new Thread(()->{
            try {
                int clanCosts = DataProvider.instance.getClanCosts();
                handler.post(()->{
                    displayCreateClanInfo(clanCosts);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    void displayCreateClanInfo(int clanCosts){
        // Reuses the auction card callback: its bid action opens the clan-name dialog, and price
        // history is ignored.
        clanRoot.addView(new CreateClanViewController(this, new AuctionViewController.AuctionViewCallback() {
            @Override
            public void onBid(Auction auction) {
                showCreateClanDialog();
            }

            @Override
            public void onShowHistory(Auction auction, AuctionPriceHistory priceHistory) {
                // Not used
            }
        }, getLayoutInflater(), clanRoot, clanCosts).getView());
    }

    @Override
    public void onClanApply(ClanOverview overview){

    }

    void showCreateClanDialog(){
        EditText editText = new EditText(this);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.enterClanName)
                .setView(editText)
                .setPositiveButton(R.string.create, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Buttons exist only after the dialog is shown, so the listener is replaced here. With the
        // replaced listener, a rejected name keeps the dialog open instead of letting the default
        // button close it.
        dialog.setOnShowListener(shownDialog -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((e) -> {
                String clanName = editText.getText().toString();
                // A name of 14 characters shows the error and stays in the dialog, while 13 or
                // fewer, including an empty name, goes on to `createClan`.
                if(clanName.length()> 13){
                    editText.setError(getString(R.string.errorTooLong));
                    editText.requestFocus();
                }else{
                    createClan(clanName);
                    dialog.cancel();
                }
            });
        });
        dialog.show();
    }

    private void createClan(String clanName){
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.please_wait)
                .setMessage(R.string.loading)
                .setCancelable(false)
                .create();
        dialog.show();
        new Thread(()->{
            try {
                DataProvider.instance.createClan(clanName);
                dialog.cancel();
                // Rebuilding on the UI thread swaps the create offer for the new clan's card.
                handler.post(this::initContent);
            } catch (Exception e) {
                e.printStackTrace();
                dialog.cancel();
                handler.post(()->{
                    Toast.makeText(this, CodeTranslator.getErrorMessage(getBaseContext(), e), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }
}
