/*
 * Signals HTTP 503 with a fixed maintenance message, keeping the body for parsing.
 */
package de.quavotix.cardcontest.api.client.exception;

public class ServiceUnavailableException extends ServerException {

    public ServiceUnavailableException(String response) {
        super("Service not available. Server probably in maintenance mode", 503, response);
    }

}
