/*
 * Draws one card onto a card layout: background, value, name, age overlay, and an icon slot that
 * shows either the effect or a visibility eye. It can also animate a turn to another card.
 * refreshTexts draws from the card field. Skin and effect data load on worker threads and are
 * posted back through a Handler, and they are applied only if the field still holds the same card.
 * turn swaps the card and redraws at the midpoint of a two-stage Y rotation. A null card gets an
 * empty face with the lowest age overlay.
 */
package de.quavotix.cardcontest.view;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.Skin;
import de.quavotix.cardcontest.api.beans.effect.EffectInfo;
import de.quavotix.cardcontest.data.DescriptionManager;
import de.quavotix.cardcontest.util.MessageTranslator;

public class CardView {

    private Card card;
    private View cardView;
    private TextView valueText, nameText;
    private ImageView visibleIndicator, ageOverlay;

    /**
     * Draws at once, so the view must contain the value, name, visibility and age-overlay ids.
     */
    public CardView(Card card, View view) {
        this.card = card;
        this.cardView = view;
        valueText = view.findViewById(R.id.cardValue);
        nameText = view.findViewById(R.id.cardName);
        visibleIndicator = view.findViewById(R.id.cardVisible);
        ageOverlay = view.findViewById(R.id.cardAgeOverlay);
        refreshTexts();
    }

    private void refreshTexts(){
        int age;
        if(card == null) {
            clearTexts();
            clearEffect();
            age = 0;
        }else{
            // The overlay level is sqrt(age + 6) - 3, truncated. Age 3 gives 0, age 10 gives
            // sqrt(16) - 3 = 1, age 30 gives 3 and age 75 gives 6. From age 94 upward the level is
            // 7 or more, which falls to the default age_0.
            age = (int) (Math.sqrt(card.getAge()+6)-3);

            // Background
            cardView.setBackground(DescriptionManager.getBackground(cardView.getContext(), card));
            // The plain background set above stays until the skin arrives and replaces it.
            if(card.getSkin() != null){
            	fetchSkin();
            }

            // Value
            valueText.setText(String.valueOf(card.getValue()));

            // Name
            int nameID = DescriptionManager.getName(card);
            String cardName;
            // A name id of 0 means there is no string resource, so the raw type is shown.
            if(nameID == 0){
                cardName = card.getType();
            }else{
                cardName = cardView.getContext().getString(nameID);
            }
            nameText.setText(cardName);

            // The Handler is created on the calling thread. effectCard pins the card that was
            // drawn, so the post can tell whether it is still current.
            if(hasEffect()){ // Has effect
                Handler handler = new Handler();
                Card effectCard = card;
                new Thread(() -> {

                    try {
                        EffectInfo effectInfo = DataProvider.instance.getEffectInfo(effectCard.getEffect());
                        handler.post(() -> {
                            // A card turned or set meanwhile keeps its own icon.
                            if(card == effectCard){
                                setEffect(effectInfo);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            }else{ // Has no effect
                clearEffect();
            }
        }
        int resource;
        // Only levels 1 to 6 have their own drawable; 0, negative levels and levels above 6 all
        // show age_0.
        switch (age){
            case 1: resource = R.drawable.age_1; break;
            case 2: resource = R.drawable.age_2; break;
            case 3: resource = R.drawable.age_3; break;
            case 4: resource = R.drawable.age_4; break;
            case 5: resource = R.drawable.age_5; break;
            case 6: resource = R.drawable.age_6; break;
            default: resource = R.drawable.age_0; break;
        }
        ageOverlay.setImageResource(resource);
    }

    // Fetches the Skin and applies it to the Card
    private void fetchSkin(){
		Handler handler = new Handler();
		Card skinCard = card;
		new Thread(() -> {
			try {
				// Skin data already present on the card is used as it is; otherwise the skin is
				// fetched by id. A failure is only printed and leaves the plain background.
				Skin skin = skinCard.getSkin().getSkinData() == null ? DataProvider.instance.fetchSkin(skinCard.getSkin().getId()) : skinCard.getSkin();
				handler.post(() -> {
					// A card turned or set meanwhile keeps its own background.
					if(card == skinCard){
						cardView.setBackground(DescriptionManager.getSkinDrawable(cardView.getContext(), skinCard, skin));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

    /**
     * Shares the indicator with the visibility eye, so this hides the eye as well.
     */
    private void clearEffect() {
        visibleIndicator.setVisibility(View.INVISIBLE);
    }

    private void setEffect(EffectInfo effectInfo) {
        visibleIndicator.setImageResource(MessageTranslator.getIcon(effectInfo.getIcon()));
        visibleIndicator.setVisibility(View.VISIBLE);
    }

    private void clearTexts() {
        cardView.setBackground(DescriptionManager.getBackground(cardView.getContext(), card));
        valueText.setText("");
        nameText.setText("");
    }

    /**
     * The field changes at once, so getCard returns the new card during the animation. The first
     * half rotates to 90 degrees over 250 ms with acceleration, and the old face is still shown
     * until it is edge-on.
     */
    public void turn(Card card){
        this.card =  card;
        getView().clearAnimation();
        getView().animate().rotationY(90).setDuration(250).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Redrawn while the view is edge-on at 90 degrees, so the face swap cannot be
                // seen.
                refreshTexts();
                getView().clearAnimation();
                // 270 is also edge-on, so the jump from 90 is invisible. Rotating on to 360 brings
                // the face forward unmirrored instead of backward through 180.
                getView().setRotationY(270);
                getView().animate().rotationY(360).setDuration(250).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 360 looks the same as 0; resetting keeps the next turn starting from 0.
                        getView().setRotationY(0);
                        getView().setRotationX(0);
                        getView().clearAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Redraws at once, with no animation.
     */
    public void setCard(Card card){
        this.card = card;
        refreshTexts();
    }

    /**
     * Changes only the label; the card's own value is untouched, and the next redraw shows that
     * value again.
     */
    public void setCardValue(int value){
        valueText.setText(String.valueOf(value));
    }

    /**
     * Only cards without an effect show the eye, because the same ImageView carries the effect
     * icon.
     */
    public void setVisibility(boolean visible){
        if(!hasEffect()){
            visibleIndicator.setImageResource(R.drawable.baseline_visibility_white_24dp);
            visibleIndicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean hasEffect() {
        // A null or empty effect string both count as having no effect.
        return card.getEffect() != null && card.getEffect().length()>0;
    }

    public View getView() {
        return cardView;
    }

    public Card getCard() {
        return card;
    }
}
