/* Stand-in for the Android support library's Fragment (not served by any reachable registry): the framework Fragment, so <fragment> tags and the framework FragmentManager handle it. */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
