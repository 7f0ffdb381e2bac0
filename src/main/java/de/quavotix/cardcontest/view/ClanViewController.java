/*
 * Shows a clan's summary card, loading its ClanOverview by name on a worker thread; the name "my"
 * stands for the user's own clan. Until loading ends, the button's listener would pass the
 * still-null overview field to the callback. A successful load posts refresh, which fills the
 * texts, shows the button and records an analytics impression. A not-found result calls
 * onClanNotFound, and any other error shows a toast.
 */
package de.quavotix.cardcontest.view;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.clan.ClanOverview;
import de.quavotix.cardcontest.api.client.exception.NotFoundException;
import de.quavotix.cardcontest.util.CodeTranslator;

import org.matomo.sdk.extra.TrackHelper;

public class ClanViewController {

    private String clanName;
    private ClanViewCallback callback;
    private View rootView;
    private TextView nameText, playersText, placeText, leaderText, languageText;
    private Button applyButton;
    private ClanOverview clanOverview;

    public ClanViewController(LayoutInflater inflater, ViewGroup group, ClanViewCallback callback, String clanName){
        this.callback = callback;
        this.clanName = clanName;
        this.rootView = inflater.inflate(R.layout.view_clan, group, false);
        // For "my" the name is not known beforehand, and the button opens the clan instead of
        // applying to it.
        onCreate(clanName.equals("my"));
    }

    private void onCreate(boolean myClan){
        this.nameText = rootView.findViewById(R.id.clanName);
        this.playersText = rootView.findViewById(R.id.clanPlayers);
        this.placeText = rootView.findViewById(R.id.clanPlace);
        this.leaderText = rootView.findViewById(R.id.clanLeader);
        this.languageText = rootView.findViewById(R.id.clanLanguage);
        this.applyButton = rootView.findViewById(R.id.clanApply);
        if(!myClan) {
            this.nameText.setText("#" + clanName);
        }
        if(myClan){
            this.applyButton.setText(R.string.open);
            // The listener reads the clanOverview field when tapped, so it sees the loaded
            // overview, or null before loading finishes.
            this.applyButton.setOnClickListener(view -> {
               callback.onClanClick(clanOverview);
            });
        }else{
            this.applyButton.setOnClickListener(view -> {
                callback.onClanApply(clanOverview);
            });
        }
        loadInformation();
    }

    private void loadInformation(){
        // Created on the constructing thread, so refresh and the callbacks posted through it run
        // there.
        Handler handler = new Handler();
        new Thread(() -> {
            try {
                // Written on the worker thread and read by refresh after the post.
                clanOverview = DataProvider.instance.getClanOverview(clanName);
                handler.post(() -> {
                    refresh();
                });
            } catch (NotFoundException notFoundException) {
                handler.post(() -> {
                    callback.onClanNotFound();
                });
            } catch (Exception e) {
                e.printStackTrace();
                // The user sees a translated error message, while the stack trace goes to the log.
                handler.post(() -> Toast.makeText(rootView.getContext(), CodeTranslator.getErrorMessage(rootView.getContext(), e), Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    public View getView(){
        return rootView;
    }

    /**
     * Public, but it needs clanOverview already loaded; internally it is only posted after a
     * successful fetch.
     */
    public void refresh(){
        nameText.setText("#" + clanOverview.getName());
        // Fills two placeholders: with a template "$1 of $2", 12 members and size 20 give "12 of
        // 20".
        playersText.setText(
                playersText.getContext().getString(R.string.clanPlayers)
                        .replaceAll("\\$1", String.valueOf(clanOverview.getMemberCount()))
                        .replaceAll("\\$2", String.valueOf(clanOverview.getSize()))
        );
        placeText.setText(
                placeText.getContext().getString(R.string.clanPlace)
                        .replaceAll("\\$1", String.valueOf(clanOverview.getRanking()))
        );
        // Plain replace, unlike the replaceAll calls above, so "$1" is matched literally with no
        // regex escaping.
        leaderText.setText(
                placeText.getContext().getString(R.string.clanLeader)
                        .replace("$1", clanOverview.getOwnerName())
        );
        languageText.setText(clanOverview.getLanguage());
        applyButton.setVisibility(View.VISIBLE);
        // Records one impression per refresh, named "Clan-" plus the name, with the piece "clan/"
        // plus the name, on the app's tracker.
        TrackHelper.track().impression("Clan-"+clanOverview.getName())
                .piece("clan/"+clanOverview.getName())
                .with(DataProvider.getTracker(rootView.getContext())
        );
    }

    public interface ClanViewCallback{
        public void onClanNotFound();

        public void onClanClick(ClanOverview clanOverview);

        public void onClanApply(ClanOverview clanOverview);
    }
}
