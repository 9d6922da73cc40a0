/* Stand-in for Google Maps' BitmapDescriptorFactory (not served by any reachable registry): decodes or keeps the
   bitmap. Like the real one it works once a map exists: SupportMapFragment gives it the app's resources then. */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    private static Resources resources;

    private BitmapDescriptorFactory() {
    }

    public static void init(Resources res) {
        resources = res;
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        if (resources == null) throw new IllegalStateException("no map yet");
        Bitmap b = BitmapFactory.decodeResource(resources, resourceId);
        if (b == null) throw new IllegalArgumentException("not a bitmap: " + resourceId);
        return new BitmapDescriptor(b);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
