/*
 * Shows a full-width dialog listing today's Hijri date as it would read under each day offset from
 * -2 to +2, with the saved offset already checked. Tapping an entry stores its offset in
 * preferences, calls the optional refresh callback, and closes the dialog. The constructor builds
 * and shows the dialog itself, and the callback is only read at click time, so setting it after
 * construction still works.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.jislamic.hijri.HijriCalendar;
import azan.prayer.time.finland.ui.adapters.SingleChoiceAdapter;
import azan.prayer.time.finland.ui.interfaces.RefreshInterface;
import azan.prayer.time.finland.utils.Prefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AdjustHijriDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener{

    private TextView mTitle;

    Activity activity;
    Activity mContext;
    SingleChoiceAdapter adapter;

    private List<String> data = new ArrayList<>();

    View view = null;
    RefreshInterface mRefreshInterface = null;

    public AdjustHijriDialog(Activity context) {
        super(context);
        RootApplication.refreshLang();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_adjust_hijri);

        mContext = context;

        // Must follow setContentView, since initBtn looks up the title and cancel views in that
        // layout.
        initBtn();

        // One entry per offset from -2 to +2 days
        String[] texts = new String[5];
        for (int offset = -2; offset <= 2; offset++) {
            Calendar calendar = Calendar.getInstance();
            HijriCalendar hc = new HijriCalendar(calendar, offset);

            String[] HijriMonthsNames = context.getResources().getStringArray(R.array.hijri_months);
            // Year and day are formatted with the locale named by the number-locale preference, so
            // their digits follow that setting.
            String year = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d", hc.get(Calendar.YEAR));
            String mnth = HijriMonthsNames[hc.get(Calendar.MONTH)];
            String day = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%02d", hc.get(Calendar.DAY_OF_MONTH));

            // Adding 2 maps offsets -2..2 to slots 0..4, so offset -2 fills slot 0.
            texts[offset + 2] = day + " " + mnth + " " + year;
        }

        ListView lv = (ListView) findViewById(R.id.list);
        adapter = new SingleChoiceAdapter(context, texts);
        lv.setAdapter(adapter);

        // The stored offset plus 2 gives the list position, so a saved offset of 1 checks position
        // 3.
        int currentOffset = Prefs.getPrefIntId(R.string.time_hijri_offset) + 2;
        lv.setItemChecked(currentOffset, true);

        lv.setOnItemClickListener(this);

        show();

    }

    /**
     * Null is accepted; any other object that is not a RefreshInterface makes the cast throw
     * ClassCastException.
     */
    public void setRefreshInterface(Object ri) {
        mRefreshInterface = (RefreshInterface) ri;
    }

    public void okBtn() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Reverses the mapping used when building the list: position 0 gives -2 and position 4
        // gives +2.
        int newOffset = i - 2;

        Prefs.setPrefIntId(R.string.time_hijri_offset, newOffset);

        if (mRefreshInterface != null)
            mRefreshInterface.onRefresh();

        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With setCancelable(false) the super call does not close the dialog, so this dismiss is
        // what lets back close it.
        dismiss();
    }

    public void initBtn() {
        this.setCancelable(false);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(wmlp);

        view = getWindow().getDecorView();
        view.setBackgroundResource(android.R.color.transparent);

        mTitle = (TextView) findViewById(R.id.dialog_title);
        // The setTitle(int) override writes into mTitle, so it has to run after the lookup above.
        setTitle(R.string.adjust_hijri);

        TextView cancle = (TextView) findViewById(R.id.CancleButton);
        cancle.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.CancleButton)
            dismiss();
    }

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
