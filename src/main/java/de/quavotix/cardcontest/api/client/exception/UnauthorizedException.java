/*
 * Signals HTTP 401, keeping the body for error parsing.
 */
package de.quavotix.cardcontest.api.client.exception;

public class UnauthorizedException extends ServerException {

    public UnauthorizedException(String response) {
        super("Unauthorized", 401, response);
    }

}
