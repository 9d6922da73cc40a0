/* Stand-in for the Android support library's ContextCompat (not served by any reachable registry): asks the framework for a permission of this process. */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
