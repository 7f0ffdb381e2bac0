/*
 * Searches users and clans live while the user types. Each text change starts `search`, which
 * waits 500 ms on a worker thread and drops out if a newer search has started since; the check
 * uses the `count` generation counter. A surviving search asks the server for a profile and for a
 * clan with the same text and appends a card for each match. The static `query` lets another
 * screen open this one with a fixed search.
 */
package de.quavotix.cardcontest.activity.social;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.clan.ClanOverview;
import de.quavotix.cardcontest.api.beans.social.Profile;
import de.quavotix.cardcontest.api.client.exception.NotFoundException;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.view.ClanViewController;

import org.matomo.sdk.extra.TrackHelper;

public class SearchProfileActivity extends FriendsActivity {

    /**
     * Set by the opening screen before launch; `onCreate` uses it once and resets it to null, so
     * the next plain launch starts with an empty field.
     */
    public static String query;

    EditText editText;

    LinearLayout resultRoot;
    ProgressBar progressBar;

    /**
     * Counter that goes up on every search. Only the search whose captured number still equals it
     * may show its results.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_profile);
        resultRoot = findViewById(R.id.searchUsersRoot);
        progressBar = findViewById(R.id.friendsProgress);
        editText = findViewById(R.id.searchUsersInput);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, so each keystroke starts a new search.
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.searchActivityBack).setOnClickListener((e) -> getOnBackPressedDispatcher().onBackPressed());

        // A preset query locks the input field so the shown results stay tied to that query.
        if(query != null && !query.equals("")){
            editText.setText(query);
            editText.setEnabled(false);
            search(query);
            query = null;
        }
    }

    @Override
    protected void track() {
        TrackHelper.track().screen("/social/search").title("Search Users").with(tracker);
    }

    private void search(String query) {
        // Example: typing "a" then "b" quickly gives the first call callCount 1 and the second
        // callCount 2. After the sleep the first sees 1 != 2 and returns, so only "ab" reaches the
        // server.
        count++;
        final int callCount = count;
        // Old results go away at once, even before the delay ends.
        resultRoot.removeAllViews();
        new Thread(() -> {
            try {
                // Delay before the lookup so that fast typing sends only one request.
                Thread.sleep(500);

                if(callCount != count) return; // another call in progress

                showProgress();
                try {
                    Profile profile = DataProvider.instance.getProfile(query);
                    handler.post(() -> {
                        // Checked again on the UI thread, because a newer search can start while
                        // the network call runs.
                        if(callCount == count) {
                            TrackHelper.track().search(query).category("user").with(tracker);
                            showResult(profile);
                        }
                    });
                } catch (NotFoundException ignored) {}

                // A query can match both a user and a clan, and then both cards are added.
                try {
                    ClanOverview overview = DataProvider.instance.getClanOverview(query);
                    handler.post(() -> {
                        if(callCount == count) {
                            TrackHelper.track().search(query).category("clan").with(tracker);
                            showResult(overview);
                        }
                    });
                } catch (NotFoundException ignored) {}

                hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
                hideProgress();
                handler.post(() -> showFailDialog(getString(R.string.error), CodeTranslator.getErrorMessage(getBaseContext(), e)));
            }
        }).start();
    }

    private void showProgress(){
        handler.post(()-> progressBar.setVisibility(View.VISIBLE));
    }

    private void hideProgress(){
        handler.post(()-> progressBar.setVisibility(View.INVISIBLE));
    }

    private void showResult(Profile profile){
        // Passes this activity as the `ProfileViewCallback`, so friend actions from search results
        // are handled here.
        resultRoot.addView(new ProfileViewController(this, getLayoutInflater(), resultRoot, this, profile.getUsername()).getView());
    }

    private void showResult(ClanOverview overview){
        resultRoot.addView(new ClanViewController(getLayoutInflater(), resultRoot, this, overview.getName()).getView());
    }

    @Override
    protected void onFinishAction() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.fade_out);
    }

}
