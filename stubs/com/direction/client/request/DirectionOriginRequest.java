/*
 * Stand-in for the directions client library: a request with its key and origin.
 */
package com.direction.client.request;

import com.google.android.gms.maps.model.LatLng;

public class DirectionOriginRequest {
    public final String apiKey;
    public final LatLng origin;

    public DirectionOriginRequest(String apiKey, LatLng origin) {
        this.apiKey = apiKey;
        this.origin = origin;
    }
}
