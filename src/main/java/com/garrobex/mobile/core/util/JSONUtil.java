/*
 * Null-tolerant read and write helpers for org.json objects. The plain readers return a primitive
 * default when the object is null or the key is missing. The ...Value readers return null, or a
 * given default, when the key is absent, which they check with has. Writers return true only when
 * the put succeeded and swallow any exception. The Unix timestamp helpers store seconds, while
 * readDate and writeDate store milliseconds, and the rest convert string collections and string
 * maps to and from JSON.
 */
package com.garrobex.mobile.core.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil
{
	public static boolean readBoolean (JSONObject json, String key)
	{
		boolean res = false;
		if (json != null)
		{
			// optBoolean gives false both for a missing key and for a value that is not a boolean,
			// so false cannot be told apart from absent here; readBooleanValue can tell them
			// apart.
			res = json.optBoolean(key);
		}
		return res;
	}	

	public static Boolean readBooleanValue (JSONObject json, String key)
	{
		Boolean res = null;
		
		if (json != null && json.has(key))
		{
			// A present key whose value is not a boolean still yields false, not null.
			res = json.optBoolean(key);
		}
		return res;
	}	
	
	public static int readInteger (JSONObject json, String key)
	{
		int res = 0;
		if (json != null)
		{
			res = json.optInt(key);
		}
		return res;
	}	

	
	public static Integer readIntegerValue (JSONObject json, String key, Integer defaultValue)
	{
		Integer res = defaultValue;
		
		if (json != null && json.has(key))
		{
			// The default applies only when json is null or the key is absent; a present value
			// that cannot be read as a number yields 0.
			res = json.optInt(key);
		}
		return res;
	}	

	public static Integer readIntegerValue (JSONObject json, String key)
	{
		return readIntegerValue(json, key, null);
	}	

	public static long readLong (JSONObject json, String key)
	{
		long res = 0;
		if (json != null)
		{
			res = json.optLong(key);
		}
		return res;
	}	

	public static Long readLongValue (JSONObject json, String key)
	{
		Long res = null;
		
		if (json != null && json.has(key))
		{
			res = new Long(json.optLong(key));
		}
		return res;
	}	
	
	
	public static double readDouble (JSONObject json, String key)
	{
		double res = 0;
		if (json != null)
		{
			// optDouble returns NaN, not 0, for a missing or non-numeric key; 0 comes back only
			// when json is null.
			res = json.optDouble(key);
		}
		return res;
	}	

	public static Double readDoubleValue (JSONObject json, String key)
	{
		Double res = null;
		
		if (json != null && json.has(key))
		{
			res = json.optDouble(key);
		}
		return res;
	}	

	
	
	public static String readStringValue (JSONObject json, String key)
	{
		return readStringValue (json, key, null);
	}	

	
	public static String readStringValue (JSONObject json, String key, String defaultValue)
	{
		// defaultValue is returned only when json is null; with a non-null object, a missing key
		// gives null.
		String res = defaultValue;
		
		if (json != null)
		{
			res = json.optString(key, null);	// null if not found; a JSON null comes back as "null".
			// This also turns a real string value "null" into null.
			if (res != null && res.equals("null"))
			{
				res = null;
			}
		}
		return res;
	}	

	
	public static JSONArray readJSONArray (JSONObject json, String key)
	{
		JSONArray res = null;
		if (json != null)
		{
			res = json.optJSONArray(key);
		}
		return res;
	}	

	public static JSONObject readJSONObject(JSONObject json, String key)
	{
		JSONObject res = null;
		
		if (json != null)
		{
			res = json.optJSONObject(key);
		}
		return res;
	}
	
	public static Date readShortDateValue (JSONObject json, String key)
	{
		String dateString = JSONUtil.readStringValue(json, key);
		return DateUtil.parseShortDate(dateString);
	}
	
	public static Date readUnixTimestampValue (JSONObject json, String key)
	{
		Date res = null;
		
		if (json != null && json.has(key))
		{
			long n = json.optLong(key);
			// Zero, negative or non-numeric values give null; a stored 1500 becomes a Date at
			// 1500000 ms.
			if (n > 0)
			{
				res = new Date(n * 1000);	// Convert seconds to milliseconds.
			}
		}
		return res;
	}	

	
	public static BigDecimal readBigDecimalValue (JSONObject json, String key)
	{
		BigDecimal res = null;
		
		if (json != null && json.has(key))
		{
			// new BigDecimal(double) keeps the exact binary value, so a stored 0.1 comes back as
			// 0.1000000000000000055511151231257827021181583404541015625.
			res = new BigDecimal(json.optDouble(key));
		}
		return res;
	}
	
	
	public static boolean writeValue (JSONObject json, String key, Object val)
	{
		boolean res = false;
		
		// A null val returns false and leaves json unchanged.
		if (json != null && key != null && val != null)
		{
			try 
			{
				json.put(key, val);
				res = true;
			}
			catch (Exception e)
			{
				
			}
		}
		
		return res;
	}

	/**
	 * The primitive overloads check only json and key, since the value cannot be null.
	 */
	public static boolean writeValue (JSONObject json, String key, long val)
	{
		boolean res = false;
		
		if (json != null && key != null)
		{
			try 
			{
				json.put(key, val);
				res = true;
			}
			catch (Exception e)
			{
				
			}
		}
		
		return res;
	}

	public static boolean writeValue (JSONObject json, String key, int val)
	{
		boolean res = false;
		
		if (json != null && key != null)
		{
			try 
			{
				json.put(key, val);
				res = true;
			}
			catch (Exception e)
			{
				
			}
		}
		
		return res;
	}


	public static boolean writeValue (JSONObject json, String key, boolean val)
	{
		boolean res = false;
		
		if (json != null && key != null)
		{
			try 
			{
				json.put(key, val);
				res = true;
			}
			catch (Exception e)
			{
				
			}
		}
		
		return res;
	}
	
	
	public static boolean writeUnixTimestampValue (JSONObject json, String key, Date date)
	{
		boolean res = false;
		
		if (json != null && key != null && date != null)
		{
			try 
			{
				// Integer division drops the milliseconds, so 1999 ms is stored as 1 and reads
				// back through readUnixTimestampValue as 1000 ms.
				json.put(key, date.getTime() / 1000);
				res = true;
			}
			catch (Exception e)
			{
				
			}
		}
		
		return res;
	}
	
	public static boolean writeDate (JSONObject json, String key, Date date)
	{
		boolean res = false;
		
		if (json != null && key != null && date != null)
		{
			try 
			{
				json.put(key, date.getTime());
				res = true;
			}
			catch (Exception e)
			{
				
			}
		}
		
		return res;
	}
	
	public static Date readDate (JSONObject json, String key)
	{
		Date res = null;
		
		if (json != null && key != null)
		{
			try 
			{
				// Milliseconds, matching writeDate; a missing, zero or negative value gives null.
				long n = json.optLong(key);
				if (n > 0) {
					res = new Date(n);
				}
			}
			catch (Exception e)
			{
			}
		}
		
		return res;
	}
	
	public static String collectionToJSONString (Collection<String> collection)
	{
		String res = null;
		
		JSONArray jsonArray = collectionToJSONArray(collection);
		if (jsonArray != null) {
			res = jsonArray.toString();
		}
		
		return res;
	}

	public static JSONArray collectionToJSONArray (Collection<String> collection)
	{
		JSONArray jsonArray = null;
		if (collection != null) {
			jsonArray = new JSONArray();
			
			Iterator<String> itr = collection.iterator();
			while (itr.hasNext()){
				String str = itr.next();
				jsonArray.put(str);
			}
		}		
		return jsonArray;
	}

	
	public static ArrayList<String> jsonArrayToStringsArray (JSONArray jsonArray)
	{
		ArrayList<String> array = null;
		
		if (jsonArray != null)
		{
			array = new ArrayList<String>();
			
			int len = jsonArray.length();
			for (int i = 0; i < len; i++)
			{
				// Non-string elements are added in their string form, so the number 5 becomes "5".
				String str = jsonArray.optString(i);
				if (str != null) 
				{
					array.add(str);
				}
			}
		}		

		return array;
	}
	
	
	public static HashMap<String,String> jsonObjectToStringsHashMap (JSONObject jsonMeta)
	{
		HashMap<String,String> res = null;
		
		if (jsonMeta != null) {
			res = new HashMap<String,String>();
			
			Iterator<?> itr = jsonMeta.keys();
			while (itr.hasNext()) {
				String key = itr.next().toString();
				// optString turns nested objects and arrays into their JSON text; entries with
				// empty keys are dropped.
				String value = jsonMeta.optString(key);
				if (!StringUtil.isNullOrEmpty(key)) {
					res.put(key, value);
				}
			}
		}		
		
		return res;
	}
	
	
	public static String mapToJSONString(HashMap<String,String> map)
	{
		String res = null;
		
		JSONObject jsonObject = mapToJSONObject(map);
		if (jsonObject != null) {
			res = jsonObject.toString();
		}
		return res;
	}


	public static JSONObject mapToJSONObject(HashMap<String,String> map)
	{
		JSONObject res = null;
		
		if (map != null) {
			res = new JSONObject();
			Set<String> keySet = map.keySet();
			if (keySet != null) {
				Iterator<String> itr = keySet.iterator();
				if (itr != null) {
					while (itr.hasNext()) {
						String key = itr.next();
						String value = map.get(key);
						try {
							// org.json's put removes the key instead of adding it when the value
							// is null, so null map values are left out; an entry whose put throws
							// is skipped.
							res.put(key, value);
						}
						catch (Exception e) {
							
						}
					}
				}
			}
		}		
		
		return res;
	}
}
