/*
 * Holds a time of day as hour, minute and second, built from numbers, an "H:M" string or a
 * Calendar. Prayers creates these values and shifts them with addMinutes. getCalendar places one
 * on today's date, and toString formats it in 12- or 24-hour form according to preferences.
 */
package azan.prayer.time.finland.prayers;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.Prefs;

import java.util.Calendar;
import java.util.Locale;

public class Heure {
	public Heure(int h, int m, int s) {
		heure = h;
		minute = m;
		second = s;
	}

	/**
	 * Only the first two colon-separated fields are read and second stays 0, so "05:30:45" gives
	 * 5:30:00. A string with no colon throws.
	 */
	public Heure(String time) {
		String[] stamps = time.split(":");
		heure = Integer.valueOf(stamps[0]);
		minute = Integer.valueOf(stamps[1]);
	}

	public Heure(Calendar now) {
		heure = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);
		second = now.get(Calendar.SECOND);
	}

	public Heure(int h, int m) {
		this(h, m, 0);
	}

	public Calendar getCalendar() {
		Calendar d = Calendar.getInstance();
		d.setTimeInMillis(System.currentTimeMillis());
		d.set(Calendar.HOUR_OF_DAY, heure);
		d.set(Calendar.MINUTE, minute);
		// Seconds are always set to 2 here; the stored second is not used.
		d.set(Calendar.SECOND, 2);
		d.set(Calendar.MILLISECOND, 0);
		return d;
	}

	public void addMinutes(int m) {
		// Minutes carry into hours without wrapping at 24. For example, 23:50 plus 20 gives a
		// total of 1450, which becomes 24:10.
		long total = heure * 60 + minute + m;
		heure = (int) (total / 60);
		minute = (int) (total - heure * 60);
	}

	public boolean compar(String p) {
		// Reads fixed positions, so p must be zero-padded "HH:MM", such as "05:07". Seconds are
		// not compared.
		int h = Integer.valueOf(p.substring(0, 2));
		int m = Integer.valueOf(p.substring(3, 5));

		if (h == heure && m == minute)
			return true;
		else
			return false;
	}

	@Override
	public String toString() {
		// Only hours above 12 are reduced, so 12:30 stays 12:30 and 13:05 prints as 1:05. Digits
		// follow the locale stored in preferences.
		if (12 < getHeure() && !Prefs.getPrefBooleanId(R.string.prayer_time_24_key))
			return String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d:%02d", getHeure() - 12, getMinute());
		else
			return String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d:%02d", getHeure(), getMinute());
	}

	public int getHeure() {
		return heure;
	}

	public void setHeure(int heure) {
		this.heure = heure;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	private int heure = 0;
	private int minute = 0;
	private int second = 0;
}
