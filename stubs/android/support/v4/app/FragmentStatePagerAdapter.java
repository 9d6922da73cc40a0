/* Stand-in for the Android support library's FragmentStatePagerAdapter (not served by any reachable registry):
   shows a page by putting getItem(position) into the pager (which needs an id) through the framework FragmentManager,
   in place of the fragment shown there before; only the current page exists. */
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fm;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FragmentTransaction t = fm.fm.beginTransaction();
        android.app.Fragment old = fm.fm.findFragmentById(container.getId());
        if (old != null) t.remove(old); // the previous page, or one the framework restored after a recreation
        Fragment f = getItem(position);
        t.add(container.getId(), f).commitAllowingStateLoss();
        fm.fm.executePendingTransactions();
        return f;
    }
}
