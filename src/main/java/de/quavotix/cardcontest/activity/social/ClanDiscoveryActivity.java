/*
 * Lists clans from the data provider, one row per clan name. Each onResume reloads the list on a
 * worker thread, and the rows are rebuilt on the main thread. Because the class extends
 * FriendsActivity, clan row callbacks such as applying use the parent's handling. A successful
 * friend action reloads the list through onFinishAction.
 */
package de.quavotix.cardcontest.activity.social;

import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.clan.ClanDiscoveryList;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.view.ClanViewController;

import org.matomo.sdk.extra.TrackHelper;

public class ClanDiscoveryActivity extends FriendsActivity implements ClanViewController.ClanViewCallback {

    private LinearLayout root;

    private Handler handler = new Handler();
    /**
     * Written by the worker thread and read by showContent only after the handler post.
     */
    private ClanDiscoveryList list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_discovery);
        findViewById(R.id.clanDiscoveryBack).setOnClickListener(v -> {
            finish();
        });
        root = findViewById(R.id.clanDiscoveryRoot);
    }

    /**
     * Failures show a toast and leave the current rows in place.
     */
    private void loadContent() {
        new Thread(() -> {
            try {
                list = DataProvider.instance.getClanDiscoveryList();
                handler.post(this::showContent);
            } catch (final Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    Toast.makeText(this, CodeTranslator.getErrorMessage(this, e), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    private void showContent() {
        // Clearing first means a reload replaces the rows instead of adding a second copy of them.
        root.removeAllViews();
        for (String clan : list.getClans()) {
            ClanViewController c = new ClanViewController(getLayoutInflater(), root, this, clan);
            root.addView(c.getView());
        }
    }

    @Override
    public void onResume() {
        // The load runs on its own thread, so calling it before the super call does not block
        // resuming.
        loadContent();
        super.onResume();
    }

    @Override
    protected void track() {
        TrackHelper.track().screen("/social/friends/clan-discovery").title("Clan Discovery").with(tracker);
    }

    @Override
    protected void onFinishAction() {
        // Called by FriendsActivity after a friend add or remove succeeds; it reloads the clan
        // list.
        loadContent();
    }

    @Override
    protected Track getBackgroundTrack() {
        return null;
    }
}
