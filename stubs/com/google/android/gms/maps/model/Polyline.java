/* Stand-in for Google Maps' Polyline (not served by any reachable registry): what a line was added with, for tests. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;

    public Polyline(PolylineOptions o) {
        points = new ArrayList<>(o.points);
        color = o.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
