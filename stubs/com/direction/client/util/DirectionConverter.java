/*
 * Stand-in for the directions client library: turns steps into map positions and a polyline.
 */
package com.direction.client.util;

import android.content.Context;

import com.direction.client.model.Step;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;

public class DirectionConverter {

    public static void appendStepPositions(Step step, ArrayList<LatLng> positions) {
        if (step.polyline != null && step.polyline.points != null) {
            positions.addAll(PolyUtil.decode(step.polyline.points));
        }
    }

    /**
     * The line width is always 5 dp here, while the library's createPolyline takes the width as an
     * argument.
     */
    public static PolylineOptions createPolyline(Context context, ArrayList<LatLng> positions, int color) {
        float width = 5 * context.getResources().getDisplayMetrics().density;
        return new PolylineOptions().addAll(positions).color(color).width(width);
    }
}
