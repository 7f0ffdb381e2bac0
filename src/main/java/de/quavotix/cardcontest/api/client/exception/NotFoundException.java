/*
 * Signals an HTTP 404 reply, keeping the body for error parsing.
 */
package de.quavotix.cardcontest.api.client.exception;

public class NotFoundException extends ServerException {

    public NotFoundException(String message, String response) {
        super("Not found - " + message, 404, response);
    }

}
