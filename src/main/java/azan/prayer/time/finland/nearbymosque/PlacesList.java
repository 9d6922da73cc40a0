package azan.prayer.time.finland.nearbymosque;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Places class. Pojo for Google Place obj returned from Google Place
 * API.
 * 
 * */
public class PlacesList {
	/**
	 * Status code returned by Google server for places search API. Values can
	 * be: "ZERO_RESULTS", "OVER_QUERY_LIMIT", "REQUEST_DENIED", "INVALID_REQUEST"
	 * 
	 * */
	public String status;
	/**
	 * List of places returned by the search result.
	 * */
	public List<Place> results = new ArrayList<Place>();

}
