/* Stand-in for the Android support library's ActivityCompat (not served by any reachable registry): permission requests through the framework Activity. */
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    /** Before API 23 permissions are granted at install time: nothing to ask. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) activity.requestPermissions(permissions, requestCode);
    }
}
