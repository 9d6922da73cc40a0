/*
 * Shows a full-screen dialog for shifting each of six prayer times (Fajr, Shorok, Duhr, Asr,
 * Maghrib, Ichaa) by up to ten minutes either way. The constructor takes the six times from a
 * Prayers instance and wires each row through seekBar. seekBar loads the stored offset, places the
 * slider and, while dragging, keeps the offset label and the shifted clock time up to date.
 * Nothing is written until OK, when okClick stores all six offsets; Cancel and Back just dismiss,
 * and the constructor ends by showing the dialog.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.prayers.Heure;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.ui.views.PrefCheckable;
import azan.prayer.time.finland.utils.Prefs;

import java.util.Locale;

public class AdjustTimeDialog extends Dialog implements android.view.View.OnClickListener{

    private LinearLayout layout_fajr;
    private LinearLayout layout_shorok;
    private LinearLayout layout_maghrib;
    private LinearLayout layout_duhr;
    private LinearLayout layout_asr;
    private LinearLayout layout_ichaa;

    private TextView mTitle;

    View view = null;

    private SeekBar seekbar_fajr;
    private SeekBar seekbar_shorok;
    private SeekBar seekbar_duhr;
    private SeekBar seekbar_asr;
    private SeekBar seekbar_maghrib;
    private SeekBar seekbar_ichaa;

    int period_key;
    int time_key;
    /**
     * Offset limit in minutes: each slider runs from 0 to 2*max_offset, and its progress minus
     * max_offset is the offset, so progress 7 means -3.
     */
    int max_offset = 10;

    Prayers pry = null;

    private Heure Fajr;

    Context mContext;

    public AdjustTimeDialog(Context context) {
        super(context);
        RootApplication.refreshLang();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_adjust_time);

        // Set before setTitle, because setTitle(int) resolves its text through mContext.
        mContext = context;
        mTitle = (TextView) findViewById(R.id.dialog_title);
        setTitle(R.string.prayer_settings_adjust_time_title);

        initBtn();

        pry = new Prayers(false, 0);

        layout_fajr = (LinearLayout) findViewById(R.id.layout_fajr);
        seekbar_fajr = (SeekBar) findViewById(R.id.seekBar_fajr);
        seekBar(pry.Fajr(), seekbar_fajr, R.id.tv_offset_fajr, R.id.tv_time_fajr, R.string.time_adjust_prayer_fajr);

        layout_shorok = (LinearLayout) findViewById(R.id.layout_shorok);
        seekbar_shorok = (SeekBar) findViewById(R.id.seekBar_shorok);
        seekBar(pry.Shurok(), seekbar_shorok, R.id.tv_offset_shorok, R.id.tv_time_shorok, R.string.time_adjust_prayer_shorok);

        layout_duhr = (LinearLayout) findViewById(R.id.layout_duhr);
        seekbar_duhr = (SeekBar) findViewById(R.id.seekBar_duhr);
        seekBar(pry.Duhr(), seekbar_duhr, R.id.tv_offset_duhr, R.id.tv_time_duhr, R.string.time_adjust_prayer_duhr);

        layout_asr = (LinearLayout) findViewById(R.id.layout_asr);
        seekbar_asr = (SeekBar) findViewById(R.id.seekBar_asr);
        seekBar(pry.Asr(), seekbar_asr, R.id.tv_offset_asr, R.id.tv_time_asr, R.string.time_adjust_prayer_asr);

        layout_maghrib = (LinearLayout) findViewById(R.id.layout_maghrib);
        seekbar_maghrib = (SeekBar) findViewById(R.id.seekBar_maghrib);
        seekBar(pry.Maghrib(), seekbar_maghrib, R.id.tv_offset_maghrib, R.id.tv_time_maghrib, R.string.time_adjust_prayer_maghrib);

        layout_ichaa = (LinearLayout) findViewById(R.id.layout_ichaa);
        seekbar_ichaa = (SeekBar) findViewById(R.id.seekBar_ichaa);
        seekBar(pry.Ichaa(), seekbar_ichaa, R.id.tv_offset_ichaa, R.id.tv_time_ichaa, R.string.time_adjust_prayer_ichaa);

        PrefCheckable checkable = (PrefCheckable) findViewById(R.id.checkactivate_adjust_time);

        // Rows start visible or hidden to match the checkbox, then follow each toggle.
        showLayouts(checkable.isChecked());

        checkable.setOnCheckedListen(new PrefCheckable.OnCheckedListen() {
            @Override
            public void onCheck(boolean isChecked) {
                showLayouts(isChecked);
            }
        });


        show();

    }

    /**
     * Binds one prayer row: the stored offset under key_id fills the labels, and the slider maps
     * to that same offset, so okClick can later read it back from the slider alone.
     */
    public void seekBar(final Heure heure, final SeekBar seekBar, final int textView_id, final int time_id, final int key_id) {
        final int prev = Prefs.getPrefIntId(key_id);
        final TextView tv_offset = (TextView) findViewById(textView_id);
        final TextView tv_time = (TextView) findViewById(time_id);
        tv_offset.setText(Integer.toString(prev) + " min");
        tv_time.setText(getTimeOffset(heure, prev));

        seekBar.setMax(max_offset*2); // *2 for negative
        // Shifts the offset into slider range, e.g. a stored -3 becomes progress 7 and +10 becomes
        // 20.
        seekBar.setProgress(prev + max_offset);
        // Attached after setProgress, which is why the starting labels are set directly above.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                int offset = progress - max_offset;
                tv_time.setText(getTimeOffset(heure, offset));
                // Positive offsets get an explicit plus sign; zero and negatives print as they
                // are.
                if (offset > 0)
                    tv_offset.setText("+" + Integer.toString(offset) + " min");
                else
                    tv_offset.setText(Integer.toString(offset) + " min");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }
        });
    }

    /**
     * Converts the time to minutes after midnight, applies the offset and wraps within one day.
     * For example, 23:55 + 10 gives (1435 + 10 + 1440) % 1440 = 5, which is 00:05, and 00:05 - 10
     * gives (5 - 10 + 1440) % 1440 = 1435, which is 23:55. Adding 1440 keeps the sum non-negative,
     * because Java's % keeps the sign of the left operand.
     */
    public String getTimeOffset(Heure heure, int offset) {
        long total_minutes = (heure.getHeure()*60 + heure.getMinute() + offset + 24*60) % (24*60);

        int hours = (int) (total_minutes / 60);
        int minutes = (int) (total_minutes - hours*60);

        // Formatting uses the locale named in the number preference, so the digits follow that
        // setting.
        return String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%02d:%02d", hours, minutes);
    }

    /**
     * Writes all six offsets whether or not the rows are visible.
     */
    public void okClick() {
        Prefs.setPrefIntId(R.string.time_adjust_prayer_fajr, seekbar_fajr.getProgress() - max_offset);
        Prefs.setPrefIntId(R.string.time_adjust_prayer_shorok, seekbar_shorok.getProgress() - max_offset);
        Prefs.setPrefIntId(R.string.time_adjust_prayer_duhr, seekbar_duhr.getProgress() - max_offset);
        Prefs.setPrefIntId(R.string.time_adjust_prayer_asr, seekbar_asr.getProgress() - max_offset);
        Prefs.setPrefIntId(R.string.time_adjust_prayer_maghrib, seekbar_maghrib.getProgress() - max_offset);
        Prefs.setPrefIntId(R.string.time_adjust_prayer_ichaa, seekbar_ichaa.getProgress() - max_offset);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.OkButton) {
            okClick();
            dismiss();
        }

        if (id == R.id.CancleButton)
            dismiss();
    }

    @Override
    public void onBackPressed() {
        // The dialog is non-cancelable, so closing on back depends on this explicit dismiss.
        super.onBackPressed();
        dismiss();
    }

    public void showLayouts(boolean visible) {
        if (visible) {
            layout_fajr.setVisibility(View.VISIBLE);
            layout_shorok.setVisibility(View.VISIBLE);
            layout_duhr.setVisibility(View.VISIBLE);
            layout_asr.setVisibility(View.VISIBLE);
            layout_maghrib.setVisibility(View.VISIBLE);
            layout_ichaa.setVisibility(View.VISIBLE);
        }
        else {
            layout_fajr.setVisibility(View.GONE);
            layout_shorok.setVisibility(View.GONE);
            layout_duhr.setVisibility(View.GONE);
            layout_asr.setVisibility(View.GONE);
            layout_maghrib.setVisibility(View.GONE);
            layout_ichaa.setVisibility(View.GONE);
        }
    }

    /**
     * Must follow setContentView, since it looks up the buttons in that layout; it makes the
     * window fill the screen with a transparent decor background.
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
        dismiss();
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
        mTitle.setText(mContext.getResources().getString(titleId));
    }

}
