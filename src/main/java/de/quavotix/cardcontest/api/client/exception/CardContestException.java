/*
 * Base checked exception of the client; each message gets a fixed prefix.
 */
package de.quavotix.cardcontest.api.client.exception;

public class CardContestException extends Exception{

    public CardContestException(String message) {
        super("CardContest-Exception - "+message);
    }

}
