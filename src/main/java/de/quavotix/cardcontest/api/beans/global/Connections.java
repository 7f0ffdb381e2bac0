/*
 * Holds three connection counts: a total plus separate counts for players and bots. The
 * constructor does not check that players and bots add up to the total, so callers cannot rely on
 * that.
 */
package de.quavotix.cardcontest.api.beans.global;

public class Connections {

    private int connections;
    private int connectionPlayers;
    private int connectionBots;

    public Connections(int connections, int connectionPlayers, int connectionBots) {
        this.connections = connections;
        this.connectionPlayers = connectionPlayers;
        this.connectionBots = connectionBots;
    }

    public int getConnections() {
        return connections;
    }

    public int getConnectionPlayers() {
        return connectionPlayers;
    }

    public int getConnectionBots() {
        return connectionBots;
    }
}
