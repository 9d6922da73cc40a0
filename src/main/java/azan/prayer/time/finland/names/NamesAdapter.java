/*
 * Feeds a ListView with rows built from a list of string maps, inflating item_names_of_allah rows
 * and reusing them through a tag holder. The constructor reads the "perf_lang" preference once. A
 * later change to that preference therefore shows only in a newly built adapter. Each row shows
 * the Arabic name through ArabicUtilities, then the English name and meaning, then a description
 * chosen by that language value.
 */
package azan.prayer.time.finland.names;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NamesAdapter extends BaseAdapter {

    MyTag holder = null;
    LayoutInflater inflater;
    ArrayList<Map<String, String>> listitem;
    /**
     * Starts as "en" but is replaced in the constructor by the stored preference.
     */
    String lang = "en";

    public NamesAdapter(Context c, ArrayList<Map<String, String>> listitem) {
        inflater = LayoutInflater.from(c);
        this.listitem = listitem;
        // getView tests this with contains("fr"), so any stored value holding "fr" selects the
        // French description.
        lang = Prefs.getPrefString("perf_lang");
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
        String name_ar, name_eng, meaning, desc;

        // With no recycled row, a new one is inflated and its four TextViews are cached in a MyTag
        // set as the view's tag, so reuse skips the findViewById lookups.
        if (convertView == null) {
            holder = new MyTag();
            convertView = inflater.inflate(R.layout.item_names_of_allah, null);

            holder.name_ar = (TextView) convertView.findViewById(R.id.name_ar);
            holder.name_eng = (TextView) convertView.findViewById(R.id.name_en);
            holder.meaning = (TextView) convertView.findViewById(R.id.meaning);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            convertView.setTag(holder);
        } else
            holder = (MyTag) convertView.getTag();

        // Each list element must be a HashMap; any other Map implementation would fail this cast
        // with ClassCastException.
        HashMap<String, String> map = (HashMap<String, String>) listitem.get(position);

        name_ar = map.get("name_ar");
        name_eng = map.get("name_en");

        // The meaning always comes from "meaning_en"; only the description changes with the
        // language.
        meaning = map.get("meaning_en");
        desc = map.get("desc_en");

        ArabicUtilities.setTextArabicAdikr(convertView.getContext(), holder.name_ar, name_ar);
        holder.name_eng.setText(name_eng);
        holder.meaning.setText(meaning);

        // For example, a lang of "fr" shows the "desc_fr" value, while "en" shows the "desc_en"
        // value read above.
        if (lang.contains("fr"))
            holder.desc.setText(map.get("desc_fr"));
        else
            holder.desc.setText(desc);

        return convertView;
    }

    /**
     * Per-row cache of the views that getView fills, stored as the row view's tag.
     */
    private class MyTag {
        TextView name_ar;
        TextView name_eng;
        TextView meaning;
        TextView desc;
        TextView desc_fr;
    }

}
