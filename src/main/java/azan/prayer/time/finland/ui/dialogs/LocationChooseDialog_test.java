/*
 * Shows a near-full-screen dialog where the user picks the location the settings screen uses,
 * either automatically from the device position or manually from country and city lists read from
 * the app database. The left tab starts the GPS helper and a handler loop that calls onGps every
 * few seconds, and onGps launches background tasks that find the nearest database city and a
 * geocoded address. The right tab stops both and loads the countries and the saved country's
 * cities. Shared fields such as location, astroLoc, adresse, current_country and current_city pass
 * results between the tasks, the list clicks and okClick, which writes the active tab's choice to
 * Prefs. The OK, Cancel and back paths each dismiss the dialog, stop the loop and stop GPS.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.gps.GpsHelper;
import azan.prayer.time.finland.ui.settings.activities.MainSettingActivity;
import azan.prayer.time.finland.ui.views.FontButton;
import azan.prayer.time.finland.utils.MyLocation;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as its own click, list-item and GPS-state listener, so every button, both lists and the
 * GpsHelper report back into this one object.
 */
public class LocationChooseDialog_test extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, GpsHelper.LocationChangedListener {

    MainSettingActivity parent_activity;
    View view = null;
    private FontButton btn_right;
    private View btn_left;
    /**
     * After onLeft or onRight, exactly one of these two flags is true; okClick reads them to
     * decide which source of location to save.
     */
    private boolean left_on;
    private boolean right_on;
    ListView listView_country;
    private ListView listView_city;
    /**
     * Latest best fix from GpsHelper; both background tasks overwrite it from their worker
     * threads.
     */
    private Location location = null;
    /**
     * Nearest database city to the fix, filled by excuteGps; excuteGeoCoder may later overwrite
     * its names and altitude.
     */
    MyLocation astroLoc = null;
    /**
     * Rows are maps keyed by "id" and "name"; okClick also reads "lat", "lon", "alt", "tzone" and
     * "tzone_name" from city rows.
     */
    ArrayList<Map<String, String>> pays = null;
    ArrayList<Map<String, String>> cities = null;
    Map<String, String> current_country = null;
    Map<String, String> current_city = null;
    LocationAdapter adapter_country = null;
    LocationAdapter adapter_city = null;
    private LinearLayout ly_automatic;
    private LinearLayout ly_manuel;
    private LinearLayout ly_country;
    private RelativeLayout ly_country_content;
    private LinearLayout ly_city;
    private RelativeLayout ly_city_content;
    /**
     * Geocoder result. Once it is non-null, onGps stops starting excuteGps and excuteGps stops
     * writing to the views; Refresh clears it.
     */
    private Address adresse = null;
    /**
     * Both waiting flags are true while no task of their kind is running. Each task clears its
     * flag in onPreExecute and sets it again in onPostExecute, so the 5-second polling does not
     * stack up copies of a task that is still running.
     */
    public boolean geo_waiting = true;
    private boolean Gps_waiting = true;
    private GpsHelper gps;
    private TextView tv_gps_country;
    private TextView tv_gps_city;
    private TextView tv_gps_disable_message;
    private TextView tv_gps_cord;
    private FontButton setting_gps;
    private FontButton RefreshButton;
    private LinearLayout ly_gps_info;
    private ProgressBar progressBar_gps;
    private LinearLayout ly_gps_disable;
    private ProgressBar progress_country;
    private ProgressBar progress_city;
    EditText edit_search;
    private EditText edit_search_city;
    private int mInterval = 5000;
    /**
     * Bound to the looper of the thread that builds the dialog, so mStatusChecker and the UI
     * updates in onGps run on that thread.
     */
    private Handler mHandler = new Handler();
    // Re-checks the GPS state every mInterval milliseconds
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            onGps();
            // Reposting itself after each run keeps the loop alive until stopRepeatingTask removes
            // the pending post.
            mHandler.postDelayed(mStatusChecker, mInterval);
        }
    };
    private TextView tv_country;
    private TextView tv_city;

    /**
     * Steps run in this order because findViewById works only after setContentView, and gps must
     * exist before initBtn, which ends in onLeft and calls gps.start(). initGps must also come
     * before initBtn, because onLeft may reach onGps and the tasks, which use the GPS views.
     */
    public LocationChooseDialog_test(MainSettingActivity parent, int sID) {
        super(parent);
        RootApplication.refreshLang();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_location_choose);
        parent_activity = parent;
        gps = new GpsHelper(parent_activity);
        gps.setmLocationListener(this);
        setTitle(Prefs.getKeyId(sID));

        initGps();
        initBtn();

        tv_gps_disable_message = (TextView) findViewById(R.id.tv_gps_disable_message);
        tv_gps_disable_message.setGravity(Gravity.CENTER_HORIZONTAL);

        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_city = (TextView) findViewById(R.id.tv_city);
        edit_search = (EditText) findViewById(R.id.edit_search);
        edit_search.setHint(ArabicUtilities.reshapeSentence(R.string.search));
        edit_search.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // adapter_country is null until excuteCountry finishes, so text typed earlier
                // filters nothing. A newly built adapter also starts with an empty filter.
                if (adapter_country != null)
                    adapter_country.filter(s.toString());
            }
        });

        edit_search_city = (EditText) findViewById(R.id.edit_search_city);
        edit_search_city.setHint(ArabicUtilities.reshapeSentence(R.string.search));
        edit_search_city.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (adapter_city != null)
                    adapter_city.filter(s.toString());
            }
        });

        listView_country = (ListView) findViewById(R.id.list_country);
        listView_country.setOnItemClickListener(this);
        listView_city = (ListView) findViewById(R.id.list_city);
        listView_city.setOnItemClickListener(this);
    }

    /**
     * The manual branch also runs on the automatic tab when no nearest city was found, saving
     * whatever country and city were picked earlier. A null selection leaves that key's stored
     * value untouched. The GPS branch saves ids, names and coordinates, but it does not write the
     * timezone keys.
     */
    public void okClick() {
        if (right_on || astroLoc == null) {
            if (current_country != null) {
                Prefs.setPrefStringId(R.string.location_key_country_id, current_country.get("id"));
                Prefs.setPrefStringId(R.string.location_key_country_name, current_country.get("name"));
            }
            if (current_city != null) {
                Prefs.setPrefStringId(R.string.location_key_city_id, current_city.get("id"));
                Prefs.setPrefStringId(R.string.location_key_city_name, current_city.get("name"));
                Prefs.setPrefStringId(R.string.location_key_city_lat, current_city.get("lat"));
                Prefs.setPrefStringId(R.string.location_key_city_lon, current_city.get("lon"));
                Prefs.setPrefStringId(R.string.location_key_city_alt, current_city.get("alt"));
                Prefs.setPrefStringId(R.string.location_key_city_timezone, current_city.get("tzone"));
                Prefs.setPrefStringId(R.string.location_key_city_timezone_name, current_city.get("tzone_name"));
            }
        }
        if (left_on && astroLoc != null) {
            Prefs.setPrefStringId(R.string.location_key_country_id, astroLoc.getCountryID());
            Prefs.setPrefStringId(R.string.location_key_country_name, astroLoc.getCountryName());
            Prefs.setPrefStringId(R.string.location_key_city_id, astroLoc.getCityID());
            Prefs.setPrefStringId(R.string.location_key_city_name, astroLoc.getCityName());
            Prefs.setPrefStringId(R.string.location_key_city_lat, Double.toString(astroLoc.getLatitude()));
            Prefs.setPrefStringId(R.string.location_key_city_lon, Double.toString(astroLoc.getLongitude()));
            Prefs.setPrefStringId(R.string.location_key_city_alt, Double.toString(astroLoc.getAltitude()));
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are distinct, so at most one branch runs. OK saves before dismissing, so the
        // preferences are written even though the dialog is closing.
        int id = v.getId();
        if (id == R.id.OkButton) {
            okClick();
            dismiss();
            stopRepeatingTask();
            gps.stop();
        }
        if (id == R.id.CancleButton) {
            dismiss();
            stopRepeatingTask();
            gps.stop();
        }
        if (id == R.id.btn_left) {
            onLeft();
        }
        if (id == R.id.btn_right) {
            onRight();
        }
        if (id == R.id.ly_country) {
            onCountry();
        }
        if (id == R.id.ly_city) {
            onCity();
        }
        if (id == R.id.RefreshButton) {
            // Clearing adresse and location lets onGps start excuteGps again, since that task is
            // only started while adresse is null.
            adresse = null;
            location = null;
            onGps();
        }
        if (id == R.id.setting_gps) {
            // Opens the system location settings. When the user returns with location turned on,
            // the polling loop sees the change on its next tick.
            parent_activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    public void initGps() {
        tv_gps_city = (TextView) findViewById(R.id.tv_gps_city);
        tv_gps_country = (TextView) findViewById(R.id.tv_gps_country);
        tv_gps_cord = (TextView) findViewById(R.id.tv_gps_cord);
        ly_gps_info = (LinearLayout) findViewById(R.id.ly_gps_info);
        progressBar_gps = (ProgressBar) findViewById(R.id.progressBar_gps);
        // The info block and spinner stay hidden until a task shows one of them.
        ly_gps_info.setVisibility(View.INVISIBLE);
        progressBar_gps.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onEnable() {
        Utils.logd("Enable");
        // Lets the dialog react at once when the provider is turned on, instead of waiting for the
        // next polling tick.
        onGps();
    }

    @Override
    public void onDisable() {
    }

    public void onGps() {
        // While location is off, only the disabled message is shown and no task starts.
        if (!gps.isEnable()) {
            ly_gps_info.setVisibility(View.INVISIBLE);
            ly_gps_disable.setVisibility(View.VISIBLE);
        } else {
            // excuteGps runs only until an address exists. excuteGeoCoder runs whenever none is
            // running, so while the automatic tab is open the geocoder repeats on every tick, even
            // after it has succeeded.
            if (Gps_waiting && adresse == null) {
                new excuteGps().execute();
            }
            if (geo_waiting) {
                new excuteGeoCoder().execute();
            }
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
    }

    void startRepeatingTask() {
        // Calling run directly makes the first check immediate; the runnable then schedules the
        // later ones itself.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {

        // Removes only the pending post; a task already launched by onGps still finishes.
        mHandler.removeCallbacks(mStatusChecker);
    }

    public void onLeft() {
        // Tabs are shown by swapping selected and unselected drawables on the two buttons.
        btn_left.setBackgroundDrawable(parent_activity.getResources().getDrawable(R.drawable.tab_left_selected));
        btn_right.setBackgroundDrawable(parent_activity.getResources().getDrawable(R.drawable.tab_right));
        ly_automatic.setVisibility(View.VISIBLE);
        ly_manuel.setVisibility(View.INVISIBLE);
        left_on = true;
        right_on = false;
        gps.start();
        startRepeatingTask();
        // If the first tick has already launched the tasks, their waiting flags are false by now,
        // so this call starts no second copy.
        if (adresse == null) onGps();
    }

    public void onRight() {
        btn_left.setBackgroundDrawable(parent_activity.getResources().getDrawable(R.drawable.tab_left));
        btn_right.setBackgroundDrawable(parent_activity.getResources().getDrawable(R.drawable.tab_right_selected));
        ly_automatic.setVisibility(View.INVISIBLE);
        ly_manuel.setVisibility(View.VISIBLE);
        left_on = false;
        right_on = true;
        gps.stop();
        stopRepeatingTask();
        // Both loads start at once. The city list is for the saved country id, not for one chosen
        // in this session. Each press of the right tab rebuilds both adapters.
        new excuteCountry().execute();
        new excuteCity().execute(Prefs.getPrefStringId(R.string.location_key_country_id));
    }

    public void onCountry() {
        // GONE rather than INVISIBLE lets the visible list take the space of the hidden one.
        ly_country_content.setVisibility(View.VISIBLE);
        ly_city_content.setVisibility(View.GONE);
    }

    public void onCity() {
        ly_country_content.setVisibility(View.GONE);
        ly_city_content.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
        stopRepeatingTask();
        gps.stop();
    }

    public void initBtn() {
        setCancelable(false);
        // Fills the width and sets the height to the screen height minus 100 pixels; a
        // 1920-pixel-tall screen gives a 1820-pixel window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics metrics = new DisplayMetrics();
        parent_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = metrics.heightPixels - 100;

        getWindow().setAttributes(params);

        view = getWindow().getDecorView();
        // A transparent decor view leaves only the layout's own background visible.
        view.setBackgroundResource(android.R.color.transparent);

        TextView button = (TextView) findViewById(R.id.CancleButton);
        button.setOnClickListener(this);
        button = (TextView) findViewById(R.id.OkButton);
        button.setOnClickListener(this);
        btn_left = (FontButton) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        btn_right = (FontButton) findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);
        RefreshButton = (FontButton) findViewById(R.id.RefreshButton);
        RefreshButton.setOnClickListener(this);
        setting_gps = (FontButton) findViewById(R.id.setting_gps);
        setting_gps.setOnClickListener(this);
        ly_automatic = (LinearLayout) findViewById(R.id.ly_automatic);
        ly_manuel = (LinearLayout) findViewById(R.id.ly_manuel);
        ly_country = (LinearLayout) findViewById(R.id.ly_country);
        ly_country.setOnClickListener(this);
        ly_country_content = (RelativeLayout) findViewById(R.id.ly_country_content);
        ly_city = (LinearLayout) findViewById(R.id.ly_city);
        ly_city.setOnClickListener(this);
        ly_city_content = (RelativeLayout) findViewById(R.id.ly_city_content);
        ly_gps_disable = (LinearLayout) findViewById(R.id.ly_gps_disable);
        progress_country = (ProgressBar) findViewById(R.id.progress_country);
        progress_city = (ProgressBar) findViewById(R.id.progress_city);
        // Opens on the automatic tab, so GPS and polling start as soon as the dialog is built.
        onLeft();
    }

    public void onCancleButton(View view) {
        this.dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void setTitle(int title) {
        super.setTitle(title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.list_country:
                current_country = adapter_country.getItem(position);
                tv_country.setText(current_country.get("name"));
                adapter_country.setChecked(position);
                new excuteCity().execute(adapter_country.getItem(position).get("id"));
                break;
            case R.id.list_city:
                current_city = adapter_city.getItem(position);
                tv_city.setText(current_city.get("name"));
                adapter_city.setChecked(position);
                break;
        }
    }

    /**
     * list keeps every row and data holds the rows matching the current filter. Positions always
     * refer to data, and the selection is tracked by id so it survives filtering.
     */
    private class LocationAdapter extends BaseAdapter {

        Context ctx;
        LayoutInflater lInflater;
        ArrayList<Map<String, String>> data;
        ArrayList<Map<String, String>> list;
        public String checked_id = "";
        private String charText_filter = "";

        @SuppressLint("DefaultLocale")
        public LocationAdapter(Context context, ArrayList<Map<String, String>> objects) {
            ctx = context;
            list = objects;
            data = new ArrayList<>();
            data.addAll(list);
            lInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Storing the id rather than the position keeps the check on the same row when filtering
         * moves it.
         */
        public void setChecked(int position) {
            checked_id = getItem(position).get("id");
        }

        // кол-во элементов
        @Override
        public int getCount() {
            return data.size();
        }

        // элемент по позиции
        @Override
        public Map<String, String> getItem(int position) {
            return data.get(position);
        }

        public String getID(int position) {
            return getItem(position).get("id");
        }

        // id по позиции
        @Override
        public long getItemId(int position) {
            return position;
        }

        // пункт списка
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one and inflates a new one only otherwise.
            View view = convertView;

            if (view == null) {
                view = lInflater.inflate(R.layout.single_choice_items_right, parent, false);
            }

            ((ListView) parent).setItemChecked(position, getID(position).equals(checked_id));

            String text = data.get(position).get("name");
            Spannable WordtoSpan = new SpannableString(text);
            // With a filter active, the first occurrence of the filter text in the name is
            // coloured red. The position comes from the name lowercased with an English locale.
            if (!(charText_filter.length() == 0)) {
                int start = text.toLowerCase(new Locale("en")).indexOf(charText_filter);
                WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), start, start + charText_filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ((TextView) view.findViewById(R.id.singleitem_text)).setText(WordtoSpan);
            return view;
        }

        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        private class MyOnClickListener implements View.OnClickListener {

            int position;
            String id;
            ViewGroup parent;

            public MyOnClickListener(ViewGroup container, int pos, String i) {
                position = pos;
                id = i;
                parent = container;
            }

            @Override
            public void onClick(View view) {
                checked_id = id;
                    ((ListView) parent).setItemChecked(position, true);
            }
        }

        @SuppressLint("DefaultLocale")
        public void filter(String charText) {
            // Lowercases with the locale stored under local_number_key and matches substrings,
            // ignoring case. For example, "hel" keeps a row named "Helsinki". Empty text restores
            // the full list, and notifyDataSetChanged redraws the list.
            charText_filter = charText.toLowerCase(new Locale(Prefs.getPrefStringId(R.string.local_number_key)));
            data.clear();
            if (charText.length() == 0) {
                data.addAll(list);
            } else {
                for (Map<String, String> map : list) {
                    if (map.get("name").toLowerCase(new Locale(Prefs.getPrefStringId(R.string.local_number_key))).contains(charText_filter)) {
                        data.add(map);
                    }
                }
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Off the UI thread, takes the best fix and looks up the nearest database city; it returns
     * that city, or the previous astroLoc when there is no fix.
     */
    public class excuteGps extends AsyncTask<Void, Void, MyLocation> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner appears only while no fix has been seen yet; otherwise the previous
            // result stays on screen.
            if (location == null) {
                ly_gps_info.setVisibility(View.INVISIBLE);
                progressBar_gps.setVisibility(View.VISIBLE);
            }
            if (gps.isEnable()) {
                ly_gps_disable.setVisibility(View.INVISIBLE);
            }
            Gps_waiting = false;
        }

        @Override
        protected MyLocation doInBackground(Void... params) {
            location = gps.getCurrentBestLocation();
            if (location != null)
                astroLoc = RootApplication.DB.getNearestCity(location);
            return astroLoc;
        }

        @Override
        protected void onPostExecute(MyLocation astroLoc) {
            super.onPostExecute(astroLoc);
            // Shows the database city only if the geocoder has not already filled these views,
            // since the geocoded names take precedence.
            if (astroLoc != null && adresse == null && location != null) {
                tv_gps_city.setText(astroLoc.getCityName());
                tv_gps_country.setText(astroLoc.getCountryName());
                tv_gps_cord.setText(location.getLatitude() + " , " + location.getLongitude());
                ly_gps_info.setVisibility(View.VISIBLE);
                progressBar_gps.setVisibility(View.INVISIBLE);
                ly_gps_disable.setVisibility(View.INVISIBLE);
            } else {
                if (!gps.isEnable())
                    ly_gps_disable.setVisibility(View.VISIBLE);
            }
            Gps_waiting = true;
        }
    }

    public class excuteGeoCoder extends AsyncTask<Void, Void, Address> {
        /**
         * -1 marks "no altitude fetched"; only a positive value replaces the database altitude.
         */
        double googleAltitude = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            geo_waiting = false;
        }

        @Override
        protected Address doInBackground(Void... params) {
            // Geocoding uses the language stored under "perf_lang".
            String lang = Prefs.getPrefString("perf_lang");
            location = gps.getCurrentBestLocation();
            if (location != null) {
                adresse = gps.getAdressGeoCoder(location, lang);
                googleAltitude = Utils.getAltitudeMap(location.getLatitude(), location.getLongitude());
            }
            // The result is carried in the adresse field rather than the return value, so
            // onPostExecute reads adresse and ignores its parameter.
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            if (adresse != null) {

                tv_gps_city.setText(adresse.getLocality());
                tv_gps_country.setText(adresse.getCountryName());
                tv_gps_cord.setText(location.getLatitude() + " , " + location.getLongitude());
                ly_gps_info.setVisibility(View.VISIBLE);
                progressBar_gps.setVisibility(View.INVISIBLE);
                ly_gps_disable.setVisibility(View.INVISIBLE);
                // Replaces astroLoc's names with non-empty geocoder names while keeping its
                // database ids. okClick then saves those names, and the altitude too, but only if
                // it is above zero: a returned 0 or -1 keeps the database altitude.
                if (astroLoc != null) {
                    if (adresse.getCountryName() != null && !adresse.getCountryName().equals(""))
                        astroLoc.setCountryName(adresse.getCountryName());
                    if (adresse.getLocality() != null && !adresse.getLocality().equals(""))
                        astroLoc.setCityName(adresse.getLocality());
                    if (googleAltitude > 0)
                        astroLoc.setAltitude(googleAltitude);
                }

            } else {
                if (!gps.isEnable())
                    ly_gps_disable.setVisibility(View.VISIBLE);
            }
            geo_waiting = true;
        }

    }

    /**
     * Loads all countries and finds the index of the saved country id; pos stays -1 if that id is
     * absent.
     */
    private class excuteCountry extends AsyncTask<Void, Void, String> {
        int pos = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_country.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Any database error is swallowed and adapter_country stays as it was, so
            // onPostExecute may show a previous adapter or nothing.
            try {

                pays = RootApplication.DB.getPays();
                pos = -1;
                String iso = Prefs.getPrefStringId(R.string.location_key_country_id);
                for (int i = 0; i < pays.size(); i++) {
                    if (pays.get(i).get("id").equals(iso)) {
                        pos = i;
                        break;
                    }
                }
                adapter_country = new LocationAdapter(parent_activity, pays);
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            progress_country.setVisibility(View.GONE);
            if (adapter_country != null) {
                listView_country.setAdapter(adapter_country);
                // The bounds check skips preselection when the saved id was not found;
                // setSelection scrolls the list to the saved country.
                if (pos < pays.size() && -1 < pos) {
                    tv_country.setText(pays.get(pos).get("name"));
                    adapter_country.setChecked(pos);
                    current_country = adapter_country.getItem(pos);
                    listView_country.setSelection(pos);
                }
            }

        }

    }

    /**
     * params[0] is the country id whose cities are loaded; the saved city id is then looked up in
     * that list.
     */
    private class excuteCity extends AsyncTask<String, Void, String> {
        int pos = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_city.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                cities = RootApplication.DB.getVilles(params[0]);
                adapter_city = new LocationAdapter(parent_activity, cities);
            } catch (Exception e) {
                // On a database error the method returns before the saved-city search, leaving pos
                // at its initial 0.
                return null;
            }
            pos = -1;
            String iso = Prefs.getPrefStringId(R.string.location_key_city_id);
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).get("id").equals(iso)) {
                    pos = i;
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (adapter_city != null) {
                listView_city.setAdapter(adapter_city);
                progress_city.setVisibility(View.GONE);
                // Preselects and scrolls to the saved city only when it belongs to this country's
                // list; otherwise tv_city and current_city keep their previous values.
                if (pos < cities.size() && -1 < pos) {
                    tv_city.setText(cities.get(pos).get("name"));
                    current_city = adapter_city.getItem(pos);
                    listView_city.setSelection(pos);
                    adapter_city.setChecked(pos);
                }
            }
        }

    }
}
