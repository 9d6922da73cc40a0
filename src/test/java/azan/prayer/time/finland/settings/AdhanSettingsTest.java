/*
 * Robolectric tests that drive the adhan, pre-adhan alert and silent-mode settings screens. Each
 * test taps a row, works the dialog it opens and presses OK, then checks the stored preferences
 * and the alarms held by the shadow AlarmManager. alarm() finds a scheduled alarm by the request
 * code of its PendingIntent. Times are checked by undoing the chosen offset and comparing hour and
 * minute with what Prayers computes for the alarm's own day.
 */
package azan.prayer.time.finland.settings;

import azan.prayer.time.finland.TestLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.prayers.Heure;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.ui.settings.activities.ActivateAdhanActivity;
import azan.prayer.time.finland.ui.settings.activities.ActivateAlertAdhanActivity;
import azan.prayer.time.finland.ui.settings.activities.SilentModeActivity;
import azan.prayer.time.finland.ui.views.SettingExpandable;
import azan.prayer.time.finland.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdhanSettingsTest {

    /** Helsinki, as the location dialogs store it */
    @Before
    public void setUp() {
        TestLocation.helsinki();
    }

    /** When the alarm with this request code goes off, or null when none is scheduled */
    private static Calendar alarm(Activity activity, int code) {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Matches on the PendingIntent's request code, so the first scheduled alarm that
            // carries the code is returned and alarms with other codes are skipped.
            if (shadowOf(a.operation).getRequestCode() == code) {
                Calendar c = Calendar.getInstance();
                // triggerAtTime is in epoch milliseconds, and Calendar.getInstance uses the
                // default time zone, so HOUR_OF_DAY gives the local hour.
                c.setTimeInMillis(a.triggerAtTime);
                return c;
            }
        }
        return null;
    }

    /** Taps the row, then returns the dialog it opened */
    private static Dialog open(Activity activity, int row) {
        activity.findViewById(row).performClick();
        // The latest dialog is the one this click opened only if the click showed a dialog at all.
        return ShadowDialog.getLatestDialog();
    }

    private static void assertAt(Heure expected, Calendar actual) {
        // Minutes are unpadded on both sides (5:7 against 5:7), so this compares values and not
        // the format of Heure.toString.
        assertEquals(expected.getHeure() + ":" + expected.getMinute(),
                actual.get(Calendar.HOUR_OF_DAY) + ":" + actual.get(Calendar.MINUTE));
    }

    @Test
    public void asrAdhanOffCancelsItsAlarm() {
        ActivateAdhanActivity activity = Robolectric.buildActivity(ActivateAdhanActivity.class).setup().get();
        Alarm.setAlarmAdhan(activity);
        // Without this precondition, the assertNull below would pass even if the Asr alarm had
        // never been scheduled.
        assertNotNull(alarm(activity, Alarm.code_adhan_asr));

        Dialog dialog = open(activity, R.id.athan_asr);
        // One click toggles the checkbox, and the test expects Asr to end up off.
        dialog.findViewById(R.id.checkactivate).performClick();
        dialog.findViewById(R.id.OkButton).performClick();

        SettingExpandable row = (SettingExpandable) activity.findViewById(R.id.athan_asr);
        // The row's second child holds its status text.
        assertEquals(activity.getString(R.string.setting_off), ((TextView) row.getChildAt(1)).getText().toString());
        assertNull(alarm(activity, Alarm.code_adhan_asr));
        // Fajr keeps its alarm, so turning Asr off cancels only the Asr alarm.
        assertNotNull(alarm(activity, Alarm.code_adhan_fajr));
    }

    @Test
    public void adhanSoundChosenForEveryPrayer() {
        ActivateAdhanActivity activity = Robolectric.buildActivity(ActivateAdhanActivity.class).setup().get();
        String azan2 = "android.resource://" + activity.getPackageName() + "/raw/azan2";
        // Registers azan2 with the shadow player as 1000 ms long with no preparation delay, so a
        // preview of it plays as known media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(azan2)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // as on a device, a call in a wrong state is an error, not a crash
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        Dialog dialog = open(activity, R.id.soundAlhan);
        ListView sounds = (ListView) dialog.findViewById(R.id.list_app_sounds);
        // Builds item 1 through the adapter and clicks that view directly, which picks the second
        // sound of the list.
        sounds.getAdapter().getView(1, null, sounds).performClick();
        dialog.findViewById(R.id.OkButton).performClick();

        // Asr and Jumu'a stand as samples of every prayer: both must hold the full resource URI.
        assertEquals(azan2, Prefs.getPrefStringId(R.string.athan_sound_path_key_Asr));
        assertEquals(azan2, Prefs.getPrefStringId(R.string.athan_sound_path_key_Jomooa));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSoundDialogShowsTheTitleItIsGiven() {
        ActivateAdhanActivity activity = Robolectric.buildActivity(ActivateAdhanActivity.class).setup().get();
        Dialog dialog = open(activity, R.id.soundAlhan);
        // The title is set after the dialog opens, so this checks that setTitle reaches the
        // dialog's own dialog_title view.
        dialog.setTitle(R.string.choose_sound);
        assertEquals(activity.getString(R.string.choose_sound), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
    }

    @Test
    public void fajrAlertTenMinutesBefore() {
        ActivateAlertAdhanActivity activity = Robolectric.buildActivity(ActivateAlertAdhanActivity.class).setup().get();
        Alarm.setAlarmAlert(activity);
        Dialog dialog = open(activity, R.id.alert_fajr);
        ((SeekBar) dialog.findViewById(R.id.seekBar_time)).setProgress(10 - 1);
        dialog.findViewById(R.id.OkButton).performClick();

        assertEquals(10, Prefs.getPrefIntId(R.string.activate_alert_time_adhan_fajr_key));
        Calendar alert = alarm(activity, Alarm.code_alert_fajr);
        // Adding back the 10 minutes must land on Fajr, computed for the alert's own day, which
        // may be tomorrow.
        alert.add(Calendar.MINUTE, 10);
        assertAt(new Prayers(alert).Fajr(), alert);
    }

    @Test
    public void silentModeDhuhrStoresTimeAndPeriod() {
        // Both the Jumu'a offset and the Dhuhr offset are 20, so the check at the end holds on any
        // weekday.
        Prefs.setPrefIntId(R.string.silent_mode_key_time_jumoua, 20); // a Friday's Dhuhr takes the Jumu'a minutes
        SilentModeActivity activity = Robolectric.buildActivity(SilentModeActivity.class).setup().get();
        Dialog dialog = open(activity, R.id.silent_duhr);
        ((SeekBar) dialog.findViewById(R.id.seekBar_time)).setProgress(20);
        ((SeekBar) dialog.findViewById(R.id.seekBar_period)).setProgress(29);
        dialog.findViewById(R.id.OkButton).performClick();

        // Unlike the alert, the silent seek bars store their progress unchanged: 20 stores 20 and
        // 29 stores 29.
        assertEquals(20, Prefs.getPrefIntId(R.string.silent_mode_key_time_dohr));
        assertEquals(29, Prefs.getPrefIntId(R.string.silent_mode_key_period_dohr));
        Calendar silent = alarm(activity, Alarm.code_silent_duhr);
        // Silence starts 20 minutes after Dhuhr, so taking 20 minutes off must give Dhuhr.
        silent.add(Calendar.MINUTE, -20);
        assertAt(new Prayers(silent).Duhr(), silent);
    }
}
