/*
 * Signals HTTP 500 with a fixed message and no response body.
 */
package de.quavotix.cardcontest.api.client.exception;

public class ServerErrorException extends ServerException {

    public ServerErrorException() {
        super("Internal Server Error", 500, null);
    }

}
