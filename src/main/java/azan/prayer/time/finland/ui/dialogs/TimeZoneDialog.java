/*
 * Shows a full-screen list of time zones that the user cannot dismiss by touching outside it, and
 * saves the tapped zone as the stored city timezone. The constructor builds the window and looks
 * up the list, then starts the loader task and shows itself. The loader reads the rows and builds
 * the adapter off the main thread, and onPostExecute attaches the adapter and checks the stored
 * zone. A tap converts the row's offset to hours, stores it, calls the refresh callback and
 * dismisses the dialog. setLocationInterface has to be called before the user can tap a row,
 * because onItemClick uses the callback directly.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.interfaces.RefreshInterface;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimeZoneDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    View view = null;
    Activity mContext;
    RefreshInterface mLocationInterface = null;
    public TimeZoneAdapter adapter_timezone;
    private List<String> data = new ArrayList<String>();
    private TextView mTitle;
    private ProgressBar progress_timezone;
    private ListView lv_timezones;
    private ArrayList<Map<String, String>> tzMap ;
    Activity activity;
    @SuppressWarnings("deprecation")
    public TimeZoneDialog(Activity c) {
        super(c);
        RootApplication.refreshLang();
        /** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /** Design the dialog in dialog_time_zone.xml file */
        setContentView(R.layout.dialog_time_zone);
        /* xu ly chung */
        mContext = c;
        // initBtn looks up views, so it has to run after setContentView. It also assigns mTitle
        // before the setTitle overrides use it.
        initBtn();
        lv_timezones = (ListView) findViewById(R.id.list);
        lv_timezones.setOnItemClickListener(this);
        // The task is started only after lv_timezones is assigned, because onPostExecute sets the
        // adapter on it.
        new excuteTimeZone().execute();
        /* hien thi dialog */
        show();
    }

    public void setLocationInterface(Object activity) {
        mLocationInterface = (RefreshInterface) activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Each row's "offset" is text in seconds, and dividing by 3600 gives hours. For example,
        // "7200" becomes 2.0, which is stored as "2.0", and "-12600" becomes -3.5. Taps only
        // arrive after the adapter is attached, and by then tzMap is already filled.
        double  timezone = Double.parseDouble(tzMap.get(position).get("offset"))/3600;
        String time = String.valueOf(timezone);
        Utils.logd(time);
        Prefs.setPrefStringId(R.string.location_key_city_timezone, time);
        mLocationInterface.onRefresh();
        this.dismiss();
    }

    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @SuppressWarnings("deprecation")
    public void initBtn() {
        setCancelable(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is the full screen height minus 100 pixels, so on a 1920-pixel display the
        // dialog is 1820 pixels tall.
        lp.height = displayMetrics.heightPixels - 100;
        getWindow().setAttributes(lp);
        view = getWindow().getDecorView();
        view.setBackgroundResource(android.R.color.transparent);

        // Set title
        mTitle = (TextView) findViewById(R.id.dialog_title);
        // This calls the int overload below, which writes into mTitle, so mTitle must be assigned
        // first.
        setTitle(R.string.zonetime);
        progress_timezone = (ProgressBar) findViewById(R.id.progress_timezone);
        // Set button
        final TextView btnCancel = (TextView) findViewById(R.id.CancleButton);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.CancleButton) {
            dismiss();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int resourceId) {
        super.setTitle(resourceId);
        mTitle.setText(mContext.getResources().getString(resourceId));
    }

    /**
     * Each row map supplies the "cities" and "time_zone" texts, and the item id is simply the row
     * position.
     */
    public class TimeZoneAdapter extends BaseAdapter {
        Context ctx;
        LayoutInflater lInflater;
        ArrayList<Map<String, String>> list;

        public TimeZoneAdapter(Context context,ArrayList<Map<String, String>> list) {
            ctx = context;
            this.list = list;
            lInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // kol-vo elementov
        @Override
        public int getCount() {
            return list.size();
        }

        // elemwent po possitionu
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        // id po possitionu
        @Override
        public long getItemId(int position) {
            return position;
        }

        // pynkt vida
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row view is reused; a new row is inflated only when none is passed in.
            if (view == null) {
                view = lInflater.inflate(R.layout.single_choice_items_2, parent, false);
            }
            ((TextView) view.findViewById(R.id.tv_timezone_cities)).setText(list.get(position).get("cities"));
            ((TextView) view.findViewById(R.id.tv_timezone)).setText(list.get(position).get("time_zone"));
            return view;
        }
    }

    /**
     * Loads the zone list in the background and finds the row that matches the stored timezone,
     * leaving the results in tzMap, adapter_timezone and pos.
     */
    private class excuteTimeZone extends AsyncTask<Void, Void, String> {
        int pos = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_timezone.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(Void... params) {
              try {
                  tzMap = RootApplication.DB.getTimeZones();
                  adapter_timezone = new TimeZoneAdapter(TimeZoneDialog.this.mContext, tzMap);
                  // pos is reset to -1 so that it marks "no match" unless the search below finds a
                  // row.
                  pos = -1;
                  // The stored hour string is parsed and passed through Utils.getGTMSecond, then
                  // turned into text so it can be compared with each row's offset text. The first
                  // equal row wins.
                  String zone = String.valueOf(Utils.getGTMSecond(Double.parseDouble((Prefs.getPrefStringId(R.string.location_key_city_timezone)))));
                  for(int i = 0 ; i< tzMap.size();i++){
                      if(tzMap.get(i).get("offset").equals(zone)){
                          pos = i;
                          break;
                      }
                  }
                  } catch (Exception e) {
                }
                return null;
        }

        @Override
        protected void onPostExecute(String item) {
            super.onPostExecute(item);
            progress_timezone.setVisibility(View.GONE);
            if (adapter_timezone != null) {
                lv_timezones.setAdapter(adapter_timezone);
                // The bounds check skips preselection when no row matched (pos is -1).
                if(pos < tzMap.size() && -1 < pos){
                lv_timezones.setItemChecked(pos, true);
                lv_timezones.setSelection(pos);
                }
            }
        }

    }
}
