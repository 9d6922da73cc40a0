package azan.prayer.time.finland.prayers;

/**
 * Describes the different methods that exist for calculating prayer times each
 * of which are associated with the parameters of calculation for Fajr and
 * Maghrib angles
 */

public class Methods {

	public static final String UOIF = "UOIF";

	public static final String UMQRA = "UMQRA";

	public static final String MOROCCO = "morocco";

	public static final String MWL = "MWL";// Muslim World League

	public static PrayersCalc getMethod(String name) {
		if (name.equals(MOROCCO)) {
			return new PrayersCalc(new double[] { 19, 1, 0, 0, 17 }, new double[] { -1, -2, 5, 0, 3, 0, 1 });
		} else if (name.equals(UOIF)) {
			return new PrayersCalc(new double[] { 12, 1, 0, 0, 12 }, new double[] { -5, 0, 5, 0, 4, 5, 0 });
		} else if (name.equals(MWL)) {
			return new PrayersCalc(new double[] { 18, 1, 0, 0, 17 }, new double[] { 0, 0, 0, 0, 0, 0, 0 });
		} else if (name.equals(UMQRA)) {
			return new PrayersCalc(new double[] { 18.5, 1, 0, 1, 90 }, new double[] { 0, 0, 0, 0, 0, 0, 0 });
		} else {
			return new PrayersCalc(new double[] { 18, 1, 0, 0, 17 }, new double[] { 0, 0, 0, 0, 0, 0, 0 });
		}
	}
}
