/*
 * Wraps an org.json JSONArray so callers can read elements by index without handling exceptions.
 * Each typed getter catches any failure, prints its stack trace and returns a fallback: an empty
 * string, zero, false or null. Instances come from the two static factories, one parsing text and
 * one adopting an existing array. getArray reuses the second factory to wrap nested arrays, and
 * getObject hands nested objects to JSONWrapper.
 */
package tv.anywhere.framework;

import org.json.JSONArray;
import tv.obsavo.framework.JSONWrapper;
import org.json.JSONException;

public class JSONWrapperArray
{
	private JSONArray mJson;	
	
	/**
	 * If parsing throws, mJson stays null and is then replaced by an array parsed from "[ ]". A
	 * failed parse therefore still gives a wrapper holding an empty array, and isReady reports
	 * false for it.
	 */
	public static JSONWrapperArray createWithString(String json_data)
	{
		JSONWrapperArray obj = new JSONWrapperArray();
		try
		{
			obj.mJson = new JSONArray(json_data);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if(obj.mJson== null)
		{
			try
			{
				obj.mJson = new JSONArray("[ ]");				
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return obj;
	}
	
	/**
	 * Stores the given reference directly, with no parsing or copying.
	 */
	public static JSONWrapperArray createWithJson(JSONArray json)
	{
		JSONWrapperArray obj = new JSONWrapperArray();
		obj.mJson  = json;
		return obj;
	}
	
	public JSONArray getBase()
	{
		return mJson;
	}
	
    /**
     * True only when an array is present and holds at least one element, so a missing or empty
     * array counts as not ready.
     */
    public boolean isReady()
    {
    	boolean ready = false;
    	try
    	{
	    	if(mJson!=null)
	    	{
	    		if(mJson.length()>0)
	    		{
	    			ready = true;
	    		}
	    	}
    	}
    	catch( Exception e )
    	{
			e.printStackTrace();
    	}
    	
    	return ready; 
    }
	
	/**
	 * Joins name and lang with an underscore, e.g. "title" and "en" give "title_en".
	 */
	public String nameWithLang(String name,String lang)
	{
		StringBuilder s = new StringBuilder();
		s.append(name).append("_").append(lang);
		return s.toString();
	}
	
	/**
	 * An out-of-range index falls through to the catch, so the caller gets "" and cannot tell a
	 * failure from an empty string.
	 */
	public String getString(int idx)
	{
		String obj = "";
		try
		{
			obj = mJson.getString(idx);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return obj;
	}
	
	public int getInt(int idx)
	{
		int obj = 0;
		try
		{
			obj = mJson.getInt(idx);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return obj;
	}
	
	public long getLong(int idx)
	{
		long obj = 0;
		try
		{
			obj = mJson.getLong(idx);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return obj;
	}
	
	public boolean getBool(int idx)
	{
		boolean obj = false;
		try
		{
			obj = mJson.getBoolean(idx);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return obj;
	}
	
	public double getDouble(int idx)
	{
		double obj = 0;
		try
		{
			obj = mJson.getDouble(idx);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Returns null rather than an empty wrapper when the element is missing or not an object, so
	 * callers must check the result before use.
	 */
	public JSONWrapper getObject(int idx)
	{
		JSONWrapper obj = null;
		try
		{
			obj = JSONWrapper.createWithJSON(mJson.getJSONObject(idx));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return obj;		
	}
	
	/**
	 * Same null fallback as getObject, for nested arrays.
	 */
	public JSONWrapperArray getArray(int idx)
	{
		JSONWrapperArray obj = null;
		try
		{
			obj = JSONWrapperArray.createWithJson(mJson.getJSONArray(idx));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return obj;		
	}

	public int length()
	{
		return mJson.length();		
	}
}
