package de.quavotix.cardcontest.api;

import de.quavotix.cardcontest.api.client.CardContestAPI;

/**
 * Creates the API object.
 */
public class APIFactory {

    private static final boolean test = false;

    /**
     * Returns a new client on every call; nothing is cached or shared here.
     */
    public static CardContestAPI newCardContestAPI() {

        return new CardContestAPI("server.example", 9090, "cardcontest", true, true);
    }

}
