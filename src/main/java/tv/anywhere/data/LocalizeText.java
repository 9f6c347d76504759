/*
 * Maps language codes to text, and getText returns an empty string instead of null for a language
 * with no entry.
 */
package tv.anywhere.data;

import java.util.HashMap;

public class LocalizeText extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
	
	public final static int NO_INTERNET = 1000;
	
	public void addText(String lang, String text) {
		this.put(lang, text);
	}
	
	public String getText(String lang) {
		String text = this.get(lang);
		if (text == null)
			text = "";
		return text;
	}
}
