package de.quavotix.cardcontest.api;

import de.quavotix.cardcontest.api.client.CardContestAPI;

import okhttp3.HttpUrl;

/**
 * Creates the API object.
 */
public class APIFactory {

    private static final boolean test = false;

    /**
     * Returns a new client on every call; nothing is cached or shared here.
     */
    public static CardContestAPI newCardContestAPI() {
        // The system property cardcontest.server (e.g. http://host:port) points the client elsewhere.
        String server = System.getProperty("cardcontest.server");
        if (server != null) {
            HttpUrl url = HttpUrl.get(server);
            return new CardContestAPI(url.host(), url.port(), "cardcontest", url.isHttps(), true);
        }
        return new CardContestAPI("server.example", 9090, "cardcontest", true, true);
    }

}
