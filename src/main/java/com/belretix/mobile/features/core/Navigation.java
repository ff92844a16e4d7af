/*
 * Steps through the app's screen flow from CONFIGURE to POST_INSPECTION and DONE, wrapping back to
 * NONE, and tells the listener when to move. success advances and then notifies, fail only steps
 * back without notifying, back only notifies, and start fires only from NONE.
 */
package com.belretix.mobile.features.core;

public class Navigation {
    public interface Listener {
        void onNavigationNext();
        void onNavigationPrevious();
    }
    private final Listener listener;
    private State state;

    public enum State {
        NONE,
        CONFIGURE,
        LOGIN,
        PRE_INSPECTION,
        PRE_CONTAINER,
        MAIN,
        LOGOUT,
        POST_CONTAINER,
        POST_INSPECTION,
        DONE {
            @Override
            public State next() { return State.NONE; }
        };
        public State next() { return values()[ordinal() + 1]; }
        /**
         * Must not be called on NONE: ordinal -1 is out of range for values() and throws.
         */
        public State previous() { return values()[ordinal() - 1]; }
    }

    public Navigation(Listener listener) {
        state = State.NONE;
        this.listener = listener;
    }

    public void start() {
        if (state == State.NONE) {
            listener.onNavigationNext();
        }
    }

    public void success() {
        state = state.next();
        listener.onNavigationNext();
    }

    public void restart() {
        state = State.NONE;
        listener.onNavigationNext();
    }

    public void fail() {
        state = state.previous();
    }

    public void back() {
        listener.onNavigationPrevious();
    }

    public State getState() {
        return state;
    }

}
