/*
 * Feeds the reciter list rows from a list of string maps read by the keys "name_ar" and
 * "name_eng". getView reuses recycled rows, keeping each row's two TextViews in a tag object so
 * findViewById runs only when a row is first inflated.
 */
package azan.prayer.time.finland.coran;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CoranAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<Map<String, String>> listitem;
	/**
	 * One holder field is shared by all calls and is overwritten on each getView. It only refers
	 * to the row currently being bound.
	 */
	MyTag holder = null;

	public CoranAdapter(Context context, ArrayList<Map<String, String>> listitem) {
		inflater = LayoutInflater.from(context);
		this.listitem = listitem;
	}

	@Override
	public int getCount() {
		return listitem.size();
	}

	@Override
	public Object getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// views cached. Otherwise the cached views come from the tag.
		if (convertView == null) {
			holder = new MyTag();
			convertView = inflater.inflate(R.layout.item_coran_list, null);
			holder.name_ar = (TextView) convertView.findViewById(R.id.tv_name_reciter_ar);
			holder.name_eng = (TextView) convertView.findViewById(R.id.tv_name_reciter_eng);
			convertView.setTag(holder);
		} else {
			holder = (MyTag) convertView.getTag();
		}
		
		// The cast needs every list entry to be a HashMap. Any other Map type throws
		// ClassCastException here.
		HashMap<String, String> map = (HashMap<String, String>) listitem.get(position);
		// The Arabic name goes through ArabicUtilities for display. The English name is set as
		// plain text.
		ArabicUtilities.setTextArabicAdikr(convertView.getContext(), holder.name_ar, map.get("name_ar"));
		holder.name_eng.setText(map.get("name_eng"));
		return convertView;
	}

	private class MyTag {
		TextView name_ar, name_eng;
	}

}
