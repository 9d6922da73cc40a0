/*
 * Shows a full-screen dialog that switches periodic location updates on or off and sets how often
 * they run. The constructor builds the views, shows or hides the options to match the checkbox,
 * and marks the list row that matches the stored interval. Cancel, back, unchecking the box and
 * picking a row all end in closeDialog, which schedules or cancels the repeating location alarm to
 * match the checkbox and then dismisses. initBtn must run before setTitle or showLayouts, because
 * both use views that it looks up.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.ui.adapters.SingleChoiceAdapter;
import azan.prayer.time.finland.ui.views.PrefCheckable;
import azan.prayer.time.finland.utils.Prefs;

public class LocationUpdateDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView mTitle;
	private LinearLayout layout_update;
	Context ctx;

	private PrefCheckable check;
	 
	int update_time;
	private ListView lv;
	private SingleChoiceAdapter adapter;
	
	public LocationUpdateDialog(Context context) {
		super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_location_update);

		this.ctx = context;

		initBtn();
		check=(PrefCheckable)findViewById(R.id.checkactivate);
		
		// When the box starts unchecked, this call already goes through closeDialog and cancels
		// the alarm.
		showLayouts(check.isChecked());
		
		check.setOnCheckedListen(new PrefCheckable.OnCheckedListen() {
			
			@Override
			public void onCheck(boolean val) {
				showLayouts(val);
				
			}
		});
		
		setTitle(R.string.location_update);

		update_time = Prefs.getPrefIntId(R.string.location_key_time_update);
		String[] options = ctx.getResources().getStringArray(R.array.update_location_time);
		lv = (ListView) findViewById(R.id.list);
		adapter = new SingleChoiceAdapter(context, options);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		// The stored number is turned back into text and looked up in the value array to find the
		// row; a stored value equal to that array's third entry checks the third option.
		lv.setItemChecked(
				Prefs.getIndexArrayFromVal(R.array.update_location_time_val,String.valueOf(Prefs.getPrefIntId(R.string.location_key_time_update))),
				true);

		show();
	}
	

	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.OkButton) {
			okClick();
			closeDialog();
		}
		if (id == R.id.CancleButton) {
			closeDialog();
		}
	}

 

	/**
	 * Because the dialog is not cancelable, super.onBackPressed does not close it, so closeDialog
	 * does the dismissing.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		closeDialog();
	}

	/**
	 * On every close, the alarm follows the checkbox alone.
	 */
	public void closeDialog()
	{
		 
		if (check.isChecked())
		{
			Alarm.setRepeatAlarmLocation(ctx);
		}else
		{
			Alarm.cancelAlarmLocation(ctx);
		}
		dismiss();
	}
	
	public void okClick() {

	}

	public void showLayouts(boolean val) {
		if (val) {
			layout_update.setVisibility(View.VISIBLE);
		} else {
			layout_update.setVisibility(View.GONE);
			closeDialog();
		}
	}

	public void initBtn() {
		setCancelable(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;

		getWindow().setAttributes(params);
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		layout_update = (LinearLayout) findViewById(R.id.layout_update);
		final TextView cancle_button = (TextView) findViewById(R.id.CancleButton);
		final TextView ok_button = (TextView) findViewById(R.id.OkButton);
		cancle_button.setOnClickListener(this);
		ok_button.setOnClickListener(this);
		// A choice is saved as soon as its row is clicked, so no confirm step is shown.
		ok_button.setVisibility(View.GONE);

	}

	public void onCancleButton(View view) {
		closeDialog();
	}

	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}

	/**
	 * The window title bar is removed, so the text is copied into the layout's own title view.
	 */
	public void setTitle(int title_id) {
		super.setTitle(title_id);
		mTitle.setText(ctx.getResources().getString(title_id));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the value array, which is read in step with the label array; the
		// entry is parsed as an int, so a non-numeric entry would throw NumberFormatException.
		Prefs.setPrefIntId(R.string.location_key_time_update,
				Integer.parseInt(ctx.getResources().getStringArray(R.array.update_location_time_val)[position]));
		closeDialog();
	}
}
