/* Stand-in for Google Maps' UiSettings (not served by any reachable registry): keeps the flag the app sets. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }
}
