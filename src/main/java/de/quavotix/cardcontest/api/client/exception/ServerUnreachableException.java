/*
 * Reports a failed connection; unlike ServerException it carries no status or body.
 */
package de.quavotix.cardcontest.api.client.exception;

public class ServerUnreachableException extends CardContestException {

    public ServerUnreachableException(String message) {
        super("Can not connect to server - " + message);
    }

}
