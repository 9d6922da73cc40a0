/*
 * Names of two tables and their columns: the category table with id and name, and the adkar table
 * with id, category id, dikr text, trans and eng.
 */
package azan.prayer.time.finland.adkar;

public class DikrTable  {

	public static final String TABLE_Dikr_CATEGORIE = "adkar_categorie";
	
	// Column names

	public static final String Dikr_CATEGORIE_ID = "id";
	public static final String Dikr_CATEGORIE_NAME= "name";
	
	
	public static final String TABLE_ADKAR= "adkar";
	
	// Column names

	public static final String ADKAR_ID = "id";
	public static final String ADKAR_ID_CATEGORIE = "id_categorie";
	public static final String ADKAR_dikr = "dikr";
	public static final String ADKAR_TRANS= "trans";
	public static final String ADKAR_ENG= "eng";
	
	
}
