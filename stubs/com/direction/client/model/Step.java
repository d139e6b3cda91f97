/*
 * Stand-in for the directions client library: one step of a leg, with its path as an encoded polyline.
 */
package com.direction.client.model;

public class Step {
    public Polyline polyline;

    public static class Polyline {
        public String points;
    }
}
