/*
 * Reply to putting a card down. It holds the card that was played, whether the game is still
 * running, a new card for each side and a final card value for each side. The "my" fields belong
 * to the caller's side and the "his" fields to the other side.
 */
package de.quavotix.cardcontest.api.beans.game;

import de.quavotix.cardcontest.api.beans.Card;

public class PutCardResponse {

    private Card card;
    private boolean gameRunning;
    /**
     * myNewCard and hisNewCard are plain references, and nothing here checks them for null, for
     * example after the game has ended.
     */
    private Card myNewCard;
    private Card hisNewCard;
    /**
     * The final values are primitive ints, so they can never be null, and a missing value reads as
     * a number rather than as absent.
     */
    private int myFinalCardValue;
    private int hisFinalCardValue;

    public PutCardResponse(Card card, boolean gameRunning, Card myNewCard, Card hisNewCard, int myFinalCardValue, int hisFinalCardValue) {
        this.card = card;
        this.gameRunning = gameRunning;
        this.myNewCard = myNewCard;
        this.hisNewCard = hisNewCard;
        this.myFinalCardValue = myFinalCardValue;
        this.hisFinalCardValue = hisFinalCardValue;
    }

    public Card getCard() {
        return card;
    }

    public boolean isGameRunning() {
        return gameRunning;
    }

    public Card getMyNewCard() {
        return myNewCard;
    }

    public Card getHisNewCard() {
        return hisNewCard;
    }

    public int getMyFinalCardValue() {
        return myFinalCardValue;
    }

    public int getHisFinalCardValue() {
        return hisFinalCardValue;
    }
}
