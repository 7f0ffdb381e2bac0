/*
 * Signals an HTTP 403 reply, keeping the body for error parsing.
 */
package de.quavotix.cardcontest.api.client.exception;

public class ForbiddenException extends ServerException {

    public ForbiddenException(String message, String response) {
        super("Forbidden - "+message, 403, response);
    }

}
