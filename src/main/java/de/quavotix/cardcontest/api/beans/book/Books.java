/*
 * Wrapper that Gson reads from getBooks: the JSON "books" array fills the list.
 */
package de.quavotix.cardcontest.api.beans.book;

import java.util.List;

public class Books {

    private List<Book> books;

    public Books(List<Book> books) {
        this.books = books;
    }

    public List<Book> getBooks() {
        return books;
    }
}
