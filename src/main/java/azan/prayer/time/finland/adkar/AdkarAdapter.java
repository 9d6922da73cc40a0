/*
 * Shows a list of adkar as one text row per map, taking each map's "titre" value and passing it to
 * ArabicUtilities for display. Rows are recycled: a layout is inflated only when no reusable view
 * arrives, and its TextView is kept in a tag for later reuse.
 */
package azan.prayer.time.finland.adkar;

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

public class AdkarAdapter extends BaseAdapter {
    LayoutInflater inflater; // layout inflate
    ArrayList<Map<String, String>> listitem; // List items
    /**
     * Reassigned on each getView call, so it only ever refers to the tag of the row being bound.
     */
    MyTag holder = null;

    public AdkarAdapter(Context context, ArrayList<Map<String, String>> list) {
        inflater = LayoutInflater.from(context);
        listitem = list;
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
            // Initiate row objects
            holder = new MyTag();
            convertView = inflater.inflate(R.layout.item_adkar, null);
            holder.titre = (TextView) convertView.findViewById(R.id.tv_adkar_item);
            convertView.setTag(holder);
        }else {
            // A recycled row already carries its tag, so the findViewById lookup is skipped.
            holder = (MyTag) convertView.getTag();

        }



        // Get Data from array list.
        HashMap<String, String> map = (HashMap<String, String>) listitem.get(position);
        // Text comes from the row's own context and the map's "titre" entry; a map without that
        // key passes null.
        ArabicUtilities.setTextArabicAdikr(convertView.getContext(), holder.titre, map.get("titre"));

        return convertView;
    }

    private class MyTag {
        TextView titre;

    }
}
