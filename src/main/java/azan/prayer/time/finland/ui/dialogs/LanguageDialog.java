/*
 * Lists the app's language names as a single-choice list with the saved language pre-selected.
 * Picking a row stores the matching key under "perf_lang" and relaunches the host activity. It
 * then restarts the notification and widget services when a location is saved, and opens
 * LocationActivity if no city id exists yet. Back and cancel close the dialog only once a language
 * preference exists, so a user without one must pick. The static isShowing flag is raised in the
 * constructor and cleared in onStop.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.notification.NotificationServices;
import azan.prayer.time.finland.ui.adapters.SingleChoiceAdapter;
import azan.prayer.time.finland.ui.settings.activities.LocationActivity;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;
import azan.prayer.time.finland.widget.AthanWidgetService;

import java.util.ArrayList;
import java.util.List;

public class LanguageDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	View view = null;
	Activity mContext;
	private TextView mTitle;
	/**
	 * Static, so it is shared by all instances and readable without one; true from construction
	 * until onStop.
	 */
	public static boolean isShowing;
	private List<String> data = new ArrayList<String>();
	SingleChoiceAdapter adapter;
	 
	Activity activity;
	public LanguageDialog(Activity context) {
		super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_language);

		this.mContext = context;
		initBtn();
		String[] results=this.mContext.getResources().getStringArray(R.array.lang_name);
		ListView lv = (ListView) findViewById(R.id.list);
		adapter = new SingleChoiceAdapter(context, results);
		lv.setAdapter(adapter);
		// Checks the row whose index in lang_name_key matches the stored "perf_lang" value, so
		// lang_name and lang_name_key are read as parallel arrays.
		lv.setItemChecked(Prefs.getArrayId(R.array.lang_name_key, "perf_lang"), true);
		lv.setOnItemClickListener(this);
		 
		Utils.logd("==> show dialog");
		// Unlike DayLightDialog, the constructor does not call show(); the caller must.
		isShowing = true;
	}

	 

 
	public void onBackPressed() {
		super.onBackPressed();

		// Without a saved language the back press leaves the dialog open, because
		// setCancelable(false) stops the default cancel.
		if (Prefs.isExist("perf_lang"))
		{
			dismiss();
		}
		
	}

	public void initBtn() {
		setCancelable(false);
		TextView cancel;

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;

		getWindow().setAttributes(params);
		view = getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		cancel = (TextView) findViewById(R.id.CancleButton);
		cancel.setOnClickListener(this);
	}

	public void okBtn() {
		
	}


	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.CancleButton) {
		if (Prefs.isExist("perf_lang"))
		{
			dismiss();
		}
		}
	}

	protected void onStop() {
		isShowing = false;
		super.onStop();

	}

	public void dismiss() {
		super.dismiss();
	}

	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}

	public void setTitle(int title_id) {
		super.setTitle(title_id);
		mTitle.setText(mContext.getResources().getString(title_id));
	}



	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position indexes lang_name_key: position 2 stores the third key, which pairs
		// with the third displayed name.
		Prefs.setPrefString("perf_lang", mContext.getResources().getStringArray(R.array.lang_name_key)[position]);
	    
		
		Intent intent = mContext.getIntent();
		// Finishing the host activity and starting it again with its own intent recreates it after
		// the language preference changes.
		mContext.finish();
		mContext.startActivity(intent);
		
		if (Prefs.getPrefLocation()!=null)
		{
			// On API 26 and later both services are started as foreground services.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mContext.startForegroundService(new Intent(mContext, NotificationServices.class));
				mContext.startForegroundService(new Intent(mContext, AthanWidgetService.class));
			} else {
				mContext.startService(new Intent(mContext, NotificationServices.class));
				mContext.startService(new Intent(mContext, AthanWidgetService.class));
			} 
		}
		
		
		// With no saved city the user is sent to choose a location and the dialog closes.
		if (!Prefs.isExistId(R.string.location_key_city_id))
		{
			Intent location = new Intent(mContext, LocationActivity.class);
			mContext.startActivity(location);
			dismiss();
		}else
		{
			
			if (Prefs.isExist("perf_lang"))
			{
				dismiss();
			}
			
		}
 
	}


 
}
