/*
 * Lets the user pick two of their own cards to combine and previews the resulting value, cost and
 * duration before sending the upgrade. onResume rebuilds a grid of the user's cards. Tapping a
 * card calls select, and setCard flies a copy of it into the first empty slot. Once both slots are
 * filled, reloadResultingCard loads an Upgrade preview on a background thread, and showUpgradeInfo
 * scales its cost and time by the seek bar ratio. Tapping a placed card fades it out, empties its
 * slot and drops the preview. upgrade() sends the pair and the ratio and closes the screen on
 * success.
 */
package de.quavotix.cardcontest.activity.home;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.upgrade.Upgrade;
import de.quavotix.cardcontest.api.beans.user.Me;
import de.quavotix.cardcontest.data.Constants;
import de.quavotix.cardcontest.music.AudioController;
import de.quavotix.cardcontest.music.SoundController;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.util.TimeCalculator;
import de.quavotix.cardcontest.view.CardView;

import org.matomo.sdk.extra.TrackHelper;

public class CardPreUpgradeActivity extends CardContestActivity {

    /**
     * Card to preselect, set by the card info screen. Each refresh schedules its selection 700 ms
     * after the grid is built.
     */
    public static Card firstSelected;
    /**
     * Seek bar position. It is sent with the upgrade and scales the preview. The start value of
     * 333 gives a factor of 1 in showUpgradeInfo, which leaves cost and time unchanged.
     */
    private int ratio = 333;

    // Views
    private RelativeLayout root;
    private LinearLayout cardsRoot;
    private TextView resultingCardvalueTextView, upgradeTimeTextView, upgradeCostTextView, coinsIndicatorTextView;
    private CardView card1, card2;
    private Button upgradeButton, cancelButton;
    private SeekBar preUpgradeSeekBar;

    // Data
    private Me me;
    private Upgrade upgrade;
    private Handler handler = new Handler();

    /**
     * Names the upgrade slots. RESULTING_CARD has a position view, but setCard keeps no reference
     * for it.
     */
    enum UpgradeCard {
        CARD1,
        CARD2,
        RESULTING_CARD,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_pre_upgrade);

        initViews();

        // Must be loaded before onResume calls refresh, because refresh reads its card list, and
        // showUpgradeInfo compares cost with its coins.
        me = DataProvider.instance.getMe();

        setActions();

        resultingCardvalueTextView.setText(""); // Default card value
        coinsIndicatorTextView.setText(String.valueOf(me.getCoins()));
        // Called after setActions, so a change of progress reaches the listener and updates ratio.
        preUpgradeSeekBar.setProgress(ratio);

    }

    private void initViews() {
        root = findViewById(R.id.upgradeRoot);
        cardsRoot = findViewById(R.id.upgradeCardsRoot);
        resultingCardvalueTextView = findViewById(R.id.resultingCard);
        upgradeTimeTextView = findViewById(R.id.upgradeTime);
        upgradeCostTextView = findViewById(R.id.upgradeCost);
        cancelButton = findViewById(R.id.preupgradeCancel);
        upgradeButton = findViewById(R.id.preupgradeConfirm);
        preUpgradeSeekBar = findViewById(R.id.preUpgradeSeekBar);
        coinsIndicatorTextView = findViewById(R.id.pre_upgrade_coins_indicator);
    }

    private void setActions() {
        cancelButton.setOnClickListener(view -> {
            finish();
        });

        upgradeButton.setOnClickListener(view -> {
            upgrade();
        });
        preUpgradeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is stored as 1.
                ratio = Math.max(1, progress);
                showUpgradeInfo();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void upgrade() {
        // Both slots must hold a card before anything is sent.
        if (card1 == null || card2 == null) {
            showFailDialog(getString(R.string.error), getString(R.string.errorUpgradeCardsNotSelected));
            return;
        }
        // The disabled buttons and the dialog that cannot be cancelled keep a second request from
        // starting while one runs. The buttons are enabled again only on failure.
        upgradeButton.setEnabled(false);
        cancelButton.setEnabled(false);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.upgrade).setMessage(R.string.please_wait).setCancelable(false).create();
        dialog.show();

        // The previewed product value is captured now for the tracking event. It is 0 if no
        // preview has loaded yet.
        final float productValue = (upgrade != null) ? upgrade.getProduct().getValue() : 0;

        new Thread(() -> {
            try {
                DataProvider.instance.upgrade(card1.getCard(), card2.getCard(), ratio);
                handler.post(() -> {
                    AudioController.playSound(SoundController.SOUND_MONEY);

                    // Tracker

                    TrackHelper.track().event("upgrade", "upgrade")
                            .path("/upgrade/upgrade")
                            .name("Upgrade")
                            .value(productValue)
                            .with(tracker);

                    dialog.cancel();
                    // A shared counter on StartActivity goes up after each successful upgrade.
                    StartActivity.count++;
                    finish();
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    // The error text from CodeTranslator is added to the general message.
                    showFailDialog(getString(R.string.error), getString(R.string.errorCannotUpgrade) + "\n\n" + CodeTranslator.getErrorMessage(getBaseContext(), e));
                    dialog.cancel();
                    upgradeButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                });
            }
        }).start();
    }

    @Override
    public void onResume() {
        // Rebuilds the grid from me's card list on every resume, which also schedules the
        // preselected card again.
        refresh();
        super.onResume();
    }

    @Override
    protected void track() {
        TrackHelper.track().screen("/upgrade/preUpgrade")
                .title("Pre Upgrade")
                .with(tracker);
    }

    /**
     * Shows "+" while the preview loads. The pair is captured so the result can be checked against
     * the slots as they are when it arrives.
     */
    private void reloadResultingCard() {
        resultingCardvalueTextView.setText("+");
        CardView first = card1, second = card2;
        new Thread(() -> {
            try {
                Upgrade loaded = DataProvider.instance.prepareUpgrade(first.getCard(), second.getCard());
                handler.post(() -> {
                    // A preview of a pair that is no longer in the slots is dropped.
                    if (first == card1 && second == card2) {
                        upgrade = loaded;
                        showUpgradeInfo();
                    }
                });
            } catch (Exception e) {
                // Called from the background thread. This works because showFailDialog posts to
                // the handler itself.
                showFailDialog(getString(R.string.error), getString(R.string.errorUpgradeLoadCard) + "\n\n" + CodeTranslator.getErrorMessage(getBaseContext(), e));
            }
        }).start();
    }

    /**
     * Cost and time scale with f = (ratio + 333) / 666. At ratio 333, f = 1 and the preview values
     * stay as they are. At ratio 999, f = 2 and ff = 32, so r = 6 / (1/32 + 5) ≈ 1.19, cost ≈ 38 ×
     * base and time ≈ base / 32 × 1.19 ≈ 0.037 × base. A higher ratio trades coins for time.
     */
    private void showUpgradeInfo() {
        if (upgrade != null) {
            double f = (ratio + 333d) / 666d;
            double ff = Math.pow(f, 5);
            double f_min = 1 / ff;

            // Taking the smaller of ff and 1/ff makes r the same for f and 1/f. It always lies
            // between 1 and 6/5, a small extra charge on both sides of ratio 333.
            double ff_ = Math.min(ff, f_min);
            double r = 1d / ((ff_ + 5.0) / 6.0);

            int cost = (int) (upgrade.getCost() * ff * r);

            // The base duration is the preview's end minus its start.
            long duration = (long) (f_min * (upgrade.getEnd() - upgrade.getStart()) * r);

            resultingCardvalueTextView.setText(String.valueOf(upgrade.getProduct().getValue()));
            upgradeTimeTextView.setText(TimeCalculator.calculate(this, duration));
            upgradeCostTextView.setText(TimeCalculator.getRounded(this, cost) + " " + getString(R.string.coins));

            int color = getResources().getColor(R.color.white_soft);
            // The red colours only warn the user. The upgrade button stays usable either way.
            if (duration > Constants.UPGRADE_MAX_TIME) {
                // More than 30 days
                upgradeTimeTextView.setTextColor(0xffff2222);
            } else {
                upgradeTimeTextView.setTextColor(color);
            }
            // The scaled cost is compared with the coins of me as loaded in onCreate.
            if (cost > me.getCoins()) {
                upgradeCostTextView.setTextColor(0xffff2222);
            } else {
                upgradeCostTextView.setTextColor(color);
            }
        } else {
            resultingCardvalueTextView.setText("?");
            upgradeTimeTextView.setText("?");
            upgradeCostTextView.setText("?");
        }
    }

    /**
     * Adds a new CardView for the chosen card to root, so the card in the grid stays where it is.
     * The copy starts 800 px above the slot and glides into it over 1500 ms. If this placement
     * fills the second slot, the preview is loaded.
     */
    private void setCard(CardView cardView, UpgradeCard upgradeCard) {
        CardView view = new CardView(cardView.getCard(), getLayoutInflater().inflate(R.layout.card, root, false));
        root.addView(view.getView());

        switch (upgradeCard) {
            case CARD1:
                card1 = view;
                break;
            case CARD2:
                card2 = view;
                break;
            case RESULTING_CARD:
                break;
        }

        View positionView = getPositionView(upgradeCard);
        view.getView().setX(positionView.getX());
        view.getView().setY(-800);
        view.getView().clearAnimation();


        view.getView().animate().x(positionView.getX()).y(positionView.getY()).setDuration(1500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        AudioController.playSound(SoundController.SOUND_CARD_TRANSITION_ZOOM_IN);

        view.getView().setOnClickListener(v -> {
            // A fading card takes no second tap, which would empty the slot of the card chosen
            // after it.
            v.setOnClickListener(null);
            v.clearAnimation();

            // The view is removed from root only after the fade has finished.
            v.animate().alpha(0).setDuration(700).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    root.removeView(v);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
            AudioController.playSound(SoundController.SOUND_CARD_SELECT);
            // The preview belonged to the full pair.
            upgrade = null;
            showUpgradeInfo();
            // The slot is emptied at once, so a new pick can fill it while the old card is still
            // fading.
            switch (upgradeCard) {
                case CARD1:
                    card1 = null;
                    break;
                case CARD2:
                    card2 = null;
                    break;
                case RESULTING_CARD:
                    break;
            }
        });

        // A preview is loaded only once both slots are filled.
        if (card1 != null && card2 != null) {
            reloadResultingCard();
        }
    }

    /**
     * Returns the layout placeholder whose position the card moves to.
     */
    private View getPositionView(UpgradeCard upgradeCard) {
        switch (upgradeCard) {
            case CARD1:
                return findViewById(R.id.upgradeCard1);
            case CARD2:
                return findViewById(R.id.upgradeCard2);
            case RESULTING_CARD:
                return findViewById(R.id.resultingCard);
        }
        return null;
    }

    /**
     * Fills slot 1 first, then slot 2, and never puts the same card in both. For example: tap A
     * and it goes to slot 1; tap A again and nothing happens; tap B and it goes to slot 2 and the
     * preview loads. When both slots are full, a tap only refreshes the info.
     */
    private void select(CardView cardView) {
        if (card1 == null) {
            if (card2 != null && card2.getCard().equals(cardView.getCard())) {
                return;
            }
            setCard(cardView, UpgradeCard.CARD1);
            showUpgradeInfo();
        } else if (card2 == null) {
            if (card1.getCard().equals(cardView.getCard())) {
                return;
            }
            setCard(cardView, UpgradeCard.CARD2);
            showUpgradeInfo();
        } else {
            showUpgradeInfo();
        }
    }

    private void refresh() {

        cardsRoot.removeAllViews();

        // Rows hold 4 cards, and size / 4 + 1 rows are built. 9 cards give 3 rows of 4, 4 and 1. 8
        // cards also give 3 rows, and the last one stays empty because of the index check below.
        for (int i = 0; i < me.getCards().size() / 4 + 1; i++) {

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            cardsRoot.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            for (int j = 0; j < 4; j++) {
                if (i * 4 + j < me.getCards().size()) {
                    View view = getLayoutInflater().inflate(R.layout.card_with_margin, linearLayout, false);
                    CardView cardView = new CardView(me.getCards().get(i * 4 + j), view);
                    cardView.getView().setOnClickListener(v -> {
                        AudioController.playSound(SoundController.SOUND_CARD_SELECT);
                        select(cardView);
                    });
                    // Delayed by 700 ms before the preselected card is selected.
                    if (firstSelected != null && firstSelected.equals(cardView.getCard())) {
                        handler.postDelayed(() -> select(cardView), 700);
                    }
                    linearLayout.addView(view);
                }
            }

        }
    }

    /**
     * Posts to the handler, so it can be called from any thread.
     */
    void showFailDialog(String title, String message) {
        handler.post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        });
    }

    @Override
    protected Track getBackgroundTrack() {
        return null;
    }
}
