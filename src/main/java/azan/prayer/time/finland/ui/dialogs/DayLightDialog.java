/*
 * Shows a non-cancelable, full-width dialog with an automatic daylight-saving switch and a manual
 * one. The constructor wires the cancel button, looks up both PrefCheckable views, subscribes to
 * the automatic one and applies its current state before showing itself. Each change of the
 * automatic switch goes through setAutoMethod, which locks or unlocks the manual switch and
 * re-reads its checked state from preferences.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.views.PrefCheckable;
import azan.prayer.time.finland.utils.Prefs;

public class DayLightDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener , PrefCheckable.OnCheckedListen{

	View view = null;
	Activity mContext;
 
	private PrefCheckable manuel_daylight;
	 
	public DayLightDialog(Activity context) {
		super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_daylight);

		this.mContext = context;
		initBtn();
		
		// Must be assigned before setAutoMethod runs below, since that method dereferences it.
		manuel_daylight=(PrefCheckable)findViewById(R.id.prefcheck_daylight);
		
		PrefCheckable check=(PrefCheckable)findViewById(R.id.prefcheck_auto);
		check.setOnCheckedListen(this);
		setAutoMethod(check.isChecked());
		 
		// The dialog displays itself, so callers only need to construct it.
		show();
	}
	
	
	
	
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}

	public void initBtn() {
		setCancelable(false);
		TextView cancel;

		// Stretches the window to full width and clears the decor background so only the layout's
		// own drawing shows.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;

		getWindow().setAttributes(params);
		view = getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);

		cancel = (TextView) findViewById(R.id.CancleButton);
		cancel.setOnClickListener(this);
	}
	
	  
	
	public void okBtn() {
		
	}

	public void onClick(View view) {
		int id = view.getId();
		 
		if (id == R.id.CancleButton) {
			dismiss();
		}
	}

	protected void onStop() {

		super.onStop();

	}

	public void dismiss() {
		super.dismiss();
	}

	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	public void setTitle(int title_id) {
		super.setTitle(title_id);
	}

 
 
	 
	public void onCheck(boolean val) {
		setAutoMethod(val);
		
	}

	public void setAutoMethod(boolean val){
		// With automatic mode on, the manual switch is greyed and made unclickable and
		// Prefs.autoDaylight() is applied; with it off, the switch is clickable again on a
		// transparent background.
		if (val)
		{
			manuel_daylight.setClickable(false);
			manuel_daylight.setBackgroundColor(Color.GRAY);
			Prefs.autoDaylight();
		}else
		{
			manuel_daylight.setClickable(true);
			manuel_daylight.setBackgroundColor(Color.TRANSPARENT);
		}
		// Runs in both branches so the manual switch shows the stored daylight flag, read after
		// Prefs.autoDaylight() in the automatic case.
		manuel_daylight.setChecked(Prefs.getPrefBooleanId(R.string.activate_key_daylight));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

 
 
}
