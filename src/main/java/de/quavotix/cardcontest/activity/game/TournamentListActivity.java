/*
 * Tournament lobby that lists the players and shows the host, a round or player count and a
 * countdown to the next round. Each onResume starts a polling thread. It posts a clock update
 * every pass, reloads the tournament every fourth pass and asks for the next action every third.
 * The tournament field is written on that thread and read by UI-thread handlers. A PLAY action
 * fetches game info and opens the fight screen. An END action stops polling, shows the result and
 * returns to the launcher. s_tournament has to be set before the activity is created.
 */
package de.quavotix.cardcontest.activity.game;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.activity.LauncherActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.game.tournament.Tournament;
import de.quavotix.cardcontest.api.beans.game.tournament.TournamentEndInfo;
import de.quavotix.cardcontest.api.beans.game.tournament.TournamentNextAction;
import de.quavotix.cardcontest.api.beans.game.tournament.TournamentPlayer;
import de.quavotix.cardcontest.music.AudioController;
import de.quavotix.cardcontest.music.SongController;
import de.quavotix.cardcontest.music.SoundController;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.util.TimeCalculator;
import de.quavotix.cardcontest.view.TournamentPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.matomo.sdk.extra.TrackHelper;

public class TournamentListActivity extends CardContestActivity {

    Tournament tournament;

    /**
     * Static handoff from the caller. onCreate copies it once and reads the host and player list
     * from it.
     */
    public static Tournament s_tournament;

    TextView hostView;
    TextView roundView;
    TextView timeView;
    ViewGroup playersRoot;

    Handler handler = new Handler();

    /**
     * One view per player, kept in the same order as the tournament's player list so refresh can
     * update them by index.
     */
    List<TournamentPlayerView> tournamentPlayerViews = new ArrayList<>();

    /**
     * Cleared in onPause and in end; the polling loop stops when it sees false.
     */
    boolean resumed = true;
    /**
     * Raised on every resume. A polling thread remembers the value it started with and stops once
     * a newer resume has started its own thread.
     */
    int resumeCounter = 0;

    /**
     * Set when a PLAY action arrives. It switches the round label to the round count and the
     * expired-countdown text to please-wait.
     */
    boolean started = false;
    /**
     * True once a future start time has been shown. It lets refreshTime tell a countdown that just
     * ran out from having no countdown at all. It is reset on each resume.
     */
    boolean counting = false;
    /**
     * Tracks the fade target of the time view rather than its measured alpha, so showTime and
     * hideTime skip a fade toward where the view is already heading.
     */
    boolean isVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament_list);
        tournament = s_tournament;
        hostView = findViewById(R.id.tournamentHost);
        roundView = findViewById(R.id.tournamentRound);
        timeView = findViewById(R.id.tournamentTime);
        playersRoot = findViewById(R.id.tournamentPlayersRoot);
        hostView.setText(getString(R.string.hostPlaceholder).replace("$1", tournament.getHost()));

        addAllPlayers();

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // back navigation is blocked while in the tournament
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        // The tournament song is handed to the song controller here, since getBackgroundTrack
        // supplies none.
        AudioController.songController.makeReady(SongController.SONG_TOURNAMENT.toTrack(this));
        super.onResume();
        resumed = true;
        resumeCounter++;
        counting = false;
        startRefreshThread();
        TrackHelper.track()
                .screen("/game/tournament")
                .title("Tournament")
                .with(tracker);
    }

    /**
     * Pass 0 reloads the tournament and asks for the next action. Passes 3 and 6 ask again, and
     * passes 4 and 8 reload, each pass taking 1 s plus request time. On an exception the thread
     * shows a toast, records it, waits 3 s and retries without advancing the counter, so that
     * pass's requests run again.
     */
    private void startRefreshThread() {
        new Thread(() -> {
            int counter = 0;
            int thisResumeAttempt = resumeCounter;
            // Both conditions are checked only between passes, so after a pause or a newer resume
            // this thread still finishes the pass it is in.
            while (resumed && thisResumeAttempt == resumeCounter) {
                try {
                    // The clock is refreshed every pass from the current tournament data, so the
                    // countdown moves about once a second.
                    handler.post(TournamentListActivity.this::refreshTime);
                    if (counter % 4 == 0) {
                        tournament = DataProvider.instance.getTournament();
                        handler.post(TournamentListActivity.this::refresh);
                    }
                    Thread.sleep(1000);
                    if (counter % 3 == 0) {
                        TournamentNextAction next = DataProvider.instance.getNextAction();
                        // The action is handled on the UI thread because play and end build
                        // dialogs and change views.
                        handler.post(() -> doNextAction(next.getNextAction()));
                    }
                    counter++;
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> {
                        Toast.makeText(this, CodeTranslator.getErrorMessage(this, e), Toast.LENGTH_LONG).show();
                        TrackHelper.track().exception(e);
                    });
                    try{
                        Thread.sleep(3000);
                    }catch (Exception ignored){}
                }
            }
        }).start();
    }

    /**
     * Only END and PLAY do anything; any other action string leaves the screen as it is while
     * polling goes on.
     */
    private void doNextAction(String action) {
        switch (action) {
            case TournamentNextAction.ACTION_END:
                end();
                break;
            case TournamentNextAction.ACTION_PLAY:
                play();
                break;
        }
    }

    /**
     * The loading dialog stays up for 500 ms before the request and 2.5 s after it. The lobby is
     * not finished, so coming back from the fight resumes it and restarts polling. On failure only
     * a toast is shown and the lobby stays.
     */
    private void play() {
        started = true;
        hideTime();
        AlertDialog dialog = buildLoadingDialog(R.string.startingGame, R.string.please_wait);
        AudioController.songController.pause();
        TrackHelper.track().event("tournament","play").path("/game/tournament/play").with(tracker);
        new Thread(() -> {
            try {
                Thread.sleep(500);
                FightActivity.s_gameInfo = DataProvider.instance.beginTournamentGame();
                LauncherActivity.startHome = false;
                Thread.sleep(2500);
                handler.post(() -> {
                    dialog.cancel();
                    startActivity(new Intent(getBaseContext(), FightActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.stay);
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    dialog.cancel();
                    Toast.makeText(this, CodeTranslator.getErrorMessage(this, e), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Clearing resumed first ends the polling loop, so no further actions arrive. The win or loss
     * sound follows the server's result, and a failed request shows a toast and closes the lobby.
     */
    private void end() {
        resumed = false;
        hideTime();
        AudioController.songController.pause();
        TrackHelper.track().event("tournament","end").path("/game/tournament/end").with(tracker);
        AlertDialog dialog = buildLoadingDialog(R.string.loading, R.string.please_wait);
        new Thread(() -> {
            try {
                TournamentEndInfo info = DataProvider.instance.getTournamentEndInfo();
                handler.post(() -> {
                    dialog.cancel();
                    if (info.isWon()) {
                        AudioController.playSound(SoundController.SOUND_TOURNAMENT_WIN);
                    } else {
                        AudioController.playSound(SoundController.SOUND_TOURNAMENT_LOOSE);
                    }
                    showEndInfo(info);
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    dialog.cancel();
                    Toast.makeText(this, CodeTranslator.getErrorMessage(this, e), Toast.LENGTH_LONG).show();
                    finish();
                });
            }
        }).start();
    }

    /**
     * The win text fills $1 with the place and $2 with the price; the loss text fills only the
     * place. However the dialog is dismissed, the launcher opens and this activity finishes.
     */
    private void showEndInfo(TournamentEndInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (info.isWon()) {
            builder.setTitle(R.string.win);
            builder.setMessage(getString(R.string.tournamentEndWin).replaceAll("\\$1", String.valueOf(info.getPlace()))
                    .replaceAll("\\$2", String.valueOf(info.getPrice())));
        } else {
            builder.setTitle(R.string.loose);
            builder.setMessage(getString(R.string.tournamentEndLoose).replaceAll("\\$1", String.valueOf(info.getPlace())));
        }
        builder.setPositiveButton(R.string.ok, null);
        builder.setOnDismissListener(dialog -> {
            startActivity(new Intent(getBaseContext(), LauncherActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
        });
        builder.create().show();
    }

    /**
     * Skips when the view is already shown or fading in, so repeated calls don't restart the 900
     * ms fade.
     */
    private void showTime(){
        if(isVisible){
            return;
        }
        timeView.clearAnimation();
        timeView.animate()
                .alpha(1)
                .setDuration(900)
                .start();
        isVisible= true;
    }

    /**
     * Mirror of showTime: skips when already hidden or fading out.
     */
    private void hideTime(){
        if(!isVisible){
            return;
        }
        timeView.clearAnimation();
        timeView.animate()
                .alpha(0)
                .setDuration(900)
                .start();
        isVisible = false;
    }

    private void setTimeVisible(boolean visible){
        if(visible){
            showTime();
        }else{
            hideTime();
        }
    }

    /**
     * Example: a start 90,000 ms ahead shows the view with TimeCalculator's text for 90000 ms.
     * Once that time has passed after a countdown, the text becomes please-wait if a game started
     * or tournament-is-starting otherwise. Visibility then flips on each call, so with about one
     * call a second and 900 ms fades the text blinks. If no countdown was seen since the last
     * resume, the view is hidden.
     */
    private void refreshTime() {
        if ((tournament.getNextRoundStarts()) > System.currentTimeMillis()) {
            showTime();
            long startsIn = (tournament.getNextRoundStarts()) - System.currentTimeMillis();
            timeView.setText(getString(R.string.startingIn).replaceAll("\\$1", TimeCalculator.calculate(this, startsIn)));
            counting = true;
        } else if (counting) {
            if(started){
                timeView.setText(getString(R.string.please_wait));
            }else{
                timeView.setText(getString(R.string.tournamentIsStarting));
            }
            setTimeVisible(!isVisible);
        }else{
            hideTime();
        }
    }

    /**
     * Adds or removes one view per recursive call until the counts match; for example, 5 views and
     * 3 players removes the last view twice. New views are built from the first player, but every
     * view is then given the player at its own index, so the content follows the list order.
     */
    private void refresh() {
        if (tournamentPlayerViews.size() - tournament.getPlayers().size() > 0) {
            playersRoot.removeView(tournamentPlayerViews.remove(tournamentPlayerViews.size() - 1).getView());
            refresh();
        } else if (tournamentPlayerViews.size() - tournament.getPlayers().size() < 0) {
            addPlayer(tournament.getPlayers().get(0));
            refresh();
        }
        for (int i = 0; i < tournamentPlayerViews.size(); i++) {
            tournamentPlayerViews.get(i).setNewInfo(tournament.getPlayers().get(i));
        }

        // The round label appears once a game has started or the start lies more than 5 s in the
        // past. For example, startsIn -6000 gives round X of Y, while -3000 before play still
        // shows the player count.
        long startsIn = (tournament.getNextRoundStarts()) - System.currentTimeMillis();
        if (started || startsIn < -5000) {
            roundView.setText(getString(R.string.roundOf).replaceAll("\\$1", String.valueOf(tournament.getRound()))
                    .replaceAll("\\$2", String.valueOf(tournament.getRounds())));
        } else {
            roundView.setText(getString(R.string.players).replaceAll("\\$1", String.valueOf(tournament.getPlayers().size())));
        }
    }

    private void addAllPlayers() {
        for (TournamentPlayer player : tournament.getPlayers()) {
            addPlayer(player);
        }
    }

    private TournamentPlayerView addPlayer(TournamentPlayer player) {
        TournamentPlayerView data = addPlayerData(player);
        tournamentPlayerViews.add(data);
        return data;
    }

    private TournamentPlayerView addPlayerData(TournamentPlayer player) {
        TournamentPlayerView playerView = new TournamentPlayerView(player, getLayoutInflater(), playersRoot);
        playersRoot.addView(playerView.getView());
        return playerView;
    }

    /**
     * Matches by name only and returns null when no view has that name.
     */
    private TournamentPlayerView findPlayerView(TournamentPlayer player) {
        for (TournamentPlayerView view : tournamentPlayerViews) {
            if (view.getPlayer().getName().equals(player.getName())) {
                return view;
            }
        }
        return null;
    }

    /**
     * A progress bar forms the dialog body. Cancelling is turned off after show, so neither back
     * nor outside taps close it; callers must cancel it themselves.
     */
    private AlertDialog buildLoadingDialog(int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(new ProgressBar(this));
        builder.setTitle(title);
        builder.setMessage(message);
        AlertDialog d = builder.create();
        d.show();
        d.setCancelable(false);
        return d;
    }

    /**
     * Screen tracking for this screen is done in onResume instead.
     */
    @Override
    protected void track() {
    }

    @Override
    protected Track getBackgroundTrack() {
        return null;
    }
}
