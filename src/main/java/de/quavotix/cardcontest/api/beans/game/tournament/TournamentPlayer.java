/*
 * Extends Opponent, passing name, level, rank and the bot flag to its constructor. It adds
 * tournament standing: points, an action string, and wins and looses counts, all set at
 * construction and exposed through getters.
 */
package de.quavotix.cardcontest.api.beans.game.tournament;

import de.quavotix.cardcontest.api.beans.game.Opponent;

public class TournamentPlayer extends Opponent {

    private int points;
    private String action;
    private int wins;
    private int looses;

    public TournamentPlayer(String name, int level, int rank, boolean bot, int points, String action, int wins, int looses) {
        super(name, level, rank, bot);
        this.points = points;
        this.action = action;
        this.wins = wins;
        this.looses = looses;
    }

    public int getPoints() {
        return points;
    }

    public String getAction() {
        return action;
    }

    public int getWins() {
        return wins;
    }

    public int getLooses() {
        return looses;
    }
}
