/*
 * Checks prayer times for a Helsinki location stored the way the location dialogs store it, with
 * daylight saving turned off. It covers the winter solstice, the midsummer rules for when there is
 * no full night, and the changes from a different method and madhab. Times are compared in minutes
 * with a 2-minute tolerance that also works across midnight. It also checks the arithmetic Hijri
 * dates and the joining of Arabic letters.
 */
package azan.prayer.time.finland.prayers;

import azan.prayer.time.finland.TestLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.jislamic.hijri.HijriCalendar;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class PrayersTest {

    /** Helsinki, as the location dialogs store it */
    @Before
    public void setUp() {
        TestLocation.helsinki();
        Prefs.setPrefBooleanId(R.string.activate_key_daylight_auto, false);
        // Both the automatic and the manual daylight switches are off, so the winter times are on
        // standard time unless a test turns daylight on.
        Prefs.setPrefBooleanId(R.string.activate_key_daylight, false);
    }

    private static int minutes(Heure h) {
        return h.getHeure() * 60 + h.getMinute();
    }

    private static void assertNear(String expected, Heure actual) {
        int diff = Math.abs(minutes(new Heure(expected)) - minutes(actual));
        // The difference wraps around midnight. For 23:59 against 0:01 the raw difference is 1438,
        // and min(1438, 2) = 2 passes.
        assertTrue(expected + " vs " + actual, Math.min(diff, 1440 - diff) <= 2);
    }

    private static void assertValid(Heure h) {
        assertTrue(h.toString(), h.getHeure() >= 0 && h.getHeure() < 24 && h.getMinute() >= 0 && h.getMinute() < 60);
    }

    @Test
    public void winterSolsticeInHelsinkiByTheMuslimWorldLeague() {
        Calendar day = new GregorianCalendar(2026, Calendar.DECEMBER, 21);
        Prayers prayers = new Prayers(day);

        // Without any setting, the stored method value is "4".
        assertEquals("4", Prefs.getPrefString("pref_prayer_setting_method"));
        assertNear("6:36", prayers.Fajr());
        assertNear("9:24", prayers.Shurok());
        assertNear("12:18", prayers.Duhr());
        assertNear("13:09", prayers.Asr());
        assertNear("15:13", prayers.Maghrib());
        assertNear("17:52", prayers.Ichaa());
        // Building Prayers must leave the calendar it was given unchanged.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 21), day);
    }

    @Test
    public void midsummerFajrAndIshaFollowTheHighLatitudeRule() {
        // Daylight saving is on for the June date, so the expected times are one hour later than
        // standard time.
        Prefs.setPrefBooleanId(R.string.activate_key_daylight, true);
        Prayers prayers = new Prayers(new GregorianCalendar(2026, Calendar.JUNE, 21));

        assertNear("3:54", prayers.Shurok());
        assertNear("13:22", prayers.Duhr());
        assertNear("18:04", prayers.Asr());
        assertNear("22:50", prayers.Maghrib());
        // No 18-degree twilight: the angle-based rule puts Fajr 18/60 and Isha 17/60 of the night from it
        double night = 24 * 60 - (minutes(prayers.Maghrib()) - minutes(prayers.Shurok()));
        assertValid(prayers.Fajr());
        assertValid(prayers.Ichaa());
        // With those numbers, Fajr ≈ 234 - 304 × 18 / 60 ≈ 143 (about 2:23), and Isha ≈ (1370 +
        // 86) mod 1440 ≈ 16 (0:16), which is why the modulo is needed.
        assertEquals(minutes(prayers.Shurok()) - night * 18 / 60, minutes(prayers.Fajr()), 2);
        assertEquals((minutes(prayers.Maghrib()) + night * 17 / 60) % 1440, minutes(prayers.Ichaa()), 2);

        Prefs.setPrefStringId(R.string.angle_ajust_prayer_key, "1");
        Prayers midNight = new Prayers(new GregorianCalendar(2026, Calendar.JUNE, 21));
        // With this setting, Fajr comes half the night before sunrise: 234 - 152 = 82, about 1:22.
        assertEquals(minutes(prayers.Shurok()) - night / 2, minutes(midNight.Fajr()), 2);
    }

    @Test
    public void methodAndMadhabChangeTheTimes() {
        Calendar day = new GregorianCalendar(2026, Calendar.DECEMBER, 21);
        Prayers mwl = new Prayers(day);

        // Automatic method choice is turned off first, because otherwise the explicit method set
        // next would not take effect.
        Prefs.setPrefBooleanId(R.string.activate_key_method_auto, false);
        Prefs.setPrefString("pref_prayer_setting_method", "3");
        Prefs.setPrefString("pref_prayer_setting_madhab", "1");
        Prayers egypt = new Prayers(day);

        assertTrue(minutes(egypt.Fajr()) < minutes(mwl.Fajr()));
        assertTrue(minutes(egypt.Ichaa()) > minutes(mwl.Ichaa()));
        assertTrue(minutes(egypt.Asr()) > minutes(mwl.Asr()));
        // Changing the method and madhab moves Fajr, Isha and Asr but leaves Dhuhr where it was.
        assertEquals(minutes(mwl.Duhr()), minutes(egypt.Duhr()));
    }

    @Test
    public void hijriDatesByTheArithmeticCalendar() {
        Calendar day = new GregorianCalendar(2024, Calendar.JANUARY, 1);
        HijriCalendar hijri = new HijriCalendar(day, 0);
        assertEquals(1445, hijri.get(Calendar.YEAR));
        assertEquals(5, hijri.get(Calendar.MONTH));
        assertEquals(19, hijri.get(Calendar.DAY_OF_MONTH));
        // The second constructor argument shifts the result by one day here, from 19 to 20.
        assertEquals(20, new HijriCalendar(day, 1).get(Calendar.DAY_OF_MONTH));
        assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 1), day);

        // A second date checks a different year and month, so the first result is not a fixed
        // offset.
        hijri = new HijriCalendar(new GregorianCalendar(2026, Calendar.MARCH, 1), 0);
        assertEquals(1447, hijri.get(Calendar.YEAR));
        assertEquals(8, hijri.get(Calendar.MONTH));
        assertEquals(12, hijri.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void arabicLettersTakeTheirJoinedForms() {
        // seen initial, lam-alef final, meem isolated after the alef, ba isolated; Latin text unchanged
        assertEquals("\uFEB3\uFEFC\uFEE1 \uFE8F", ArabicUtilities.reshapeSentence("سلام ب"));
        assertEquals("Helsinki", ArabicUtilities.reshapeSentence("Helsinki"));
    }
}
