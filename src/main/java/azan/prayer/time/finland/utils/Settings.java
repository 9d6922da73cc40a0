/*
 * Groups shared string constants: preference keys, two directory names, two origin tags and a font
 * file name, kept in one place so every caller uses the same spelling.
 */
package azan.prayer.time.finland.utils;

// ----------------------------------------------------
public class Settings
{
	// PERF
	public static final String FIRSTAPP = "first_app";
	public static final String PERF_LANG = "perf_lang";
	//-------------------------------
	public static final String PREF_PARAYER_SETTING_METHOD = "pref_prayer_setting_method";
	/**
	 * Changing a key string, unlike renaming its constant, changes the key itself.
	 */
	public static final String PREF_PARAYER_SETTING_MADHAB = "pref_prayer_setting_madhab";
	//-------------------------------
	// Files Name
	
	public final static String	DIR_QURAN							= "/QuranAdhanMuslim";
	/**
	 * Both directory names start with a slash, so they read as path segments appended to a base
	 * directory.
	 */
	public final static String	DIR_DOWNLOAD							= "/AdhanMuslim";

	//-------------------------------


	public final static String	FROMPHONE							= "from_phone";
	/**
	 * The two tags hold different values, so a caller can tell the origins apart by comparing
	 * strings.
	 */
	public final static String	FROMAPP								= "from_app";

	//-------------------------------

	public final static String	FONTS_ARABIC						= "font.ttf";

}
