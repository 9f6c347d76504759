/*
 * Index-based counterpart of JSONWrapper over a JSONArray. Each getter catches and prints the
 * exception and returns a default, so an out-of-range index or a wrong type gives "", 0, false or
 * null instead of throwing. Nested elements come back as new JSONWrapper or JSONWrapperArray
 * wrappers.
 */
package tv.obsavo.framework;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONWrapperArray {

	private JSONArray mJson;

	public JSONWrapperArray() {

	}

	public static JSONWrapperArray createWithJson(JSONArray jsonArray) {
		JSONWrapperArray ret = new JSONWrapperArray();
		ret.mJson = jsonArray;
		return ret;
	}

	/**
	 * Text that is not a valid array falls back to an empty array, so length() returns 0 instead
	 * of failing.
	 */
	public static JSONWrapperArray createWithString(String text) {
		JSONWrapperArray ret = new JSONWrapperArray();

		try {
			ret.mJson = new JSONArray(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ret.mJson == null) {
			try {
				ret.mJson = new JSONArray("[ ]");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public JSONArray getBase() {
		return mJson;
	}

	/**
	 * An empty array is reported as not ready, the same as a missing one.
	 */
	public boolean isReady() {
		boolean isReady = false;
		try {
			if (mJson != null && mJson.length() > 0) {
				isReady = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isReady;
	}

	public String nameWithLang(String name, String language) {
		return name + "_" + language;
	}

	/**
	 * For example, index 3 on a three-element array is caught and yields "".
	 */
	public String getString(int index) {
		String ret = "";
		try {
			ret = mJson.getString(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int getInt(int name) {
		int ret = 0;
		try {
			ret = mJson.getInt(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public long getLong(int name) {
		long ret = 0;
		try {
			ret = mJson.getLong(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public boolean getBool(int name) {
		boolean ret = false;
		try {
			ret = mJson.getBoolean(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public double getDouble(int name) {
		double ret = 0;
		try {
			ret = mJson.getDouble(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Yields null when the element is not an object or the index is out of range, so the result
	 * must be checked.
	 */
	public JSONWrapper getObject(int name) {
		JSONWrapper ret = null;
		try {
			ret = JSONWrapper.createWithJSON(mJson.getJSONObject(name));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Yields null on failure, in the same way as getObject.
	 */
	public JSONWrapperArray getArray(int index) {
		JSONWrapperArray ret = null;
		try {
			ret = JSONWrapperArray.createWithJson(mJson.getJSONArray(index));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public int length() {
		return mJson.length();
	}

}
