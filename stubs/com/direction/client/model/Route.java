/*
 * Stand-in for the directions client library: one route of a directions answer.
 */
package com.direction.client.model;

import java.util.List;

public class Route {
    public List<Leg> legs;
}
