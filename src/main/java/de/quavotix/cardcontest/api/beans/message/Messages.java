/*
 * Carries a list of message ids as Long values, matching the long id that Message compares on.
 */
package de.quavotix.cardcontest.api.beans.message;

import java.util.List;

public class Messages {

    private List<Long> messageIds;

    public Messages(List<Long> messageIds) {
        this.messageIds = messageIds;
    }

    public List<Long> getMessageIds() {
        return messageIds;
    }
}
