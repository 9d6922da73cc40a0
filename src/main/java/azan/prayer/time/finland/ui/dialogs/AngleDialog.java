/*
 * Shows a non-cancelable single-choice list of angle titles and preselects the position that Prefs
 * reports for the stored angle preference. Picking an entry does several things in turn: it saves
 * the matching id string, updates all alarms and restarts the host activity from its own intent.
 * When a location is saved, it also starts the notification and widget services. The static
 * isShowing flag is raised in the constructor and lowered in onStop. Selecting, cancelling or
 * pressing back dismisses the dialog only when the "perf_lang" preference exists.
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
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.notification.NotificationServices;
import azan.prayer.time.finland.ui.adapters.SingleChoiceAdapter;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;
import azan.prayer.time.finland.widget.AthanWidgetService;

import java.util.ArrayList;
import java.util.List;

public class AngleDialog extends Dialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	View view = null;
	private List<String> data=new ArrayList<String>();
	private TextView mTitle;
	Activity activity;
	public AngleDialog(Activity mContext) {
		super(mContext);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_angle);
		// This must be assigned before initBtn(), because initBtn calls setTitle(int), which
		// resolves the string through mContext and would otherwise hit a null reference.
		this.mContext=mContext;
		initBtn();
		
		String[] list_Angle=mContext.getResources().getStringArray(R.array.angle_title);
		
		final ListView lv=(ListView)findViewById(R.id.list);

		adapter = new SingleChoiceAdapter(mContext, list_Angle);
		
		lv.setAdapter(adapter);
		
		// The returned index is used directly as a list position, so the angle_title and angle_id
		// arrays must list their entries in the same order.
		int i=Prefs.getArrayId(R.array.angle_id, R.string.angle_ajust_prayer_key);
		lv.setItemChecked(i, true);
		
        lv.setOnItemClickListener(this);
        Utils.logd("==> show dialog");
		// Stays true until onStop resets it, so other code can tell that the dialog is already on
		// screen.
		AngleDialog.isShowing = true;
		
	}

	public static boolean isShowing = false;

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position indexes the id array in parallel with the titles shown, and the id
		// string, not the title, is what gets stored.
		String[] s=mContext.getResources().getStringArray(R.array.angle_id);
		Prefs.setPrefStringId(R.string.angle_ajust_prayer_key,s[position]);
		Alarm.updateAll(mContext);
		// Finishing the activity and starting it again with its own intent relaunches it after the
		// new angle is saved.
		Intent intent = mContext.getIntent();
		mContext.finish();
		mContext.startActivity(intent);
		if(Prefs.getPrefLocation()!=null){
	    	// From Android O on, services started from the background have to use
	    	// startForegroundService; older versions use plain startService.
	    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
	    		mContext.startForegroundService(new Intent(mContext, NotificationServices.class));
				mContext.startForegroundService(new Intent(mContext, AthanWidgetService.class));
	    	}else{
	    		mContext.startService(new Intent(mContext, NotificationServices.class));
				mContext.startService(new Intent(mContext, AthanWidgetService.class));
	    	}
	    }
		// If "perf_lang" is missing, the dialog stays open after the choice is saved.
		if(Prefs.isExist("perf_lang"))
			this.dismiss();
	}
    
	@Override
	public void onClick(View v) {
		int id=v.getId();

		if(id==R.id.CancleButton ){
			if(Prefs.isExist("perf_lang")){
				this.dismiss();
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Because the dialog is non-cancelable, super does not close it; only the explicit dismiss
		// below does, and only when "perf_lang" exists.
		super.onBackPressed();
		if(Prefs.isExist("perf_lang")){
			this.dismiss();
		}
	}

	public void initBtn() {
		// Back presses and outside touches then cannot close the dialog on their own; every close
		// path goes through the "perf_lang" checks.
		setCancelable(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		view =getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		// This depends on mTitle being found first and on mContext already being set.
		setTitle(R.string.prayer_settings_adjust_angle_title);
		
		TextView cancel=(TextView)findViewById(R.id.CancleButton);
		cancel.setOnClickListener(this);
		
	}

	public void okBtn(){
		
	}

	@Override
	protected void onStop() {
		AngleDialog.isShowing = false;
		super.onStop();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		this.mTitle.setText(title);
	}
    @Override
	public void setTitle(int title_resId) {
		super.setTitle(title_resId);
		this.mTitle.setText(mContext.getResources().getString(title_resId));
	}
    SingleChoiceAdapter adapter;
    Activity mContext;
}
