/*
 * Builds a month-long prayer timetable screen for the saved location. onCreate labels the header
 * and shows the city and country. buildData then walks the current month day by day, computing
 * prayer times with Prayers and a Hijri date with HijriCalendar shifted by the saved offset,
 * writing numbers in the preferred number locale. putData packs each day into a string map under
 * the CalendarAdapter key constants, and the list goes to CalendarAdapter on a vertical
 * RecyclerView. The shared calendar field is moved through the month while building, so buildData
 * relies on onCreate having set it and found the header views first.
 */
package azan.prayer.time.finland.calendar;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.jislamic.hijri.HijriCalendar;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.MyLocation;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class CalendarActivity extends ActivityLocale {

    private TextView
            calendar_header_city,
            calendar_header_date,
            calendar_header_hijri,
            calendar_header_fajr,
            calendar_header_shoroq,
            calendar_header_duhr,
            calendar_header_asr,
            calendar_header_maghrib,
            calendar_header_icha;

    private Calendar calendar;
    /**
     * Days added to the Hijri date, read from preferences once per screen creation and passed to
     * every HijriCalendar built in buildData.
     */
    private int offset;
    private String[] hijri_months;
    private String[] week_days;
    private String[] gregorian_months;
    HijriCalendar localHijriCalendar;
    private String hijri_day_month;
    private Prayers pry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since Android only accepts window feature requests
        // before content is added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.calendar_main);
        calendar = Calendar.getInstance();
        offset = Prefs.getPrefIntId(R.string.time_hijri_offset);

        calendar_header_city=  findViewById(R.id.calendar_header_city);
        calendar_header_date = findViewById(R.id.calendar_header_date);
        calendar_header_hijri = findViewById(R.id.calendar_header_hijri);
        calendar_header_fajr = findViewById(R.id.calendar_header_fajr);
        calendar_header_shoroq = findViewById(R.id.calendar_header_shoroq);
        calendar_header_duhr = findViewById(R.id.calendar_header_duhr);
        calendar_header_asr = findViewById(R.id.calendar_header_asr);
        calendar_header_maghrib = findViewById(R.id.calendar_header_maghrib);
        calendar_header_icha = findViewById(R.id.calendar_header_icha);

        calendar_header_hijri.setText(getResources().getString(R.string.hijri));
        calendar_header_fajr.setText(getResources().getString(R.string.fajr));
        calendar_header_shoroq.setText(getResources().getString(R.string.sunrise_n));
        calendar_header_duhr.setText(getResources().getString(R.string.dhuhr));
        calendar_header_asr.setText(getResources().getString(R.string.asr));
        calendar_header_maghrib.setText(getResources().getString(R.string.maghrib));
        calendar_header_icha.setText(getResources().getString(R.string.ichaa));

        week_days = getResources().getStringArray(R.array.week_days);
        hijri_months = getResources().getStringArray(R.array.hijri_months);
        gregorian_months = getResources().getStringArray(R.array.gregorian_months);

        // City and country are reshaped so Arabic letters join correctly in the text view, and are
        // joined with " - ".
        MyLocation loc = Prefs.getPrefLocation();
        calendar_header_city.setText(ArabicUtilities.reshapeSentence(loc.getCityName()) +
                " - " + ArabicUtilities.reshapeSentence(loc.getCountryName()));

        RecyclerView rv = findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // buildData must run after the header views are found, because it writes the month title
        // into calendar_header_date.
        CalendarAdapter adapter = new CalendarAdapter(this, buildData());
        rv.setAdapter(adapter);

    }

    private ArrayList<HashMap<String, String>> buildData() {
        String sfajr, shoroq, sduhr, sasr, smaghrib, sicha;
        ArrayList<HashMap<String, String>> item = new ArrayList<>();
        int month = calendar.get(Calendar.MONTH);
        // Actual length of the current month, e.g. 31 for January, or 28 or 29 for February
        // depending on the year; one row is built per day.
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String emonth = gregorian_months[month];
        // String.format with a locale from preferences writes the year in that locale's digits;
        // every number below uses the same locale.
        String eyear = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)),
                "%d", calendar.get(Calendar.YEAR));

        calendar_header_date.setText(emonth + " " + eyear);

        String[] hijriMonth = getResources().getStringArray(R.array.hijri_months);
        for (int j = 1; j <= lastDay; j++) {
            // Moves the shared calendar onto day j while month and year stay put; after the loop
            // it is left on the month's last day.
            calendar.set(Calendar.DAY_OF_MONTH, j);
            // A new Prayers and HijriCalendar are made for each day, each from the calendar
            // already set to day j.
            pry = new Prayers(calendar);
            localHijriCalendar = new HijriCalendar(calendar, offset);
            hijri_day_month = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)),
                    "%d", localHijriCalendar.get(Calendar.DAY_OF_MONTH));

            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index of
            // 0 to 6 into week_days.
            String wday = week_days[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            String edays = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)),
                    "%d", calendar.get(Calendar.DAY_OF_MONTH));
            String edate = wday + " " + edays + " " + emonth + " " + eyear;

            String yearH = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d",
                    localHijriCalendar.get(Calendar.YEAR));
            String monthH = hijriMonth[localHijriCalendar.get(Calendar.MONTH)];
            // Zero-padded here but unpadded in hijri_day_month: Hijri day 5 appears as "05" in the
            // full Hijri date and "5" in the row's Hijri column.
            String dayH = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%02d",
                    localHijriCalendar.get(Calendar.DAY_OF_MONTH));
            String datehijri = dayH + " " + monthH + " " + yearH;

            sfajr = pry.Fajr().toString();
            shoroq = pry.Shurok().toString();
            sduhr = pry.Duhr().toString();
            sasr = pry.Asr().toString();
            smaghrib = pry.Maghrib().toString();
            sicha = pry.Ichaa().toString();

            // edays and hijri_day_month fill the list columns, while edate and datehijri are shown
            // only in the dialog the adapter opens when a row is tapped.
            item.add(putData(edays, hijri_day_month, sfajr, shoroq, sduhr, sasr, smaghrib, sicha, edate, datehijri));
        }
        return item;
    }

    /**
     * Keys come from the CalendarAdapter constants that its view holder reads back, so a new field
     * needs a constant there and a put here.
     */
    private HashMap<String, String> putData(String days, String hijridate, String fajr, String shoroq,
                                            String duhr, String asr, String maghrib, String icha,
                                            String datimstr, String hijridatstr) {
        HashMap<String, String> item = new HashMap<>();

        item.put(CalendarAdapter.DAYS, days);
        item.put(CalendarAdapter.HIJRI, hijridate);
        item.put(CalendarAdapter.FAJR, fajr);
        item.put(CalendarAdapter.SHOROQ, shoroq);
        item.put(CalendarAdapter.DUHR, duhr);
        item.put(CalendarAdapter.ASR, asr);
        item.put(CalendarAdapter.MAGHRIB, maghrib);
        item.put(CalendarAdapter.ICHA, icha);
        item.put(CalendarAdapter.DATE, datimstr);
        item.put(CalendarAdapter.DATE_HIJRI, hijridatstr);
        return item;
    }

    /**
     * Returns a uniform value from min to max inclusive: for min 1 and max 3, nextInt(3) gives 0
     * to 2, plus 1 gives 1 to 3. Equal or reversed bounds throw.
     */
    private static int getRandomNumberInRange(int min, int max) {
        if (min >= max)
            throw new IllegalArgumentException("max must be greater than min");
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

}
