/*
 * Shows today's prayer times, the next Friday's Dhuhr as the Jumu'a time, the saved city and
 * country, and today's Gregorian and Hijri dates. Each time the screen resumes it recomputes the
 * times, then fills in place names and dates only if a location is saved, using the bundled font
 * when the language is Arabic. Each prayer row shows an icon for its saved adhan state. Click
 * handlers open ActivateAdhanDialog with the preference keys of the chosen prayer.
 */
package azan.prayer.time.finland;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import azan.prayer.time.finland.jislamic.hijri.HijriCalendar;
import azan.prayer.time.finland.prayers.Heure;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.ui.dialogs.ActivateAdhanDialog;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.MyLocation;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.Calendar;
import java.util.Locale;

public class PrayerTimesActivity extends ActivityLocale {

	private TextView tv_city, tv_country, tv_date, tv_date_hijri;
	/**
	 * Font loaded from the font.ttf asset; applied to the four header TextViews only when the
	 * saved language contains "ar".
	 */
	private Typeface face;
	private MyLocation location;

	/** 
	 * Called when the activity is first created. 
	 */
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_prayer_times);
        
        this.face = Typeface.createFromAsset(getAssets(), "font.ttf");
        
        this.tv_city = (TextView) findViewById(R.id.city);
        this.tv_country = (TextView) findViewById(R.id.country);
        this.tv_date = (TextView) findViewById(R.id.date);
        this.tv_date_hijri = (TextView) findViewById(R.id.date_hijri);

    }
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs before the location check, so the prayer rows are filled even when no location is
		// saved.
		refresh();

		String lang = Prefs.getPrefString("perf_lang");
		
		this.location = Prefs.getPrefLocation();
		
		// Without a saved location the city, country and date views keep whatever they held
		// before.
		if(location == null) return;
		
		if(lang.contains("ar")) {
			this.tv_city.setTypeface(this.face);
			this.tv_country.setTypeface(this.face);
			this.tv_date.setTypeface(this.face);
			this.tv_date_hijri.setTypeface(this.face);
		}

		// Names pass through ArabicUtilities.reshapeSentence in every language, not just Arabic.
		this.tv_city.setText(ArabicUtilities.reshapeSentence(location.getCityName()));
		this.tv_country.setText(ArabicUtilities.reshapeSentence(location.getCountryName()));
		
		
		setDate();
	}

	
	
	
	/**
	 * Builds two lines from a fresh Calendar for now: weekday, day, month name and year, then
	 * Hijri day, month and year. Each number is formatted in the locale named by the
	 * local_number_key preference, so its digits follow that setting.
	 */
	public void setDate() {
		
		String[] week_days = getResources().getStringArray(
				R.array.week_days);

		String[] hijri_months = getResources().getStringArray(
				R.array.hijri_months);

		String[] gregorian_months = getResources().getStringArray(
				R.array.gregorian_months);

		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		
		String gregorian_month = gregorian_months[month];
		
		String m_gregorian = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d", calendar.get(Calendar.YEAR));
		
		
		int offset = Prefs.getPrefIntId(R.string.time_hijri_offset);
		HijriCalendar hijriCalendar = new HijriCalendar(calendar, offset);
		
		// DAY_OF_WEEK runs 1 to 7 from Sunday, so week_days must list Sunday first.
		String week_day = week_days[calendar.get(Calendar.DAY_OF_WEEK) - 1];

		String gregorian_date = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d", calendar.get(Calendar.DAY_OF_MONTH));
		String hijri_year = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d", hijriCalendar.get(Calendar.YEAR));

		String hijri_month = hijri_months[hijriCalendar.get(Calendar.MONTH)];
				
		// The Hijri day is zero-padded to two digits, e.g. 5 becomes 05, while the Gregorian day
		// is not padded.
		String hijri_day = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%02d", hijriCalendar.get(Calendar.DAY_OF_MONTH));

		String date = week_day+ " " + gregorian_date + " " + gregorian_month + " " + m_gregorian;
		String date_hijri = hijri_day + " " + hijri_month + " " + hijri_year;
		this.tv_date.setText(date);
		this.tv_date_hijri.setText(date_hijri);
		
	}

	
	
	public void refresh() {
		
		setTimePrayer();
		
	}
	
	
	
	/**
	 * Fills one prayer row: writes the time from h and picks its icon from two preferences, the
	 * on/off flag at resActive and the type code at resType.
	 */
	public void setAthanItem(Heure h, int resActive, int resType, int resName, int resTime, int resIcon) {
		
		
		boolean action = Prefs.getPrefBooleanId(resActive);
		String typeAdhan = Prefs.getPrefStringId(resType);
		
		TextView name = (TextView) findViewById(resName);
		TextView time = (TextView) findViewById(resTime);
		ImageView icon = (ImageView) findViewById(resIcon);
		
		time.setText(h.toString());
		
		// Type codes map v to vibrate, a to sound and av to sound plus vibrate; an active prayer
		// with any other code keeps the icon it already had.
		if(action) {
			if(typeAdhan.equals("v")) icon.setImageResource(R.drawable.vibrate_mute_ic_white);
			if(typeAdhan.equals("a")) icon.setImageResource(R.drawable.sount_ic_white);
			if(typeAdhan.equals("av")) icon.setImageResource(R.drawable.sound_vibrate_ic_white);
		} else {
			icon.setImageResource(R.drawable.muet_ic_white);
		}
		
	}
	
	
	
	
	public void setTimePrayer() {
		
		// Today's times: the second argument is 0 here, in the place where the Jumu'a row below
		// passes the day count to Friday.
		Prayers prayers = new Prayers(true, 0);
		
		setAthanItem(prayers.Fajr(),R.string.activate_adhan_fajr_key,R.string.activate_type_adhan_fajr_key,R.id.fajr_name,R.id.fajr_time,R.id.iv_fajr);
		
		// Sunrise is set directly, with no adhan flag or icon.
		TextView tv_shoroq_time = (TextView) findViewById(R.id.shoroq_time);
		tv_shoroq_time.setText(prayers.Shurok().toString());
		
		setAthanItem(prayers.Duhr(),R.string.activate_adhan_dohr_key,R.string.activate_type_adhan_dohr_key,R.id.duhr_name,R.id.duhr_time,R.id.iv_duhr);
		
		setAthanItem(prayers.Asr(),R.string.activate_adhan_asr_key,R.string.activate_type_adhan_asr_key,R.id.asr_name,R.id.asr_time,R.id.iv_asr);
		
		setAthanItem(prayers.Maghrib(),R.string.activate_adhan_maghrib_key,R.string.activate_type_adhan_maghrib_key,R.id.maghrib_name,R.id.maghrib_time,R.id.iv_maghrib);
		
		setAthanItem(prayers.Ichaa(),R.string.activate_adhan_ishaa_key,R.string.activate_type_adhan_ishaa_key,R.id.ichaa_name,R.id.ichaa_time,R.id.iv_ichaa);
		
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		
		// days until the next Friday
		int dayToFriday = Calendar.FRIDAY - today;
		// FRIDAY is 6 and SATURDAY 7, so on a Saturday 6-7=-1 becomes 7-1=6 days ahead. On a
		// Friday the count is 0, so today's Dhuhr is shown.
		if(dayToFriday<0) dayToFriday = Calendar.SATURDAY + dayToFriday;
		
		prayers = new Prayers(true, dayToFriday);
		setAthanItem(prayers.Duhr(),R.string.activate_adhan_jumoua_key,R.string.activate_type_adhan_jumoua_key,R.id.jumoua_name,R.id.jumoua_time,R.id.iv_jumoua);
		
	}
	
	
	
	/**
	 * Each handler passes its prayer's dialog title and six preference keys: active flag, adhan
	 * type, volume, sound position, path and source. The flag and type keys are the same ones
	 * setTimePrayer reads for that row.
	 */
	public void onFajr(View view) {
		
		new ActivateAdhanDialog(PrayerTimesActivity.this,
				R.string.dialog_title_adhan_fajr,
				R.string.activate_adhan_fajr_key,
				R.string.activate_type_adhan_fajr_key,
				R.string.activate_volume_adhan_fajr_key,
				R.string.athan_sound_position_key_fajr,
				R.string.athan_sound_path_key_fajr,
				R.string.athan_sound_source_key_fajr);
		
	}
	
	
	
	public void onDuhr(View view) {
		
		new ActivateAdhanDialog(PrayerTimesActivity.this,
				R.string.dialog_title_adhan_dohr,
				R.string.activate_adhan_dohr_key,
				R.string.activate_type_adhan_dohr_key,
				R.string.activate_volume_adhan_dohr_key,
				R.string.athan_sound_position_key_dohr,
				R.string.athan_sound_path_key_dohr,
				R.string.athan_sound_source_key_dohr);
	}
	
	
	
	public void onAsr(View view) {
		
		new ActivateAdhanDialog(PrayerTimesActivity.this,
				R.string.dialog_title_adhan_asr,
				R.string.activate_adhan_asr_key,
				R.string.activate_type_adhan_asr_key,
				R.string.activate_volume_adhan_asr_key,
				R.string.athan_sound_position_key_Asr,
				R.string.athan_sound_path_key_Asr,
				R.string.athan_sound_source_key_Asr);
	}
	
	
	
	public void onMaghrib(View view) {
		
		new ActivateAdhanDialog(PrayerTimesActivity.this,
				R.string.dialog_title_adhan_maghrib,
				R.string.activate_adhan_maghrib_key,
				R.string.activate_type_adhan_maghrib_key,
				R.string.activate_volume_adhan_maghrib_key,
				R.string.athan_sound_position_key_Maghrib,
				R.string.athan_sound_path_key_Maghrib,
				R.string.athan_sound_source_key_Maghrib);
		
	}
	
	
	
	public void onIchaa(View view) {
		
		new ActivateAdhanDialog(PrayerTimesActivity.this,
				R.string.dialog_title_adhan_ichaa,
				R.string.activate_adhan_ishaa_key,
				R.string.activate_type_adhan_ishaa_key,
				R.string.activate_volume_adhan_ishaa_key,
				R.string.athan_sound_position_key_Isha,
				R.string.athan_sound_path_key_Isha,
				R.string.athan_sound_source_key_Isha);
		
	}
	
	
	
	/**
	 * Jumu'a has its own keys apart from Dhuhr's, so its adhan is set separately from the weekday
	 * noon prayer.
	 */
	public void onJumoua(View view) {
		
		new ActivateAdhanDialog(PrayerTimesActivity.this,
				R.string.dialog_title_adhan_jumoua,
				R.string.activate_adhan_jumoua_key,
				R.string.activate_type_adhan_jumoua_key,
				R.string.activate_volume_adhan_jumoua_key,
				R.string.athan_sound_position_key_Jomooa,
				R.string.athan_sound_path_key_Jomooa,
				R.string.athan_sound_source_key_Jomooa);
		
	}

}
