/*
 * Card chooser that finishes after a single pick: selecting a card cancels the inherited dialog,
 * plays the card-select sound and passes the chosen card to the listener given at construction.
 */
package de.quavotix.cardcontest.view;

import android.app.Activity;
import android.app.AlertDialog;

import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.music.AudioController;
import de.quavotix.cardcontest.music.SoundController;

public class SingleCardChooser extends CardChooser {

    private final SingleCardChooseListener cardChooseListener;

    public SingleCardChooser(Activity activity, SingleCardChooseListener listener) {
        super(activity);
        this.cardChooseListener = listener;
    }

    /**
     * Adds nothing to the builder, so the base dialog is used as built by CardChooser.
     */
    @Override
    protected void manipulateDialog(AlertDialog.Builder builder) {

    }

    @Override
    protected void selectCard(CardView cardView) {
        dialog.cancel();
        AudioController.playSound(SoundController.SOUND_CARD_SELECT);
        cardChooseListener.onCardChoose(cardView.getCard());
    }

    public interface SingleCardChooseListener{
        void onCardChoose(Card card);
    }
}
