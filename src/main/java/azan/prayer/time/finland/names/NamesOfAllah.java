/*
 * Screen that lists the entries returned by RootApplication.DB.getNamesOfAllah(). It sets its
 * layout, loads the list and binds it to the list_names ListView through a NamesAdapter. The base
 * call comes first so ActivityLocale can run its own setup.
 */
package azan.prayer.time.finland.names;

import android.os.Bundle;
import android.widget.ListView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;

import java.util.ArrayList;
import java.util.Map;

public class NamesOfAllah extends ActivityLocale {

    private ArrayList<Map<String, String>> namesOfAllahList;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_names_of_allah);

        // Loaded once per creation, and the adapter keeps this same list for its rows.
        namesOfAllahList = RootApplication.DB.getNamesOfAllah();
        lv = findViewById(R.id.list_names);

        NamesAdapter namesAdapter = new NamesAdapter(this, namesOfAllahList);
        lv.setAdapter(namesAdapter);
    }
}
