/*
 * Wraps an arbitrary status code and body under a generic message.
 */
package de.quavotix.cardcontest.api.client.exception;

public class UnknownServerExpeption extends ServerException {

    public UnknownServerExpeption(int statusCode, String response) {
        super("Unknown Exception", statusCode, response);
    }

}
