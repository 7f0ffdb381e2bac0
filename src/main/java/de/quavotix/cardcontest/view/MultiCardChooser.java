/*
 * A CardChooser that allows several cards to be picked. Each tap toggles a card in or out of the
 * selection with a 300 ms fade: to 65% opacity when selected, back to full when deselected. The
 * dialog's OK button then passes the chosen cards to the listener.
 */
package de.quavotix.cardcontest.view;

import android.app.Activity;
import android.app.AlertDialog;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.music.AudioController;
import de.quavotix.cardcontest.music.SoundController;

import java.util.ArrayList;
import java.util.List;

public class MultiCardChooser extends CardChooser {

    private final MultiCardChooseListener cardChooseListener;
    /**
     * Holds CardViews in tap order; contains and remove depend on CardView equality.
     */
    private List<CardView> selectedCards = new ArrayList<>();

    public MultiCardChooser(Activity activity, MultiCardChooseListener cardChooseListener) {
        super(activity);
        this.cardChooseListener = cardChooseListener;
    }

    @Override
    protected void selectCard(CardView cardView) {
        AudioController.playSound(SoundController.SOUND_CARD_SELECT);
        if(selectedCards.contains(cardView)){
            selectedCards.remove(cardView);
            cardView.getView().clearAnimation();
            cardView.getView().animate().alpha(1).setDuration(300).start();
        }else{
            selectedCards.add(cardView);
            cardView.getView().clearAnimation();
            cardView.getView().animate().alpha(0.65f).setDuration(300).start();
        }
    }

    @Override
    protected void manipulateDialog(AlertDialog.Builder builder) {
        // If nothing is selected, the listener receives an empty list.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> cardChooseListener.onCardChoose(getSelectedCards()));
    }

    /**
     * Unwraps each selected CardView to its Card, keeping selection order.
     */
    private List<Card> getSelectedCards() {
        List<Card> cards = new ArrayList<>();
        for(CardView cardView : selectedCards){
            cards.add(cardView.getCard());
        }
        return cards;
    }

    public interface MultiCardChooseListener{
        void onCardChoose(List<Card> cards);
    }

}
