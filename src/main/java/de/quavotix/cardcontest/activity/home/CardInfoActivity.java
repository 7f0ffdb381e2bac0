/*
 * Shows the details of one card: its type name, value, description, age, rarity, effect, skin
 * creator, last owner and how it was created. onCreate fills the plain fields at once. The skin,
 * effect and profile lookups each run on their own background thread and post their results to the
 * UI thread through the shared Handler. Each user name is first shown as plain text, and a found
 * profile turns the same TextView into an underlined link to the profile search screen. The
 * upgrade and skin buttons pass the card on through static fields, as this screen receives it
 * through selected.
 */
package de.quavotix.cardcontest.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.activity.social.SearchProfileActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.CardCreation;
import de.quavotix.cardcontest.api.beans.Skin;
import de.quavotix.cardcontest.api.beans.cardType.CardType;
import de.quavotix.cardcontest.api.beans.effect.EffectInfo;
import de.quavotix.cardcontest.api.beans.social.Profile;
import de.quavotix.cardcontest.data.DescriptionManager;
import de.quavotix.cardcontest.music.Track;

import org.matomo.sdk.extra.TrackHelper;

public class CardInfoActivity extends CardContestActivity {

    /**
     * Set by the caller before this activity starts. onCreate reads it once into card, so it must
     * not be null at that point.
     */
    public static Card selected;

    private Card card;

    private CardType typeInfo;

    /**
     * Created on the UI thread when the activity is constructed. The background threads below post
     * all view changes through it, because views may only be touched on that thread.
     */
    private Handler handler = new Handler();

    // Views
    private TextView typeText, ageText, valueText, descriptionText, rarityText, effectNameText, effectDescriptionText, cardInfoLastOwner, skinCreator, creationUser, creationReason;
    private Button createSkinButton, upgradeButton;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_info);


        card = selected;

        // When no type info is found, a placeholder CardType is used instead, so the rarity calls
        // further down never run on null.
        typeInfo = DataProvider.instance.getType(card);
        if (typeInfo == null) {
            typeInfo = new CardType("", 0, -1);
        }

        typeText = findViewById(R.id.cardInfoType);
        valueText = findViewById(R.id.cardInfoValue);
        descriptionText = findViewById(R.id.cardInfoDescription);
        ageText = findViewById(R.id.cardInfoAge);
        backButton = findViewById(R.id.cardInfoActionsBack);
        createSkinButton = findViewById(R.id.cardInfoActionsCreateSkin);
        upgradeButton = findViewById(R.id.cardInfoActionsUpgrade);
        cardInfoLastOwner = findViewById(R.id.cardInfoLastOwner);
        rarityText = findViewById(R.id.cardInfoRarity);
        effectNameText = findViewById(R.id.cardInfoEffectName);
        effectDescriptionText = findViewById(R.id.cardInfoEffectDescription);
        skinCreator = findViewById(R.id.cardInfoSkinCreator);
        creationUser = findViewById(R.id.cardInfoCreationUser);
        creationReason = findViewById(R.id.cardInfoCreationReason);


        int nameRes = DescriptionManager.getName(card);
        // A resource id of 0 means there is no localized name, so the raw type string is shown
        // instead.
        String name = (nameRes == 0) ? card.getType() : getString(nameRes);

        // Use data

        typeText.setText(name);
        valueText.setText(String.valueOf(card.getValue()));
        descriptionText.setText(DescriptionManager.getDescription(card));
        ageText.setText(String.valueOf(card.getAge()));

        if (card.getSkin() != null) {
            // The skin is fetched off the UI thread. Its creator name is shown first and then
            // resolved into a profile link. If anything fails, the app name is shown, the same as
            // for a card with no skin.
            new Thread(() -> {
                try {
                    Skin skin = DataProvider.instance.fetchSkin(card.getSkin().getId());
                    handler.post(() -> {
                        skinCreator.setText(skin.getCreatorName());
                        // startSearchUserThread looks up whatever text the view holds, so the name
                        // must be set before this call. The same order is kept for the last owner
                        // and the creator.
                        startSearchUserThread(skinCreator);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> skinCreator.setText(R.string.app_name));
                }
            }).start();
        }else{
            skinCreator.setText(R.string.app_name);
        }

        rarityText.setText(getString(DescriptionManager.getRarity(typeInfo.getRarity())));
        rarityText.setTextColor(DescriptionManager.getRarityColor(typeInfo.getRarity()));

        // The effect description stays hidden until showEffectInfo has loaded it. If the fetch
        // fails, it stays hidden.
        if (card.getEffect() != null && card.getEffect().length() > 0) {
            effectDescriptionText.setVisibility(View.GONE);
            startSearchForEffectThread();
        } else {
            // Hide effect layout
            findViewById(R.id.cardInfoEffectInfo).setVisibility(View.GONE);
        }

        // An empty last owner is treated the same as a missing one.
        if (card.getLastOwner() != null && !card.getLastOwner().equals("")) {
            cardInfoLastOwner.setText(card.getLastOwner());
            startSearchUserThread(cardInfoLastOwner);
        } else {
            cardInfoLastOwner.setText(R.string.lastOwnerNone);
        }

        // With no creation data, or with an empty creator, the creator shows as unknown and the
        // reason line is hidden.
        if (card.getCreation() == null || card.getCreationData().getCreator().isEmpty()) {
            creationUser.setText(R.string.rarity_unknown);
            creationReason.setVisibility(View.GONE);
        } else {
            CardCreation creation = card.getCreationData();
            creationUser.setText(creation.getCreator());
            creationReason.setText(getStringResByCreationReason(creation.getReason()));
            startSearchUserThread(creationUser);
        }

        // Actions

        backButton.setOnClickListener(view -> {
            finish();
        });

        upgradeButton.setOnClickListener(view -> {
            // The upgrade screen reads this static field and preselects the card once its grid is
            // built. finish() takes this screen off the back stack.
            CardPreUpgradeActivity.firstSelected = card;
            startActivity(new Intent(getBaseContext(), CardPreUpgradeActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
            finish();
        });
        createSkinButton.setOnClickListener(view -> {
            DrawCustomSkinActivity.static_card = card;
            startActivity(new Intent(getBaseContext(), DrawCustomSkinActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
            finish();
        });


        // The screen view is tracked here, with the card type in its title, because track() below
        // is empty.
        TrackHelper.track().screen("/home/cardInfo")
                .title("Info for " + card.getType())
                .with(tracker);

    }

    /**
     * Maps each known creation reason to its string. Any other value falls through to the unknown
     * string.
     */
    private int getStringResByCreationReason(CardCreation.Reason reason) {
        switch (reason) {
            case START:
                return R.string.cardCreationStart;
            case CHEST_ITEM:
                return R.string.cardCreationItem;
            case CHEST_GAME:
                return R.string.cardCreationGame;
            case UPGRADE:
                return R.string.cardCreationUpgrade;
        }
        return R.string.cardCreationUnknown;
    }

    private void startSearchForEffectThread() {
        // If this fails, the error is only printed. The effect name stays as the layout left it
        // and the description stays hidden.
        new Thread(() -> {
            try {
                EffectInfo effectInfo = DataProvider.instance.getEffectInfo(card.getEffect());
                handler.post(() -> {
                    showEffectInfo(effectInfo);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void showEffectInfo(EffectInfo info) {
        effectNameText.setText(info.getName());
        effectDescriptionText.setText(info.getDescription());
        effectDescriptionText.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the view's current text as the lookup key. This method serves the skin creator, the
     * last owner and the creator alike. On failure the plain name stays and cannot be tapped.
     */
    private void startSearchUserThread(TextView target) {
        new Thread(() -> {
            try {
                Profile profile = DataProvider.instance.getProfile(target.getText().toString());
                handler.post(() -> {
                    showLastOwnerLink(profile, target);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Replaces the plain name with the profile's display name, underlined and recoloured. A tap
     * hands the profile's username to SearchProfileActivity through its static query field. This
     * screen is not finished, so back returns here.
     */
    private void showLastOwnerLink(Profile lastOwner, TextView textView) {
        SpannableString spannableString = new SpannableString(lastOwner.getName());
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        textView.setText(spannableString);
        textView.setTextColor(getResources().getColor(R.color.cardBackColor));
        textView.setOnClickListener(v -> {
            SearchProfileActivity.query = lastOwner.getUsername();
            startActivity(new Intent(getBaseContext(), SearchProfileActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
        });
    }

    @Override
    protected void track() {

    }

    @Override
    protected Track getBackgroundTrack() {
        return null;
    }
}
