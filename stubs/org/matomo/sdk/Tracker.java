// Stand-in for the Matomo Android SDK (org.matomo.sdk): keeps every hit it is handed (screens, events,
// ...) in a list that can be inspected and sends nothing anywhere.
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
    private final String apiUrl;
    private final int siteId;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private String userId;
    private String visitorId;
    private long dispatchInterval;

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public Tracker setDispatchInterval(long milliseconds) {
        dispatchInterval = milliseconds;
        return this;
    }

    public Tracker setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Tracker setVisitorId(String visitorId) {
        this.visitorId = visitorId;
        return this;
    }

    /** Called by TrackHelper's builders. */
    public void track(String hit) {
        hits.add(hit);
    }

    public List<String> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /** Nothing is sent: the hits stay in the list. */
    public void dispatch() {
    }
}
