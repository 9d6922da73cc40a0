/*
 * Binds a list of maps to rows of item_surat_list. Each map supplies English and Arabic names for
 * a sura and a reciter; getView joins each pair with " - " and sets them through
 * ArabicUtilities.setTextArabicAdikr. Rows are recycled through a tag holder. The static
 * select_pos, shared by every instance, decides which row is activated.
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
import java.util.Map;

// The downloaded suras (reciter, sura); the row at select_pos is highlighted
public class ListSuratDownAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter instance reads the same value. A value of -1 matches no position,
	 * so no row is activated. getView reads it only when a row is bound, so the list must be
	 * redrawn after changing it.
	 */
	public static int select_pos = -1;

	LayoutInflater inflater;
	ArrayList<Map<String, String>> listitem;
	/**
	 * Holds a holder only from the inflate-or-reuse step to the text binding within one getView
	 * call; nothing else reads it.
	 */
	MyTag holder = null;

	public ListSuratDownAdapter(Context context, ArrayList<Map<String, String>> listitem) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new MyTag();
			convertView = inflater.inflate(R.layout.item_surat_list, null);
			holder.surat = (TextView) convertView.findViewById(R.id.tv_surat);
			holder.qari = (TextView) convertView.findViewById(R.id.tv_qari);
			convertView.setTag(holder);
		} else {
			holder = (MyTag) convertView.getTag();
		}

		Map<String, String> map = listitem.get(position);
		ArabicUtilities.setTextArabicAdikr(convertView.getContext(), holder.surat, map.get("surat_en") + " - " + map.get("surat_ar"));
		ArabicUtilities.setTextArabicAdikr(convertView.getContext(), holder.qari, map.get("qari_en") + " - " + map.get("qari_ar"));
		// Set on every bind, not only on a match, because a recycled view may still carry the
		// activated state of the row it showed before.
		convertView.setActivated(position == select_pos);
		return convertView;
	}

	private class MyTag {
		TextView surat, qari;
	}

}
