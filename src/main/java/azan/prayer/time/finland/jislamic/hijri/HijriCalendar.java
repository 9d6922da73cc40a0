package azan.prayer.time.finland.jislamic.hijri;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The Hijri date of a Gregorian day by the arithmetic (tabular) Islamic
 * calendar: 30-year cycles with 11 leap years, months of 30 and 29 days.
 * MONTH is 0-based (0 = Muharram) like java.util.Calendar.
 */
public class HijriCalendar {
	private static final int EPOCH = 1948440; // Julian day number of 1 Muharram 1 AH
	private static final int CYCLE_DAYS = 10631; // 30 years
	private static final int[] LEAP_YEARS = { 2, 5, 7, 10, 13, 16, 18, 21, 24, 26, 29 };

	private int year, month, day;

	/** The Hijri date of the given day moved by dayOffset days; the given Calendar is left unchanged */
	public HijriCalendar(Calendar gregorian, int dayOffset) {
		int days = julianDay(gregorian.get(Calendar.YEAR), gregorian.get(Calendar.MONTH) + 1,
				gregorian.get(Calendar.DAY_OF_MONTH)) + dayOffset - EPOCH;
		year = 30 * Math.floorDiv(days, CYCLE_DAYS) + 1;
		days = Math.floorMod(days, CYCLE_DAYS);
		for (int y = 1; days >= yearLength(y); y++) {
			days -= yearLength(y);
			year++;
		}
		month = 0;
		while (days >= monthLength(month, year)) {
			days -= monthLength(month, year);
			month++;
		}
		day = days + 1;
	}

	public int get(int field) {
		switch (field) {
		case Calendar.YEAR:
			return year;
		case Calendar.MONTH:
			return month;
		case Calendar.DAY_OF_MONTH:
			return day;
		default:
			throw new IllegalArgumentException("field " + field);
		}
	}

	private static boolean isLeap(int year) {
		return Arrays.binarySearch(LEAP_YEARS, (year - 1) % 30 + 1) >= 0;
	}

	private static int yearLength(int year) {
		return isLeap(year) ? 355 : 354;
	}

	private static int monthLength(int month, int year) {
		return (month % 2 == 0 || (month == 11 && isLeap(year))) ? 30 : 29;
	}

	/** Julian day number of a Gregorian date */
	private static int julianDay(int y, int m, int d) {
		int a = (14 - m) / 12;
		int yy = y + 4800 - a;
		int mm = m + 12 * a - 3;
		return d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
	}
}
