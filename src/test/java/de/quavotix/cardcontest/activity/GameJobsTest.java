/*
 * Robolectric tests drive the tournament calendar on home, the tournament lobby, the new-game
 * queue and the fight, and check both the views and the server's World (coins, tournaments,
 * entrants, ranking). Each test calls Jobs.launch() first, then builds activities, clicks their
 * views and uses Jobs.waitUntil for asynchronous results. Started intents are checked with follow
 * and assertStarted. Static fields carry state between screens:
 * TournamentListActivity.s_tournament and FightActivity.s_gameInfo are set before their activity
 * is built, and LauncherActivity.startHome is restored after every test.
 */
package de.quavotix.cardcontest.activity;

import static de.quavotix.cardcontest.activity.Jobs.assertStarted;
import static de.quavotix.cardcontest.activity.Jobs.demo;
import static de.quavotix.cardcontest.activity.Jobs.dialog;
import static de.quavotix.cardcontest.activity.Jobs.follow;
import static de.quavotix.cardcontest.activity.Jobs.string;
import static de.quavotix.cardcontest.activity.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.game.FightActivity;
import de.quavotix.cardcontest.activity.game.NewGameActivity;
import de.quavotix.cardcontest.activity.game.TournamentListActivity;
import de.quavotix.cardcontest.activity.home.StartActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.game.Chest;
import de.quavotix.cardcontest.server.World;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 16 to 19: tournaments, tournament lobby, new game, fight. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /** Lets the clock run on while the screen polls the stand-in. */
    private static void pass(long millis) {
        // The deadline uses SystemClock.uptimeMillis, the clock Robolectric controls. The
        // comparison is strictly greater, so even pass(0) needs the clock to move past the current
        // instant.
        long until = SystemClock.uptimeMillis() + millis;
        Jobs.waitUntil(() -> SystemClock.uptimeMillis() > until);
    }

    /** Opens the calendar and its create dialog from home; returns the calendar's text. */
    private static String openCreateDialog(StartActivity start) {
        // The calendar opens as an AlertDialog. Its message is read before the neutral button
        // replaces it with the create dialog, so the caller gets the announcement list.
        start.findViewById(R.id.menu_calendar).performClick();
        String calendar = Jobs.dialogMessage();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The create dialog counts as ready once the current dialog holds the players seek bar.
        Jobs.waitUntil(() -> dialog().findViewById(R.id.createTournamentPlayers) != null);
        return calendar;
    }

    /** Confirms the create dialog and the date picker, and waits for the time picker. */
    private static void pickDate(Dialog create) {
        // The date picker is accepted as it opens. The time picker is left showing so that each
        // caller decides what happens to the final pick.
        create.findViewById(R.id.createTournamentOk).performClick();
        Jobs.waitUntil(() -> dialog() instanceof DatePickerDialog);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitUntil(() -> dialog() instanceof TimePickerDialog);
    }

    /** Set by a tournament game; a new app process starts with it true. */
    @After
    public void startHomeAgain() {
        // This static outlives the test instance, so it is restored here for the next test.
        LauncherActivity.startHome = true;
    }

    @Test
    public void calendarListsAnnouncementsCreatingOneCostsCoinsAndJoiningOpensTheLobby() throws Exception {
        // The same launch intent is reused for each fresh StartActivity below, so each one starts
        // from the same login.
        Intent intent = Jobs.launch();
        // Home turned while the time picker is open: the picker comes back, and its pick is dropped.
        ActivityController<StartActivity> turned = Robolectric.buildActivity(StartActivity.class, intent).setup();
        openCreateDialog(turned.get());
        pickDate(dialog());
        Dialog picker = dialog();
        Bundle state = new Bundle();
        // The saved Bundle holds the open time picker's state. Destroying the controller stands in
        // for a configuration change.
        turned.saveInstanceState(state).pause().stop().destroy();
        // setup(state) restores the dialog. The wait below asks for a different TimePickerDialog
        // instance than the old reference, and it must be showing.
        turned = Robolectric.buildActivity(StartActivity.class, intent).setup(state);
        Jobs.waitUntil(() -> dialog() instanceof TimePickerDialog && dialog() != picker && dialog().isShowing());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Coins still at 6000 after accepting the restored picker show that its pick created
        // nothing and charged nothing. The later step with 6000 - 600 relies on this.
        turned.pause();
        assertEquals(6000, demo().coins);

        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // The calendar text ends with the announcement line that names Anna.
        assertTrue(openCreateDialog(start).endsWith(": Anna (20)\n"));
        Dialog create = dialog();
        ((SeekBar) create.findViewById(R.id.createTournamentPlayers)).setProgress(2);
        assertEquals("600", text(create.getWindow().getDecorView(), R.id.createTournamentCosts));
        pickDate(create);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the time creates the tournament and starts LauncherActivity from home.
        assertStarted(LauncherActivity.class, follow(start));
        List<World.TournamentData> tournaments = Jobs.server.world.tournaments;
        // The new tournament is found by its host "demo" and not by position, because the first
        // entry is the one joined below.
        assertEquals(30, tournaments.stream().filter(t -> "demo".equals(t.host)).findFirst().get().maxPlayers);
        assertEquals(6000 - 600, demo().coins);

        start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // Joining the first registration opens the lobby and adds "demo" to tournaments.get(0).
        // Coins fall by a further 20, from 5400 to 5380.
        start.findViewById(R.id.registrationJointButton).performClick();
        assertStarted(TournamentListActivity.class, follow(start));
        assertTrue(tournaments.get(0).entrants.containsKey("demo"));
        assertEquals(6000 - 600 - 20, demo().coins);
    }

    @Test
    public void lobbyShowsThePlayersStartsTheFightAndEndsWithPlaceAndPrize() throws Exception {
        Jobs.launch();
        // The test changes this tournament's fields directly in the World to move the lobby
        // through its states.
        World.TournamentData ben = Jobs.server.world.tournaments.get(0);
        DataProvider.instance.register(DataProvider.instance.getTournamentBoard().getRegistrations().get(0));
        // The lobby reads s_tournament as it is created, so it must be set before buildActivity.
        TournamentListActivity.s_tournament = DataProvider.instance.getTournament();
        ActivityController<TournamentListActivity> lobby = Robolectric.buildActivity(TournamentListActivity.class).setup();
        ViewGroup players = lobby.get().findViewById(R.id.tournamentPlayersRoot);
        assertEquals("Demo", text(players.getChildAt(0), R.id.tournamentPlayerName));
        // Setting start to now lets the tournament begin. The lobby then shows 10 player rows and
        // starts FightActivity.
        ben.start = System.currentTimeMillis();
        Jobs.waitUntil(() -> players.getChildCount() == 10 && shadowOf(lobby.get()).peekNextStartedActivity() != null);
        assertStarted(FightActivity.class, shadowOf(lobby.get()).getNextStartedActivity());
        // The fight screen's opponent must be the one the server paired the demo player with.
        assertEquals(demo().game.opponent.getName(), FightActivity.s_gameInfo.getOpponent().getName());

        // Round one, once the new rows have faded in: the first five won, so the order stays and only the figures change.
        pass(2000);
        // Points are written only while the lobby is paused, and the waits after resume look for
        // the new figures.
        lobby.pause();
        int place = 0;
        // Points follow the map's iteration order: the first five entrants get 3 and the rest 0.
        // The lobby rows then keep their order.
        for (World.Entrant entrant : ben.entrants.values()) entrant.points = place++ < 5 ? 3 : 0;
        lobby.resume();
        // Row index 4 showing "3" means the fifth row has updated. The two-second pass then lets
        // any reordering settle before all ten rows are checked.
        Jobs.waitUntil(() -> text(players.getChildAt(4), R.id.tournamentPlayerPoints).equals("3"));
        pass(2000);
        for (int row = 0; row < 10; row++) assertEquals(row < 5 ? "3" : "0", text(players.getChildAt(row), R.id.tournamentPlayerPoints));

        lobby.pause();
        // With 3 games played and 9 points, the end dialog must report place 1. The expected text
        // fills $1 with "1" and $2 with half the pot.
        ben.entrants.get("demo").played = 3;
        ben.entrants.get("demo").points = 9;
        int coins = demo().coins;
        lobby.resume();
        String won = string(R.string.tournamentEndWin).replace("$1", "1").replace("$2", String.valueOf(ben.pot / 2));
        Jobs.waitUntil(() -> won.equals(((TextView) dialog().findViewById(android.R.id.message)).getText().toString()));
        // The prize is booked on the server, so the coins rise by exactly ben.pot / 2 from the
        // value read before resume.
        assertEquals(coins + ben.pot / 2, demo().coins);
    }

    @Test
    public void newGameShowsTheOnlineCountsAndOpensTheFightOnceQueued() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, Jobs.launch()).setup().get();
        // The fight menu starts NewGameActivity. Building it with that intent queues the player,
        // and it moves on to FightActivity.
        start.findViewById(R.id.menu_fight).performClick();
        Intent next = follow(start);
        assertStarted(NewGameActivity.class, next);
        NewGameActivity newGame = Robolectric.buildActivity(NewGameActivity.class, next).setup().get();
        assertStarted(FightActivity.class, follow(newGame));
        // The info line fills $1 with 2 and $2 with 4, the counts from the launched world.
        assertEquals(string(R.string.playersOnlinePlayersAndBots).replace("$1", "2").replace("$2", "4"),
                ((TextView) newGame.findViewById(R.id.newGameInfo)).getText().toString());
        assertEquals(demo().game.opponent.getName(), FightActivity.s_gameInfo.getOpponent().getName());
    }

    @Test
    public void newGameGivesUpAfterThreeRequestsWithoutOpponent() throws Exception {
        Jobs.launch();
        // With every bot removed, the queue finds no opponent. The screen shows the timeout error,
        // and dismissing it returns to LauncherActivity.
        Jobs.server.world.players.values().removeIf(player -> player.bot);
        NewGameActivity newGame = Robolectric.buildActivity(NewGameActivity.class).setup().get();
        assertEquals(string(R.string.errorNewGameTimeout), Jobs.dialogMessage());
        dialog().dismiss();
        assertStarted(LauncherActivity.class, follow(newGame));
    }

    private static int value(View card) {
        // parseInt throws NumberFormatException if the card's value text is not a whole number.
        return Integer.parseInt(text(card, R.id.cardValue));
    }

    @Test
    public void fightWinsThreeRoundsShowsTheRankingChangeAndTheChestPrize() throws Exception {
        Jobs.launch();
        World world = Jobs.server.world;
        // With zero think time the bot answers at once, so each round's wait ends quickly.
        world.config.botThinkMillis = 0;
        // Every chance takes the last choice and the lowest roll: a chest, plain bot cards at 70 % of the hand's average.
        world.random = new Random() {
            @Override public int nextInt(int bound) { return bound - 1; }
            @Override public double nextDouble() { return 0; }
        };
        // The ranking points before the fight, used to build the expected "+" change shown at the
        // end.
        int ccrs = demo().ccrs;
        demo().queued = true;
        // FightActivity reads s_gameInfo on create, so the game is requested and stored before the
        // activity is built.
        FightActivity.s_gameInfo = DataProvider.instance.newGame();
        FightActivity fight = Robolectric.buildActivity(FightActivity.class).setup().get();
        ViewGroup table = fight.findViewById(R.id.activityFight);
        // The table's child count before play. Each round waits until the count is back to this
        // value and the win counter equals the round number.
        int views = table.getChildCount();
        for (int round = 1; round <= 3; round++) {
            View best = fight.findViewById(R.id.card1);
            // The highest value among card1 to card3 is played. On a tie the earlier card is kept
            // because the comparison is strict.
            for (int id : new int[]{R.id.card2, R.id.card3}) if (value(fight.findViewById(id)) > value(best)) best = fight.findViewById(id);
            best.performClick();
            String wins = String.valueOf(round);
            Jobs.waitUntil(() -> table.getChildCount() == views && text(table, R.id.gameMyWins).equals(wins));
        }
        ViewGroup root = dialog().findViewById(R.id.endedDialogRoot);
        // The shown change must equal "+" followed by the server's ccrs difference, read fresh on
        // each poll.
        Jobs.waitUntil(() -> text(root, R.id.gameEndedDialogRankingPointsChange).equals("+" + (demo().ccrs - ccrs)));
        assertEquals(string(R.string.win), text(root, R.id.gameEndedDialogWinLoose));
        // The dialog button moves on to the chest. Its gold is found by text, and card99 must show
        // the value of the chest's first card.
        root.findViewById(R.id.gameEndedDialogButton).performClick();
        Chest chest = demo().game.result.getChest();
        ArrayList<View> gold = new ArrayList<>();
        Jobs.waitUntil(() -> {
            // findViewsWithText appends to gold, so the wait ends on the first poll that finds the
            // gold amount anywhere under root.
            root.findViewsWithText(gold, String.valueOf(chest.getGold()), View.FIND_VIEWS_WITH_TEXT);
            return !gold.isEmpty();
        });
        Jobs.waitUntil(() -> text(root.findViewById(R.id.card99), R.id.cardValue).equals(String.valueOf(chest.getCards().get(0).getValue())));
        // performClick returns true only while root has a click listener. Clicking on each poll
        // keeps going until the fight starts LauncherActivity.
        Jobs.waitUntil(() -> root.performClick() && shadowOf(fight).peekNextStartedActivity() != null);
        assertStarted(LauncherActivity.class, shadowOf(fight).getNextStartedActivity());
    }
}
