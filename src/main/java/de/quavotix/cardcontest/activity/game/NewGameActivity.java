/*
 * Waiting screen that asks the server for a new match and opens the fight screen once it gets one.
 * onCreate registers the back handler, calls requestGame and starts an endless spinner.
 * requestGame does its network work on a worker thread. It first fetches connection counts, which
 * showInfo turns into an online-players line on the UI thread. It then requests the game, and on
 * NotFoundException it calls itself again. The abort flag and the request counter are read only at
 * the start of each call, so a back press or the retry limit takes effect on the next retry. Other
 * errors show a dialog that leads back to the launcher.
 */
package de.quavotix.cardcontest.activity.game;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.activity.LauncherActivity;
import de.quavotix.cardcontest.activity.home.StartActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.global.Connections;
import de.quavotix.cardcontest.api.client.exception.NotFoundException;
import de.quavotix.cardcontest.music.SongController;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;

import org.matomo.sdk.extra.TrackHelper;

public class NewGameActivity extends CardContestActivity {

    TextView statusText;
    TextView infoText;
    ImageView loadingImage;
    /**
     * Written on the worker thread in requestGame and read by showInfo right after, on that same
     * thread.
     */
    Connections connections;

    /**
     * Set by the back callback. It is read only at the top of requestGame, so an in-flight request
     * is not interrupted; the wait ends at the next retry.
     */
    boolean abort = false;
    /**
     * Counts every call to requestGame, the first included. With maxRequests at 3, the fourth call
     * shows the timeout dialog instead of asking again, so at most three newGame requests are
     * made.
     */
    int gameRequests = 0;
    static final int maxRequests = 3;

    /**
     * Built with the activity on the UI thread, so runnables posted from the worker thread run
     * there; every dialog and text update from the worker goes through it.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game);
        loadingImage = findViewById(R.id.loadingImage);
        statusText = findViewById(R.id.newGameStatus);
        infoText = findViewById(R.id.newGameInfo);
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                abort = true;
                statusText.setText(R.string.aborting);
            }
        });
        requestGame();
        animateImage();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void requestGame() {
        gameRequests++;
        if (abort) {
            // An abort leads to the start screen, while errors lead to the launcher.
            startActivity(new Intent(this, StartActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
            finish();
            return;
        }
        // The dialog is posted through the handler because this branch can run on the worker
        // thread during a retry.
        if (gameRequests > maxRequests) {
            handler.post(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.errorNewGameTimeoutTitle);
                builder.setMessage(R.string.errorNewGameTimeout);
                builder.setPositiveButton(R.string.ok, null);
                builder.setOnDismissListener(dialog -> {
                    startActivity(new Intent(getBaseContext(), LauncherActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    finish();
                });
                builder.create().show();
            });
        } else {
            new Thread(() -> {
                try {
                    // Connection counts come first so the info line can appear while newGame is
                    // still pending.
                    connections = DataProvider.instance.getConnections();
                    showInfo();
                    try {
                        // The game info reaches FightActivity through its static field, which must
                        // be set before that activity starts.
                        FightActivity.s_gameInfo = DataProvider.instance.newGame();
                        startActivity(new Intent(this, FightActivity.class));
                        overridePendingTransition(R.anim.fade_in, R.anim.stay);
                        finish();
                    }catch (NotFoundException e){
                        //try again
                        requestGame();
                    }
                } catch (Exception e) {
                    // Any other failure, including one from the connections call, shows the
                    // connection error text followed by the translated error. Dismissing the
                    // dialog returns to the launcher.
                    handler.post(() -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.error);
                        builder.setMessage(getString(R.string.connectionErrorMessage) + CodeTranslator.getErrorMessage(getBaseContext(), e));
                        builder.setPositiveButton(R.string.ok, null);
                        builder.setOnDismissListener(dialog -> {
                            startActivity(new Intent(this, LauncherActivity.class));
                            overridePendingTransition(R.anim.fade_in, R.anim.stay);
                            finish();
                        });
                        builder.create().show();
                    });
                }
            }).start();
        }
    }

    /**
     * Counts are read on the calling thread and the text is set on the UI thread. Placeholders are
     * replaced with replaceAll, which takes a regex, hence the escaped dollar sign.
     */
    void showInfo() {
        final int players = connections.getConnectionPlayers();
        final int bots = connections.getConnectionBots();
        handler.post(() -> {
            // Examples: 1 player and 3 bots gives the bots text with 3. 5 players and 0 bots, or
            // 150 players and 4 bots (over 99), gives the players text. 5 players and 2 bots gives
            // the combined text. 1 player and 0 bots gives the only-you text.
            if (players > 1 || bots > 0) {
                if (players <= 1 && bots > 0) {
                    infoText.setText(getString(R.string.playersOnlineBots).replaceAll("\\$1", String.valueOf(bots)));
                } else if (players > 1 && bots == 0 || players > 99) {
                    infoText.setText(getString(R.string.playersOnlinePlayers).replaceAll("\\$1", String.valueOf(players)));
                } else {
                    infoText.setText(getString(R.string.playersOnlinePlayersAndBots).replaceAll("\\$1", String.valueOf(players)).replaceAll("\\$2", String.valueOf(bots)));
                }
            } else {
                infoText.setText(R.string.playersOnlineOnlyYou);
            }
        });

    }

    @Override
    public void onPause() {
        // Pausing runs the registered back callback, so leaving the screen marks the wait as
        // aborted and the next retry goes to the start screen.
        getOnBackPressedDispatcher().onBackPressed();
        super.onPause();
    }

    @Override
    protected void track() {
        TrackHelper.track()
                .screen("/game/newgame")
                .title("New Game")
                .with(tracker);
    }

    /**
     * Turns the image five full turns counterclockwise over 3 s with easing in and out, and calls
     * itself when the animation ends, so the spin repeats without end.
     */
    private void animateImage() {
        loadingImage.animate()
                .rotationBy(-1800)
                .setDuration(3000)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateImage();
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
    protected Track getBackgroundTrack() {
        return SongController.SONG_WAITING.toTrack(this);
    }
}
