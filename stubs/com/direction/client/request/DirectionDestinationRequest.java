/*
 * Stand-in for the directions client library: a request with key, origin, destination and transport
 * mode, ready to build.
 */
package com.direction.client.request;

import com.google.android.gms.maps.model.LatLng;

public class DirectionDestinationRequest {
    private final String apiKey;
    private final LatLng origin;
    private final LatLng destination;
    private String transportMode = "driving";

    public DirectionDestinationRequest(String apiKey, LatLng origin, LatLng destination) {
        this.apiKey = apiKey;
        this.origin = origin;
        this.destination = destination;
    }

    public DirectionDestinationRequest transportMode(String transportMode) {
        this.transportMode = transportMode;
        return this;
    }

    public DirectionRequest build() {
        return new DirectionRequest(apiKey, origin, destination, transportMode);
    }
}
