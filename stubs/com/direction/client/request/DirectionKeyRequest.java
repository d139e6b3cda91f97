/*
 * Stand-in for the directions client library: the first step of building a request.
 */
package com.direction.client.request;

public class DirectionKeyRequest {
    public final String apiKey;

    public DirectionKeyRequest(String apiKey) {
        this.apiKey = apiKey;
    }
}
