/*
 * Follows a morning adkar reminder from the settings list through the scheduled alarm, the wakeful
 * receiver and AlarmService to its notification and the screen it opens. Each scheduled alarm's
 * saved intent is inspected, and only the one carrying the morning code is fired by hand.
 */
package azan.prayer.time.finland.adkar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.alarm.AlarmService;
import azan.prayer.time.finland.alarm.AthanWakefulReceiver;
import azan.prayer.time.finland.ui.settings.activities.AdkarsSettingActivity;
import azan.prayer.time.finland.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdkarReminderTest {

    /** The settings screen schedules the reminders on leaving; the morning one fires and its notification opens category 3 */
    @Test
    public void morningReminderOpensTheMorningAdkar() {
        ActivityController<AdkarsSettingActivity> settings = Robolectric.buildActivity(AdkarsSettingActivity.class).setup();
        // Clicking row 1 is what leaves "v" as the stored adkar alert type, checked below.
        shadowOf((ListView) settings.get().findViewById(R.id.list)).performItemClick(1);
        settings.pause().stop();

        Application app = RuntimeEnvironment.getApplication();
        assertEquals("v", Prefs.getPrefStringId(R.string.activate_type_alert_adkar));
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // getSavedIntent unwraps the alarm's PendingIntent, so the receiver gets exactly the
            // intent the alarm carries.
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getIntExtra("prayer_code", 0) == Alarm.code_show_adkar_morning) {
                new AthanWakefulReceiver().onReceive(app, fired);
            }
        }
        // Robolectric only records a started service, so the service the receiver asked for is
        // built and given a start command here.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        // Every looper is idled, not just the main one, so work the service posted to other
        // loopers finishes before the notification is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 182, and its content intent is unwrapped to the
        // activity intent it would launch.
        Intent open = shadowOf(shadowOf(nm).getNotification(182).contentIntent).getSavedIntent();
        assertEquals(DikarActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("id_cat"));
        // The category title on the opened screen confirms that the "3" extra leads to the morning
        // adkar.
        DikarActivity dikr = Robolectric.buildActivity(DikarActivity.class, open).setup().get();
        assertEquals("Morning adkar", ((TextView) dikr.findViewById(R.id.tv_dikr_cat)).getText().toString());
    }
}
