/*
 * Builds item_mosquees rows from string maps holding "name", "lieu" and "distance" entries. Each
 * row shows two text lines and a distance label. Text with Arabic letters is passed through
 * ArabicUtilities.reshapeSentence before display, and other text is shown unchanged. The distance
 * is treated as metres and switches to kilometres from 1000 upward. Digits are formatted with a
 * Locale built from the local_number_key preference, which is read again for every row.
 */
package azan.prayer.time.finland.nearbymosque;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MosqueesAdapter extends BaseAdapter {

    MyTag holder = null;
    LayoutInflater inflater;
    ArrayList<Map<String, String>> listitem;
    DecimalFormat df = new DecimalFormat("0.0");

    public MosqueesAdapter(Context c, ArrayList<Map<String, String>> listitem) {
        inflater = LayoutInflater.from(c);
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
        // These defaults stay when the position is out of range, giving blank titles and "~0 m".
        String titre1 = "", titre2 = "";
        double d = 0;
        if (convertView == null) {
            holder = new MyTag();
            convertView = inflater.inflate(R.layout.item_mosquees, null);

            holder.titre1 = (TextView) convertView.findViewById(R.id.tv_mosquee_titre1);
            holder.titre2 = (TextView) convertView.findViewById(R.id.tv_mosquee_titre2);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_mosquee_radius);

            convertView.setTag(holder);
        } else
            holder = (MyTag) convertView.getTag();

        // This guard skips the lookup for a position outside the list, so no
        // IndexOutOfBoundsException is raised here.
        if (position >= 0 && position < listitem.size()) {
            HashMap<String, String> map = (HashMap<String, String>) listitem.get(position);
            titre1 = map.get("name");
            titre2 = map.get("lieu");
            // The "distance" value must be numeric text; Double.valueOf throws
            // NumberFormatException otherwise.
            d = Double.valueOf(map.get("distance"));
        }

        // Reshaping is applied only when Arabic letters are found, so mixed or Latin text is not
        // altered needlessly.
        if (ArabicUtilities.hasArabicLetters(titre1))
            holder.titre1.setText(ArabicUtilities.reshapeSentence(titre1));
        else
            holder.titre1.setText(titre1);

        if (ArabicUtilities.hasArabicLetters(titre2))
            holder.titre2.setText(ArabicUtilities.reshapeSentence(titre2));
        else
            holder.titre2.setText(titre2);

        // For example, 850.4 gives "~850 m", while 1234 becomes 1.234 and gives "~1.23 km"; the
        // decimal separator follows the chosen locale.
        if (d < 1000) {
            // The Locale built from the preference string decides which digits and separators the
            // formatted number uses.
            String num = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%.0f", d);
            holder.distance.setText("~" + num + " m");
        } else {
            String num = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%.2f", (d / 1000));
            holder.distance.setText("~" + num + " km");
        }

        return convertView;
    }

    /**
     * Cached row views, kept as the row's tag so recycled rows skip the lookups.
     */
    private class MyTag {
        TextView titre1;
        TextView titre2;
        TextView distance;
    }

}
