/*
 * Supplies list rows for a collection of string maps, each row showing the map's "titre_ar" value
 * reshaped for Arabic display in a font loaded from the app assets. Rows reuse recycled views
 * through a tag holder, so findViewById runs once per inflated view. The list is held by
 * reference, so changes to it show after the list is redrawn.
 */
package azan.prayer.time.finland.coran.reader;

import android.content.Context;
import android.graphics.Typeface;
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

public class QoranReaderAdapter extends BaseAdapter {

    LayoutInflater inflater;
    MyTag holder = null;
    ArrayList<Map<String, String>> listitem;

    public QoranReaderAdapter(Context context, ArrayList<Map<String, String>> listitem) {
        inflater = LayoutInflater.from(context);
        this.listitem = listitem;
    }

    public int getCount() {
        return listitem.size();
    }

    public Object getItem(int position) {
        return listitem.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a row or refills a recycled one; the holder stored as the view's tag carries the
     * title view between calls.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new MyTag();
            // Inflates without a parent, so layout parameters from the row's root are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.item_readquran_sourats, null);
            holder.name_soura = (TextView) convertView.findViewById(R.id.name_soura);

            convertView.setTag(holder);
        } else {
            holder = (MyTag) convertView.getTag();
        }

        // The cast requires every element to be a HashMap; any other Map type throws
        // ClassCastException here.
        HashMap<String, String> hash = (HashMap<String, String>) listitem.get(position);

        // reshape is applied to the raw "titre_ar" text before it is displayed.
        holder.name_soura.setText(ArabicUtilities.reshape(hash.get("titre_ar")));

        // The font is read from assets on every call, including for recycled rows.
        Typeface font = Typeface.createFromAsset(convertView.getContext().getAssets(), "font_quran.ttf");
        holder.name_soura.setTypeface(font);

        return convertView;
    }

    private class MyTag {
        TextView name_soura;
    }
}
