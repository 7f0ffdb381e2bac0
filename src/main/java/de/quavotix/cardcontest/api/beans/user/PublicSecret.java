/*
 * Wraps a single string returned by getSecret; the final field keeps it fixed after construction.
 */
package de.quavotix.cardcontest.api.beans.user;

public class PublicSecret {

    private final String secret;

    public PublicSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }
}
