/*
 * Wraps org.json objects and arrays so that lookups never throw: each getter catches the
 * exception, prints it, and returns a default such as an empty string, 0, false or null.
 * JSONWrapper reads by key, and getObject and getArray return new wrappers around nested values,
 * so callers can walk a tree. The two-argument overloads first build a suffixed key with
 * nameWithLang.
 */
package tv.obsavo.framework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.obsavo.util.DeviceUtils;

public class JSONWrapper {

	JSONObject mJSONObject = null;
	JSONArray mNames = null;

	public JSONWrapper() {

	}

	public static JSONWrapper createWithJSON(JSONObject json) {
		JSONWrapper ret = new JSONWrapper();
		ret.mJSONObject = json;
		return ret;
	}

	/**
	 * Unparseable text gives a wrapper around an empty object rather than a null one, so later
	 * calls such as has() still work and simply find nothing.
	 */
	public static JSONWrapper createWithString(String text) {
		JSONWrapper ret = new JSONWrapper();
		try {
			ret.mJSONObject = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ret.mJSONObject == null) {
			try {
				ret.mJSONObject = new JSONObject("{ }");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public JSONObject getBase() {
		return mJSONObject;
	}

	public boolean has(String name) {
		return mJSONObject.has(name);
	}

	/**
	 * An object that parsed but has no keys also counts as not ready.
	 */
	public boolean isReady() {
		boolean isReady = false;
		try {
			if (mJSONObject != null && mJSONObject.length() > 0) {
				isReady = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isReady;
	}

	/**
	 * The key list is fetched on first use and cached in mNames. Later changes to the underlying
	 * object are not reflected in the cache.
	 */
	public String getName(int nameIndex) {
		String name = "";

		if (mNames == null) {
			mNames = mJSONObject.names();
		}
		try {
			name = mNames.getString(nameIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return name;
	}

	public int getNameCount() {
		if (mNames == null) {
			mNames = mJSONObject.names();
		}
		return mNames.length();
	}

	public Boolean isNull(String name) {
		return mJSONObject.isNull(name);
	}

	/**
	 * For example, "title" with "en" gives "title_en".
	 */
	public String nameWithLang(String name, String language) {
		return name + "_" + language;
	}

	public String getString(String name, String language) {
		return getString(nameWithLang(name, language));
	}

	/**
	 * Uses toString on whatever value is stored, so a number 5 comes back as "5" and a JSON null
	 * comes back as the text "null". A missing key gives "".
	 */
	public String getString(String name) {
		String ret = "";
		try {
			if (mJSONObject.has(name)) {
				ret = mJSONObject.get(name).toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * On a retina display, "icon" is tried as "icon_retina" first. The plain key is used when that
	 * value is missing or empty, and also on other displays.
	 */
	public String getStringWithRetina(String name) {
		String ret = "";

		if (DeviceUtils.isRetinaDisplay()) {
			ret = getString(name, "retina");
		}

		if (ret.isEmpty()) {
			ret = getString(name);
		}

		return ret;
	}

	public int getInt(String name, String language) {
		return getInt(nameWithLang(name, language));
	}

	/**
	 * A missing key or a value that cannot be read as an int yields 0. Callers cannot tell that
	 * apart from a real 0.
	 */
	public int getInt(String name) {
		int ret = 0;
		try {
			if (mJSONObject.has(name)) {
				ret = mJSONObject.getInt(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public long getLong(String name, String language) {
		return getLong(nameWithLang(name, language));
	}

	public long getLong(String name) {
		long ret = 0;
		try {
			if (mJSONObject.has(name)) {
				ret = mJSONObject.getLong(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public boolean getBool(String name, String language) {
		return getBool(nameWithLang(name, language));
	}

	public boolean getBool(String name) {
		boolean ret = false;
		try {
			if (mJSONObject.has(name)) {
				ret = mJSONObject.getBoolean(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public double getDouble(String name, String language) {
		return getDouble(nameWithLang(name, language));
	}

	public double getDouble(String name) {
		double ret = 0;
		try {
			if (mJSONObject.has(name)) {
				ret = mJSONObject.getDouble(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public JSONWrapper getObject(String name, String language) {
		return getObject(nameWithLang(name, language));
	}

	/**
	 * Returns null, not an empty wrapper, when the key is missing or the value is not an object,
	 * so callers must check before chaining.
	 */
	public JSONWrapper getObject(String name) {
		JSONObject ret = null;
		try {
			if (mJSONObject.has(name)) {
				ret = mJSONObject.getJSONObject(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret != null ? createWithJSON(ret) : null;
	}

	public JSONWrapperArray getArray(String name, String language) {
		return getArray(nameWithLang(name, language));
	}

	/**
	 * Like getObject, this returns null when the key is missing or the value is not an array.
	 */
	public JSONWrapperArray getArray(String name) {
		JSONArray ret = null;
		try {
			if (mJSONObject.has(name)) {
				ret = mJSONObject.getJSONArray(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret != null ? JSONWrapperArray.createWithJson(ret) : null;
	}

}
