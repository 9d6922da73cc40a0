/*
 * Loads the asset named by fileName as a JSON object holding "en" and "ar" arrays of entries keyed
 * by a 1-based id. It turns them into a list of maps with the keys titre_en, titre_ar and file.
 * Each constructor runs buildData once. buildData fills a fixed 114-row table by id, so the two
 * arrays need not be in the same order, then copies only the filled rows into the list. Getters
 * index that list by position, and getStringid puts idPrefix in front of the file value.
 */
package azan.prayer.time.finland.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParceJson
{
	Context context;
	private ArrayList<Map<String, String>> suraMaps;
	private String[][] suraData;
	String fileName = "data";
	String idPrefix;

	public ParceJson(Context context)
	{

		this.context = context;
		idPrefix = "";
		buildData();
	}

	public ParceJson(Context context, String prefix)
	{
		this.context = context;
		this.idPrefix = prefix;
		buildData();
	}

	public ArrayList<Map<String, String>> getArrayList()
	{
		return suraMaps;
	}

	public String getStringAr(int pos)
	{
		Map<String, String> sura = suraMaps.get(pos);
		return sura.get("titre_ar");
	}

	public String getStringEn(int pos)
	{
		Map<String, String> sura = suraMaps.get(pos);
		return sura.get("titre_en");
	}

	public String getStringid(int pos)
	{
		// Out-of-range positions return "-1" instead of throwing, unlike getStringAr and
		// getStringEn.
		if (pos < suraMaps.size() && pos >= 0)
		{
			Map<String, String> sura = suraMaps
					.get(pos);
			return idPrefix + sura.get("file");
		}
		else
		{
			return "-1";
		}
	}

	public void buildData()
	{
		suraMaps = new ArrayList<Map<String, String>>();

		// One row per id 1..114, with the columns English name, Arabic name and file; "0" marks an
		// unfilled cell. An id outside 1..114 throws ArrayIndexOutOfBoundsException, which the
		// JSONException handlers do not catch.
		suraData = new String[114][3];

		for (int i = 0; i < suraData.length; i++)
		{
			for (int j = 0; j < suraData[i].length; j++)
			{
				suraData[i][j] = "0";
			}
		}
		try
		{

			JSONObject jsonObject = StringToJsonObject(fileName);

			JSONArray jsonArrayEn = jsonObject.getJSONArray("en");

			JSONArray jsonArrayAr = jsonObject.getJSONArray("ar");

			// A JSONException here skips all remaining English and Arabic entries, since only the
			// outer handler catches it.
			for (int i = 0; i < jsonArrayEn.length(); i++)
			{
				JSONObject object = jsonArrayEn.getJSONObject(i);
				int id = object.getInt("id");
				id--;

				String titre_en = object.getString("name");
				String fileId = object.getString("file");
				suraData[id][0] = titre_en;
				suraData[id][2] = fileId;
			}

			for (int i = 0; i < jsonArrayAr.length(); i++)
			{
				// This catch is per entry: a malformed Arabic entry is skipped, and that row keeps
				// "0" as its Arabic name.
				try
				{
					JSONObject object = jsonArrayAr.getJSONObject(i);
					int id = object.getInt("id");
					id--;
					String titre_ar = object.getString("name");
					suraData[id][1] = titre_ar;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		for (int i = 0; i < 114; i++)
		{
			// Rows without an English name are dropped, so list positions shift after a gap. If id
			// 5 is missing, position 4 holds id 6.
			if (!suraData[i][0].equals("0"))
			{
				suraMaps.add(putData(suraData[i][0], suraData[i][1],
						suraData[i][2]));
			}
			else
			{
				Utils.logd("Sourat " + i + " n'existe pas");
			}
		}
		suraData = null;
	}

	public JSONArray StringToJsonArray(String fileName)
	{
		// load json data and store into a string
		String arrayString = loadJSONFromAssetString(fileName);

		JSONArray jsonArray = null;
		try
		{
			// parsing the data to a json array
			jsonArray = new JSONArray(arrayString);
		}
		catch (JSONException e)
		{
			// catch json exception
			Utils.logd("Error parsing data " + e.toString());
		}

		return jsonArray;
	}

	public JSONObject StringToJsonObject(String fileName)
	{
		// load json data and store into a string
		String arrayString = loadJSONFromAssetString(fileName);

		JSONObject jsonObject = null;
		try
		{
			// parsing the data to a json object
			jsonObject = new JSONObject(arrayString);
		}
		catch (JSONException e)
		{
			Utils.logd("Error parsing data " + e.toString());

		}

		return jsonObject;
	}

	public String loadJSONFromAssetString(String fileName)
	{
		String json = null;
		try
		{
			InputStream is = context.getAssets().open(fileName);
			int size = is.available();
			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			// The bytes are decoded as UTF-8. An IOException returns null instead of a string.
			json = new String(buffer, "UTF-8");

		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	private static HashMap<String, String> putData(String titleEn, String titleAr,
			String file)
	{
		HashMap<String, String> sura = new HashMap<String, String>();
		sura.put("titre_en", titleEn);
		sura.put("titre_ar", titleAr);
		sura.put("file", file);

		return sura;
	}

}
