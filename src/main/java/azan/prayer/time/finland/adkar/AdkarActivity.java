/*
 * Lists the adkar categories and opens DikarActivity for the one tapped. Ids and titles come from
 * two resource string arrays paired by index. Each title is stored in a map under "titre",
 * reshaped when the saved language contains "ar". A row's position indexes both ids and listitem
 * to fill the intent extras.
 */
package azan.prayer.time.finland.adkar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdkarActivity extends ActivityLocale {
	private AdkarActivity context;
	private String lang;
	ArrayList<String> ids;
	ArrayList<Map<String, String>> listitem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RootApplication.refreshLang();
		setContentView(R.layout.adkar_layout);
		context = this;
		// Read before the loop because putData checks it for every title.
		lang = Prefs.getPrefString("perf_lang");
		ListView listview_zekr = (ListView) findViewById(R.id.listadkar);
		listitem = new ArrayList<Map<String, String>>();
		ids= new ArrayList<String>();
		// Categories come from resources so they follow the current language
		String[] id_categories = getResources().getStringArray(R.array.adkar_cat_id);
		String[] title_categories = getResources().getStringArray(R.array.adkar_cat_name);
		// Index i pairs each id with its title, so the title array must be at least as long as the
		// id array.
		for (int i = 0; i < id_categories.length; i++) {
			ids.add(id_categories[i]);
			listitem.add(putData(title_categories[i]));
		}
		String[] from = new String[] {"titre"};
		int[] to = new int[] {R.id.tv_adkar_item };
		AdkarAdapter adapter = new AdkarAdapter(AdkarActivity.this,listitem);
		listview_zekr.setAdapter(adapter);
		listview_zekr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(context,DikarActivity.class);
				// Rows, ids and listitem share positions, so one index picks the matching id and
				// title; the title sent is the form already passed through putData.
				i.putExtra("id_cat", ids.get(position));
				i.putExtra("titre_cat", listitem.get(position).get("titre"));
				context.startActivity(i);
			}
		});
	}
	private HashMap<String, String> putData(String titre) {
		HashMap<String, String> item = new HashMap<String, String>();
		// Matches any language value that contains "ar", not only an exact code.
		if(lang.contains("ar")){
			item.put( "titre", ArabicUtilities.reshapeSentence(titre));
		}else{
			item.put( "titre", titre);
		}
		return item;
	}
}
