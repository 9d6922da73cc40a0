/*
 * Fills a list with page numbers from an int array and marks the one row whose position matches a
 * stored bookmark. Each call to getView reads the "mark_page" value through MainMushaf.getPerInt,
 * so a changed bookmark appears once the rows are redrawn. Recycled rows keep their child views in
 * a tag holder.
 */
package azan.prayer.time.finland.coran.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import azan.prayer.time.finland.R;

import java.util.Locale;

public class QoranReaderPagesAdapter extends BaseAdapter {

    LayoutInflater inflater;
    int[] listitem;
    MyTag holder = null;
    /**
     * Kept so getView can look up the stored bookmark.
     */
    Context ctx;


    public QoranReaderPagesAdapter(Context context, int[] listitem) {
        inflater = LayoutInflater.from(context);
        this.listitem = listitem;
        ctx = context;
    }

    public int getCount() {
        return listitem.length;
    }

    public Object getItem(int position) {
        return listitem[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new MyTag();
            convertView = inflater.inflate(R.layout.item_readquran_page, null);
            holder.page_num = (TextView) convertView.findViewById(R.id.page_num);
            holder.page_marker = (ImageView) convertView.findViewById(R.id.page_marker);
            convertView.setTag(holder);
        } else {
            holder = (MyTag) convertView.getTag();
        }
        // Hiding first clears a marker that a recycled row may still show from an earlier
        // position.
        holder.page_marker.setVisibility(View.GONE);
        // The bookmark is compared with position + 1, not with listitem[position]: a stored 5
        // marks the row at position 4.
        if (MainMushaf.getPerInt(QoranReaderPagesAdapter.this.ctx, "mark_page") == position + 1) {
            holder.page_marker.setVisibility(View.VISIBLE);
        }
        // A fixed locale keeps the digit shapes the same whatever the device locale is.
        holder.page_num.setText(String.format(new Locale("fr"), "%d", listitem[position]));

        return convertView;
    }

    private class MyTag {
        TextView page_num;
        ImageView page_marker;
    }
}
