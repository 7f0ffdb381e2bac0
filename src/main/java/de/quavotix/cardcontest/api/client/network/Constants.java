/*
 * Host, port and root path are joined into one https base URL, alongside the API version string.
 */
package de.quavotix.cardcontest.api.client.network;

public class Constants {

    public static final String HOST = "game-server.example";
    public static final int PORT = 9090;
    public static final String ROOT_PATH = "cardcontest";

    public static final String SERVER_URL = "https://" + HOST + ":" + PORT + "/" + ROOT_PATH;

    public static final String API_VERSION = "2.28";

}
