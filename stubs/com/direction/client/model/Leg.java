/*
 * Stand-in for the directions client library: one leg of a route.
 */
package com.direction.client.model;

import java.util.List;

public class Leg {
    public List<Step> steps;
}
