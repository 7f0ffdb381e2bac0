/*
 * Builds a plain OkHttp request for a URL, using the builder's default GET.
 */
package de.quavotix.cardcontest.api.client.network;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class NetworkTask {

    public static Request requestWithUrl(HttpUrl url) {
        return new Request.Builder().url(url).build();
    }

}
