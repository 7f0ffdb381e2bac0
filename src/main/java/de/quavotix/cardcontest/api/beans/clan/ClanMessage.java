/*
 * One immutable clan message with a date, the sender string and the message text.
 */
package de.quavotix.cardcontest.api.beans.clan;

public class ClanMessage {

    /**
     * Stored as a raw long, with no unit or time zone applied here.
     */
    private final long date;
    private final String from;
    private final String text;

    public ClanMessage(long date, String from, String text) {
        this.date = date;
        this.from = from;
        this.text = text;
    }

    public long getDate() {
        return date;
    }

    public String getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }
}
