/*
 * Exercises the alarm path end to end under Robolectric: alarms are scheduled through Alarm, found
 * in the shadow AlarmManager by their prayer_code extra, and fired by handing each alarm's saved
 * broadcast to AthanWakefulReceiver and then running the AlarmService it started. Every test
 * starts from the Helsinki location with the Jumu'a switch on, and each MediaPlayer created is
 * captured in the player field, so sound assertions read the last player made. The tests then
 * check what the user would notice: scheduled times against Prayers, the adhan screen, stream
 * volume and ringer mode, the wake lock and the ongoing notification.
 */
package azan.prayer.time.finland.alarm;

import azan.prayer.time.finland.TestLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import azan.prayer.time.finland.MainActivity;
import azan.prayer.time.finland.R;
import azan.prayer.time.finland.notification.NotificationServices;
import azan.prayer.time.finland.prayers.Heure;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.ui.dialogs.dialog_dua_after_adan;
import azan.prayer.time.finland.ui.settings.activities.ShowAdanActivity;
import azan.prayer.time.finland.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Shadow of the most recently created MediaPlayer, set by the create listener; it stays null
     * until the code under test makes a player.
     */
    private ShadowMediaPlayer player;

    /** Helsinki, as the location dialogs store it; Friday's Dhuhr follows the Jumu'a switch */
    @Before
    public void setUp() {
        TestLocation.helsinki();
        Prefs.setPrefBooleanId(R.string.activate_adhan_jumoua_key, true);
        // Every data source reports a 60000 ms duration and no preparation delay, so any resource
        // can be prepared without registering it first; the 61-second idle in the beep test relies
        // on this length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // a call in a wrong state is reported as an error, as by the real MediaPlayer (Robolectric's only does so when told)
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            player = shadow;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
    }

    /**
     * Takes the first scheduled alarm whose intent carries the given prayer_code; an intent
     * without the extra reads as 0. It throws AssertionError rather than returning null, so a
     * missing alarm fails with its code in the message.
     */
    private ScheduledAlarm find(int code) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("prayer_code", 0) == code) return alarm;
        }
        throw new AssertionError("no alarm " + code);
    }

    /** The alarm goes off: its broadcast reaches AthanWakefulReceiver, which starts AlarmService */
    private void fire(ScheduledAlarm alarm) {
        // The receiver is called directly instead of by broadcast delivery, so no trigger time has
        // to pass.
        new AthanWakefulReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // getNextStartedService removes the intent from the queue, so each fire consumes the
        // service started by its own broadcast.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        // onHandleIntent runs on the test thread, so all its effects are in place when fire
        // returns.
        Robolectric.buildService(AlarmService.class, service).create().get().onHandleIntent(service);
    }

    /** An alarm of that kind set through Alarm for the current minute, then fired */
    private void fireNow(String key, int code) {
        // Scheduled for the current moment; fire does not wait for the trigger time anyway.
        Alarm.setAlarm(app, key, code, Calendar.getInstance(), 0);
        fire(find(code));
    }

    private void assertPlaying(String sound) {
        // The raw resource is addressed by name, then wrapped with DataSource so it compares equal
        // to what the player was given.
        Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + sound);
        assertEquals(DataSource.toDataSource(app, uri), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    /**
     * Checks that the alarm is exact, lies within the next 25 hours, and that its trigger time
     * minus the offset falls on the prayer's minute. For an alert with minutes = -5 the trigger
     * plus 5 minutes must equal the prayer; for a silent alarm with minutes = 10 the trigger minus
     * 10 minutes must equal it.
     */
    private static void assertAt(ScheduledAlarm alarm, int prayer, int minutes) {
        long now = System.currentTimeMillis();
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime < now + 25 * 3600 * 1000L);
        assertEquals(0, alarm.getWindowLengthMs());
        Calendar day = Calendar.getInstance();
        // The day is taken from the shifted time, so an alarm set for tomorrow's prayer is checked
        // against tomorrow's Prayers.
        day.setTimeInMillis(alarm.triggerAtTime - minutes * 60000L);
        Prayers prayers = new Prayers(day);
        // Index 0 to 4 maps to Fajr, Dhuhr, Asr, Maghrib and Ichaa; Shurok is skipped because it
        // has no alarm.
        Heure time = new Heure[] { prayers.Fajr(), prayers.Duhr(), prayers.Asr(), prayers.Maghrib(), prayers.Ichaa() }[prayer];
        // Only hour and minute are compared, so seconds in the trigger time do not matter.
        assertEquals(time.toString(), time.getHeure() * 60 + time.getMinute(),
                day.get(Calendar.HOUR_OF_DAY) * 60 + day.get(Calendar.MINUTE));
    }

    @Test
    public void theHourlyUpdateSetsExactAlarmsAtThePrayerTimesAndTheAlertAndSilentOffsets() {
        // Firing the repeating update alarm makes AlarmService schedule all fifteen prayer alarms
        // read below.
        Alarm.setRepeatAlarm(app);
        fire(shadowOf(alarms).getNextScheduledAlarm());

        int[] adhan = { Alarm.code_adhan_fajr, Alarm.code_adhan_duhr, Alarm.code_adhan_asr, Alarm.code_adhan_maghrib, Alarm.code_adhan_ichaa };
        int[] alert = { Alarm.code_alert_fajr, Alarm.code_alert_duhr, Alarm.code_alert_asr, Alarm.code_alert_maghrib, Alarm.code_alert_ichaa };
        int[] silent = { Alarm.code_silent_fajr, Alarm.code_silent_duhr, Alarm.code_silent_asr, Alarm.code_silent_maghrib, Alarm.code_silent_ichaa };
        for (int i = 0; i < 5; i++) {
            assertAt(find(adhan[i]), i, 0);
            Calendar alertDay = Calendar.getInstance();
            alertDay.setTimeInMillis(find(alert[i]).triggerAtTime);
            // Only Dhuhr on a Friday is the Jumu'a case, judged by the day the alert itself falls
            // on.
            boolean jumua = i == 1 && alertDay.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
            // The Jumu'a alert is expected 15 minutes before the prayer, every other alert 5
            // minutes before, and each silent alarm 10 minutes after.
            assertAt(find(alert[i]), i, jumua ? -15 : -5);
            assertAt(find(silent[i]), i, 10);
        }
    }

    @Test
    public void theDhuhrAdhanOpensTheAdhanScreenWhichPlaysTheAdhanUntilAShakeOrItsClosingAlarm() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The adhan screen can only react to a shake if an accelerometer is present.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        fireNow("show_adan", Alarm.code_adhan_duhr);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowAdanActivity.class.getName(), opened.getComponent().getClassName());
        ShowAdanActivity screen = Robolectric.buildActivity(ShowAdanActivity.class, opened).setup().get();
        // With the Jumu'a switch turned on in setUp, Dhuhr on a Friday shows the Jumu'a name.
        boolean friday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
        assertEquals(app.getString(friday ? R.string.jumua_ar : R.string.dhuhr_ar),
                ((TextView) screen.findViewById(R.id.name_adan_ar)).getText().toString());
        assertPlaying("azan1");
        // The adhan is expected to play with the music stream set to 11.
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // An acceleration of 30 on the x axis counts as a shake, which is expected to silence the
        // music stream.
        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(accelerometer, 3, 0, new float[] { 30, 0, 0 }));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The dua button opens dialog_dua_after_adan as an activity.
        screen.findViewById(R.id.btn_duaa).performClick();
        assertEquals(dialog_dua_after_adan.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ScheduledAlarm close = find(Alarm.code_close_adan_activity);
        // The closing alarm is expected about 17 minutes ahead, within a 60-second tolerance.
        assertEquals(17 * 60, (close.triggerAtTime - System.currentTimeMillis()) / 1000, 60);
        fire(close);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDeviceStaysAwakeFromTheAlarmsBroadcastUntilAlarmServiceIsDone() {
        Alarm.setRepeatAlarmUpdateNotification(app);
        // Only the receiver runs here, so the wake lock it takes can be seen held before the
        // service starts.
        new AthanWakefulReceiver().onReceive(app, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock != null && lock.isHeld());
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AlarmService.class, service).create().get().onHandleIntent(service);
        // Finishing onHandleIntent is expected to release the same lock.
        assertFalse(lock.isHeld());
    }

    @Test
    public void aSwitchedOffPrayerOpensNothing() {
        // Turning off only the Asr switch, the Asr adhan alarm must start no activity.
        Prefs.setPrefBooleanId(R.string.activate_adhan_asr_key, false);
        fireNow("show_adan", Alarm.code_adhan_asr);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theAlertPlaysTheChosenBeep() {
        // The Maghrib alert is expected to play beep3 with the settings from setUp.
        fireNow("alert_adan", Alarm.code_alert_maghrib);
        assertPlaying("beep3");
    }

    @Test
    public void theAlertBeepStartsOnlyOnceItIsPreparedAndAnEndedBeepStaysEndedAfterACall() {
        // ASSERT, stricter than the EMULATE used in setUp, makes any call in a wrong state fail
        // the test at once.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> { // this player fails on any call in a wrong state
            player = shadow;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        fireNow("alert_adan", Alarm.code_alert_maghrib);
        assertPlaying("beep3");

        // Idling 61 seconds passes the 60-second media length, so the beep reaches
        // PLAYBACK_COMPLETED before the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the beep ends, then a call rings and ends
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // A call that rings and ends must not restart or touch the finished player.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());

        // a beep that can't be read is not started
        Uri beep = Uri.parse("android.resource://" + app.getPackageName() + "/raw/beep3");
        // Setting this data source now throws IOException, so a new alert player can never be
        // prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, beep), new IOException("unreadable"));
        fireNow("alert_adan", Alarm.code_alert_maghrib);
        // The new player stays IDLE because its data source was never set.
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
    }

    @Test
    public void silentModeSetsTheRingerToVibrateAndItsEndAlarmRestoresIt() {
        // Starting from normal lets the restore be told apart from the vibrate setting.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        fireNow("silent_adan", Alarm.code_silent_duhr);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        ScheduledAlarm off = find(Alarm.code_silent_off);
        // The end-of-silence alarm is expected about 11 minutes ahead, within 60 seconds.
        assertEquals(11 * 60, (off.triggerAtTime - System.currentTimeMillis()) / 1000, 60);
        fire(off);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void theMinuteUpdateShowsTodaysTimesAndTheNextPrayerInTheNotification() {
        // Firing the notification update alarm is expected to make AlarmService start
        // NotificationServices, which is then run by hand with start id 1.
        Alarm.setRepeatAlarmUpdateNotification(app);
        fire(shadowOf(alarms).getNextScheduledAlarm());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotificationServices.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(NotificationServices.class, service).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(NotificationServices.ID_Notify);
        // The RemoteViews are inflated into a throwaway parent so their texts can be read.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        Prayers prayers = new Prayers();
        assertEquals("Helsinki", text(view, R.id.notification_city));
        assertEquals(prayers.Fajr().toString(), text(view, R.id.notification_fajr_time));
        assertEquals(prayers.Ichaa().toString(), text(view, R.id.notification_ichaa_time));
        int[] names = { R.string.fajr, R.string.dhuhr, R.string.asr, R.string.maghrib, R.string.ichaa };
        int next = prayers.getNextPrayer();
        String shown = text(view, R.id.notification_next_prayer);
        // the next prayer, or the last one during its first 20 minutes
        assertTrue(shown, shown.equals(app.getString(names[next])) || shown.equals(app.getString(names[(next + 4) % 5])));
        // The remaining time is shown as a sign, hours and two-digit minutes in brackets, such as
        // (+3:05) or (-0:12).
        assertTrue(text(view, R.id.notification_rest_time).matches("\\([-+]\\d+:\\d\\d\\)"));

        // a tap opens the app
        new NotificationReceiver().onReceive(app, shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
