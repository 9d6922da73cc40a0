/*
 * Builds a month table of daily prayer times and Hijri dates, shows it in a WebView, and lets the
 * user step a month back or forward. onCreate loads the resource arrays, the saved Hijri offset
 * and a shared CSS string, then update picks a right-to-left or left-to-right column order from
 * the saved language. Both builders step the shared calendar through every day of its month,
 * computing prayers and the Hijri date for each day. They leave it on the month's last day, and
 * onBack and onNext shift it from there.
 */
package azan.prayer.time.finland;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import azan.prayer.time.finland.jislamic.hijri.HijriCalendar;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.Prefs;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class Calendar_prayers extends ActivityLocale {

	private WebView webView;
	private String style;
	/**
	 * Shared cursor for the displayed month: the table builders move its day field and
	 * onBack/onNext move its month, so it holds a day of the month on screen.
	 */
	private Calendar calendar;
	private Prayers prayers;
	HijriCalendar hijriCalendar;
	TextView tv_calendar_date;
	private String[] week_days, hijri_months;
	String[] gregorian_months;
	int dayOfWeek, offset_month = 0;
	private String hijri_day_month, hijri_month_name, lang;
	/**
	 * Hijri offset, read only in onCreate and passed to every HijriCalendar, so a changed setting
	 * shows only once the activity is created again.
	 */
	private int offset;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RootApplication.refreshLang();
		
		setContentView(R.layout.activity_calendar_prayers);
		
		webView = (WebView) findViewById(R.id.webview_calendar);
		tv_calendar_date = (TextView) findViewById(R.id.tv_calendar_date);
		
		calendar = Calendar.getInstance();
		
		offset = Prefs.getPrefIntId(R.string.time_hijri_offset);

		// Indexed by Calendar.DAY_OF_WEEK - 1, so the array must hold seven names starting with
		// Sunday, which is DAY_OF_WEEK 1.
		week_days = getResources().getStringArray(R.array.week_days_code);
		hijri_months = getResources().getStringArray(R.array.hijri_months);
		gregorian_months = getResources().getStringArray(
				R.array.gregorian_months);
		// CSS shared by both layouts; rows get the class friday or odd, so Friday rows take the
		// deeper #ffe4cf shade against #fff0e4.
		style = "<head><style> table, th, td { border:0px solid #A3500c;"
				+ "border-collapse: collapse;" + "text-align: center;" + "}"
				+ ".vide{" + "background: #A3500c;" + "}" + "th {"
				+ "\tbackground: #5e2d05;"
				+ "\tcolor: #FFF; font-weight: bold;" + "}"
				+ "tr.even { background: #ffe4cf; }"
				+ "tr.odd{ background: #fff0e4; }"
				+ "tr.friday{background: #ffe4cf;}" + "</style><head>";

		update();

	}
	
	
	public void update() {
		
		lang = Prefs.getPrefString("perf_lang");
				
		
		// Any saved language code containing "ar" gets the mirrored column order; every other code
		// uses update_fr.
		if(lang.contains("ar")) update_ar();
		else update_fr();
		
	}

	
	public void update_ar() {

		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		
		tv_calendar_date.setText(gregorian_months[month]+" "+year);

		// Read before the loop moves the day, giving the length of the month shown, e.g. 29 for
		// February of a leap year.
		int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		StringBuilder s = new StringBuilder();

		s.append("<html>" + style + "<body><table width='100%' ");
		// Headers run from Isha on the left to the day number on the right, the mirror of
		// update_fr, and each row below must append its cells in this same order.
		s.append("<tr>"

		+ "<th>" + getResources().getString(R.string.ichaa) + "</th>" + "<th>"
				+ getResources().getString(R.string.maghrib) + "</th>" + "<th>"
				+ getResources().getString(R.string.asr) + "</th>" + "<th>"
				+ getResources().getString(R.string.dhuhr) + "</th>" + "<th>"
				+ getResources().getString(R.string.sunrise_n) + "</th>"
				+ "<th>" + getResources().getString(R.string.fajr) + "</th>"
				+ "<th>" + getResources().getString(R.string.hijri) + "</th>"
				+ "<th " + "style='text-align: right;'>"
				+ getResources().getString(R.string.days) + "</th>" + "<th "
				+ "></th>" + "</tr>");

		for (int i = 1; i <= lastDay; i++) {
			
			// Moves the shared calendar in place; Prayers and HijriCalendar read it next, so they
			// must be built after this set.
			calendar.set(Calendar.DAY_OF_MONTH, i);
			dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

			prayers = new Prayers(calendar);
			hijriCalendar = new HijriCalendar(calendar,offset);
			// The Hijri month value is used directly as an index into hijri_months.
			hijri_month_name = hijri_months[hijriCalendar.get(Calendar.MONTH)];
			hijri_day_month = String.valueOf(hijriCalendar
					.get(Calendar.DAY_OF_MONTH));

			// the first day of a hijri month shows the month name instead of the number
			if (hijriCalendar.get(Calendar.DAY_OF_MONTH) == 1)
				hijri_day_month = hijri_month_name;


			// Only Fridays get the friday class; all other days use odd.
			if (dayOfWeek == Calendar.FRIDAY)
				s.append("<tr class='friday'>");
			else
				s.append("<tr class='odd'>");

			s.append("<td>" + prayers.Ichaa() + "</td>")
					.append("<td>" + prayers.Maghrib() + "</td>")
					.append("<td>" + prayers.Asr() + "</td>")
					.append("<td>" + prayers.Duhr() + "</td>")
					.append("<td>" + prayers.Shurok() + "</td>")
					.append("<td>" + prayers.Fajr() + "</td>") 

					.append("<td >" + hijri_day_month + "</td>")

					.append("<td " + "style='text-align: right;'>"
							+ week_days[dayOfWeek - 1] + "</td>")

					.append("<td>" + i + "</td>")
					.append("</tr>");

		}

		s.append("</table></body></html>");

		webView.setBackgroundColor(Color.parseColor("#A3500c"));
		// The page is sent as base64 so that '#' in the colours and the non-ASCII header text are
		// not read as URL syntax by loadData.
		webView.loadData(Base64.encodeToString(s.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
		webView.reload();
	}

	public void update_fr() {

		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		
		
		tv_calendar_date.setText(gregorian_months[month]+" "+year);

		int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		StringBuilder s = new StringBuilder();

		s.append("<html>" + style + "<body><table width='100%' ");
		// Same columns as update_ar in reading order: day number first and Isha last.
		s.append("<tr>"

		+ "<th "
				+ "></th>"

				+ "<th " + "style='text-align: left;'>"
				+ getResources().getString(R.string.days) + "</th>" + "<th>"
				+ getResources().getString(R.string.hijri) + "</th>" + "<th>"
				+ getResources().getString(R.string.fajr) + "</th>" + "<th>"
				+ getResources().getString(R.string.sunrise_n) + "</th>"
				+ "<th>" + getResources().getString(R.string.dhuhr) + "</th>"
				+ "<th>" + getResources().getString(R.string.asr) + "</th>"
				+ "<th>" + getResources().getString(R.string.maghrib) + "</th>"
				+ "<th>" + getResources().getString(R.string.ichaa) + "</th>"
				+ "</tr>");

		for (int i = 1; i <= lastDay; i++) {

			calendar.set(Calendar.DAY_OF_MONTH, i);
			dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

			prayers = new Prayers(calendar);
			hijriCalendar = new HijriCalendar(calendar, offset);
			hijri_month_name = hijri_months[hijriCalendar.get(Calendar.MONTH)];
			hijri_day_month = String.valueOf(hijriCalendar
					.get(Calendar.DAY_OF_MONTH));

			// the first day of a hijri month shows the month name instead of the number
			if (hijriCalendar.get(Calendar.DAY_OF_MONTH) == 1)
				hijri_day_month = hijri_month_name;


			if (dayOfWeek == Calendar.FRIDAY)
				s.append("<tr class='friday'>");
			else
				s.append("<tr class='odd'>");

			s.append("<td>" + i
					+ "</td>")

					.append("<td " + "style='text-align: left;'>"
							+ week_days[dayOfWeek - 1] + "</td>")

					.append("<td >" + hijri_day_month + "</td>")

					.append("<td>" + prayers.Fajr() + "</td>")
					.append("<td>" + prayers.Shurok() + "</td>")
					.append("<td>" + prayers.Duhr() + "</td>")
					.append("<td>" + prayers.Asr() + "</td>")
					.append("<td>" + prayers.Maghrib() + "</td>")
					.append("<td>" + prayers.Ichaa() + "</td>")
					.append("</tr>");

		}

		s.append("</table></body></html>");

		webView.setBackgroundColor(Color.parseColor("#A3500c"));
		webView.loadData(Base64.encodeToString(s.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
		webView.reload();
	}
	

	public void onBack(View view) {
		// Calendar.add clamps the day: after a build of March the calendar sits on 31 March, and
		// one month back gives 28 or 29 February, which update then walks in full.
		calendar.add(Calendar.MONTH, -1);
		update();
	}

	public void onNext(View view) {
		calendar.add(Calendar.MONTH, +1);
		update();
	}

}
