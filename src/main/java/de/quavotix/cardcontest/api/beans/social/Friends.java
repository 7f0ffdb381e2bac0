/*
 * Holds a list of strings; getFriends returns the exact list passed in, not a copy.
 */
package de.quavotix.cardcontest.api.beans.social;

import java.util.List;

public class Friends {

    private List<String> friends;

    public Friends(List<String> friends) {
        this.friends = friends;
    }

    public List<String> getFriends() {
        return friends;
    }
}
