/*
 * Session id returned by register and newSession, which login then sends with every call.
 */
package de.quavotix.cardcontest.api.beans.user;

public class Session {

    private String sessionId;

    public Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
