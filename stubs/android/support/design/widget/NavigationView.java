/* Stand-in for the Android support library's design NavigationView (not served by any reachable registry): a list of the
   items of the menu named by the layout attribute app:menu (and above them app:headerLayout, if given); a tap on an item
   goes to the OnNavigationItemSelectedListener. */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends ListView {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private static final String APP = "http://schemas.android.com/apk/res-auto";
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int header = attrs.getAttributeResourceValue(APP, "headerLayout", 0);
        if (header != 0) addHeaderView(LayoutInflater.from(context).inflate(header, this, false), null, false);
        PopupMenu popup = new PopupMenu(context, this);
        int menu = attrs.getAttributeResourceValue(APP, "menu", 0);
        if (menu != 0) popup.getMenuInflater().inflate(menu, popup.getMenu());
        List<MenuItem> items = new ArrayList<>();
        addItems(popup.getMenu(), items);
        setAdapter(new ArrayAdapter<MenuItem>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                MenuItem item = getItem(position);
                row.setText(item.getTitle());
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
                return row;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener's return value is ignored here. In the support library, true marks
                // the tapped item as checked.
                if (listener != null) listener.onNavigationItemSelected((MenuItem) parent.getItemAtPosition(position));
            }
        });
    }

    private static void addItems(Menu menu, List<MenuItem> items) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            // Submenu items are flattened into plain rows with no subheader. The support library
            // shows the submenu title as a subheader above them.
            if (item.hasSubMenu()) addItems(item.getSubMenu(), items);
            else items.add(item);
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }
}
