/*
 * Signals an HTTP 400 reply, keeping the body for error parsing.
 */
package de.quavotix.cardcontest.api.client.exception;

public class BadRequestException extends ServerException {

    public BadRequestException(String message, String response) {
        super("Bad Request - " + message, 400, response);
    }

}
