/*
 * Builds one day's prayer times for the location stored in preferences. The constructor reads the
 * method, madhab and daylight settings and computes times with PrayersCalc. For a few coordinate
 * boxes under method 4 it replaces them with a mosque timetable from the database, and falls back
 * to the computed times if that lookup throws. AdjustTimes applies optional per-prayer user
 * offsets, and getNextPrayer compares the current clock against the resulting times.
 */
package azan.prayer.time.finland.prayers;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.utils.MyLocation;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Computes the prayer times of a day for the stored location, using local
 * mosque timetables where they are available
 */

public class Prayers {

	public Prayers(boolean adjustTime, int dayOffset) {
		this(adjustTime, dayOffset, null);
	}

	public Prayers(Calendar cale) {
		this(true, 0, cale);
	}

	public Prayers() {
		this(true, 0, null);
	}

	/**
	 * A Calendar passed as cale is itself moved by dayOffset, so the caller's object changes. With
	 * null, the current date is used.
	 */
	public Prayers(boolean adjustTime, int dayOffset, Calendar cale) {
		// Get the stored preferences
		double latitude = mLocation.getLatitude();
		double longitude = mLocation.getLongitude();
		double altitude = mLocation.getAltitude();
		double timeZone = mLocation.getTimezone();

		{
			// The method preference must hold an integer string, otherwise parseInt throws.
			Prefs.setAutoMethod();
			calculationMethod = Integer.parseInt(Prefs.getPrefString("pref_prayer_setting_method"));

			PrayersCalc params = RootApplication.DB.getMethod(calculationMethod);

			// Inside latitude 23.53–23.65 and longitude 58.24–58.63, method 15 is looked up as the
			// database's method 21.
			if (Utils.isBetween(latitude, 23.53, 23.65) && Utils.isBetween(longitude, 58.24, 58.63) && calculationMethod == 15)
				params = RootApplication.DB.getMethod(21);
		}
		{
			PrayersCalc tPrayers = new PrayersCalc();

			// Set the Asr method
			tPrayers.setAsrJuristic(Integer.parseInt(Prefs.getPrefString("pref_prayer_setting_madhab")));

			if (Prefs.getPrefBooleanId(R.string.activate_key_daylight_auto)) {
				Prefs.autoDaylight();
			}

			// The daylight flag adds one hour to the time zone, so zone 2 is passed as 3.
			int day_light = Prefs.getPrefBooleanId(R.string.activate_key_daylight) ? 1 : 0;

			// Adjust the date
			Calendar cal = cale == null ? Calendar.getInstance() : cale;
			// A dayOffset of 1 computes tomorrow's times, and -1 computes yesterday's.
			cal.add(Calendar.DAY_OF_YEAR, dayOffset);

			// Get the list of prayer times
			prayerTimes = tPrayers.getPrayerTimes(cal, latitude, longitude, altitude, timeZone + day_light);

			/** Local mosque timetables **/
			{
				// Each box overwrites ID, so if boxes overlapped the last match would win. Every
				// box also requires method 4.
				boolean openMosque = false;
				String ID = "";

				if (Utils.isBetween(latitude, 48.03, 48.26) && Utils.isBetween(longitude, 11.30, 11.80) && calculationMethod == 4) { // Munich
					openMosque = true;
					ID = "166270";
				}

				if (Utils.isBetween(latitude, (50.70), (50.84)) && Utils.isBetween(longitude, 6, 6.2) && calculationMethod == 4) {
					openMosque = true;
					ID = "33735";
				}

				if (Utils.isBetween(latitude, 52.35, 52.65) && Utils.isBetween(longitude, 13.10, 13.70) && calculationMethod == 4) { // Berlin
					openMosque = true;
					ID = "31370";
				}

				if (Utils.isBetween(latitude, 53.40, 53.70) && Utils.isBetween(longitude, 9.75, 10.3) && calculationMethod == 4) { // Hamburg
					openMosque = true;
					ID = "30015";
				}

				if (openMosque) {
					try {
						// Calendar.MONTH is zero-based, hence the +1. Only the first returned row
						// is used, and an empty result or a malformed time throws into the catch
						// below.
						ArrayList<Map<String, String>> ret = RootApplication.DB.getPrayerTimes(ID, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
						Fajr = new Heure(ret.get(0).get("fajr"));
						Shorok = new Heure(ret.get(0).get("sunrise"));
						Duhr = new Heure(ret.get(0).get("dhuhr"));
						Asr = new Heure(ret.get(0).get("asr"));
						Maghrib = new Heure(ret.get(0).get("maghrib"));
						Ichaa = new Heure(ret.get(0).get("isha"));
						Jumoua = new Heure(ret.get(0).get("dhuhr"));
						// Timetable times get the same one-hour daylight shift that the computed
						// times received through the time zone.
						if (Prefs.getPrefBooleanId(R.string.activate_key_daylight)) {
							Fajr.addMinutes(60);
							Shorok.addMinutes(60);
							Duhr.addMinutes(60);
							Asr.addMinutes(60);
							Maghrib.addMinutes(60);
							Ichaa.addMinutes(60);
							Jumoua.addMinutes(60);
						}
					} catch (Exception e) {
						// The computed list is read as 0 fajr, 1 sunrise, 2 dhuhr, 3 asr, 4
						// maghrib and 6 isha; index 5 is skipped. Jumoua and Duhr share the same
						// object.
						Fajr = prayerTimes.get(0);
						Shorok = prayerTimes.get(1);
						Duhr = prayerTimes.get(2);
						Asr = prayerTimes.get(3);
						Maghrib = prayerTimes.get(4);
						Ichaa = prayerTimes.get(6);
						Jumoua = prayerTimes.get(2);
					}
				} else {
					Fajr = prayerTimes.get(0);
					Shorok = prayerTimes.get(1);
					Duhr = prayerTimes.get(2);
					Asr = prayerTimes.get(3);
					Maghrib = prayerTimes.get(4);
					Ichaa = prayerTimes.get(6);
					Jumoua = prayerTimes.get(2);
				}
			}
			// With adjustTime false the user's per-prayer offsets are not applied.
			if (adjustTime) {
				AdjustTimes();
			}
		}
	}

	/**
	 * Shifts the shared Heure objects in place, so calling it twice adds each offset twice. On the
	 * computed path Jumoua shares Duhr's object and moves with it.
	 */
	public void AdjustTimes() {
		if (Prefs.getPrefBooleanId(R.string.time_adjust_prayer_activate)) {

			Fajr.addMinutes(Prefs.getPrefIntId(R.string.time_adjust_prayer_fajr));
			Shorok.addMinutes(Prefs.getPrefIntId(R.string.time_adjust_prayer_shorok));
			Duhr.addMinutes(Prefs.getPrefIntId(R.string.time_adjust_prayer_duhr));
			Asr.addMinutes(Prefs.getPrefIntId(R.string.time_adjust_prayer_asr));
			Maghrib.addMinutes(Prefs.getPrefIntId(R.string.time_adjust_prayer_maghrib));
			Ichaa.addMinutes(Prefs.getPrefIntId(R.string.time_adjust_prayer_ichaa));
		}
	}

	public int getNextPrayer() {
		Calendar date = Calendar.getInstance();
		// All times are converted to seconds since midnight for comparison.
		double now = date.get(Calendar.HOUR_OF_DAY) * 3600 + date.get(Calendar.MINUTE) * 60 + date.get(Calendar.SECOND);
		double fajr = Fajr().getHeure() * 3600 + Fajr().getMinute() * 60 + Fajr().getSecond();
		double duhr = Duhr().getHeure() * 3600 + Duhr().getMinute() * 60 + Duhr().getSecond();
		double asr = Asr().getHeure() * 3600 + Asr().getMinute() * 60 + Asr().getSecond();
		double maghrib = Maghrib().getHeure() * 3600 + Maghrib().getMinute() * 60 + Maghrib().getSecond();
		double isha = Ichaa().getHeure() * 3600 + Ichaa().getMinute() * 60 + Ichaa().getSecond();

		// After Isha the next prayer is tomorrow's Fajr. For example, now 22:00, isha 20:00 and
		// fajr 04:00 gives 0. Otherwise the result is the first later prayer: 1 Duhr, 2 Asr, 3
		// Maghrib, else 4 Isha. Sunrise is not considered.
		if (fajr > now || (isha < now && fajr < isha))
			return 0;
		else if (duhr > now)
			return 1;
		else if (asr > now)
			return 2;
		else if (maghrib > now)
			return 3;
		else
			return 4;
	}

	public Heure Fajr() {
		return Fajr;
	}

	public Heure Shurok() {
		return Shorok;
	}

	public Heure Duhr() {
		return Duhr;
	}

	public Heure Asr() {
		return Asr;
	}

	public Heure Maghrib() {
		return Maghrib;
	}

	public Heure Ichaa() {
		return Ichaa;
	}

	/**
	 * Raw computed times that the fields below are taken from.
	 */
	private ArrayList<Heure> prayerTimes = null;
	int calculationMethod;

	private Heure Fajr;
	private Heure Shorok;
	private Heure Duhr;
	private Heure Asr;
	private Heure Maghrib;
	private Heure Ichaa;

	private Heure Jumoua;
	/**
	 * Read once per instance; the location is not refreshed if preferences change later.
	 */
	private MyLocation mLocation = Prefs.getPrefLocation();

	public MyLocation getLocation() {
		return mLocation;
	}
}
