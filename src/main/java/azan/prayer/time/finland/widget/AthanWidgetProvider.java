/*
 * Reacts to home-screen widget lifecycle events. Each update starts AthanWidgetService, which
 * fills in the prayer times, and gives every widget a language-matched layout whose tap opens
 * MainActivity. Removing the last widget stops that service.
 */
package azan.prayer.time.finland.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import azan.prayer.time.finland.MainActivity;
import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.Prefs;

public class AthanWidgetProvider extends AppWidgetProvider {

	@Override
	public void onDisabled(Context context) {
		// The framework calls onDisabled once the last widget instance is removed, so the refresh
		// service is stopped along with it.
		context.stopService(new Intent(context, AthanWidgetService.class));
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	@SuppressLint("NewApi")
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		// From Android O, the service has to be started as a foreground service, and it must then
		// call startForeground itself, which AthanWidgetService does in onStartForground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, AthanWidgetService.class));
        }else{
			context.startService(new Intent(context, AthanWidgetService.class));
		}
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			Intent intent = new Intent(context, MainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

			// Get the layout for the App Widget and attach an on-click listener
			// to the layout

			RemoteViews views;
			// The Arabic layout is chosen whenever the saved language preference contains "ar".
			// These views only carry the click target; the service fills in the text.
			if (Prefs.getPrefString("perf_lang").contains("ar")) {
				views = new RemoteViews(context.getPackageName(), R.layout.widget_ar);
			}else{
				views = new RemoteViews(context.getPackageName(), R.layout.widget);
			}
			
			views.setOnClickPendingIntent(R.id.layout_w, pendingIntent);
			
			 // Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(appWidgetId, views);

		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
