package azan.prayer.time.finland.prayers;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.utils.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Computes the prayer times of a day from the sun's position.
 *
 * Method parameters: {fajr angle, maghrib selector (0 angle, 1 minutes after sunset), maghrib value,
 * isha selector (0 angle, 1 minutes after maghrib), isha value}; offsets: minutes added to
 * {Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha}, the order of the times returned.
 */
public class PrayersCalc {

	// High latitude rules (R.array.angle_id)
	public static final int NONE = 0;
	public static final int MID_NIGHT = 1;
	public static final int ONE_SEVENTH = 2;
	public static final int ANGLE_BASED = 3;

	private static final int FAJR = 0, SUNRISE = 1, DHUHR = 2, ASR = 3, SUNSET = 4, MAGHRIB = 5, ISHA = 6;

	private double[] methodParams;
	private double[] offsets;
	private int asrJuristic = 0;
	private int adjustHighLats = ANGLE_BASED;

	private double latitude, longitude, timeZone, julianDate;

	/** The method loaded into RootApplication.method by DbHelper.getMethod and the stored high latitude rule */
	public PrayersCalc() {
		this(Arrays.copyOfRange(RootApplication.method, 0, 5), Arrays.copyOfRange(RootApplication.method, 5, 12));
		adjustHighLats = Integer.parseInt(Prefs.getPrefStringId(R.string.angle_ajust_prayer_key));
	}

	public PrayersCalc(double[] methodParams, double[] offsets) {
		this.methodParams = methodParams;
		this.offsets = offsets;
	}

	/** 0: Asr when a shadow is its object's length plus its noon shadow, 1: twice the length */
	public void setAsrJuristic(int asrJuristic) {
		this.asrJuristic = asrJuristic;
	}

	/** Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib and Isha of the calendar's day (at sea level: the altitude is not used) */
	public ArrayList<Heure> getPrayerTimes(Calendar date, double latitude, double longitude, double altitude,
			double timeZone) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.timeZone = timeZone;
		julianDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
				date.get(Calendar.DAY_OF_MONTH)) - longitude / (15 * 24);

		double[] times = computeTimes(new double[] { 5, 6, 12, 13, 18, 18, 18 });
		times = computeTimes(times);
		adjustTimes(times);

		ArrayList<Heure> result = new ArrayList<Heure>();
		for (int i = 0; i < times.length; i++) {
			double minutes = Math.floor(fixHour(times[i] + offsets[i] / 60.0) * 60 + 0.5);
			result.add(new Heure((int) (minutes / 60) % 24, (int) (minutes % 60)));
		}
		return result;
	}

	private double[] computeTimes(double[] times) {
		double riseSet = 0.833;
		double[] t = new double[7];
		t[FAJR] = sunAngleTime(methodParams[0], times[FAJR] / 24, true);
		t[SUNRISE] = sunAngleTime(riseSet, times[SUNRISE] / 24, true);
		t[DHUHR] = midDay(times[DHUHR] / 24);
		t[ASR] = asrTime(1 + asrJuristic, times[ASR] / 24);
		t[SUNSET] = sunAngleTime(riseSet, times[SUNSET] / 24, false);
		t[MAGHRIB] = sunAngleTime(methodParams[2], times[MAGHRIB] / 24, false);
		t[ISHA] = sunAngleTime(methodParams[4], times[ISHA] / 24, false);
		return t;
	}

	private void adjustTimes(double[] times) {
		for (int i = 0; i < times.length; i++) {
			times[i] += timeZone - longitude / 15;
		}
		if (methodParams[1] == 1) {
			times[MAGHRIB] = times[SUNSET] + methodParams[2] / 60;
		}
		if (methodParams[3] == 1) {
			times[ISHA] = times[MAGHRIB] + methodParams[4] / 60;
		}
		if (adjustHighLats != NONE) {
			adjustHighLatTimes(times);
		}
	}

	/** Where the twilight is too long or never ends, Fajr and Isha keep within a portion of the night */
	private void adjustHighLatTimes(double[] times) {
		double night = fixHour(times[SUNRISE] - times[SUNSET]);

		double fajrPortion = nightPortion(methodParams[0]) * night;
		if (fixHour(times[SUNRISE] - times[FAJR]) > fajrPortion) {
			times[FAJR] = times[SUNRISE] - fajrPortion;
		}
		if (methodParams[3] == 0) {
			double ishaPortion = nightPortion(methodParams[4]) * night;
			if (fixHour(times[ISHA] - times[SUNSET]) > ishaPortion) {
				times[ISHA] = times[SUNSET] + ishaPortion;
			}
		}
		if (methodParams[1] == 0) {
			double maghribPortion = nightPortion(methodParams[2]) * night;
			if (fixHour(times[MAGHRIB] - times[SUNSET]) > maghribPortion) {
				times[MAGHRIB] = times[SUNSET] + maghribPortion;
			}
		}
	}

	private double nightPortion(double angle) {
		switch (adjustHighLats) {
		case MID_NIGHT:
			return 1 / 2.0;
		case ONE_SEVENTH:
			return 1 / 7.0;
		default:
			return angle / 60.0;
		}
	}

	/** [declination in degrees, equation of time in hours] of the sun at a julian date */
	private double[] sunPosition(double jd) {
		double d = jd - 2451545.0;
		double g = fixAngle(357.529 + 0.98560028 * d);
		double q = fixAngle(280.459 + 0.98564736 * d);
		double l = fixAngle(q + 1.915 * dSin(g) + 0.020 * dSin(2 * g));
		double e = 23.439 - 0.00000036 * d;
		double ra = dArcTan2(dCos(e) * dSin(l), dCos(l)) / 15;
		double eqt = q / 15 - fixHour(ra);
		return new double[] { dArcSin(dSin(e) * dSin(l)), eqt };
	}

	private double midDay(double dayPart) {
		return fixHour(12 - sunPosition(julianDate + dayPart)[1]);
	}

	/**
	 * The time the sun is the given angle below the horizon, before (ccw) or after noon. Where the sun never
	 * sinks that far, the time of its lowest point; where it never rises that high, noon.
	 */
	private double sunAngleTime(double angle, double dayPart, boolean ccw) {
		double decl = sunPosition(julianDate + dayPart)[0];
		double noon = midDay(dayPart);
		double cos = (-dSin(angle) - dSin(decl) * dSin(latitude)) / (dCos(decl) * dCos(latitude));
		double t = dArcCos(Math.max(-1, Math.min(1, cos))) / 15;
		return noon + (ccw ? -t : t);
	}

	private double asrTime(int factor, double dayPart) {
		double decl = sunPosition(julianDate + dayPart)[0];
		double angle = -Math.toDegrees(Math.atan(1 / (factor + dTan(Math.abs(latitude - decl)))));
		return sunAngleTime(angle, dayPart, false);
	}

	private static double julianDate(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		double b = 2 - a + Math.floor(a / 4);
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
	}

	private static double fixAngle(double a) {
		return a - 360 * Math.floor(a / 360);
	}

	private static double fixHour(double a) {
		return a - 24 * Math.floor(a / 24);
	}

	private static double dSin(double d) {
		return Math.sin(Math.toRadians(d));
	}

	private static double dCos(double d) {
		return Math.cos(Math.toRadians(d));
	}

	private static double dTan(double d) {
		return Math.tan(Math.toRadians(d));
	}

	private static double dArcSin(double x) {
		return Math.toDegrees(Math.asin(x));
	}

	private static double dArcCos(double x) {
		return Math.toDegrees(Math.acos(x));
	}

	private static double dArcTan2(double y, double x) {
		return Math.toDegrees(Math.atan2(y, x));
	}
}
