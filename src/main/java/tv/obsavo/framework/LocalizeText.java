/*
 * Maps language keys to text. A missing language reads as an empty string rather than null, so
 * callers can show the result directly.
 */
package tv.obsavo.framework;

import java.util.HashMap;

public class LocalizeText extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public static final int NO_INTERNET = 1000;

	public void addText(String language, String value) {
		put(language, value);
	}

	public String getText(String language) {
		String ret = get(language);
		return ret == null ? "" : ret;
	}
}
