/*
 * Shows a full-width, title-less list dialog for choosing the prayer madhab and writes the chosen
 * id to preferences. The constructor builds the layout, checks the stored choice and shows itself,
 * so callers only need to construct it. A row tap saves the matching id from a parallel resource
 * array, asks the parent activity to refresh, then closes. Cancel and back also close it without
 * saving.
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
import azan.prayer.time.finland.ui.adapters.SingleChoiceAdapter;
import azan.prayer.time.finland.ui.settings.activities.TimePrayerActivity;
import azan.prayer.time.finland.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

public class PrayerMadhabDialog extends Dialog  implements  View.OnClickListener , AdapterView.OnItemClickListener{

    Activity activity;
    View view = null;
    TimePrayerActivity parent_activity;
    private TextView mTitle;
    private List<String> data=new ArrayList<String>();
    SingleChoiceAdapter adapter;

    public PrayerMadhabDialog(TimePrayerActivity context) {
        super(context);
        RootApplication.refreshLang();
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // The content view must be set first, because initBtn and the list lookup call
        // findViewById on it.
        setContentView(R.layout.dialog_language);

        parent_activity = context;
        // Runs after parent_activity is assigned, since the setTitle(int) call inside it reads the
        // parent's resources.
        initBtn();


        String[] list_titles = parent_activity.getResources().getStringArray(R.array.prayer_madhab);
        ListView lv = (ListView ) findViewById(R.id.list);
        adapter = new SingleChoiceAdapter(context, list_titles);
        lv.setAdapter(adapter);

        // The stored preference is turned into a row position in the id array, so the title and id
        // arrays must share length and order.
        int pos = Prefs.getArrayId(R.array.id_prayer_madhab,"pref_prayer_setting_madhab");
        lv.setItemChecked(pos,true);
        lv.setOnItemClickListener(this);
        show();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tapped position indexes the id array, so position 2 saves the third id.
        String[] ids = parent_activity.getResources().getStringArray(R.array.id_prayer_madhab);
        Prefs.setPrefString("pref_prayer_setting_madhab",ids[position]);
        // The parent is refreshed before dismissing, so it shows the newly saved madhab.
        parent_activity.refresh();
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, the default back handling does not close it, so
        // dismiss is called explicitly.
        super.onBackPressed();
        dismiss();
    }

    public void initBtn() {
        setCancelable(false);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        //transparant
        view = getWindow().getDecorView();
        // Clearing the window background leaves only the layout's own background visible.
        view.setBackgroundResource(android.R.color.transparent);
        mTitle = (TextView) findViewById(R.id.dialog_title);
        TextView cancle = (TextView) findViewById(R.id.CancleButton);
        cancle.setOnClickListener(this);
        setTitle(R.string.prayer_settings_madhab_title);

    }

    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.CancleButton) {
            dismiss();

        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // mTitle is assigned in initBtn before its setTitle call, so it is not null here.
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        mTitle.setText(parent_activity.getResources().getString(titleId));
    }



}
