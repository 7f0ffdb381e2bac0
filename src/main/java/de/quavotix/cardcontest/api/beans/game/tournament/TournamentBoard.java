/*
 * Groups two lists for a tournament board: registrations and plain announcements. Because
 * Registration extends Announcement, both kinds carry host, cap and start, and registrations add
 * an id and a player count.
 */
package de.quavotix.cardcontest.api.beans.game.tournament;

import java.util.List;

public class TournamentBoard {

    private List<Registration> registrations;
    private List<Announcement> announcements;

    public TournamentBoard(List<Registration> registrations, List<Announcement> announcements) {
        this.registrations = registrations;
        this.announcements = announcements;
    }

    public List<Registration> getRegistrations() {
        return registrations;
    }

    public List<Announcement> getAnnouncements() {
        return announcements;
    }
}
