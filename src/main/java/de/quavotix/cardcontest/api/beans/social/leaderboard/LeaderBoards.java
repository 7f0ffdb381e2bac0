/*
 * Wraps a list of LeaderBoard objects so it can be passed as one value; the list is stored as
 * given.
 */
package de.quavotix.cardcontest.api.beans.social.leaderboard;

import java.util.List;

public class LeaderBoards {

    private List<LeaderBoard> leaderBoards;

    public LeaderBoards(List<LeaderBoard> leaderBoards) {
        this.leaderBoards = leaderBoards;
    }

    public List<LeaderBoard> getLeaderBoards() {
        return leaderBoards;
    }
}
