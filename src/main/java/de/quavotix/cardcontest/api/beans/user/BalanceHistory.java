/*
 * Wraps a list of BalanceState snapshots; the final field fixes the list reference, but the list's
 * contents can still change.
 */
package de.quavotix.cardcontest.api.beans.user;

import java.util.List;

public class BalanceHistory {

    private final List<BalanceState> history;

    public BalanceHistory(List<BalanceState> history) {
        this.history = history;
    }

    public List<BalanceState> getHistory() {
        return history;
    }
}
