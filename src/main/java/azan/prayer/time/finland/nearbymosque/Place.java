package azan.prayer.time.finland.nearbymosque;

/**
 * pojo for each place (hospital, shop, park etc).
 * 
 * */
public class Place {
	public Place(){}
	
	public double lat;
	public double lng;
    public String name;
    public String vicinity;
}
