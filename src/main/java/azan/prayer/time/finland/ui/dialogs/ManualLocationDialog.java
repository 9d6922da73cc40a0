/*
 * Lets the user pick a country and then one of its cities from lists loaded from the app database,
 * and saves the choice as the location. The constructor wires the views through initBtn, shows the
 * city tab, and starts two background tasks. One loads the countries and the other loads the
 * cities of the saved country id, and each task pre-checks the saved entry. Tapping a country
 * clears the city and reloads the city list for it, while each search box filters its list as the
 * user types. On OK, onOkClick writes the chosen entries to Prefs, turns off the active location
 * update, cancels the location alarm and calls onRefresh on the registered RefreshInterface.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.ui.interfaces.RefreshInterface;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class ManualLocationDialog extends Dialog  implements  View.OnClickListener , AdapterView.OnItemClickListener{


    private TextView mTitle;
    private ListView listView_country;
    private TextView btn_city;
    private TextView btn_country;
    private RelativeLayout country_ly;
    private RelativeLayout city_ly;
    private ListView listView_city;
    Activity activity;
    View view = null;
    RefreshInterface mLocationInterface = null;
    Activity mContext;
    /**
     * Rows are maps read by key ("id", "name", and for cities also "lat", "lon", "alt", "tzone").
     * The cities list is replaced on every excuteCity run.
     */
    ArrayList<Map<String, String>> pays = null;
    ArrayList<Map<String, String>> cities = null;
    /**
     * The entries saved on OK. They are filled from the stored ids when a list finishes loading,
     * or by a tap on a row.
     */
    Map<String, String> current_country = null;
    Map<String, String> current_city = null;
    private ProgressBar progress_country;
    private ProgressBar progress_city;
    /**
     * Both adapters stay null until their background task builds them, which is why the text
     * watchers check for null before filtering.
     */
    LocationAdapter adapter_country = null;
    LocationAdapter adapter_city = null;






    private EditText edit_search_country;
    private EditText edit_search_city;

    /**
     * setContentView must come before initBtn because initBtn looks up views, and initBtn must
     * come before setTitle because the setTitle overrides write to mTitle, which initBtn assigns.
     */
    public ManualLocationDialog(Activity context) {
        super(context);
        RootApplication.refreshLang();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_manual_location);


        mContext  = context;

        initBtn();

        setTitle(R.string.city);



        // Each text change re-filters the country adapter from its full list, so deleting
        // characters widens the results again.
        edit_search_country.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (adapter_country!=null)
                    adapter_country.filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });




        edit_search_city.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (adapter_city!=null)
                    if (s!=null)
                        adapter_city.filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The dialog shows itself, so a caller only creates it and then calls setLocationInterface
        // before the user can tap OK.
        show();
    }


    /**
     * The argument is cast to RefreshInterface here, so an object that does not implement it
     * throws ClassCastException at this call.
     */
    public void setLocationInterface(Object object)
    {
        mLocationInterface = (RefreshInterface) object;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    public void onOkClick()
    {


        // update LOCATION
        if (current_country!=null && current_city!=null) {
            // The country is written only when a city is also chosen. For example, tapping a new
            // country sets current_city to null, and pressing OK then leaves the stored country
            // and city unchanged and only clears the active-update flag.
            Prefs.setPrefStringId(R.string.location_key_country_id, current_country.get("id"));
            Prefs.setPrefStringId(R.string.location_key_country_name, current_country.get("name"));
            Prefs.setPrefStringId(R.string.location_key_country_p, current_country.get("p"));
        }
        if (current_city!=null) {

            Prefs.setPrefStringId(R.string.location_key_city_id, current_city.get("id"));
            Prefs.setPrefStringId(R.string.location_key_city_name, current_city.get("name"));
            Prefs.setPrefStringId(R.string.location_key_city_lat, current_city.get("lat"));
            Prefs.setPrefStringId(R.string.location_key_city_lon, current_city.get("lon"));
            // The same coordinates are also written under the gps keys, so both sets of stored
            // coordinates point to the chosen city.
            Prefs.setPrefStringId(R.string.location_key_city_lat_gps, current_city.get("lat"));
            Prefs.setPrefStringId(R.string.location_key_city_lon_gps, current_city.get("lon"));
            Prefs.setPrefStringId(R.string.location_key_city_alt, current_city.get("alt"));
            Prefs.setPrefStringId(R.string.location_key_city_timezone, current_city.get("tzone"));
        }
        // A manual choice switches off the active location update and cancels the location alarm
        // before the listener refreshes.
        Prefs.setPrefBooleanId(R.string.location_key_active_update, false);
        Alarm.cancelAlarmLocation(mContext);
        mLocationInterface.onRefresh();
    }

    @Override
    public void onClick(View v) {

        // OK saves the selection before dismissing, while Cancel dismisses without saving. The tab
        // buttons only switch which list is visible.
        int i = v.getId();
        if (i == R.id.OkButton) {
            onOkClick();
            dismiss();

        }
        if (i == R.id.CancleButton) {
            dismiss();

        }
        if (i == R.id.btn_country) {
            onCountry();

        }
        if (i == R.id.btn_city) {
            onCity();

        }
    }




    /**
     * Marks the left tab as selected and shows only the country panel. onCity does the reverse.
     */
    public void onCountry() {
        btn_country.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_left_selected));
        btn_city.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_right));
        country_ly.setVisibility(View.VISIBLE);
        city_ly.setVisibility(View.GONE);

    }

    public void onCity() {
        btn_country.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_left));
        btn_city.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_right_selected));
        country_ly.setVisibility(View.GONE);
        city_ly.setVisibility(View.VISIBLE);

    }


    /**
     * The window has no title feature, so both setTitle overrides also copy the text into the
     * layout's own title view.
     */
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

    /**
     * Sets up the window (not cancelable, full screen, full width, transparent decor), binds the
     * views, and starts loading the data.
     */
    public void initBtn() {
        setCancelable(false);


        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is the screen height in pixels minus 100. For example, a 1920 px high screen
        // gives a 1820 px dialog.
        lp.height = metrics.heightPixels - 100 ;
        getWindow().setAttributes(lp);
        //transparant
        view = getWindow().getDecorView();
        // Making the decor view transparent lets the layout's own background shape show instead of
        // the default dialog frame.
        view.setBackgroundResource(android.R.color.transparent);
        mTitle = (TextView) findViewById(R.id.dialog_title);
        TextView cancle = (TextView) findViewById(R.id.CancleButton);
        cancle.setOnClickListener(this);
        TextView ok = (TextView) findViewById(R.id.OkButton);
        ok.setOnClickListener(this);


        btn_country  = (TextView) findViewById(R.id.btn_country);
        btn_country.setOnClickListener(this);
        btn_city  = (TextView) findViewById(R.id.btn_city);
        btn_city.setOnClickListener(this);
        country_ly = (RelativeLayout)findViewById(R.id.country_ly);
        city_ly = (RelativeLayout)findViewById(R.id.city_ly);


        progress_country = (ProgressBar) findViewById(R.id.progress_country);
        progress_city= (ProgressBar) findViewById(R.id.progress_city);

        edit_search_country = (EditText) findViewById(R.id.edit_search_country);
        edit_search_country.setHint(ArabicUtilities.reshapeSentence(R.string.search));
        edit_search_city = (EditText) findViewById(R.id.edit_search_city);
        edit_search_city.setHint(ArabicUtilities.reshapeSentence(R.string.search));



        listView_country = (ListView) findViewById(R.id.list_country);
        listView_country.setOnItemClickListener(this);
        listView_city = (ListView) findViewById(R.id.list_city);
        listView_city .setOnItemClickListener(this);


        Utils.logd(getClass().getSimpleName() + ":" + "initBtn");

        // The city tab opens first. The country and city lists load at the same time, and the city
        // list is loaded for the stored country id.
        onCity();
        new excuteCountry().execute();
        new excuteCity().execute(Prefs.getPrefStringId(R.string.location_key_country_id));



    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // This dialog listens to both lists, so the parent list id tells which one was tapped.
        switch (parent.getId()) {
            case R.id.list_country:
                // The position indexes the adapter's filtered rows, so getItem returns the row
                // actually shown even while a search is active.
                current_country = adapter_country.getItem(position);
                // The old city belonged to the previous country, so it is cleared and the city
                // list is reloaded for the new country id.
                current_city = null;
                adapter_country.setChecked(position);
                new excuteCity().execute(adapter_country.getItem(position).get("id"));
                break;
            case R.id.list_city:
                current_city = adapter_city.getItem(position);
                adapter_city.setChecked(position);
                break;

        }
    }


    /**
     * Loads all countries off the UI thread, then attaches the adapter and checks and scrolls to
     * the stored country on the UI thread.
     */
    private class  excuteCountry  extends AsyncTask<Void,Void,String> {
        /**
         * The index of the stored country in pays, or -1 when it is not found.
         */
        int pos=0;
        @Override protected void onPreExecute() {
            super.onPreExecute();
            Utils.logd(getClass().getSimpleName()+":onPreExecute");
            progress_country.setVisibility(View.VISIBLE);
        }
        @Override protected String doInBackground(Void... arg0) {
            try {
                Utils.logd(getClass().getSimpleName()+":doInBackground");
                // This runs on a worker thread and writes the shared fields pays and
                // adapter_country, which are read later in onPostExecute.
                pays = RootApplication.DB.getPays();
                pos=-1;
                String pays_id = Prefs.getPrefStringId(R.string.location_key_country_id);
                Utils.logd(getClass().getSimpleName()+":doInBackground:"+pays_id + " " + pays.size());
                for (int i=0; i<pays.size(); i++) {
                    // The first row whose id equals the stored id wins. For example, if the stored
                    // id is "7" and the third row has id "7", pos becomes 2.
                    if (pays.get(i).get("id").equals(pays_id)) {
                        pos = i;
                        break;
                    }
                }
                Utils.logd(getClass().getSimpleName()+":doInBackground:"+pays.size());
                adapter_country = new LocationAdapter(mContext, pays);
            }
            catch (Exception e) {
                Utils.logd(getClass().getSimpleName()+":doInBackground:Catch"+e);
            }
            return null;
        }
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progress_country.setVisibility(View.GONE);
            if (adapter_country!=null) {
                listView_country.setAdapter(adapter_country);

                // The setup is skipped when pos is -1, meaning no stored country is present in the
                // loaded list.
                if (pos<pays.size() && -1<pos) {
                    adapter_country.setChecked(pos);
                    current_country = adapter_country.getItem(pos);
                    listView_country.setSelection(pos);
                }
            }

        } }




    /**
     * Loads the cities of the country id given in params[0], then checks and scrolls to the stored
     * city if that city is in the list.
     */
    private class  excuteCity  extends AsyncTask<String,Void,String> {
        int pos=0;
        @Override protected void onPreExecute() {
            super.onPreExecute();
            progress_city.setVisibility(View.VISIBLE);
        }
        @Override protected String doInBackground(String... params) {
            try {
                // A new adapter replaces the old one. Any search text already typed is not applied
                // to the new list until the next edit.
                cities = RootApplication.DB.getVilles(params[0]);
                adapter_city = new LocationAdapter(mContext, cities);
            }
            catch (Exception e) {
                // On failure the task returns before the search, so pos stays 0. onPostExecute
                // still runs and uses whatever adapter_city holds.
                return null;
            }
            pos=-1;
            String city_id = Prefs.getPrefStringId(R.string.location_key_city_id);
            // This matches the stored city id the same way the country task matches the country
            // id.
            for(int i=0; i<cities.size(); i++) {
                if (cities.get(i).get("id").equals(city_id)) {
                    pos = i;
                    break;
                }
            }
            return null;
        }
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progress_city.setVisibility(View.GONE);
            if (adapter_city!=null) {
                listView_city.setAdapter(adapter_city);

                // When the saved city is found, it becomes the current selection before any tap,
                // so OK without a tap saves it again.
                if (pos<cities.size() && -1<pos) {
                    current_city = adapter_city.getItem(pos);
                    listView_city.setSelection(pos);
                    adapter_city.setChecked(pos);
                }
            }

        } }


    /**
     * list holds every entry and data holds the currently visible subset. checked_id marks the
     * selected row by its id rather than its position, so the check follows the entry through
     * filtering.
     */
    private class LocationAdapter extends BaseAdapter {
        private String charText_filter = "";

        Context ctx;
        LayoutInflater lInflater;
        ArrayList<Map<String, String>>  data;
        ArrayList<Map<String, String>> list;

        public String checked_id = "";

        public LocationAdapter(Context context,  ArrayList<Map<String, String>> l) {
            this.ctx = context;
            list = l;
            data = new ArrayList<Map<String, String>>();
            data.addAll(list);
            lInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * pos is a position in the visible data, and the id of that row becomes the checked one.
         */
        public void setChecked(int pos)  {
            checked_id = getItem(pos).get("id");
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return data.get(position);
        }

        public String getID(int position) {
            return getItem(position).get("id");
        }


        /**
         * This returns the position in the filtered data, not the entry's "id" value.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View view, final ViewGroup parent) {

            // Recycled row views are reused. The ListView's check state for this position is
            // recomputed from checked_id on every bind.
            if (view == null) {
                view = lInflater.inflate(R.layout.single_choice_items_right, parent, false);
            }

            ((ListView) parent).setItemChecked(position,getID(position).equals(checked_id));

            String text = data.get(position).get("name");
            Spannable wordtoSpan = new SpannableString(text);


            // highlight the part of the name that matches the filter
            if (charText_filter.length() != 0) {
                // The first match in the lower-cased name is coloured red. For example, the name
                // "Helsinki" with filter "sin" gives start 3, so characters 3 to 5 are coloured.
                Locale locale = new Locale("en");
                int start = text.toLowerCase(locale).indexOf(charText_filter);
                wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), start, start + charText_filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            TextView txtview = (TextView)view.findViewById(R.id.singleitem_text);
            txtview.setText(wordtoSpan);

            return view;
        }


        /**
         * Marks the given id as checked and checks the matching position in the parent list.
         */
        private class MyOnClickListener implements View.OnClickListener {
            int position= -1;
            String id = "";
            ViewGroup parent = null;
            public MyOnClickListener(ViewGroup parent, int position, String id){
                this.position=position;
                this.id=id;
                this.parent = parent;

            }
            @Override
            public void onClick(View v) {
                checked_id = id;
                ((ListView) parent).setItemChecked(position,true);
            }
        }


        /**
         * The query is lower-cased and any name containing it at any point is kept. For example,
         * "HEL" keeps "Helsinki" and "Bethel". An empty query restores every entry.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(new Locale("fr"));
            charText_filter = charText;

            // data is rebuilt from the full list each time, so each query is matched against all
            // entries and not against the previous result.
            data.clear();
            if (charText.length() == 0) {
                data.addAll(list);
            } else {
                for (Map<String, String> wp : list) {
                    if (wp.get("name").toLowerCase(new Locale("fr")).contains(charText)) {
                        data.add(wp);
                    }

                }
            }
            // Redraws the list, which also reapplies the highlight and the check state to the new
            // rows.
            notifyDataSetChanged();
        }

    }

}
