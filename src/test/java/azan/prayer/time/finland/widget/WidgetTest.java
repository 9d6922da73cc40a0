/*
 * Robolectric tests of the home-screen widget. Creating a widget runs the provider, which starts
 * AthanWidgetService. update() runs that service so it fills the widget's RemoteViews, and the
 * view is then read back from the shadow AppWidgetManager. ShadowWidgets routes the service's
 * update by provider to each of that provider's widget ids. The tests check the city, the six
 * times, the next prayer, the Arabic layout, and that the service stays alive and redraws on
 * screen-on broadcasts.
 */
package azan.prayer.time.finland.widget;

import azan.prayer.time.finland.TestLocation;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowWidgets.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /** Robolectric's manager lacks the update by provider that the service uses: it updates that provider's widgets */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Maps the provider to its widget ids and reuses the per-id update that
            // ShadowAppWidgetManager implements, so getViewFor returns the rendered views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The provider's onUpdate, then the service it starts */
    private void update() {
        // Consumes the service Intent that the provider started, and fails if that Intent names
        // some other service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AthanWidgetService.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(AthanWidgetService.class, service).create().startCommand(0, 1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theWidgetShowsTheNextPrayerAndTodaysTimesAndUsesWidgetArInArabic() {
        TestLocation.helsinki();
        int id = shadowOf(manager).createWidget(AthanWidgetProvider.class, R.layout.widget);
        update();

        View view = shadowOf(manager).getViewFor(id);
        // The widget_frame tag holds the layout id, which later tells widget from widget_ar.
        assertEquals(R.layout.widget, view.getTag(android.R.id.widget_frame));
        Prayers prayers = new Prayers();
        assertEquals("Helsinki", text(view, R.id.notification_city));
        assertEquals(prayers.Fajr().toString(), text(view, R.id.notification_fajr_time));
        assertEquals(prayers.Shurok().toString(), text(view, R.id.notification_shorok_time));
        assertEquals(prayers.Duhr().toString(), text(view, R.id.notification_dohr_time));
        assertEquals(prayers.Asr().toString(), text(view, R.id.notification_asr_time));
        assertEquals(prayers.Maghrib().toString(), text(view, R.id.notification_maghrib_time));
        assertEquals(prayers.Ichaa().toString(), text(view, R.id.notification_ichaa_time));
        // Five names, with no sunrise, so the value of getNextPrayer is used as an index from 0 to
        // 4.
        int[] names = { R.string.fajr, R.string.dhuhr, R.string.asr, R.string.maghrib, R.string.ichaa };
        int next = prayers.getNextPrayer();
        String shown = text(view, R.id.notification_next_prayer);
        // the next prayer, or the last one during its first 20 minutes
        assertTrue(shown, shown.equals(app.getString(names[next])) || shown.equals(app.getString(names[(next + 4) % 5])));

        Prefs.setPrefString("perf_lang", "ar");
        // onUpdate is called by hand so the provider starts the service again, and update() then
        // runs it under Arabic.
        shadowOf(manager).getAppWidgetProviderFor(id).onUpdate(app, manager, new int[] { id });
        update();
        assertEquals(R.layout.widget_ar, shadowOf(manager).getViewFor(id).getTag(android.R.id.widget_frame));
    }

    @Test
    public void whileAWidgetIsShownTheServiceStaysAndRefreshesItWhenTheScreenComesOn() {
        TestLocation.helsinki();
        int id = shadowOf(manager).createWidget(AthanWidgetProvider.class, R.layout.widget);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<AthanWidgetService> service = Robolectric.buildService(AthanWidgetService.class, started).create().startCommand(0, 1);
        // A second start (id 2) while a widget exists must not make the service stop itself.
        service.startCommand(0, 2);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // Exactly one receiver for SCREEN_ON must be registered while the service runs.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).size());

        // The city changes only in preferences, so Espoo can appear only if the screen-on receiver
        // redraws the widget.
        Prefs.setPrefString("location_key_city_name", "Espoo");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Running the main looper delivers the broadcast before the check.
        shadowOf(getMainLooper()).idle();
        assertEquals("Espoo", text(shadowOf(manager).getViewFor(id), R.id.notification_city));
    }
}
