/*
 * Shows the Quran reciters loaded from the app database and opens the player screen for the one
 * tapped. A tap first checks connectivity. When offline it shows a notice dialog and stops; when
 * online it passes the reciter's id, both names and a link built from the id to
 * ListPlayerActivity. onDownload opens the downloads list screen.
 */
package azan.prayer.time.finland.coran;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.Utils;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CoranRecitersList extends ActivityLocale implements AdapterView.OnItemClickListener {

	private ArrayList<Map<String, String>> listitem;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coran);

		lv = (ListView) findViewById(R.id.list_reciter);
		// The same list object is handed to the adapter and read in onItemClick, so positions in
		// both match.
		listitem = RootApplication.DB.getCoran();

		CoranAdapter adapter = new CoranAdapter(this, listitem);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The offline check comes before reading the row, so no intent is built without a
		// connection.
		if (!Utils.isOnline(this)) {
			dialogInternet();
			return;
		}

		HashMap<String, String> map = (HashMap<String, String>) listitem.get(position);
		Intent intent = new Intent(CoranRecitersList.this, ListPlayerActivity.class);
		intent.putExtra("id", map.get("id"));
		intent.putExtra("name_ar", map.get("name_ar"));
		intent.putExtra("name_eng", map.get("name_eng"));
		// The link is built from the reciter id by Utils.getQuranLink rather than read from the
		// row map.
		intent.putExtra("link", Utils.getQuranLink(map.get("id")));
		startActivity(intent);
	}

	public void onDownload(View v) {
		startActivity(new Intent(CoranRecitersList.this, DownloadListActivity.class));
	}

	public void dialogInternet() {

		AlertDialog.Builder builder = new AlertDialog.Builder(CoranRecitersList.this);
		// The message string is reshaped for Arabic and then parsed as HTML, so markup in the
		// resource is rendered.
		builder.setMessage(Html.fromHtml(ArabicUtilities.reshape(getResources().getString(R.string.enable_internet))));
		// The cancel listener does nothing. The dialog closes on the click and the user stays on
		// the list.
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

}
