/*
 * Shows a full-width dialog that lists the alert sounds from the sound_alert_name string array.
 * Each tapped row plays a preview, and OK saves the checked row index under the alert sound
 * preference. The constructor builds the layout, wires the buttons, checks the saved index and
 * shows itself, so callers only construct it and may register a RefreshInterface to hear about a
 * save. Previews share one AudioHelper field, which is cancelled before each new one starts.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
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

import java.util.ArrayList;
import java.util.List;

public class SoundAlertDialog extends Dialog implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener{

    private ListView lv;
    private TextView mTitle;
    Activity activity;
    View view = null;
    RefreshInterface mRefreshInterface = null;
    private List<String> data = new ArrayList<String>();
    Activity mContext;
    AudioHelper audio;

    SingleChoiceAdapter adapter;
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (audio != null)
            audio.cancel();
        audio = new AudioHelper(mContext, AudioManager.STREAM_MUSIC, "beep" + (i + 1), 9);
        audio.play();
    }

    public SoundAlertDialog(Activity context) {
        super(context);
        RootApplication.refreshLang( );
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_sound_alert);
        mContext = context;

        initBtn();

        String[] list = mContext.getResources().getStringArray(R.array.sound_alert_name);
        lv = (ListView)this.findViewById(R.id.list);
        adapter = new  SingleChoiceAdapter(context, list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // Restores the saved index so the dialog opens with the current choice checked. okClick
        // writes the checked index back under the same key.
        lv.setItemChecked(Prefs.getPrefIntId(R.string.alert_sound_key), true);
        show();
    }

    /**
     * The argument must implement RefreshInterface, or the cast throws ClassCastException. okClick
     * calls it after the new index is stored.
     */
    public void setRefreshInterface(Object context) {
        mRefreshInterface = (RefreshInterface) context;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    /**
     * This must run after setContentView because it looks up views in that layout. It also assigns
     * mTitle before calling setTitle, which writes into mTitle.
     */
    public void initBtn() {
        setCancelable(false);
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(param);
        view = getWindow().getDecorView();
        view.setBackgroundResource(android.R.color.transparent);

        mTitle = (TextView)findViewById(R.id.dialog_title);
        setTitle(R.string.choose_sound);

        TextView tv = (TextView)findViewById(R.id.CancleButton);
        tv.setOnClickListener(this);

        tv = (TextView)findViewById(R.id.OkButton);
        tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int _id = v.getId();
        if(_id == R.id.CancleButton) {
            dismiss();
        }
        if(_id == R.id.OkButton) {
            okClick();
            dismiss();
        }
    }

    public void okClick(){
        Prefs.setPrefIntId(R.string.alert_sound_key, lv.getCheckedItemPosition());
        if (mRefreshInterface != null)
            mRefreshInterface.onRefresh();
    }

    @Override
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
