/*
 * Logs debug messages under one fixed tag, prefixed with the runtime class name.
 */
package azan.prayer.time.finland.utils;

import android.util.Log;

public class Logs
{
	private final static String TAG = "MAZDEV";

	public void d(String info)
	{
		Log.d(TAG, this.getClass().getName() + ": " + info);
	}
}
