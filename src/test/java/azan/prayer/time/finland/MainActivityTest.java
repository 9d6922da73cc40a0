/*
 * Drives MainActivity under Robolectric with the Helsinki location and English stored, and
 * compares what its views show with values computed directly from Prayers and HijriCalendar. One
 * test steps the date forward a day and changes the Hijri offset through a dialog. The other
 * clicks a drawer item and checks which activity is started.
 */
package azan.prayer.time.finland;

import static azan.prayer.time.finland.calendar.CalendarTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import azan.prayer.time.finland.calendar.CalendarTest;
import azan.prayer.time.finland.coran.CoranRecitersList;
import azan.prayer.time.finland.jislamic.hijri.HijriCalendar;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /**
     * The preferences are stored before buildActivity, because setup() runs creation through
     * resume and the views are filled during it.
     */
    @Before
    public void setUp() {
        TestLocation.helsinki();
        Prefs.setPrefString("perf_lang", "en");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Joins the six labels with single spaces so that one assertEquals compares the whole day and
     * a failure shows every time at once.
     */
    private String times() {
        View v = activity.getWindow().getDecorView();
        return text(v, R.id.tv_time_fajr) + " " + text(v, R.id.tv_time_shorok) + " " + text(v, R.id.tv_time_duhr) + " "
                + text(v, R.id.tv_time_asr) + " " + text(v, R.id.tv_time_maghrib) + " " + text(v, R.id.tv_time_ichaa);
    }

    private static String times(Prayers p) {
        return p.Fajr() + " " + p.Shurok() + " " + p.Duhr() + " " + p.Asr() + " " + p.Maghrib() + " " + p.Ichaa();
    }

    /** Today's times, then tomorrow's date and times, and the Hijri date one day later after its adjustment */
    @Test
    public void todaysTimesTheNextDayAndTheHijriAdjustment() {
        View v = activity.getWindow().getDecorView();
        assertEquals(times(new Prayers()), times());

        v.findViewById(R.id.btn_next_day).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Prayers(true, 1) is compared right after one press of next-day, so it stands for the
        // times one day ahead.
        assertEquals(times(new Prayers(true, 1)), times());
        assertEquals(String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)), text(v, R.id.tv_date_gr_2));
        // The second HijriCalendar argument is the day offset, which is unadjusted here. The
        // "%02d" pattern matches a label that pads single digits, so day 7 reads "07".
        assertEquals(String.format("%02d", new HijriCalendar(tomorrow, 0).get(Calendar.DAY_OF_MONTH)),
                text(v, R.id.tv_date_hijri_1));

        v.findViewById(R.id.layout_hijri).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.list)).performItemClick(null, 3, 3); // offsets -2..+2: +1
        assertEquals(String.format("%02d", new HijriCalendar(tomorrow, 1).get(Calendar.DAY_OF_MONTH)),
                text(v, R.id.tv_date_hijri_1));
    }

    /** The drawer's items reach MainActivity: Quran opens the reciters */
    @Test
    public void theDrawersQuranOpensTheReciters() {
        ListView drawer = (ListView) activity.findViewById(R.id.nav_view);
        // The item is matched by its label rather than by a fixed position, so the test still
        // holds if the drawer is reordered.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getItemAtPosition(i).toString().equals(activity.getString(R.string.main_quran_audio))) {
                drawer.performItemClick(null, i, i);
            }
        }
        assertEquals(CoranRecitersList.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
