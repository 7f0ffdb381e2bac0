/*
 * Snapshot of a tournament: host, the list of TournamentPlayer entries, a total round count, the
 * current round and when the next round starts. All of these are fixed at construction.
 */
package de.quavotix.cardcontest.api.beans.game.tournament;

import java.util.List;

public class Tournament {

    private String host;
    private List<TournamentPlayer> players;
    private int rounds;
    private int round;
    private long nextRoundStarts;

    public Tournament(String host, List<TournamentPlayer> players, int rounds, int round, long nextRoundStarts) {
        this.host = host;
        // Stores the caller's list reference itself, so later changes to that list show through
        // getPlayers.
        this.players = players;
        this.rounds = rounds;
        this.round = round;
        this.nextRoundStarts = nextRoundStarts;
    }

    public String getHost() {
        return host;
    }

    public List<TournamentPlayer> getPlayers() {
        return players;
    }

    public int getRounds() {
        return rounds;
    }

    public int getRound() {
        return round;
    }

    public long getNextRoundStarts() {
        return nextRoundStarts;
    }
}
