/*
 * Gives a pager one ScreenSlidePageFragment per map in the list, created from the position and
 * that map.
 */
package azan.prayer.time.finland.adkar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Map;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	ArrayList<Map<String, String>> List_adkar;
	int count;
	public ScreenSlidePagerAdapter(FragmentManager fm,ArrayList<Map<String, String>> list ) {
		super(fm);
		// The size is read once here, so getCount ignores later changes to the list.
		count = list.size();
		this.List_adkar = list;
	}

	@Override
	public Fragment getItem(int position) {
		return ScreenSlidePageFragment.newInstance(position,List_adkar.get(position));
	}

	@Override
	public int getCount() {
		return count;
	}
}
