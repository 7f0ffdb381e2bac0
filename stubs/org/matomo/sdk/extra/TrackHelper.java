// Stand-in for the Matomo Android SDK (org.matomo.sdk.extra.TrackHelper): builders that describe a
// screen view, event, ... as a text hit and hand it to a Tracker.
package org.matomo.sdk.extra;

import java.net.URL;

import org.matomo.sdk.Tracker;

public class TrackHelper {
    private TrackHelper() {
    }

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public ExceptionBuilder exception(Throwable throwable) {
        return new ExceptionBuilder(throwable);
    }

    public ContentImpression impression(String contentName) {
        return new ContentImpression(contentName);
    }

    public ContentInteraction interaction(String contentName, String interaction) {
        return new ContentInteraction(contentName, interaction);
    }

    public Outlink outlink(URL url) {
        return new Outlink(url);
    }

    public Download download() {
        return new Download();
    }

    public Search search(String keyword) {
        return new Search(keyword);
    }

    public abstract static class BaseBuilder {
        private final StringBuilder hit;

        BaseBuilder(String type) {
            hit = new StringBuilder(type);
        }

        void put(String key, Object value) {
            hit.append(' ').append(key).append('=').append(value);
        }

        /**
         * Unlike the Matomo SDK, where with() builds a TrackMe of query parameters and hands it to
         * the tracker to queue for sending, this stub only adds the space-separated "type
         * key=value" text to the stub Tracker's list of hits.
         */
        public void with(Tracker tracker) {
            tracker.track(hit.toString());
        }
    }

    public static class Screen extends BaseBuilder {
        Screen(String path) {
            super("screen");
            put("path", path);
        }

        public Screen title(String title) {
            put("title", title);
            return this;
        }
    }

    public static class EventBuilder extends BaseBuilder {
        EventBuilder(String category, String action) {
            super("event");
            put("category", category);
            put("action", action);
        }

        public EventBuilder path(String path) {
            put("path", path);
            return this;
        }

        public EventBuilder name(String name) {
            put("name", name);
            return this;
        }

        public EventBuilder value(Float value) {
            put("value", value);
            return this;
        }
    }

    public static class ExceptionBuilder extends BaseBuilder {
        ExceptionBuilder(Throwable throwable) {
            super("exception");
            put("description", throwable);
        }
    }

    public static class ContentImpression extends BaseBuilder {
        ContentImpression(String contentName) {
            super("impression");
            put("name", contentName);
        }

        public ContentImpression piece(String piece) {
            put("piece", piece);
            return this;
        }

        public ContentImpression target(String target) {
            put("target", target);
            return this;
        }
    }

    public static class ContentInteraction extends BaseBuilder {
        ContentInteraction(String contentName, String interaction) {
            super("interaction");
            put("name", contentName);
            put("interaction", interaction);
        }

        public ContentInteraction piece(String piece) {
            put("piece", piece);
            return this;
        }

        public ContentInteraction target(String target) {
            put("target", target);
            return this;
        }
    }

    public static class Outlink extends BaseBuilder {
        Outlink(URL url) {
            super("outlink");
            put("url", url);
        }
    }

    public static class Download extends BaseBuilder {
        /**
         * In the Matomo SDK, tracking a download goes through its download tracker and by default
         * is recorded once per app version; this stub records a bare "download" hit on every call.
         */
        Download() {
            super("download");
        }
    }

    public static class Search extends BaseBuilder {
        Search(String keyword) {
            super("search");
            put("keyword", keyword);
        }

        public Search category(String category) {
            put("category", category);
            return this;
        }
    }
}
