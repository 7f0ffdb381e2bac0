/*
 * Holds a message with id, time, title, body text and category, and parseUsername extracts a
 * mentioned name from the body. equals and hashCode use only the id, so two messages with the same
 * id but different text compare equal.
 */
package de.quavotix.cardcontest.api.beans.message;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Message {

    private long id;
    private long time;
    private String title;
    private String message;
    private String category;

    public Message(long id, long time, String title, String message, String category) {
        this.id = id;
        this.time = time;
        this.title = title;
        this.message = message;
        this.category = category;
    }

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCategory() {
        return category;
    }

    public String parseUsername() {
        if(message.contains("@")){
            Matcher matcher = Pattern.compile("@([a-zA-Z])\\w+").matcher(message);
            if(matcher.find()) {
                return matcher.group().replaceFirst("@", "");
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Message message = (Message) o;
        return id == message.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
