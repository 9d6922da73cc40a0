/*
 * Checks both month views against Prayers and HijriCalendar for Helsinki. Calendar_prayers renders
 * an HTML table into a WebView, read back through the shadow's last loadData call, and
 * CalendarActivity shows a list row for each day whose click opens a detail dialog. Each expected
 * row is rebuilt from the same calendar day, so times, Hijri day and Friday marking must match
 * exactly, and the tests also page to the next month and re-render the page in Arabic.
 */
package azan.prayer.time.finland.calendar;

import azan.prayer.time.finland.TestLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.Calendar_prayers;
import azan.prayer.time.finland.R;
import azan.prayer.time.finland.jislamic.hijri.HijriCalendar;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** Helsinki, as the location dialogs store it */
    @Before
    public void setUp() {
        TestLocation.helsinki();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The page as the WebView reads loadData's data: base64 decoded, else a URL, which ends at its first '#' */
    private static String page(Activity activity) {
        ShadowWebView.LoadData data = shadowOf((WebView) activity.findViewById(R.id.webview_calendar)).getLastLoadData();
        // When there is no '#', split returns the whole string as its first element.
        return "base64".equals(data.encoding) ? new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : data.data.split("#")[0];
    }

    /** The WebView's table has a row per day of the month with that day's times, Hijri day, Friday marked */
    private static void assertMonth(Activity activity, Calendar month) {
        // Piece 0 is everything before the first row, so a 30-day month splits into 31 pieces and
        // piece d is day d.
        String[] rows = page(activity).split("<tr class='");
        int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(last + 1, rows.length);
        String[] hijriMonths = activity.getResources().getStringArray(R.array.hijri_months);
        for (int d = 1; d <= last; d++) {
            // A clone per day keeps the caller's month unchanged.
            Calendar day = (Calendar) month.clone();
            day.set(Calendar.DAY_OF_MONTH, d);
            Prayers p = new Prayers((Calendar) day.clone());
            HijriCalendar h = new HijriCalendar(day, 0);
            // The first day of a Hijri month shows that month's name instead of the number 1.
            String hijri = h.get(Calendar.DAY_OF_MONTH) == 1 ? hijriMonths[h.get(Calendar.MONTH)] : "" + h.get(Calendar.DAY_OF_MONTH);
            String times = "<td >" + hijri + "</td><td>" + p.Fajr() + "</td><td>" + p.Shurok() + "</td><td>" + p.Duhr()
                    + "</td><td>" + p.Asr() + "</td><td>" + p.Maghrib() + "</td><td>" + p.Ichaa() + "</td></tr>";
            // Fridays carry the class friday and all other days odd, followed by the day-of-month
            // cell.
            assertTrue(rows[d], rows[d].startsWith((day.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ? "friday'>" : "odd'>") + "<td>" + d + "</td>"));
            // The last row also closes the table and the document, so it must end with them.
            assertTrue(rows[d] + " " + times, rows[d].endsWith(times + (d == last ? "</table></body></html>" : "")));
        }
    }

    @Test
    public void calendarPrayersShowsTheMonthsTimesAndMovesToTheNextMonth() {
        Activity activity = Robolectric.buildActivity(Calendar_prayers.class).setup().get();
        Calendar month = Calendar.getInstance();
        assertMonth(activity, month);

        // The next button is expected to show the month after the current one.
        activity.findViewById(R.id.btn_calendar_next).performClick();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, 1);
        // The heading is the Gregorian month name, a space and the year.
        assertEquals(activity.getResources().getStringArray(R.array.gregorian_months)[month.get(Calendar.MONTH)]
                + " " + month.get(Calendar.YEAR), text(activity.getWindow().getDecorView(), R.id.tv_calendar_date));
        assertMonth(activity, month);

        // in Arabic the same table, its columns from right to left, with the page's colours
        Prefs.setPrefString("perf_lang", "ar");
        activity.findViewById(R.id.btn_calendar_back).performClick();
        String arabic = page(activity);
        // Going back returns to the current month, so the row count is its number of days plus the
        // leading piece.
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + 1, arabic.split("<tr class='").length);
        // With columns reversed, the day-number cell closes the row, so day 1 gives
        // "<td>1</td></tr>".
        assertTrue(arabic, arabic.contains("background: #5e2d05;") && arabic.contains("<td>1</td></tr>"));
    }

    @Test
    public void calendarActivityListsEveryDayAndOpensItsDetails() {
        Activity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        Calendar day = Calendar.getInstance();
        assertEquals(day.getActualMaximum(Calendar.DAY_OF_MONTH), rows.getCount());
        for (int d = 1; d <= rows.getCount(); d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            Prayers p = new Prayers((Calendar) day.clone());
            View row = rows.getView(d - 1, null, list);
            assertEquals("" + d, text(row, R.id.days));
            // Unlike the WebView table, the list always shows the Hijri day number, even on the
            // first day of a Hijri month.
            assertEquals("" + new HijriCalendar(day, 0).get(Calendar.DAY_OF_MONTH), text(row, R.id.hijri));
            assertEquals(p.Fajr() + " " + p.Shurok() + " " + p.Duhr() + " " + p.Asr() + " " + p.Maghrib() + " " + p.Ichaa(),
                    text(row, R.id.fajr) + " " + text(row, R.id.shoroq) + " " + text(row, R.id.duhr) + " "
                            + text(row, R.id.asr) + " " + text(row, R.id.maghrib) + " " + text(row, R.id.icha));
            // Only day 2 is clicked, checking the dialog against that day's times.
            if (d == 2) {
                row.performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                View v = dialog.findViewById(R.id.dialog_main_layout);
                // Spaces around 2 keep days such as 12 or 20 from matching.
                assertTrue(text(v, R.id.milad_date).contains(" 2 "));
                assertEquals(p.Asr().toString(), text(v, R.id.calendar_time_asr));
                // A click on the dialog's main layout is expected to dismiss it.
                v.performClick();
                assertTrue(!dialog.isShowing());
            }
        }
    }
}
