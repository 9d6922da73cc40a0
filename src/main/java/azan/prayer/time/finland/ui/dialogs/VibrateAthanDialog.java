/*
 * Shows a dialog where the user picks a vibration pattern for the athan alert from a single-choice
 * list. The constructor builds the window, fills the list from a string array, checks the stored
 * choice and shows itself. Tapping a row plays that pattern as a preview. OK saves the checked
 * position to preferences, while Cancel or back only closes.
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
import azan.prayer.time.finland.ui.interfaces.RefreshInterface;
import azan.prayer.time.finland.utils.AudioHelper;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VibrateAthanDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    View view = null;
    Activity mContext;
    RefreshInterface mRefreshInterface = null;
    SingleChoiceAdapter adapter;
    AudioHelper audio;

    private List<String> data = new ArrayList<String>();
    private TextView mTitle;
    private ListView lv;
    Activity activity;
    public VibrateAthanDialog(Activity c) {
        super(c);

        RootApplication.refreshLang();

        /** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /** Design the dialog in dialog_vibration_type.xml file */
        setContentView(R.layout.dialog_vibration_type);

        /* xu ly chung */
        mContext = c;
        // This must run after setContentView because it looks up views in that layout, and after
        // mContext is set because setTitle(int) reads resources through it.
        initBtn();
        String[] values = mContext.getResources().getStringArray(R.array.vibrate_type_alert_name);
        lv = (ListView) this.findViewById(R.id.list);
        adapter = new SingleChoiceAdapter(c, values);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // The saved preference is used directly as a row index, so it must fall within the range
        // of the string array.
        lv.setItemChecked(Prefs.getPrefIntId(R.string.vibration_athan_type_key), true);
        /* hien thi dialog */
        show();
    }

    public void setRefreshInterface(Object activity) {
        mRefreshInterface = (RefreshInterface) activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // This only previews the pattern; nothing is saved until OK is pressed.
        Utils.vibrate(mContext, Utils.vibateType(position));
    }


    public void onBackPressed() {
        super.onBackPressed();
        // The dialog is not cancelable, so the base call does not close it and dismiss closes it
        // explicitly.
        dismiss();
    }

    public void initBtn() {
        setCancelable(false);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lp);

        view = getWindow().getDecorView();
        view.setBackgroundResource(android.R.color.transparent);

        // Set title
        mTitle = (TextView) findViewById(R.id.dialog_title);
        setTitle(R.string.vibrate_type);

        // Set button
        final TextView btnCancel = (TextView) findViewById(R.id.CancleButton);
        btnCancel.setOnClickListener(this);

        final TextView btnOk = (TextView) findViewById(R.id.OkButton);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.CancleButton) {
            dismiss();
        }
        if (id == R.id.OkButton) {
            okClick();
            dismiss();
        }
    }

    public void okClick() {
        // This stores the row position, which is the same index the constructor uses to restore
        // the check.
        Prefs.setPrefIntId(R.string.vibration_athan_type_key, lv.getCheckedItemPosition());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The window title is hidden, so the layout's own title view shows the text; mTitle must
        // be assigned before any setTitle call.
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int resourceId) {
        super.setTitle(resourceId);
        mTitle.setText(mContext.getResources().getString(resourceId));
    }
}
