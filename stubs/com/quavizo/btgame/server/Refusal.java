// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

/**
 * A request the server stand-in turns down: the envelope gets this state (e.g. "err",
 * "no_login", "mobile_no_bound", "warn") and the message, with no data.
 */
class Refusal extends RuntimeException {

    /** The state the app's callers check for a request that needs a logged-in user. */
    static final String NO_LOGIN = "no_login";

    final String state;

    Refusal(String state, String msg) {
        super(msg);
        this.state = state;
    }

    /** State "err" with {@code msg}. */
    static Refusal err(String msg) {
        return new Refusal("err", msg);
    }
}
