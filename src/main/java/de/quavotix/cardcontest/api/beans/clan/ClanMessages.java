/*
 * Wraps the list of ClanMessage entries and returns the same reference passed to the constructor.
 */
package de.quavotix.cardcontest.api.beans.clan;

import java.util.List;

public class ClanMessages {

    private final List<ClanMessage> messages;

    public ClanMessages(List<ClanMessage> messages) {
        this.messages = messages;
    }

    public List<ClanMessage> getMessages() {
        return messages;
    }
}
