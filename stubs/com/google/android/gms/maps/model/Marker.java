/* Stand-in for Google Maps' Marker (not served by any reachable registry): what a marker was added with, for tests. */
package com.google.android.gms.maps.model;

public final class Marker {
    /**
     * Fixed at creation, unlike Maps markers, which have setters.
     */
    private final LatLng position;
    private final String title, snippet;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions o) {
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        icon = o.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
