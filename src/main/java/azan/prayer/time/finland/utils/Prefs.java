/*
 * Static helpers that read and write the application's default SharedPreferences and commit each
 * write synchronously. Variants ending in Id first turn a string resource id into the key.
 * setDefault variants write only when the key is absent, so stored values survive repeated
 * defaulting. A location is stored as strings under several resource keys. getPrefLocation
 * rebuilds a MyLocation from them, and autoMethod and autoDaylight derive the calculation method,
 * the madhab and the daylight flag from that location.
 */
package azan.prayer.time.finland.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;

import java.util.Calendar;
import java.util.TimeZone;

public class Prefs
{
	public static void setPrefString(String key, String value)
	{
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RootApplication.instance()).edit();
		editor.putString(key, value);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}

	public static String getPrefString(String key)
	{
		return getPrefString(key, "");
	}

	public static String getPrefString(String key, String value)
	{
		return PreferenceManager.getDefaultSharedPreferences(
				RootApplication.instance()).getString(key, value);
	}

	public static void setPrefBoolean(String key, Boolean value)
	{
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RootApplication.instance()).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static Boolean getPrefBoolean(String key)
	{
		return getPrefBoolean(key, false);
	}

	public static Boolean getPrefBoolean(String key, boolean value)
	{
		return PreferenceManager.getDefaultSharedPreferences(
				RootApplication.instance()).getBoolean(key, value);
	}

	public static void setDefaultPrefString(String key, String value)
	{
		// Writes only when the key is absent, so a value already saved is never overwritten. A key
		// holding another type still counts as present.
		if (!isExist(key))
		{
			setPrefString(key, value);
		}
	}

	public static void setDefaultPrefInt(String key, int value)
	{
		if (!isExist(key))
		{
			setPrefInt(key, value);
		}
	}

	public static void setDefaultPrefLong(String key, long value)
	{
		if (!isExist(key))
		{
			setPrefLong(key, value);
		}
	}

	public static void setDefaultPrefBoolean(String key, boolean value)
	{
		if (!isExist(key))
		{
			setPrefBoolean(key, value);
		}
	}

	public static void removeKey(String key)
	{
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RootApplication.instance()).edit();
		editor.remove(key);
		editor.commit();
	}

	/*
	 * ------------------------------------------------------
	 * 
	 * 
	 * TO SAVE INT AND LONG VALUE
	 * 
	 * 
	 * ------------------------------------------------------
	 */
	public static void setPrefInt(String key, int value)
	{
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RootApplication.instance()).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void setPrefLong(String key, long value)
	{
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RootApplication.instance()).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static boolean isExist(String key)
	{
		return PreferenceManager.getDefaultSharedPreferences(
				RootApplication.instance()).contains(key);
	}

	/**
	 * Any failure, such as an unknown resource id, gives false instead of an exception.
	 */
	public static boolean isExistId(int id)
	{
		try
		{
			String key = RootApplication.instance().getString(id);
			return PreferenceManager.getDefaultSharedPreferences(
					RootApplication.instance()).contains(key);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static int getPrefInt(String key)
	{
		return getPrefInt(key, 0);
	}

	public static long getPrefLong(String key)
	{
		// A missing long reads as -1, while a missing int reads as 0, a boolean as false and a
		// string as empty.
		return getPrefLong(key, -1L);
	}

	public static int getPrefInt(String key, int value)
	{
		return PreferenceManager.getDefaultSharedPreferences(
				RootApplication.instance()).getInt(key, value);
	}

	public static long getPrefLong(String key, long value)
	{
		return PreferenceManager.getDefaultSharedPreferences(
				RootApplication.instance()).getLong(key, value);
	}

	public static String getArrayValueId(int arrayId, int keyId,
			String defaultValue)
	{
		String[] array = RootApplication.instance().getResources()
				.getStringArray(arrayId);
		// An unmatched value gives the index array.length, and the check below turns that into
		// defaultValue. Example: the array {"a","b"} with "c" stored gives 2, so defaultValue is
		// returned.
		int i = getIndexArrayFromVal(arrayId, getPrefString(getKeyId(keyId), defaultValue));
		return i < array.length ? array[i] : defaultValue;
	}

	public static int getArrayId(int arrayId, String key)
	{
		return getIndexArrayFromVal(arrayId,
				Prefs.getPrefString(key));
	}

	public static int getArrayId(int arrayId, int keyId)
	{
		return getIndexArrayFromVal(arrayId,
				Prefs.getPrefString(RootApplication.instance().getString(
						keyId)));
	}

	public static int getIndexArrayFromVal(int arrayId, String value)
	{

		String[] array = RootApplication.instance().getResources()
				.getStringArray(arrayId);

		int i = 0;
		// Linear search for an exact match. It returns array.length when nothing matches, so
		// callers must check the result before indexing.
		while (i < array.length && !value.equals(array[i]))
		{
			i++;
		}

		return i;
	}

	public static String getArrayItem(int arrayId, int pos)
	{
		// There is no bounds check, so a pos outside the array throws
		// ArrayIndexOutOfBoundsException.
		return RootApplication.instance().getResources().getStringArray(arrayId)[pos];
	}

	public static void setPrefStringId(int idKey, String value)
	{

		setPrefString(RootApplication.instance().getString(idKey), value);
	}

	public static void setPrefBooleanId(int idKey, boolean value)
	{
		setPrefBoolean(RootApplication.instance().getString(idKey), value);
	}

	public static void setPrefIntId(int idKey, int value)
	{
		setPrefInt(RootApplication.instance().getString(idKey), value);
	}

	public static void setPrefLongId(int idKey, long value)
	{
		setPrefLong(RootApplication.instance().getString(idKey), value);
	}

	public static String getPrefStringId(int idKey)
	{
		return getPrefString(RootApplication.instance().getString(idKey));
	}

	public static boolean getPrefBooleanId(int idKey)
	{
		return getPrefBoolean(RootApplication.instance().getString(idKey));
	}

	public static int getPrefIntId(int idKey)
	{
		return getPrefInt(RootApplication.instance().getString(idKey));
	}

	public static long getPrefLongId(int idKey)
	{
		return getPrefLong(RootApplication.instance().getString(idKey));
	}

	public static void setDefaultPrefStringId(int idKey, String value)
	{
		String key = RootApplication.instance().getString(idKey);
		if (!isExist(key))
		{
			setPrefString(key, value);
		}
	}

	public static void setDefaultPrefBooleanId(int idKey, boolean value)
	{
		String key = RootApplication.instance().getString(idKey);
		if (!isExist(key))
		{
			setPrefBoolean(key, value);
		}
	}

	public static void setDefaultPrefIntId(int idKey, int value)
	{
		String key = RootApplication.instance().getString(idKey);
		if (!isExist(key))
		{
			setPrefInt(key, value);
		}
	}

	public static void setDefaultPrefLongId(int idKey, long value)
	{
		String key = RootApplication.instance().getString(idKey);
		if (!isExist(key))
		{
			setPrefLong(key, value);
		}
	}

	public static String getKeyId(int idKey)
	{
		return RootApplication.instance().getString(idKey);
	}

	public static MyLocation getPrefLocation()
	{
		// With no stored country id there is no saved location, and null is returned.
		if (!isExistId(R.string.location_key_country_id))
		{
			return null;
		}
		String countryID = getPrefStringId(R.string.location_key_country_id);
		String countryName = getPrefStringId(R.string.location_key_country_name);
		int p = Integer.parseInt(getPrefStringId(R.string.location_key_country_p));
		String cityId = getPrefStringId(R.string.location_key_city_id);
		String cityName = getPrefStringId(R.string.location_key_city_name);

		// Numeric fields are stored as strings. A missing or non-numeric one makes parseDouble
		// throw, and the method then returns null.
		double lat = -1, lon = -1, alt = -1, timeZone = -1;
		String timeZoneName = "";
		try
		{
			lat = Double.parseDouble(getPrefStringId(R.string.location_key_city_lat));
			lon = Double.parseDouble(getPrefStringId(R.string.location_key_city_lon));
			alt = Double.parseDouble(getPrefStringId(R.string.location_key_city_alt));
			timeZone = Double.parseDouble(getPrefStringId(R.string.location_key_city_timezone));
			timeZoneName = getPrefStringId(R.string.location_key_city_timezone_name);

			return new MyLocation(cityId, cityName, countryID, countryName, lat, lon, alt,
					timeZone, timeZoneName, 0, p);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}

	}

	public static void setAutoMethod()
	{

		// Runs only when automatic method selection is switched on; otherwise the stored settings
		// are left alone.
		boolean isActivate = Prefs.getPrefBooleanId(R.string.activate_key_method_auto);
		if (isActivate)
		{
			autoMethod();
		}
	}

	public static void autoMethod()
	{

		// Needs a saved location: getPrefLocation returns null without one, and getP would then
		// throw.
		MyLocation mLocation = getPrefLocation();

		int p = mLocation.getP();

		// A listed p is stored as the method itself, and any other p becomes method 4. Later
		// checks override this: p 8 ends as method 6 with madhab 1, and p 20 is first stored as
		// 20, then becomes method 4 with madhab 1.
		if (p == 7 || p == 3 || p == 6 || p == 1 || p == 5 || p == 10 || p == 9
				|| p == 2 || p == 17 || p == 13 || p == 18 || p == 11
				|| p == 12 || p == 14 || p == 15 || p == 16 || p == 19
				|| p == 20)
		{
			Prefs.setPrefString(Settings.PREF_PARAYER_SETTING_METHOD, String.valueOf(p));
		}
		else
		{
			Prefs.setPrefString(Settings.PREF_PARAYER_SETTING_METHOD, String.valueOf(4));
		}

		Prefs.setPrefString(Settings.PREF_PARAYER_SETTING_MADHAB, String.valueOf(0));

		if (p == 8)
		{
			Prefs.setPrefString(Settings.PREF_PARAYER_SETTING_METHOD, String.valueOf(6));
			Prefs.setPrefString(Settings.PREF_PARAYER_SETTING_MADHAB, String.valueOf(1));
		}

		if (p == 20)
		{
			Prefs.setPrefString(Settings.PREF_PARAYER_SETTING_METHOD, String.valueOf(4));
			Prefs.setPrefString(Settings.PREF_PARAYER_SETTING_MADHAB, String.valueOf(1));
		}

		// Checked last, so for this city it wins: the method is p and the madhab is 1, whatever
		// the earlier branches chose.
		if (mLocation.getCityID().equals("58153"))
		{
			Prefs.setPrefString(Settings.PREF_PARAYER_SETTING_METHOD, String.valueOf(p));
			Prefs.setPrefString(Settings.PREF_PARAYER_SETTING_MADHAB, String.valueOf(1));
		}
	}

	public static int autoDaylight()
	{
		MyLocation mLocation = getPrefLocation();

		setPrefStringId(R.string.location_key_city_timezone_name,
				mLocation.getTimezone_name());

		// An unrecognised zone name gives GMT, whose offset is 0, so the daylight flag ends up
		// false.
		TimeZone mTimeZone = TimeZone.getTimeZone(mLocation
				.getTimezone_name());

		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeZone(mTimeZone);

		// DST_OFFSET is in milliseconds for the current instant. A zone now on one-hour summer
		// time gives 3600000 and sets the daylight flag to true.
		int offsetDaylight = mCalendar.get(Calendar.DST_OFFSET);
		if (offsetDaylight == 0)
		{
			setPrefBoolean(RootApplication.instance().getString(
					R.string.activate_key_daylight), false);
		}
		else
		{
			setPrefBoolean(RootApplication.instance().getString(
					R.string.activate_key_daylight), true);
		}

		return offsetDaylight;
	}

	public static double getPrefGTMx()
	{
		// Throws NumberFormatException when no timezone is stored, since the value then reads as
		// an empty string.
		return Double.parseDouble(getPrefStringId(R.string.location_key_city_timezone));
	}

	public static String getArrayValue()
	{
		return "";
	}
}
