/*
 * Shows a dialog that lists cards in a scrolling grid, three per row, and hands the tapped card to
 * the subclass's selectCard. The constructor builds the dialog and calls manipulateDialog before
 * create, so a subclass can add buttons to the builder. It then shows the dialog, and only after
 * that assigns the list and fills the grid. The one-argument form lists the current user's cards.
 */
package de.quavotix.cardcontest.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.Card;

import java.util.List;

public abstract class CardChooser {

    private final List<Card> cards;
    private final Activity activity;
    private final LinearLayout cardsRoot;
    /**
     * Protected, so subclasses can use it from selectCard, for instance to dismiss it.
     */
    protected final Dialog dialog;

    public CardChooser(Activity activity, List<Card> cards) {
        this.activity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        cardsRoot = new LinearLayout(activity);
        cardsRoot.setOrientation(LinearLayout.VERTICAL);
        cardsRoot.setGravity(Gravity.CENTER);
        cardsRoot.setBackgroundColor(activity.getResources().getColor(R.color.colorLightBlue));

        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(cardsRoot);
        builder.setView(scrollView);

        // The abort button only cancels; the lambda's dialog parameter is the DialogInterface, not
        // the field.
        builder.setNegativeButton(R.string.aborting, (dialog, which) -> {
            dialog.cancel();
        });
        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialised.
        manipulateDialog(builder);

        this.dialog = builder.create();
        dialog.show();

        this.cards = cards;
        refresh();
    }

    public CardChooser(Activity activity){
        this(activity, DataProvider.instance.getMe().getCards());
    }

    private void refresh(){
        cardsRoot.removeAllViews();
        // Row count is size/3 + 1. Seven cards give three rows (3, 3, 1), six cards give three
        // rows with an empty last one, and zero cards give one empty row.
        for (int y = 0; y < (cards.size()/3 + 1); y++) {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            cardsRoot.addView(linearLayout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
           ));
            for (int x = 0; x < 3; x++){
                int num = y*3 + x;
                // Skips the slots past the end of the list in the last row.
                if(num<cards.size()) {
                    View view = activity.getLayoutInflater().inflate(R.layout.card_with_margin, linearLayout, false);
                    // Each cell wraps a newly inflated card layout, and the click passes that
                    // wrapper, so selectCard gets both the card and its view.
                    CardView card = new CardView(cards.get(num), view);
                    card.getView().setOnClickListener(v -> {
                        selectCard(card);
                    });
                    linearLayout.addView(view);
                }
            }
        }
    }

    protected abstract void selectCard(CardView card);

    protected abstract void manipulateDialog(AlertDialog.Builder builder);

}
