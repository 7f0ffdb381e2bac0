/*
 * Holds the mutable state of one match: the GameInfo it was created with, each side's win count
 * and last card, the info once it has ended, and a phase that starts at LEGEN.
 */
package de.quavotix.cardcontest.data;

import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.game.EndedGameInfo;
import de.quavotix.cardcontest.api.beans.game.GameInfo;

public class Game {

    public GameInfo info;
    public int myWins = 0;
    public int hisWins = 0;
    public boolean running;

    public Card myLastCard, hisLastCard;

    public EndedGameInfo endedInfo;

    public GameState gameState = GameState.LEGEN;

    public Game(GameInfo info) {
        this.info = info;
    }

    public enum GameState {
        LEGEN, WARTEN, BEENDET
    }

}
