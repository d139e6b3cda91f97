/*
 * Stand-in for the directions client library: a directions answer in the directions API's JSON form.
 */
package com.direction.client.model;

import java.util.List;

public class Direction {
    public String status;
    public List<Route> routes;
}
