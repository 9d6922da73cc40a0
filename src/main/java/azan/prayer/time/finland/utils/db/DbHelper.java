/*
 * Wraps a prepackaged SQLite database opened through SQLiteAssetHelper and turns its tables into
 * lists of string maps or raw cursors for the app. A DbHelper is built with a Context, and open()
 * must be called before any query, because every query goes through the db field, which stays null
 * until then; close() releases it. Most list methods walk a cursor row by row, copy columns into a
 * HashMap under fixed keys, close the cursor and return the result. The adkar methods instead
 * return an open cursor already positioned on its first row. getNearestCity pairs a coarse SQL
 * ordering with exact distance checks and a country lookup, while getMethod fills a static array
 * on RootApplication.
 */
package azan.prayer.time.finland.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.prayers.PrayersCalc;
import azan.prayer.time.finland.utils.MyLocation;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DbHelper {
	public static final String TABLE_CORAN = "coran";
	public static  final String TABLE_VILLE = "cities"; 
	public static  final String TABLE_PAYS = "countries";
	public static  final String TABLE_TIMEZONE = "timezones"; 
	public static  final String TABLE_METHODS = "parametres";
	public static String DB_NAME = "database_finland";
	private static final int DB_VERSION = 2;
	private SQLiteDatabase db;
	private AssetHelper mAssetHelper;
	private Context context;
	/**
	 * Added to every parameter read in getMethod, so a stored 18.0 becomes 2.5.
	 */
	private static double Adjust=-15.5;
	
	public DbHelper( Context context ){  
		mAssetHelper = new AssetHelper( context );
		this.context=context;
	}

    /**
     * Throws NullPointerException if open() was never called, since db is only assigned there.
     */
    public void close(){
    	db.close(); 
    }
    
    /**
     * The database is obtained only on the first call; later calls reuse it and return this for
     * chaining.
     */
    public DbHelper open(){  
    	if( db==null && mAssetHelper != null ) { 
    		db = mAssetHelper.getWritableDatabase();  		
    	}
    	return this;
    }    

    /**
     * setForcedUpgrade makes SQLiteAssetHelper replace an older installed copy with the asset
     * database when DB_VERSION is raised, instead of running upgrade scripts.
     */
    class AssetHelper extends SQLiteAssetHelper {
		public AssetHelper(Context context) {
			  super(context, DB_NAME, null, DB_VERSION);
			  setForcedUpgrade();
			 }
    	}
	
	/**
	 * Returns one country's cities sorted by name; id is escaped as a SQL literal, and the
	 * selected id_country column is not copied into the maps.
	 */
	public ArrayList<Map<String, String>> getVilles(String id){
		ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		Cursor		c = db.query( TABLE_VILLE,
				new String[]{ "id", "id_country", "city_name", "latitude", "longitude", "altitude", "timezone", "timezone_name"},
				"id_country=" + DatabaseUtils.sqlEscapeString(id),null, null, null,        
				"city_name" );

		while( c.moveToNext() ){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id",c.getString(0));
			map.put("name",c.getString(2));
			map.put("lat",c.getString(3));
			map.put("lon",c.getString(4));
			map.put("alt",c.getString(5));
			map.put("tzone",c.getString(6));
			map.put("tzone_name",c.getString(7));
			mapList.add(map);
		}
		
		c.close();	
		return mapList;
                                
	}
	public ArrayList<Map<String, String>> getPrayerTimes(String id, int month, int day){
		ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		// Builds the key as the month followed by a two-digit day: month 3, day 7 gives "307", and
		// month 11, day 12 gives "1112".
		String date = month+""+day;
				if (day < 10) {
					 date = month+"0"+day;
				}
		// Both date and id are placed in the clause as bare values, so id must be numeric text for
		// the query to parse.
		Cursor		c = db.query( "citiestimes",
				new String[]{ "id_city", "city", "date", "fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha"},
				"date=" + date +" and id_city="+id, null, null, null,        
				null );

		while( c.moveToNext() ){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id_city",c.getString(0));
			map.put("city",c.getString(1));
			map.put("date",c.getString(2));
			map.put("fajr",c.getString(3));
			map.put("sunrise",c.getString(4));
			map.put("dhuhr",c.getString(5));
			map.put("asr",c.getString(6));
			map.put("maghrib",c.getString(7));
			map.put("isha",c.getString(8));
			mapList.add(map);		
		}
		
		c.close();	
		return mapList;
                                
	}
	public MyLocation getNearestCity(Location location){
		// Ordering by the sum of degree differences is only a cheap filter that keeps ten
		// candidates; the loop below picks among them by true distance.
		Cursor cursor = db.rawQuery("SELECT id,id_country,city_name,latitude,longitude,altitude,timezone,timezone_name FROM cities ORDER BY abs(latitude - ?) + abs( longitude - ?) LIMIT 10", 
                new String[]{location.getLatitude() + "",location.getLongitude() + ""});
		
		float minDistance = Float.MAX_VALUE;
		double cityLatitude = 0;
		double cityLongitude = 0;
		double cityAltitude = 0;
		double cityTimezone = 0;
		String cityTimezoneName = "";
		
		String cityId = null,cityName ="",countryId = null,countryName = "";
		while (cursor.moveToNext()){
			double latitude = cursor.getDouble(3);
			double longitude = cursor.getDouble(4);
			Location cityLocation = new Location("");
			cityLocation.setLatitude(latitude);
			cityLocation.setLongitude(longitude);
			// distanceTo returns metres, and the strict comparison keeps the earlier row when two
			// candidates tie.
			if(minDistance > location.distanceTo(cityLocation)){
				 cityId = cursor.getString(0);
				 countryId = cursor.getString(1);
				 cityName = cursor.getString(2);
				 minDistance = location.distanceTo(cityLocation);
				 cityLatitude = latitude;
				 cityLongitude = longitude;
				 cityAltitude = cursor.getDouble(5);
				 cityTimezone = cursor.getDouble(6);
				 cityTimezoneName = cursor.getString(7);
			}
		}
		cursor.close();
		MyLocation myLocation = null;
		// With no cities in the table countryId stays null and null is returned; if the country
		// row is missing, parseInt gets null and throws NumberFormatException.
		if(countryId != null){
			HashMap<String, String> nomps = getPaysName(countryId); 
			countryName = nomps.get("country_name"); 
			int paysn=Integer.parseInt(nomps.get("p"));
			myLocation = new MyLocation(cityId, cityName, countryId, countryName, cityLatitude, cityLongitude, cityAltitude, cityTimezone, cityTimezoneName, 0,paysn);
		}
		return myLocation; 

	}

	/**
	 * Lists all countries sorted by name, keeping the "p" column that getNearestCity parses as an
	 * integer.
	 */
	public ArrayList<Map<String, String>> getPays() {

		ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

		Cursor c = db.query(TABLE_PAYS, new String[] { "id", "country_name", "p" },
				null, null, null, null, "country_name");

		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", c.getString(0));
			map.put("name", c.getString(1));
			map.put("p", c.getString(2));
			mapList.add(map);
		}

		c.close();
		return mapList;

	}
	
	/**
	 * Rows come back in id order, and all four columns are kept as strings under their column
	 * names.
	 */
	public ArrayList<Map<String, String>> getTimeZones() {

		ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

		Cursor c = db.query(TABLE_TIMEZONE, new String[] { "id", "time_zone", "offset" ,"cities" },
				null, null, null, null, "id");

		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", c.getString(0));
			map.put("time_zone", c.getString(1));
			map.put("offset", c.getString(2));
			map.put("cities", c.getString(3));
			
			mapList.add(map);
		}
		c.close();

		return mapList;
	}

	/**
	 * Returns an empty map when no country matches; if several rows matched, the last one would
	 * overwrite the earlier values.
	 */
	public HashMap<String, String> getPaysName(String id) {

		Cursor c = db.query(TABLE_PAYS, new String[] { "id", "country_name", "p" },
				"id=" + DatabaseUtils.sqlEscapeString(id), null, null, null, null);
		HashMap<String, String> nompays = new HashMap<String, String>();
		while (c.moveToNext()) {
			nompays.put("id", c.getString(0));
			nompays.put("country_name", c.getString(1));
			nompays.put("p", c.getString(2));
		}
		c.close();

		return nompays;

	}
	/**
	 * Reads columns 2 through 15 of the matching parametres row, which assumes that row has at
	 * least sixteen columns.
	 */
	public PrayersCalc getMethod(int id) {
		Cursor cursor=null;
		// A fresh array replaces the shared one before the query, so with no matching row all
		// fourteen values stay 0.0 instead of being shifted by Adjust.
		RootApplication.method = new double[14];
		String sql="select * from parametres where id="+id;
		cursor=db.rawQuery(sql, null); 
		int index;
		while(cursor.moveToNext()){
		    for (index=0;index<14;index++)
				RootApplication.method[index]=Adjust+(cursor.getDouble(2+index));
		}
		cursor.close();
		return new PrayersCalc();
	}

	/**
	 * Unlike getVilles, this map also carries id_country, and it is empty when the id is unknown.
	 */
	public HashMap<String, String> getCity(String id) { 

		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = db.query(TABLE_VILLE, new String[] { "id",
				"id_country", "city_name", "latitude", "longitude",
				"altitude", "timezone", "timezone_name" }, "id=" + DatabaseUtils.sqlEscapeString(id), null,
				null, null, null);

		while (c.moveToNext()) {

			map.put("id", c.getString(0));
			map.put("id_country", c.getString(1));
			map.put("name", c.getString(2));
			map.put("lat", c.getString(3));
			map.put("lon", c.getString(4));
			map.put("alt", c.getString(5));
			map.put("tzone", c.getString(6));
			map.put("tzone_name", c.getString(7));
		}
		c.close();
		return map;
	}

	/**
	 * The cursor is left open and positioned on its first row; the caller must read from there and
	 * close it.
	 */
	public synchronized Cursor getCategories()
	{
			String columns[]={"id","name"};
			Cursor cursor = db.query("adkar_categorie", columns, null, null, null, null, null);
			cursor.moveToFirst();
			return cursor;
	}
	
	public synchronized String getCategorieTitre(String id)
	{
		String columns[]={"id","name"};
		String title ="";
		Cursor cursor = db.query("adkar_categorie",columns,"id=?", new String[]{id}, null, null, null);
		// The title stays an empty string when no category has this id.
		if(cursor.moveToFirst())
			title = cursor.getString(cursor.getColumnIndex("name"));
		cursor.close();

		return title; 
	}
	
	// get all Adkars for the given category
	public synchronized Cursor getAdkars(String id)
	{
			String columns[]={"id_categorie", "dikr", "trans","eng"};

			Cursor cursor = db.query("adkar", columns,"id_categorie=?", new String[]{id}, null, null, null);
			// Positioned on the first match so callers can read it at once; it may be empty, and
			// the caller owns closing it.
			cursor.moveToFirst();
			return cursor;
	}  
	// get the dikr for the given id and category
	public synchronized Cursor getDkar(String id, String idc)
	{
		String columns[]={"id" ,"id_categorie", "dikr"};
		// Both ids must match, so at most the rows for that dikr in that category are returned,
		// again as an open cursor.
		Cursor cursor = db.query("adkar", columns,"id=? and id_categorie=?", new String[]{id,idc}, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	public ArrayList<Map<String, String>> getCoran() {
		ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

		Cursor c = db.query(TABLE_CORAN, new String[] { "id","name_eng","name_ar" },
				null, null, null, null, "name_eng");

		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", c.getString(0));
			map.put("name_eng", c.getString(1));
			// Arabic names are reshaped by ArabicUtilities before storing, while rows are sorted
			// by the English name.
			map.put("name_ar", ArabicUtilities.reshapeSentence(c.getString(2)));
			mapList.add(map);
		} 

		c.close();   
		return mapList;

	}

	public ArrayList<Map<String, String>> getNamesOfAllah() {
		ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

		// Rows are ordered by id, and all six columns are kept as strings under their column
		// names.
		Cursor c = db.query("names", new String[] { "id","name_en","name_ar","meaning_en","desc_en","desc_fr" },
				null, null, null, null, "id");

		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", c.getString(0));
			map.put("name_en", c.getString(1));
			map.put("name_ar", c.getString(2));
			map.put("meaning_en", c.getString(3));
			map.put("desc_en", c.getString(4));
			map.put("desc_fr", c.getString(5));
			
			mapList.add(map);
		} 
		
		c.close();   
		return mapList;

	}
}
