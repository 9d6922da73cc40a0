/* Stand-in for the Android support library's FragmentActivity (not served by any reachable registry): an Activity whose support FragmentManager wraps the framework one. */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager fm;

    public FragmentManager getSupportFragmentManager() {
        if (fm == null) fm = new FragmentManager(getFragmentManager());
        return fm;
    }
}
