package de.quavotix.cardcontest.util;

/**
 * Callers can pass dummy instead of null when no progress should be shown. Interface fields are
 * implicitly static final, so all callers share one instance.
 */
public interface ProgressAnimator {

    /**
     * Dummy Progress animator that does nothing.
     */
    ProgressAnimator dummy = new ProgressAnimator() {
        @Override
        public void newProgressState(int progress, int max) {

        }
    };

    /**
     * Tells the ProgressAnimator that there is a new progress state.
     *
     * @param progress The completed amount
     * @param max The operation amount
     */
    void newProgressState(int progress, int max);
}
