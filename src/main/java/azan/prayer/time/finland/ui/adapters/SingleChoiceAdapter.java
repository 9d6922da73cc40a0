/*
 * Shows a string array in a list view, one row per element, inflating single_choice_items rows and
 * writing each element into the row's singleitem_text view.
 */
package azan.prayer.time.finland.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import azan.prayer.time.finland.R;

public class SingleChoiceAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    String[] data;

    public SingleChoiceAdapter(Context context, String[] arr) {
        ctx = context;
        data = arr;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the array index, so ids run from 0 to length minus 1.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = view;
        // A recycled row is reused as is; only its text is replaced below.
        if(view == null)
            v= lInflater.inflate(R.layout.single_choice_items, viewGroup, false);

        TextView  tv_title = (TextView) v.findViewById(R.id.singleitem_text);
        tv_title.setText(data[position]);

        return v;
    }
}
