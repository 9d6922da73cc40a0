/* Stand-in for the Android support library's PagerAdapter (not served by any reachable registry): supplies the pages of a ViewPager. */
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {
    public abstract int getCount();

    /** Shows page position in container, in place of the page shown there before. */
    public abstract Object instantiateItem(ViewGroup container, int position);
}
