/*
 * Holds one location as a mutable bean: city and country identifiers and names, coordinates,
 * altitude, a time-zone offset with its name, dst and p. All values are set by the constructor.
 * The IDs, the time-zone values and p have getters but no setters, and dst has neither. After
 * construction only the names, latitude, longitude and altitude can change.
 */
package azan.prayer.time.finland.utils;

/**
 * The stored location: city, country, coordinates and time zone
 */
public class MyLocation {
	private String cityID;
	private String cityName;
	private String countryID;
	private String countryName;
	private double latitude;
	private double longitude;
	private double altitude;
	/**
	 * Utils.getGTM and getGTMSecond read a double like this as hours, so 5.5 would mean five and a
	 * half hours.
	 */
	private double timezone;
	private String timezone_name;
	private int dst;
	private int p;

	/**
	 * Arguments are stored exactly as given, in field order, with no checks, so null names or
	 * out-of-range coordinates are kept.
	 */
	public MyLocation(String cityID, String cityName, String countryID, String countryName, double latitude,
			double longitude, double altitude, double timezone, String timezone_name, int dst, int p) {
		this.cityID = cityID;
		this.cityName = cityName;
		this.countryID = countryID;
		this.countryName = countryName;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.timezone = timezone;
		this.timezone_name = timezone_name;
		this.dst = dst;
		this.p = p;
	}

	public String getCityID() {
		return cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountryID() {
		return countryID;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public double getTimezone() {
		return timezone;
	}

	public String getTimezone_name() {
		return timezone_name;
	}

	public int getP() {
		return p;
	}
}
