/*
 * A full-screen dialog that edits one adhan alert: an on/off checkbox bound to a preference key, a
 * single-choice list of alert types, a volume seek bar and a minutes seek bar. The constructor
 * loads the current preference values into these widgets and then shows the dialog itself. Nothing
 * is saved until OK, when okClick writes type, volume and minutes back and the parent activity
 * refreshes. OK, cancel and back all end in closeDialog, which dismisses, reschedules alerts and
 * stops any preview sound.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.ui.adapters.SingleChoiceAdapter;
import azan.prayer.time.finland.ui.settings.activities.ActivateAlertAdhanActivity;
import azan.prayer.time.finland.ui.views.PrefCheckable;
import azan.prayer.time.finland.utils.AudioHelper;
import azan.prayer.time.finland.utils.Prefs;

public class AlertAdhanDialog extends Dialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	View view = null;
	private TextView mTitle;
	/**
	 * These three ints are resource ids naming preferences, resolved through Prefs both when
	 * loading and when saving.
	 */
	int time_key;
	int type_key;
	int volume_key;
	private LinearLayout layout_type,layout_volume,layout_time;
	private SeekBar seekbar_volume,seekbar_time;
	TextView tv_volume,tv_time;
	ListView lv;
	ActivateAlertAdhanActivity  parent_activity;
	/**
	 * Offset between seek bar progress and minutes: progress 0..29 maps to 1..30 minutes, so a
	 * stored 5 becomes progress 4.
	 */
	int Min_Time=1;
	AudioHelper audio;
	Activity activity;
	public AlertAdhanDialog(ActivateAlertAdhanActivity mContext, int title,
			int key_activate,int type,int volume,int time) {
		super(mContext);
		RootApplication.refreshLang();
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alert_adhan);
		this.parent_activity=mContext;
		// mTitle has to be assigned before setTitle, because the overridden setTitle writes into
		// it.
		mTitle = (TextView) findViewById(R.id.dialog_title);
		setTitle(Prefs.getKeyId(title));
		initBtn();
		
		type_key=type;
		time_key=time;
		volume_key=volume;
		layout_type=(LinearLayout) findViewById(R.id.layout_type_alert);
		layout_volume=(LinearLayout) findViewById(R.id.layout_volume);
		layout_time=(LinearLayout) findViewById(R.id.layout_time);
		
        final PrefCheckable ck = (PrefCheckable)findViewById(R.id.checkactivate);
        ck.setKey(Prefs.getKeyId(key_activate));
        
        // Initial visibility follows the stored checkbox state; the listener below keeps it in
        // sync afterwards.
        showLayouts(ck.isChecked());
        ck.setOnCheckedListen(new PrefCheckable.OnCheckedListen(){
			@Override
			public void onCheck(boolean check){
				showLayouts(check);
			}});

        String[] list_Type=parent_activity.getResources().getStringArray(R.array.alert_type);

		lv=(ListView)findViewById(R.id.list);
		SingleChoiceAdapter adapter = new SingleChoiceAdapter(mContext, list_Type);
		lv.setAdapter(adapter);
		// Finds the stored short type code in alert_type_short and checks that row; okClick relies
		// on alert_type and alert_type_short having the same order.
		int index=Prefs.getArrayId(R.array.alert_type_short, Prefs.getKeyId(type_key));
		lv.setItemChecked(index, true);
		lv.setOnItemClickListener(this);
		// Sizes the list to fit all its rows at once.
		setListViewHeightBasedOnItems(lv);
		

		
		seekbar_volume=(SeekBar)findViewById(R.id.seekBar_volume);
		tv_volume=(TextView)findViewById(R.id.tv_volume);
		// Progress is the volume level itself, 0..15, and is stored unchanged.
		seekbar_volume.setMax(15);
		int vol=Prefs.getPrefIntId(volume_key);
		seekbar_volume.setProgress(vol);
		tv_volume.setText(Integer.toString(vol));
		seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_volume.setText(Integer.toString(progress));
				
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			// Plays a preview only when the user lets go of the thumb; the sound name comes from
			// the chosen alert sound index, so a stored 0 gives "beep1". Each release replaces
			// audio, so closeDialog only cancels the latest preview.
			public void onStopTrackingTouch(SeekBar seekBar) {
				int i=Prefs.getPrefIntId(R.string.alert_sound_key);
				audio = new AudioHelper(parent_activity,AudioManager.STREAM_MUSIC,"beep"+(i+1),seekbar_volume.getProgress());
				audio.play();
			}
		});
		
		seekbar_time=(SeekBar)findViewById(R.id.seekBar_time);
		tv_time=(TextView)findViewById(R.id.tv_time);
		seekbar_time.setMax(30-Min_Time);

		int tme=Prefs.getPrefIntId(time_key);
		seekbar_time.setProgress(tme-Min_Time);
		tv_time.setText(Integer.toString(tme)+" min");
		seekbar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int p=progress+Min_Time;
				tv_time.setText(Integer.toString(p)+" min");
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		
		show();
	}
	
    /**
     * Measures every row with unspecified size specs, sums their heights, adds the dividers
     * between rows and sets that as the list height; e.g. 3 rows of 48px with 2px dividers give
     * 144 + 4 = 148. Returns false when the list has no adapter.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
            return true;

        } else {
            return false;
        }

    }
    
    public void okClick(){
		// Maps the checked row back to its short code through the same array used when loading.
		int position=lv.getCheckedItemPosition();
		String s=Prefs.getArrayItem(R.array.alert_type_short, position);
		Prefs.setPrefStringId(type_key,s);
		Prefs.setPrefIntId(volume_key,seekbar_volume.getProgress());
		// Adds Min_Time back, so progress 4 is saved as 5 minutes.
		Prefs.setPrefIntId(time_key,seekbar_time.getProgress()+Min_Time);
	}
    
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.OkButton){
			okClick();
			// Save first, then refresh, so the parent shows the new values.
			this.parent_activity.refresh();
			closeDialog();
		}
		if(id==R.id.CancleButton){
			closeDialog();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeDialog();
	}

	/**
	 * Alerts are rescheduled on every close, cancel included.
	 */
	public void closeDialog(){
		this.dismiss();
		Alarm.setAlarmAlert(parent_activity);
		if(audio!=null)
			audio.cancel();
	}
	
	//toggle between layouts
	public void showLayouts(boolean b){
		if(b){
			layout_type.setVisibility(View.VISIBLE);
			layout_volume.setVisibility(View.VISIBLE);
			layout_time.setVisibility(View.VISIBLE);
		}else{
			layout_type.setVisibility(View.GONE);
			layout_volume.setVisibility(View.GONE);
			layout_time.setVisibility(View.GONE);
		}
	}

	public void initBtn() {
		// Keeps touches outside the dialog from closing it; back is routed to closeDialog by
		// onBackPressed.
		setCancelable(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		view =getWindow().getDecorView();
		// A transparent decor background lets the layout's own background show across the
		// full-screen window.
		view.setBackgroundResource(android.R.color.transparent);
		TextView cancel=(TextView)findViewById(R.id.CancleButton);
		cancel.setOnClickListener(this);
		
		TextView ok=(TextView)findViewById(R.id.OkButton);
		ok.setOnClickListener(this);
	}

	/**
	 * Same effect as the cancel button.
	 */
	public void onCancleButton(View v) {
		closeDialog();
	}
	
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		this.mTitle.setText(title);
	}
    @Override
	public void setTitle(int title_resId) {
		super.setTitle(title_resId);
		// Resolves the text through the parent activity's resources so the on-screen title matches
		// the window title.
		this.mTitle.setText(this.parent_activity.getResources().getString(title_resId));
	}

}
