/*
 * Shows a full-screen settings dialog for one adhan alert. A checkbox bound to a preference shows
 * or hides a type list and a volume slider. The constructor takes preference ids for the title,
 * checkbox, type, volume, sound position, path and source, builds the views, loads the stored
 * values and calls show() itself, so creating the object displays it. Moving the volume slider
 * previews the sound named by the path and source preferences. OK stores the type and volume,
 * refreshes a known parent activity and closes, and every close goes through closeDialog, which
 * reschedules the adhan alarms and stops the preview.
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

import azan.prayer.time.finland.PrayerTimesActivity;
import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.ui.adapters.SingleChoiceAdapter;
import azan.prayer.time.finland.ui.settings.activities.ActivateAdhanActivity;
import azan.prayer.time.finland.ui.views.PrefCheckable;
import azan.prayer.time.finland.ui.views.SettingExpandable;
import azan.prayer.time.finland.utils.AudioHelper;
import azan.prayer.time.finland.utils.Prefs;

public class ActivateAdhanDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener{

    private LinearLayout layout_volume;
    private LinearLayout layout_type;

    private TextView mTitle;

    Activity activity;

    View view = null;

    private SeekBar seekbar_volume;
    private SeekBar seekbar_time;
    private TextView tv_time;
    int Min_Time = 1;

    TextView tv_volume;

    ListView lv;

    AudioHelper audio = null;

    /**
     * These are preference ids, kept as given: position, path and source are passed to
     * SoundAthanDialog, and path and source also feed the preview, while type_key and volume_key
     * name where okClick stores the choice.
     */
    int position_id;
    int path_id;
    int source_id;
    int type_key;
    int volume_key;

    Activity parent_activity;

    public ActivateAdhanDialog(Activity context, int title_key, int checkable_key, int type_key, int volume_key, int position_id, int path_id, int source_id) {
        super(context , R.style.PauseDialog);
        RootApplication.refreshLang();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_adhan);
        // Assigned before setTitle below, because setTitle(int) resolves its text through
        // parent_activity's resources.
        this.parent_activity = context;

        // Looked up before any setTitle call, since both overrides write into this header view
        // while the window title feature is off.
        mTitle = (TextView) findViewById(R.id.dialog_title);
        setTitle(Prefs.getKeyId(title_key));

        initBtn();

        this.position_id = position_id;
        this.path_id = path_id;
        this.source_id = source_id;
        this.type_key = type_key;
        this.volume_key = volume_key;

        layout_type = (LinearLayout) findViewById(R.id.layout_type_alert);
        layout_volume = (LinearLayout) findViewById(R.id.layout_volume);

        SettingExpandable sett = (SettingExpandable) findViewById(R.id.soundAlhan);
        sett.setOnClickListener(this);

        PrefCheckable checkable = (PrefCheckable) findViewById(R.id.checkactivate);
        checkable.setKey(Prefs.getKeyId(checkable_key));

        // Visibility follows the stored checkbox state on open and then each toggle.
        showLayouts(checkable.isChecked());

        checkable.setOnCheckedListen(new PrefCheckable.OnCheckedListen() {
            @Override
            public void onCheck(boolean isChecked) {
                showLayouts(isChecked);
            }
        });

        String[] array = parent_activity.getResources().getStringArray(R.array.athan_type);

        lv = (ListView) findViewById(R.id.list);
        SingleChoiceAdapter adap = new SingleChoiceAdapter(context, array);
        lv.setAdapter(adap);

        // The preference holds a short code, and its index in athan_type_short selects the row in
        // the athan_type list, so both arrays must list entries in the same order.
        int i = Prefs.getArrayId(R.array.athan_type_short, Prefs.getKeyId(this.type_key));
        lv.setItemChecked(i, true);
        lv.setOnItemClickListener(this);

        setListViewHeightBasedOnItems(lv);

        seekbar_volume = (SeekBar) findViewById(R.id.seekBar_volume);
        tv_volume = (TextView) findViewById(R.id.tv_volume);

        // Volume is a step from 0 to 15, stored as is and handed straight to AudioHelper.
        seekbar_volume.setMax(15);

        int prv = Prefs.getPrefIntId(this.volume_key);
        seekbar_volume.setProgress(prv);
        tv_volume.setText(Integer.toString(prv));

        // The listener is attached after the initial setProgress, so opening the dialog does not
        // start a preview.
        seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_volume.setText(Integer.toString(progress));

                // Read again on every change, so the preview uses whatever the preferences hold at
                // that moment.
                String path = Prefs.getPrefStringId(ActivateAdhanDialog.this.path_id);
                String source = Prefs.getPrefStringId(ActivateAdhanDialog.this.source_id);

                // Preview the selected adhan at the chosen volume
                if (audio == null) {
                    audio = new AudioHelper(parent_activity, AudioManager.STREAM_MUSIC, "azan3", seekbar_volume.getProgress());
                    audio.setUriString(path, source);
                    audio.play();
                } else {
                    // While a preview is still playing only its volume changes; once it has
                    // stopped, it is given the current path and source and restarted.
                    if (!audio.getMediaPlayer().isPlaying()) {
                        audio.setUriString(path, source);
                        audio.play();
                    }

                    audio.setVolume(seekbar_volume.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        show();

    }

    /**
     * Sets the list's height to the sum of its rows plus dividers, so every row shows at full
     * height without the list scrolling on its own; for example, three 48 px rows with 1 px
     * dividers give 48*3 + 1*2 = 146. Returns false and leaves the layout untouched when the list
     * has no adapter.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                // Both specs are 0, meaning UNSPECIFIED, so each row reports its natural height.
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

    /**
     * Maps the checked row back to its short code and stores it with the slider volume; the alert
     * checkbox writes its own preference and is not touched here.
     */
    public void okClick() {
        int i = lv.getCheckedItemPosition();

        String arr = Prefs.getArrayItem(R.array.athan_type_short, i);
        Prefs.setPrefStringId(this.type_key, arr);

        Prefs.setPrefIntId(this.volume_key, seekbar_volume.getProgress());
    }

    public void onSoundAlhan() {
        new SoundAthanDialog(this.parent_activity, this.position_id, this.path_id, this.source_id);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.OkButton) {
            okClick();

            // Only these two parent types get a refresh; with any other parent, the new values are
            // just saved.
            if (parent_activity instanceof ActivateAdhanActivity) {
                ((ActivateAdhanActivity) parent_activity).refresh();
            }

            if (parent_activity instanceof PrayerTimesActivity) {
                ((PrayerTimesActivity) parent_activity).refresh();
            }

            closeDialog();
        }

        // Cancel skips okClick, so nothing is saved, but closeDialog still reschedules the alarms.
        if (id == R.id.CancleButton)
            closeDialog();

        if (id == R.id.soundAlhan) {
            onSoundAlhan();
        }
    }

    @Override
    public void onBackPressed() {
        // initBtn makes the dialog non-cancelable, so the framework's back handling does not close
        // it; closeDialog does the dismissal.
        super.onBackPressed();
        closeDialog();
    }

    /**
     * Reschedules the adhan alarms with whatever is stored now and stops any preview that is
     * playing.
     */
    public void closeDialog() {
        this.dismiss();
        Alarm.setAlarmAdhan(parent_activity);

        if (audio != null)
            audio.cancel();
    }


    public void showLayouts(boolean visible) {
        if (visible) {
            layout_type.setVisibility(View.VISIBLE);
            layout_volume.setVisibility(View.VISIBLE);
        }
        else {
            layout_type.setVisibility(View.GONE);
            layout_volume.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty: the ListView keeps the checked row itself, and okClick reads it.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Must run after setContentView, since it looks up the buttons in that layout; it stretches
     * the window to fill the screen and clears the decor background so the layout draws its own.
     */
    public void initBtn() {
        this.setCancelable(false);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(wmlp);

        view = getWindow().getDecorView();
        view.setBackgroundResource(android.R.color.transparent);

        TextView cancle = (TextView) findViewById(R.id.CancleButton);
        cancle.setOnClickListener(this);

        TextView okBtn = (TextView) findViewById(R.id.OkButton);
        okBtn.setOnClickListener(this);
    }

    public void onCancleButton(View view) {
        closeDialog();
    }

    /**
     * Mirrors the title into the header view, which stands in for the hidden window title.
     */
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        mTitle.setText(parent_activity.getResources().getString(titleId));
    }

}
