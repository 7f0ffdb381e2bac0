/*
 * Holds one entry of the list that CardContestAPI.getBooks reads; Gson fills the fields from JSON
 * keys of the same names, so renaming a field changes which key is read.
 */
package de.quavotix.cardcontest.api.beans.book;

/**
 * One tutorial book.
 */
public class Book {

    private String id;
    private String title;
    private String description;
    private String icon;

    public Book(String id, String title, String description, String icon) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
