/*
 * Wraps one action string. The constants end, list and play name the expected values, but the
 * constructor accepts any string without checking it against them.
 */
package de.quavotix.cardcontest.api.beans.game.tournament;

public class TournamentNextAction {

    public static final String ACTION_END = "end";
    public static final String ACTION_LIST = "list";
    public static final String ACTION_PLAY = "play";

    private String nextAction;

    public TournamentNextAction(String nextAction) {
        this.nextAction = nextAction;
    }

    public String getNextAction() {
        return nextAction;
    }
}
