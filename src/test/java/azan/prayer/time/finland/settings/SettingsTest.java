/*
 * Robolectric tests of the main settings screen and the screens it starts, each beginning with
 * English, Helsinki and a freshly built MainSettingActivity. open() clicks a row, checks that the
 * started Intent names the expected activity, and builds that activity from the same Intent.
 * choose() clicks an entry in the list of the dialog shown last. The tests check that stored
 * preferences, computed prayer times, scheduled alarms and displayed text follow each choice.
 */
package azan.prayer.time.finland.settings;

import azan.prayer.time.finland.TestLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.prayers.Heure;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.ui.dialogs.AdjustHijriDialog;
import azan.prayer.time.finland.ui.settings.activities.*;
import azan.prayer.time.finland.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainSettingActivity settings;

    /** Helsinki, as the location dialogs store it, and the settings screen */
    @Before
    public void setUp() {
        // The language is stored before the activity is built, so later text checks, such as the
        // method name, read English.
        Prefs.setPrefString("perf_lang", "en");
        TestLocation.helsinki();
        settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
    }

    /** Opens what a row of the activity starts */
    private static <T extends Activity> T open(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early when the row starts some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started Intent keeps whatever extras the row put in it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Chooses a row of the list of the dialog shown last */
    private static void choose(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // With a null view, performItemClick still calls the list's OnItemClickListener with the
        // position; the id passed here is the position as well.
        list.performItemClick(null, position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRowOpensWhatItNames() {
        int[] rows = {R.id.exp_location, R.id.exp_prayer_time, R.id.exp_adhan, R.id.exp_alert_adhan, R.id.exp_silent_mode, R.id.exp_adkar};
        Class<?>[] screens = {LocationActivity.class, TimePrayerActivity.class, ActivateAdhanActivity.class,
                ActivateAlertAdhanActivity.class, SilentModeActivity.class, AdkarsSettingActivity.class};
        // rows and screens pair by index. Each getNextStartedActivity consumes one started Intent,
        // so each pass reads the Intent its own click started.
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        // The Hijri row shows a dialog instead of starting a screen.
        settings.findViewById(R.id.exp_hijri).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdjustHijriDialog);
    }

    @Test
    public void anotherMethodChangesFajrIshaAndTheirAlarms() {
        TimePrayerActivity time = open(settings, R.id.exp_prayer_time, TimePrayerActivity.class);
        // Prayer times computed with the current method, for comparison after the change.
        Prayers before = new Prayers();
        // Switches the automatic method off before a method is chosen by hand.
        time.findViewById(R.id.check_method_auto).performClick();
        assertFalse(Prefs.getPrefBooleanId(R.string.activate_key_method_auto));

        time.findViewById(R.id.ly_method).performClick();
        // List position 1 stores the value "2", so list positions and stored values differ by one.
        choose(1);
        assertEquals("2", Prefs.getPrefString("pref_prayer_setting_method"));
        assertEquals("Islamic Society of North America", text(time, R.id.tv_method));
        Prayers after = new Prayers();
        // Times are compared as formatted strings, and both Fajr and Isha must move under the new
        // method.
        assertNotEquals(before.Fajr().toString(), after.Fajr().toString());
        assertNotEquals(before.Ichaa().toString(), after.Ichaa().toString());

        // The Isha adhan is set at the new Isha of its day
        AlarmManager alarms = (AlarmManager) time.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Each alarm's saved Intent carries the Calendar it fires at and a prayer_code, and
            // alarms that are not the Isha adhan are skipped.
            Calendar at = (Calendar) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("calendar");
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("prayer_code", 0) != Alarm.code_adhan_ichaa) continue;
            // Day offset from today: an alarm set for tomorrow gives 1, so Prayers(true, 1)
            // computes tomorrow's Isha.
            int day = at.get(Calendar.DAY_OF_YEAR) - Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            assertEquals(new Prayers(true, day).Ichaa().toString(), new Heure(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)).toString());
            // Only the first Isha adhan found is checked.
            return;
        }
        // Reached only when no scheduled alarm carries the Isha code.
        throw new AssertionError("no Isha adhan");
    }

    @Test
    public void the24HourSwitchOffGives12HourTimes() {
        Heure isha = new Prayers().Ichaa();
        // The default is 24-hour, with the hour as is and two-digit minutes, for example 21:05.
        assertEquals(isha.getHeure() + String.format(":%02d", isha.getMinute()), isha.toString());
        settings.findViewById(R.id.check_time_24).performClick();
        // Isha in Helsinki falls after noon, so the 12-hour form takes 12 off the hour: 21:05
        // becomes 9:05.
        assertEquals((isha.getHeure() - 12) + String.format(":%02d", isha.getMinute()), new Prayers().Ichaa().toString());
    }

    @Test
    public void aStoredChoiceIsReadFromItsArrayAndOneOutsideItGivesTheDefault() {
        Prefs.setPrefStringId(R.string.angle_ajust_prayer_key, "1");
        assertEquals("1", Prefs.getArrayValueId(R.array.angle_id, R.string.angle_ajust_prayer_key, "3"));
        // "9" is not among the values of angle_id, so the default "3" is returned in place of the
        // stored value.
        Prefs.setPrefStringId(R.string.angle_ajust_prayer_key, "9");
        assertEquals("3", Prefs.getArrayValueId(R.array.angle_id, R.string.angle_ajust_prayer_key, "3"));
    }

    @Test
    public void arabicRestartsTheScreenInArabicAndLocalDigitsFollowIt() {
        // Local digits are turned on while English is the language, and the digits stay ASCII, as
        // 5:07 shows.
        settings.findViewById(R.id.check_local_number).performClick();
        assertEquals("5:07", new Heure(5, 7).toString());
        settings.findViewById(R.id.exp_language).performClick();
        // List position 1 is Arabic, stored as "ar".
        choose(1);
        assertEquals("ar", Prefs.getPrefString("perf_lang"));
        // Changing the language finishes this screen and starts it again, and the restart Intent
        // is built into a new activity below.
        assertTrue(settings.isFinishing());

        Intent restart = shadowOf(settings).getNextStartedActivity();
        MainSettingActivity arabic = Robolectric.buildActivity(MainSettingActivity.class, restart).setup().get();
        assertEquals("الإعدادات", arabic.getTitle().toString());
        assertEquals("اللغة", ((TextView) ((ViewGroup) arabic.findViewById(R.id.exp_language)).getChildAt(0)).getText().toString());
        // Under Arabic, local digits switch Heure to Arabic-Indic digits; the next click turns
        // them off and gives ASCII digits back.
        assertEquals("٥:٠٧", new Heure(5, 7).toString());
        arabic.findViewById(R.id.check_local_number).performClick();
        assertEquals("5:07", new Heure(5, 7).toString());
    }
}
