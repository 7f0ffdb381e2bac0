/*
 * Lets the user pick cards from their own collection and donate them, as long as at least
 * Constants.CARDS_TO_HAVE cards stay behind. Each resume rebuilds the grid from the cards in me
 * and empties the selection, and taps toggle cards in and out of selected. The donate button sends
 * each selected card to DataProvider on a background thread and posts the outcome to the main
 * thread through handler. Success plays a sound, logs a tracking event, increments
 * StartActivity.count and closes the screen; failure shows an error dialog that closes the screen
 * when dismissed.
 */
package de.quavotix.cardcontest.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.user.Me;
import de.quavotix.cardcontest.data.Constants;
import de.quavotix.cardcontest.music.AudioController;
import de.quavotix.cardcontest.music.SoundController;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.view.CardView;

import java.util.ArrayList;
import java.util.List;

import org.matomo.sdk.extra.TrackHelper;

public class DonateActivity extends CardContestActivity {

    private LinearLayout cardsRoot;
    private Button cancelButton;
    private Button donateButton;

    private Handler handler = new Handler();
    private Me me;
    /**
     * Holds the tapped CardView objects, not the cards themselves, so every entry belongs to the
     * grid built by the last refresh.
     */
    private List<CardView> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);

        cardsRoot = findViewById(R.id.donateCardsRoot);
        cancelButton = findViewById(R.id.donateBackButton);
        donateButton = findViewById(R.id.donateButton);

        cancelButton.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.fade_out);
        });
        donateButton.setOnClickListener(v -> donate());
        // Read once; its card list drives both the grid and the count checks in donate and
        // selectCard.
        me = DataProvider.instance.getMe();

    }

    private void donate() {
        // Same rule as in selectCard: with 10 cards, CARDS_TO_HAVE of 8 and 3 selected, 10 - 3 = 7
        // is below 8, so the fail dialog shows and nothing is sent.
        if(!(me.getCards().size() - selected.size()>= Constants.CARDS_TO_HAVE)){
            // The pattern matches the literal text "$1" in the message and puts the required card
            // count in its place.
            showFailDialog(getString(R.string.errorCannotDonate), getString(R.string.errorDonateNotEnoughCards).replaceAll("\\$1",String.valueOf(Constants.CARDS_TO_HAVE)));
            return;
        }
        // Both buttons are disabled before the thread starts, so a second tap cannot start a
        // second run; they are not re-enabled, since the fail dialog closes the screen.
        donateButton.setEnabled(false);
        cancelButton.setEnabled(false);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.donating)
                .setMessage(R.string.loading)
                .setCancelable(false)
                .create();
        dialog.show();

        new Thread(() -> {
            try {
                // Cards are sent one by one; if one call throws, the earlier ones are already
                // donated, the rest are skipped and the error dialog is shown.
                for(CardView cardView : selected){
                    DataProvider.instance.donate(cardView.getCard());
                }
                // Views may only be touched on the main thread, so all follow-up work goes through
                // handler, which was created with the activity.
                handler.post(() -> {
                    AudioController.playSound(SoundController.SOUND_MONEY);
                    TrackHelper.track().event("pool","donate")
                            .path("/pool/donate")
                            .name("Donate")
                            .value((float) selected.size()).with(tracker);
                    dialog.cancel();
                    StartActivity.count++;
                    finish();
                });
            } catch (Exception e){
                e.printStackTrace();
                handler.post(() -> {
                   dialog.cancel();
                   showFailDialog(getString(R.string.error),getString(R.string.errorCannotDonate) + "\n\n" + CodeTranslator.getErrorMessage(getBaseContext(), e));
                });
            }
        }).start();
    }

    @Override
    public void onResume() {
        // The grid is rebuilt on every resume from the cards in me, and the selection with it.
        refresh();
        super.onResume();
    }

    @Override
    protected void track() {
        TrackHelper.track().screen("/pool/donate")
                .title("Donate").with(tracker);
    }

    private void selectCard(CardView cardView){
        AudioController.playSound(SoundController.SOUND_CARD_SELECT);
        if(!selected.contains(cardView)){
            // Checks the count as if this card were added: with 10 cards, CARDS_TO_HAVE of 8 and 2
            // selected, 10 - 3 = 7 is below 8, so a toast shows and the card stays unselected.
            // Deselecting is never blocked, and the sound plays on every tap.
            if(!(me.getCards().size() - (selected.size() + 1)>= Constants.CARDS_TO_HAVE)){
                Toast.makeText(DonateActivity.this,getString(R.string.notEnoughCards).replaceAll("\\$1",String.valueOf(Constants.CARDS_TO_HAVE)),Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(cardView);
            cardView.getView().clearAnimation();
            // Dimming to 0.65 alpha marks a selected card; the else branch restores full alpha.
            cardView.getView().animate().alpha(0.65f).setDuration(300).start();

        } else {
            selected.remove(cardView);
            cardView.getView().clearAnimation();
            cardView.getView().animate().alpha(1f).setDuration(300).start();
        }
    }

    private void refresh(){
        cardsRoot.removeAllViews();
        // The new grid starts with no card selected, as it shows.
        selected.clear();
        // Rows of four: size/4+1 rows are made, so 7 cards give 2 rows (four and three) and 8
        // cards give 3 rows, the last one empty; the index check skips slots past the end.
        for(int i = 0; i<me.getCards().size()/4+1 ; i++){
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            cardsRoot.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            for(int j = 0; j < 4; j++){
                int index = i*4+j;
                if(index < me.getCards().size()){
                    View root = getLayoutInflater().inflate(R.layout.card_with_margin,layout,false);
                    CardView cardView = new CardView(me.getCards().get(index),root);
                    cardView.getView().setOnClickListener(v -> selectCard(cardView));
                    layout.addView(root);
                }
            }
        }
    }

    void showFailDialog(String title,String desc) {
        // Posted through handler so it works from any thread; the dismiss listener finishes the
        // activity, so every failure ends the donate screen.
        handler.post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(desc);
            builder.setPositiveButton(R.string.ok,null);
            builder.setOnDismissListener(dialog -> {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.fade_out);
            });
            builder.create().show();
        });
    }

    @Override
    protected Track getBackgroundTrack() {
        return null;
    }

}
