/*
 * Describes one user's public state, fixed at construction: identity, level, ccrs, friend and
 * online flags, clan application flag and clan name. Equality and hash code both rest on username
 * alone, which keeps the two consistent with each other.
 */
package de.quavotix.cardcontest.api.beans.social;

import java.util.Objects;

public class Profile {

    private final String username;
    private final String name;
    private final int level;
    private final int ccrs;
    private final boolean isFriend;
    private final boolean isOnline;
    private final boolean appliesToYourClan;
    private final String clanName;

    public Profile(String username, String name, int level, int ccrs, boolean isFriend, boolean isOnline, boolean appliesToYourClan, String clanName) {
        this.username = username;
        this.name = name;
        this.level = level;
        this.ccrs = ccrs;
        this.isFriend = isFriend;
        this.isOnline = isOnline;
        this.appliesToYourClan = appliesToYourClan;
        this.clanName = clanName;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public int getCcrs() {
        return ccrs;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isAppliesToYourClan() {
        return appliesToYourClan;
    }

    public String getClanName() {
        return clanName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain Profile.
        if (o == null || getClass() != o.getClass()) return false;
        Profile profile = (Profile) o;
        // Only username is compared, so profiles for "u1" at level 3 and at level 9 are equal, and
        // a HashSet keeps whichever of them was added first.
        return Objects.equals(username, profile.username);
    }

    @Override
    public int hashCode() {
        // Hashes the one field that equals compares, as HashMap and HashSet require of equal
        // objects.
        return Objects.hash(username);
    }
}
