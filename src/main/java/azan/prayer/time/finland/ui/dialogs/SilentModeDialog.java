/*
 * Shows a full-screen dialog where the user switches a silent-mode section on or off and picks two
 * minute values with seek bars. The constructor builds the whole dialog and shows it itself. It
 * wires the buttons, binds the checkbox to a preference key and loads both stored integers into
 * the seek bars. Toggling the checkbox shows or hides both seek-bar rows at once. OK writes the
 * seek-bar values to Prefs, asks the parent SilentModeActivity to refresh, then dismisses; Cancel
 * and Back dismiss without writing them.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.settings.activities.SilentModeActivity;
import azan.prayer.time.finland.ui.views.PrefCheckable;
import azan.prayer.time.finland.utils.Prefs;

public class SilentModeDialog extends Dialog implements android.view.View.OnClickListener, android.widget.AdapterView.OnItemClickListener {

    private TextView mTitle;
    int period_key;
    int time_key;
    private LinearLayout layout_time;
    private LinearLayout layout_period;
    private SeekBar seekbar_time;
    private TextView tv_time;
    private SeekBar seekbar_period;
    private TextView tv_period;
    View view = null;
    SilentModeActivity parent_activity;

    public SilentModeDialog(SilentModeActivity parent_activity, int title_id, int keyMainSection, int keytime, int keyperiod) {
        super(parent_activity);
        RootApplication.refreshLang( );
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_silent_mode);
        // parent_activity and mTitle must be assigned before the setTitle call below, because both
        // setTitle overrides read them.
        this.parent_activity = parent_activity;

        mTitle = (TextView)findViewById(R.id.dialog_title);

        setTitle(Prefs.getKeyId(title_id));

        initBtn();
        this.time_key = keytime;
        this.period_key = keyperiod;

        layout_time = (LinearLayout)findViewById(R.id.layout_time);
        layout_period = (LinearLayout)findViewById(R.id.layout_period);

        final PrefCheckable chkActivate = (PrefCheckable)findViewById(R.id.checkactivate);
        // The checkbox's checked state comes from the preference named by keyMainSection, so the
        // initial showLayouts call matches what was stored.
        chkActivate.setKey(Prefs.getKeyId(keyMainSection));

        showLayouts(chkActivate.isChecked());

        chkActivate.setOnCheckedListen(new PrefCheckable.OnCheckedListen() {
            @Override
            public void onCheck(boolean checked) {
                showLayouts(checked);
            }
        });

        seekbar_time = (SeekBar)findViewById(R.id.seekBar_time);
        tv_time = (TextView)findViewById(R.id.tv_time);
        // Progress ranges from 0 to 30 and is shown as-is, so stored value 10 reads "10 min".
        seekbar_time.setMax(30);
        int min_time = Prefs.getPrefIntId(time_key);
        seekbar_time.setProgress(min_time);
        tv_time.setText(Integer.toString(min_time) + " min");

        seekbar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_time.setText(Integer.toString(progress) + " min");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        seekbar_period = (SeekBar)findViewById(R.id.seekBar_period);
        tv_period = (TextView)findViewById(R.id.tv_period);
        // Progress ranges from 0 to 59 but is shown with one added, so the label spans 1 to 60
        // min; a stored 14 reads "15 min". The stored value stays zero-based.
        seekbar_period.setMax(59);
        int min_period = Prefs.getPrefIntId(period_key);
        seekbar_period.setProgress(min_period);
        tv_period.setText(Integer.toString(min_period + 1) + " min");

        seekbar_period.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_period.setText(Integer.toString(progress + 1) + " min");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // The dialog shows itself, so callers only construct it.
        show();
    }

    /**
     * Saves the raw progress values; the period is saved zero-based, matching how it is read back
     * in the constructor.
     */
    public void okClick(){

        Prefs.setPrefIntId(period_key, seekbar_period.getProgress());
        Prefs.setPrefIntId(time_key, seekbar_time.getProgress());

    }

    @Override
    public void onClick(View v) {
        int _id = v.getId();
        if(_id == R.id.OkButton) {
            okClick();
            // The parent refreshes only after both values are written, so it reads the new
            // settings.
            parent_activity.refresh();
            dismiss();
        }
        if(_id == R.id.CancleButton) {
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // setCancelable(false) in initBtn makes the base back handling skip cancelling, so the
        // explicit dismiss is what closes the dialog. No seek-bar values are saved on this path.
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    public void showLayouts(boolean is_checked){
        if (is_checked){
            layout_period.setVisibility(View.VISIBLE);
            layout_time.setVisibility(View.VISIBLE);
        }
        else{
            layout_period.setVisibility(View.GONE);
            layout_time.setVisibility(View.GONE);
        }
    }

    /**
     * Also makes the dialog non-cancelable and stretches its window to fill the screen. The decor
     * background becomes transparent, so only the layout's own views are drawn.
     */
    public void initBtn() {
        setCancelable(false);
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        param.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(param);
        view = getWindow().getDecorView();
        view.setBackgroundResource(android.R.color.transparent);

        TextView tv = (TextView)findViewById(R.id.CancleButton);
        tv.setOnClickListener(this);

        tv = (TextView)findViewById(R.id.OkButton);
        tv.setOnClickListener(this);
    }

    public void onCancleButton(View view) {
        dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Resolves the text through the parent activity's resources, so parent_activity must be
        // set before this runs.
        mTitle.setText(parent_activity.getResources().getString(titleId));
    }
}
