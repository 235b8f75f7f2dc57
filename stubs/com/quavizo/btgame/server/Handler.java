// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * Answers one group of endpoints (the groups of network.ApiUrls) for the server stand-in.
 */
interface Handler {

    /** Returned by {@link #handle} for an endpoint of another group. */
    JsonElement NOT_MINE = new JsonPrimitive("not mine");

    /**
     * Answers {@code endpoint}: returns the envelope's data (null for none) when the request
     * succeeds, throws {@link Refusal} when it does not, and returns {@link #NOT_MINE} for an
     * endpoint this handler does not serve.
     */
    JsonElement handle(String endpoint, Request request);
}
