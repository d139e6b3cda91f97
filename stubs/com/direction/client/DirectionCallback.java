/*
 * Stand-in for the directions client library (not served here): the answer of a directions request.
 */
package com.direction.client;

import com.direction.client.model.Direction;

public interface DirectionCallback {
    void onDirectionSuccess(Direction direction, String rawBody);

    void onDirectionFailure(Throwable t);
}
