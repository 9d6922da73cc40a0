/*
 * Opens PrayerTimesActivity for Helsinki with prayer adjustment switched on, Fajr shifted by 7 and
 * Asr by -4. It checks the city and the six labels against Prayers, then sets Fajr's adhan type
 * through its row's dialog and checks the icon.
 */
package azan.prayer.time.finland;

import static azan.prayer.time.finland.calendar.CalendarTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import azan.prayer.time.finland.calendar.CalendarTest;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {

    /** The six times carry the user's adjustments, as on the main screen; a row's dialog sets its adhan's type */
    @Test
    public void prayerTimesShowsTheAdjustedTimesAndARowSetsItsAdhan() {
        TestLocation.helsinki();
        Prefs.setPrefBooleanId(R.string.time_adjust_prayer_activate, true);
        Prefs.setPrefIntId(R.string.time_adjust_prayer_fajr, 7);
        Prefs.setPrefIntId(R.string.time_adjust_prayer_asr, -4);
        Activity activity = Robolectric.buildActivity(PrayerTimesActivity.class).setup().get();
        View v = activity.getWindow().getDecorView();
        // Prayers is created after the adjustment preferences are stored, so its times and the
        // screen's both come from the same settings.
        Prayers p = new Prayers();
        assertEquals("Helsinki", text(v, R.id.city));
        assertEquals(p.Fajr() + " " + p.Shurok() + " " + p.Duhr() + " " + p.Asr() + " " + p.Maghrib() + " " + p.Ichaa(),
                text(v, R.id.fajr_time) + " " + text(v, R.id.shoroq_time) + " " + text(v, R.id.duhr_time) + " "
                        + text(v, R.id.asr_time) + " " + text(v, R.id.maghrib_time) + " " + text(v, R.id.ichaa_time));

        ((View) v.findViewById(R.id.fajr_name).getParent()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The vibrate entry is looked up by its short code "v" instead of a hard-coded index, so
        // reordering the array does not break the test.
        int vibrate = Arrays.asList(activity.getResources().getStringArray(R.array.athan_type_short)).indexOf("v");
        ((ListView) dialog.findViewById(R.id.list)).performItemClick(null, vibrate, vibrate);
        // The choice takes effect on OK. The icon is then identified by the drawable resource it
        // was created from, not by comparing bitmaps.
        dialog.findViewById(R.id.OkButton).performClick();
        assertEquals(R.drawable.vibrate_mute_ic_white,
                shadowOf(((ImageView) v.findViewById(R.id.iv_fajr)).getDrawable()).getCreatedFromResId());
    }
}
