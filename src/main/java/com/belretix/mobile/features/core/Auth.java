/*
 * Tracks a cyclic authentication sequence NONE, CUSTOMER_KEY, CUSTOMER_FLAGS, AUTH, DONE and back
 * to NONE, with SKIP as a side branch. start, success and restart change the state and then call
 * onAuthNext, except restart(false), which resets without calling it.
 */
package com.belretix.mobile.features.core;

public class Auth {
    public interface Listener {
        void onAuthNext();
    }
    private final Listener listener;
    private State state;

    public enum State {
        NONE,
        CUSTOMER_KEY,
        CUSTOMER_FLAGS,
        /**
         * AUTH goes straight to DONE, so stepping forward never lands on SKIP; from SKIP, next()
         * reaches DONE by ordinal.
         */
        AUTH {
            @Override
            public State next() { return State.DONE; }
        },
        SKIP,
        DONE {
            @Override
            public State next() { return State.NONE; }
        };
        public State next() { return values()[ordinal() + 1]; }
        public State skip() { return SKIP; }
    }

    public Auth(Listener listener) {
        state = State.NONE;
        this.listener = listener;
    }

    public void start(boolean skip) {
        if (skip) {
            state = state.skip();
        }
        listener.onAuthNext();
    }

    public void restart(boolean goNext) {
        state = State.NONE;
        if (goNext) {
            listener.onAuthNext();
        }
    }

    public void success() {
        state = state.next();
        listener.onAuthNext();
    }

    public State getState() {
        return state;
    }
}
