/*
 * Runs one card fight on screen. The match is built from the static s_gameInfo, which must be set
 * before the activity starts. The player taps one of three hand cards, the card is sent to the
 * server on a background thread, and the answer (the opponent's card, both final values and the
 * new cards) is animated before play is allowed again. Game.gameState gates input: LEGEN accepts a
 * tap, WARTEN blocks it and BEENDET leads to the end dialog, which shows the ranking change and
 * returns to the launcher or opens the chest prize. putCount drives a 10-second timeout alarm.
 */
package de.quavotix.cardcontest.activity.game;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.activity.LauncherActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.game.Chest;
import de.quavotix.cardcontest.api.beans.game.GameInfo;
import de.quavotix.cardcontest.api.beans.game.PutCardResponse;
import de.quavotix.cardcontest.api.beans.item.Prize;
import de.quavotix.cardcontest.api.beans.user.Me;
import de.quavotix.cardcontest.data.ChestType;
import de.quavotix.cardcontest.data.Game;
import de.quavotix.cardcontest.music.AudioController;
import de.quavotix.cardcontest.music.SongController;
import de.quavotix.cardcontest.music.SoundController;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.util.EffectId;
import de.quavotix.cardcontest.view.CardView;
import de.quavotix.cardcontest.view.PrizeViewer;

import java.util.ArrayList;
import java.util.List;

import org.matomo.sdk.extra.TrackHelper;

public class FightActivity extends CardContestActivity implements DataProvider.NetworkFailListener {

    /**
     * Read once in onCreate to build the Game, so it has to be assigned before the activity is
     * created.
     */
    public static GameInfo s_gameInfo = null;
    Game game;
    Me me;
    Handler handler = new Handler();
    View myCardView;
    CardView card1, card2, card3, opponentCard1, opponentCard2, opponentCard3, myCard;
    /**
     * Queue of cards not yet on screen. loadCards takes the first three, each play's delayed
     * refill takes one more, and each server response appends the player's new card at the end.
     */
    List<Card> handCards;
    /**
     * The opponent's new card from the previous response. It is turned face up in a free slot at
     * the end of the next round's animation, so each such card appears one round late.
     */
    Card hisNextCard = null;
    /**
     * Opponent cards that have been revealed face up; a card is removed again once the opponent
     * plays it.
     */
    List<Card> otherHandCards = new ArrayList<>();
    /**
     * The hand slot whose card was played last. putCard sends the card held by this slot.
     */
    CardView gelegt = null;

    TextView
            menuOpponentLevelText,
            menuOpponentNameText,
            menuOpponentRangPointsText,
            gameChestLevelText,
            myWinsText,
            hisWinsText,
            gameOpponentBot;
    ImageView gameImage, timeoutView;
    private RelativeLayout mContentView;
    private ProgressBar progressBar;

    /**
     * True while the matching opponent slot shows a revealed card. The first free slot, in order
     * 1, 2, 3, receives the next reveal.
     */
    boolean opponentCard1visible = false, opponentCard2visible = false, opponentCard3visible = false;
    private boolean rave_music = false;
    /**
     * Counts the delayed slot refills. The first refill keeps the slot hidden, and later refills
     * make it visible.
     */
    int playCount = 0;
    /**
     * Raised on every put and on every response of a running game. startTimeoutWatcher compares it
     * to a snapshot to tell whether the player has acted since.
     */
    int putCount = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fight);

        mContentView = findViewById(R.id.activityFight);
        myCardView = findViewById(R.id.myCard);
        myWinsText = findViewById(R.id.gameMyWins);
        hisWinsText = findViewById(R.id.gameHisWins);
        menuOpponentNameText = findViewById(R.id.menu_opponent_name);
        menuOpponentLevelText = findViewById(R.id.game_opponent_level);
        menuOpponentRangPointsText = findViewById(R.id.menu_opponent_rankpoints);
        gameChestLevelText = findViewById(R.id.gameChestLevel);
        timeoutView = findViewById(R.id.fightTimeouting);
        gameOpponentBot = findViewById(R.id.game_opponent_bot_indicator);
        progressBar = findViewById(R.id.gameLoading);
        gameImage = findViewById(R.id.gameChestImageView);
        me = DataProvider.instance.getMe();

        // handCards is the live list from the game info, so removals below change the info's card
        // list as well.
        game = new Game(s_gameInfo);
        handCards = game.info.getCards();

        // With a chest, its image and level are shown. X, PLATINUM and DIAMOND chests set
        // rave_music, which getBackgroundTrack uses to pick the rave song, and this flag is set
        // before refreshBackgroundTrack is called.
        if (game.info.getChest() != null) {
            gameImage.setVisibility(View.VISIBLE);
            gameImage.setImageResource(ChestType.getTypeFromId(game.info.getChest().getType()).imageRes);
            gameChestLevelText.setVisibility(View.VISIBLE);
            gameChestLevelText.setText(String.valueOf(game.info.getChest().getLevel()));
            ChestType type = ChestType.getTypeFromId(game.info.getChest().getType());
            if (type == ChestType.X || type == ChestType.PLATINUM || type == ChestType.DIAMOND) {
                rave_music = true;
                refreshBackgroundTrack();
            }
            // After 500 ms the chest and its level zoom to 5x over 1 s, and the level also moves
            // to the wins row after a 200 ms delay. 2 s later both shrink back over 500 ms.
            // originalY is captured before the move, so the level returns to where it started.
            handler.postDelayed(() -> {
                float originalY = gameChestLevelText.getY();

                gameImage.animate().scaleX(5).scaleY(5).setDuration(1000).setInterpolator(new DecelerateInterpolator()).start();
                gameChestLevelText.animate().scaleX(5).scaleY(5).y(myWinsText.getY()).setDuration(1000).setStartDelay(200).setInterpolator(new DecelerateInterpolator()).start();

                handler.postDelayed(() -> {
                    gameImage.clearAnimation();
                    gameChestLevelText.clearAnimation();

                    gameImage.animate().scaleX(1).scaleY(1).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();
                    gameChestLevelText.animate().scaleX(1).scaleY(1).y(originalY).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();
                }, 2000);
            }, 500);

        }

        // The cards are loaded before refresh, and the first timeout watcher starts at putCount 0.
        // If no card is tapped within 10 s, the alarm shows.
        loadCards();
        refresh();

        AudioController.playSound(SoundController.SOUND_GAME_START);

        startTimeoutWatcher();

        // Back navigation is disabled during a fight
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void track() {
        TrackHelper.track().screen("/game/fight").title("Fight").with(tracker);
    }

    /**
     * Copies the win counters and the opponent's name, level and ranking points into the header.
     * The bot marker is only ever made visible here, never hidden.
     */
    private void refresh() {
        myWinsText.setText(String.valueOf(game.myWins));
        hisWinsText.setText(String.valueOf(game.hisWins));
        menuOpponentNameText.setText(game.info.getOpponent().getName());
        menuOpponentLevelText.setText(String.valueOf(game.info.getOpponent().getLevel()));
        menuOpponentRangPointsText.setText(String.valueOf(game.info.getOpponent().getCcrs()));

        if (game.info.getOpponent().isBot()) {
            gameOpponentBot.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Takes the first three queued cards into the hand slots and creates the opponent slots empty.
     * The opponent slots map in reverse: opponentCard1 uses the otherCard3 view. All three hand
     * slots share one click listener.
     */
    private void loadCards() {
        card1 = new CardView(handCards.remove(0), findViewById(R.id.card1));
        card2 = new CardView(handCards.remove(0), findViewById(R.id.card2));
        card3 = new CardView(handCards.remove(0), findViewById(R.id.card3));

        opponentCard1 = new CardView(null, findViewById(R.id.otherCard3));
        opponentCard2 = new CardView(null, findViewById(R.id.otherCard2));
        opponentCard3 = new CardView(null, findViewById(R.id.otherCard1));

        {
            View.OnClickListener clickListener = clickedView -> {
                AudioController.playSound(SoundController.SOUND_CARD_SELECT);

                CardView clicked;
                // The clicked slot is found by comparing views. Since only the three slot views
                // get this listener, the else branch means card3.
                if (clickedView.equals(card1.getView())) {
                    clicked = card1;
                } else if (clickedView.equals(card2.getView())) {
                    clicked = card2;
                } else {
                    clicked = card3;
                }

                // A tap only counts in LEGEN. Switching to WARTEN at once blocks further taps
                // until the response animation restores LEGEN.
                if (game.gameState == Game.GameState.LEGEN) {
                    game.gameState = Game.GameState.WARTEN;

                    // A separate card view is inflated as the played copy, so the hand slot can be
                    // refilled while the copy flies to the play position. onOpponentPlacesCard
                    // removes this copy from the layout.
                    View cardView = getLayoutInflater().inflate(R.layout.card, mContentView, false);
                    myCard = new CardView(clicked.getCard(), cardView);
                    mContentView.addView(cardView);
                    cardView.setX(clicked.getView().getX());
                    cardView.setY(clicked.getView().getY());
                    cardView.animate().translationX(myCardView.getX()).translationY(myCardView.getY()).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                    // The slot's replacement is taken 300 ms later, after the played copy has
                    // moved away; it stays hidden on the first play (playCount is 0) and is shown from
                    // the second play on.
                    new Handler().postDelayed(() -> {
                        clicked.setCard(handCards.remove(0));
                        if (playCount >= 1) {
                            clicked.setVisibility(true);
                        }
                        playCount++;
                        clicked.getView().animate().alpha(1).setDuration(1000).setStartDelay(1000).start();
                    }, 300);

                    // The slot goes transparent at once. After its refill, it fades back in over 1
                    // s, starting after a 1 s delay.
                    clicked.getView().setAlpha(0);

                    // Both must be set before putCard: putCard sends gelegt's card, and the
                    // response handler compares final values against myLastCard.
                    gelegt = clicked;
                    game.myLastCard = clicked.getCard();

                    putCard();
                }
            };

            card1.getView().setOnClickListener(clickListener);
            card2.getView().setOnClickListener(clickListener);
            card3.getView().setOnClickListener(clickListener);
        }
    }

    /**
     * Raising putCount and restarting the watcher silences any alarm that is pending or already
     * shown. The server call runs off the main thread, and its result is handed to
     * onOpponentPlacesCard through the handler. Passing this as the fail listener lets
     * DataProvider call onNetworkWaiting. On any exception, a dialog opens that leads back to the
     * launcher.
     */
    private void putCard() {
        putCount++;
        startTimeoutWatcher();
        AudioController.playSound(SoundController.SOUND_CARD_TRANSITION_PUT);
        new Thread(() -> {
            try {
                PutCardResponse response = DataProvider.instance.putCard(gelegt.getCard(), this);
                hideProgressBar();
                handler.post(() -> onOpponentPlacesCard(response));
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> showFailDialog(getString(R.string.connectionError), CodeTranslator.getErrorMessage(getBaseContext(), e)));
            }
        }).start();
    }

    /**
     * Needs game.endedInfo, which the background thread in showEndedDialog loads before it enables
     * the button that leads here. When the prize animation finishes, the launcher is started and
     * this activity is closed.
     */
    void openChest(View open, RelativeLayout root) {
        Chest chest = game.endedInfo.getChest();
        // Track statistics
        TrackHelper.track().event("chest", "open").name(ChestType.getTypeFromId(chest.getType()).name()).path("/game/fight").with(tracker);
        // Generate prize from chest
        Prize prize = new Prize("chest", 0, chest, null);
        // Show prize viewer
        PrizeViewer viewer = new PrizeViewer(handler, open, root, () -> {
            // When prize animation is finished
            startActivity(new Intent(getBaseContext(), LauncherActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
            finish();
        }, prize);
        viewer.showPrize();
    }

    /**
     * Plays out one round from the server's answer. Every effect is scheduled by delays measured
     * from this call, so the order below (flip, value count, fly-out, cleanup, end dialog) depends
     * on those numbers.
     */
    public void onOpponentPlacesCard(final PutCardResponse response) {

        // A running game stays in WARTEN here; LEGEN is only restored in the cleanup step after
        // all animations.
        game.gameState = response.isGameRunning()
                ? Game.GameState.WARTEN
                : Game.GameState.BEENDET;

        game.hisLastCard = response.getCard();

        handCards.add(response.getMyNewCard());

        // The higher final value wins the round, and equal values count for nobody. Example: final
        // values 7 against 5 raise myWins, while 5 against 5 raise neither counter.
        boolean myTurn = (response.getMyFinalCardValue() > response.getHisFinalCardValue());
        boolean hisTurn = (response.getMyFinalCardValue() < response.getHisFinalCardValue());

        if (myTurn)
            game.myWins++;
        if (hisTurn)
            game.hisWins++;

        // If the opponent played a card that is already face up in a slot, that slot is used and
        // freed, and isSpecial skips the flip. Otherwise the first slot without a revealed card is
        // used, falling back to opponentCard1 when all three are taken.
        boolean isSpecial = false;
        final Card hisLastCard = game.hisLastCard;
        final CardView turningCard;
        if (opponentCard1.getCard() != null && opponentCard1.getCard().equals(hisLastCard)) {
            turningCard = opponentCard1;
            opponentCard1visible = false;
            isSpecial = true;
        } else if (opponentCard2.getCard() != null && opponentCard2.getCard().equals(hisLastCard)) {
            turningCard = opponentCard2;
            opponentCard2visible = false;
            isSpecial = true;
        } else if (opponentCard3.getCard() != null && opponentCard3.getCard().equals(hisLastCard)) {
            turningCard = opponentCard3;
            opponentCard3visible = false;
            isSpecial = true;
        } else {
            if (!opponentCard1visible) {
                turningCard = opponentCard1;
            } else if (!opponentCard2visible) {
                turningCard = opponentCard2;
            } else if (!opponentCard3visible) {
                turningCard = opponentCard3;
            } else {
                turningCard = opponentCard1;
            }
        }
        // The slot's home position is saved so the cleanup step can move it back after it flies
        // off screen.
        final float x = turningCard.getView().getX();
        final float y = turningCard.getView().getY();
        View hisCardView = findViewById(R.id.hisCard);
        turningCard.getView().animate().x(hisCardView.getX()).y(hisCardView.getY()).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        
        final boolean isSpecial_final = isSpecial;
        // After 500 ms a face-down card is turned to show the played card. A card that was already
        // revealed needs no turn.
        new Handler().postDelayed(() -> {
                if (!isSpecial_final) {
                    turningCard.turn(hisLastCard);
                    AudioController.playSound(SoundController.SOUND_CARD_TURN);
                }
            }, 500);

        new Handler().postDelayed(() -> AudioController.playSound(SoundController.SOUND_CARD_TRANSITION_PUT), 130);


        // The value count runs only when an effect changed a final value away from the card's
        // printed value. It starts 1200 ms in and lasts 1 s, and the later delays grow by 2000 ms
        // to leave room for it.
        boolean showInterpoator = !(hisLastCard.getValue() == response.getHisFinalCardValue() && game.myLastCard.getValue() == response.getMyFinalCardValue());
        if (showInterpoator) {
            handler.postDelayed(() -> {
                showCardInterpolator(myCard, response.getMyFinalCardValue() - game.myLastCard.getValue(), 1000);
                showCardInterpolator(turningCard, response.getHisFinalCardValue() - hisLastCard.getValue(), 1000);
            }, 1200);
        }

        // The fly-out starts 1000+2000+200+2000 = 5200 ms after the response when values are
        // counted, and 3200 ms when they are not.
        new Handler().postDelayed(() -> {
            refresh();
            AudioController.playSound(SoundController.SOUND_CARD_TRANSITION_OUT);
            new Handler().postDelayed(() -> AudioController.playSound(SoundController.SOUND_CARD_TRANSITION_OUT), 275);
            int screenHeight = mContentView.getHeight();
            // Both offsets start at +screenHeight when the player won the round and -screenHeight
            // otherwise. Protection without an opposing energy penetrator then forces the player's
            // card down or the opponent's card up.
            int myY = myTurn ? screenHeight : (-screenHeight);
            int hisY = myTurn ? screenHeight : (-screenHeight);

            if (EffectId.EFFECT_PROTECTION.equals(game.myLastCard.getEffect()) && (!EffectId.EFFECT_ENERGY_PENETRATOR.equals(game.hisLastCard.getEffect()))) {
                myY = screenHeight;
            }
            if (EffectId.EFFECT_PROTECTION.equals(game.hisLastCard.getEffect()) && (!EffectId.EFFECT_ENERGY_PENETRATOR.equals(game.myLastCard.getEffect()))) {
                hisY = -screenHeight;
            }

            turningCard.getView().clearAnimation();

            // On a draw neither card flies; both just fade out.
            if (!myTurn && !hisTurn) {
                myCard.getView().animate().alpha(0).setDuration(500).start();
                turningCard.getView().animate().alpha(0).setDuration(500).start();
            } else {
                myCard.getView().animate().yBy(myY).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500).start();
                turningCard.getView().animate().yBy(hisY).setInterpolator(new AccelerateDecelerateInterpolator()).setStartDelay(275).setDuration(500).start();
            }
            // The cleanup runs 1000 ms after the fly-out. It re-enables taps if the game
            // continues, drops the played copy, empties the opponent slot and returns it home with
            // a fade-in, then reveals the card kept from the previous response.
            new Handler().postDelayed(() -> {

                if (response.isGameRunning()) {
                    game.gameState = Game.GameState.LEGEN;
                }

                mContentView.removeView(myCard.getView());
                turningCard.setCard(null);
                turningCard.getView().clearAnimation();
                turningCard.getView().setX(x);
                turningCard.getView().setY(y);
                turningCard.getView().setAlpha(0);
                turningCard.getView().animate().alpha(1).setDuration(500).start();
                if (hisNextCard != null) {
                    otherHandCards.add(hisNextCard);

                    CardView nextTurnCard;

                    if (!opponentCard1visible) {
                        nextTurnCard = opponentCard1;
                        opponentCard1visible = true;
                    } else if (!opponentCard2visible) {
                        nextTurnCard = opponentCard2;
                        opponentCard2visible = true;
                    } else if (!opponentCard3visible) {
                        nextTurnCard = opponentCard3;
                        opponentCard3visible = true;
                    } else {
                        nextTurnCard = opponentCard1;
                        opponentCard1visible = true;
                    }
                    nextTurnCard.turn(hisNextCard);
                    AudioController.playSound(SoundController.SOUND_CARD_TURN);
                }

                // This round's new opponent card is kept for the next cleanup, and the card just
                // played is dropped from the revealed list.
                hisNextCard = response.getHisNewCard();
                otherHandCards.remove(hisLastCard);

            }, 1000);
        }, 1000 + (showInterpoator ? 2000 : 0) + 200 + 2000);

        // A finished game opens the end dialog 1000 ms after the cleanup, at 6200 ms or 4200 ms. A
        // running game instead restarts the timeout for the player's next tap.
        if (game.gameState == Game.GameState.BEENDET) {
            handler.postDelayed(this::showEndedDialog, 1000 + (showInterpoator ? 2000 : 0) + 200 + 2000 + 1000);
        } else {
            putCount++;
            startTimeoutWatcher();
        }
    }

    /**
     * Counts a card's shown value from its printed value to printed value plus difference. A zero
     * difference returns at once, so nothing runs.
     */
    private void showCardInterpolator(CardView card, int difference, long duration) {
        if (difference == 0)
            return;

        final DecelerateInterpolator interpolator = new DecelerateInterpolator();

        // Runs on its own thread so the sleeps don't block the UI, and every value is posted to
        // the handler. There are 51 steps, each waiting duration/50, which is 20 ms for 1000.
        // Example: difference 4 at step 25 gives the decelerated fraction 0.75, so start+3 is
        // shown. The cast truncates toward zero, so negative differences work the same way, and
        // the last post sets the exact target.
        new Thread(() -> {
            try {

                int start = card.getCard().getValue();
                int finish = start + difference;

                for (int i = 0; i <= 50; i++) {
                    int value = start + ((int) ((double) interpolator.getInterpolation((float) i / 50) * difference));
                    handler.post(() -> card.setCardValue(value));
                    Thread.sleep(duration / 50);
                }

                handler.post(() -> card.setCardValue(finish));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Shows the outcome dialog and plays the matching sound and tracking event. The ranking change
     * and the ended game info load in the background, and the button stays disabled until both
     * have arrived.
     */
    private void showEndedDialog() {
        AudioController.songController.pause();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.game_ended_dialog);

        // Colors come from the system framework resources, not from the app.
        int green = Resources.getSystem().getColor(android.R.color.holo_green_light);
        int greenDark = Resources.getSystem().getColor(android.R.color.holo_green_dark);
        int red = Resources.getSystem().getColor(android.R.color.holo_red_light);
        int redDark = Resources.getSystem().getColor(android.R.color.holo_red_dark);
        int gray = Resources.getSystem().getColor(android.R.color.darker_gray);

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        TextView win = dialog.findViewById(R.id.gameEndedDialogWinLoose);
        TextView rankingChange = dialog.findViewById(R.id.gameEndedDialogRankingPointsChange);
        TextView chestName = dialog.findViewById(R.id.gameEndedDialogChestName);
        ImageView chest = dialog.findViewById(R.id.gameEndedDialogChestImage);
        Button ok = dialog.findViewById(R.id.gameEndedDialogButton);
        RelativeLayout root = dialog.findViewById(R.id.endedDialogRoot);

        // A win with a chest switches the song to the victory track; any other outcome plays a
        // single sound.
        if (game.myWins > game.hisWins) {
            win.setTextColor(green);
            win.setText(R.string.win);
            if (game.info.getChest() == null) {
                AudioController.playSound(SoundController.SOUND_GAME_WIN);
            } else {
                AudioController.songController.play(SongController.SONG_VICTORY.toTrack(this));
            }
            TrackHelper.track().event("game", "won").path("/game/fight").with(tracker);
        } else if (game.myWins < game.hisWins) {
            win.setTextColor(red);
            win.setText(R.string.loose);
            AudioController.playSound(SoundController.SOUND_GAME_LOOSE);
            TrackHelper.track().event("game", "lost").path("/game/fight").with(tracker);
        } else {
            win.setTextColor(gray);
            win.setText(R.string.neutralGame);
            AudioController.playSound(SoundController.SOUND_GAME_DRAW);
            TrackHelper.track().event("game", "draw").path("/game/fight").with(tracker);
        }

        ok.setEnabled(false);

        // A chest is offered only on a win in a game that has one. Every other case hides the
        // chest views and lets the button go back to the launcher.
        if (game.info.getChest() == null || game.myWins <= game.hisWins) {
            chestName.setVisibility(View.GONE);
            chest.setVisibility(View.GONE);
            ok.setOnClickListener(clickedView -> {
                dialog.dismiss();
                startActivity(new Intent(getBaseContext(), LauncherActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.stay);
                finish();
            });
        } else {
            ChestType chestType = ChestType.getTypeFromId(game.info.getChest().getType());
            chestName.setText(chestType.nameRes);
            chest.setImageResource(chestType.imageRes);
            ok.setText(R.string.openChest);
            // The button disables itself so the chest can only be opened once, and it opens the
            // chest 1 s later, after the opening sound.
            ok.setOnClickListener(clickedView -> {
                clickedView.setEnabled(false);
                AudioController.playSound(SoundController.SOUND_CHEST_OPEN);
                handler.postDelayed(() -> openChest(chest, root), 1000);
            });
        }

        // Takes the ranking points before and after refreshing the user and shows the signed
        // difference. Example: 1200 before and 1185 after shows "-15" in dark red. If the fetch
        // fails, a dialog opens that goes back to the launcher, and the button stays disabled.
        new Thread(() -> {
            try {
                int old = me.getCcrs();
                game.endedInfo = DataProvider.instance.getGameInfo();

                DataProvider.instance.refreshMe();
                me = DataProvider.instance.getMe();
                int change = me.getCcrs();

                int diff = Math.abs(old - change);

                handler.post(() -> {
                    if (change < old) {
                        rankingChange.setText("-" + diff);
                        rankingChange.setTextColor(redDark);
                    } else if (change > old) {
                        rankingChange.setText("+" + diff);
                        rankingChange.setTextColor(greenDark);
                    } else {
                        rankingChange.setText("0");
                        rankingChange.setTextColor(gray);
                    }

                    ok.setEnabled(true);
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> showFailDialog(getString(R.string.error), CodeTranslator.getErrorMessage(getBaseContext(), e)));
            }
        }).start();
    }

    /**
     * Snapshots putCount and shows the alarm if it is unchanged after 10 s. Each put or running
     * response increments the count, so older pending checks no longer match and stay silent;
     * several checks can be queued, but only the latest can fire.
     */
    void startTimeoutWatcher() {
        hideTimeout();
        int myPutCount = putCount;
        handler.postDelayed(() -> {
            if (myPutCount == putCount) {
                showTimeout();
            }
        }, 10000);
    }

    /**
     * The warning image blinks in every case, but the alarm sound plays only while it is the
     * player's turn.
     */
    void showTimeout() {
        timeoutView.setVisibility(View.VISIBLE);
        Animation alarm = AnimationUtils.loadAnimation(this, R.anim.alarm);
        timeoutView.startAnimation(alarm);
        if (game.gameState == Game.GameState.LEGEN) {
            AudioController.playSound(SoundController.SOUND_GAME_TIMEOUT_ALARM);
        }
    }

    void hideTimeout() {
        timeoutView.setVisibility(View.GONE);
        timeoutView.clearAnimation();
    }

    /**
     * Both progress methods post to the handler, so the network thread can call them.
     */
    void showProgressBar() {
        handler.post(() -> progressBar.setVisibility(View.VISIBLE));
    }

    void hideProgressBar() {
        handler.post(() -> progressBar.setVisibility(View.GONE));
    }

    /**
     * Posted to the handler, so any thread may call it. Dismissing the dialog in any way leaves
     * the fight for the launcher.
     */
    void showFailDialog(String title, String err) {
        handler.post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(FightActivity.this);
            builder.setTitle(title);
            builder.setMessage(err);
            builder.setPositiveButton(R.string.ok, null);
            builder.setOnDismissListener(dialog -> {
                startActivity(new Intent(getBaseContext(), LauncherActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.stay);
                finish();
            });
            builder.create().show();
        });

    }

    /**
     * The rave song is chosen only when onCreate set rave_music for an X, PLATINUM or DIAMOND
     * chest.
     */
    @Override
    protected Track getBackgroundTrack() {
        if (rave_music) {
            return SongController.SONG_FIGHT_RAVE.toTrack(this);
        } else {
            return SongController.SONG_FIGHT.toTrack(this);
        }
    }


    /**
     * Listener callback from DataProvider during putCard; it shows the progress bar, and
     * hideProgressBar clears it once the response arrives.
     */
    @Override
    public void onNetworkWaiting() {
        showProgressBar();
    }
}
