/*
 * Loads per-language tables of strings, drawable names and links from the app's XML resource and
 * serves lookups, by default in the language chosen in the shared settings. Initial() must run
 * before any getter, because only it creates the language map. Language elements register language
 * codes, and a later element whose tag equals a registered code is read as that language's
 * section. Getters that find no language or key return an empty string, -1 or null.
 */
package tv.anywhere.data;

import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.obsavo.util.Log;
import tv.obsavo.R;

public class LocalizeResource {

	/**
	 * A null namespace makes require() match any namespace.
	 */
	private static final String ns = null;
	
	private HashMap<String, ResMapData> mMapLanguage;
	
	/**
	 * Values are stored as Strings in Object maps, and the getters cast them back.
	 */
	public class ResMapData {
		public HashMap<String, Object> mMapString;
		public HashMap<String, Object> mMapDrawable;
		public HashMap<String, Object> mMapLink;
		public ResMapData() {
			mMapString = new HashMap<String, Object>();
			mMapDrawable = new HashMap<String, Object>();
			mMapLink = new HashMap<String, Object>();
		}
	}
	
	public void Initial() {
		mMapLanguage = new HashMap<String, ResMapData>();
		XmlResourceParser xrp = ShareData.getContext().getResources().getXml(R.xml.resource);
		try {
			// A section is recognised only if its language element came earlier in the document;
			// otherwise it is skipped with its children. The resources root falls through, so its
			// children are visited.
			while (xrp.next() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() != XmlResourceParser.START_TAG) continue;

				String name = xrp.getName();

			    if (name.equals("language")) {
			    	// Only the text directly after the language start tag is used as the code.
			    	if (xrp.next() == XmlResourceParser.TEXT) {
			    		String key = xrp.getText();
			    		if (key != null) {
			    			mMapLanguage.put(key, new ResMapData());
			    		}
			    	}
			    } else if (name.equals("resources")) {
			    	// pass
			    } else if (mMapLanguage.containsKey(name)) {
			    	ResMapData mapRes = mMapLanguage.get(name);
			    	readEntry(xrp, name, mapRes);
			    } else {
			    	skip(xrp);
			    }
		    }
		} catch (XmlPullParserException e) {
			// Any error is logged and ends parsing, and the tables read so far are kept; the
			// parser is closed in every case.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			xrp.close();
		}
	}
	/**
	 * Consumes the section up to its own end tag, reading string, drawable and link children and
	 * skipping anything else together with its subtree.
	 */
	private void readEntry(XmlPullParser parser, String entry, ResMapData resMapData) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, entry);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			
			if (name.equals("string") || name.equals("drawable") || name.equals("link")) {
				readText(parser, name, resMapData);
			} else {
				skip(parser);
			}
		}
	}
	/**
	 * Stores the child's text under its name attribute in the matching table; an element with no
	 * text or no name stores nothing. After text content, nextTag moves onto the end tag so the
	 * final require holds.
	 */
	private void readText(XmlPullParser parser, String entry, ResMapData resMapData) throws IOException, XmlPullParserException {
		String result = "";
	    parser.require(XmlPullParser.START_TAG, ns, entry);
	    String attb = parser.getAttributeValue(null, "name");
	    if (parser.next() == XmlPullParser.TEXT) {
	        if (attb != null) {
	        	 result = parser.getText();
	        	 if (entry.equals("string")) {
	        		 resMapData.mMapString.put(attb, result);
	        	 } else if (entry.equals("drawable")) {
	        		 resMapData.mMapDrawable.put(attb, result);
	        	 } else if (entry.equals("link")) {
	        		 resMapData.mMapLink.put(attb, result);
	        	 }
	        }
	        parser.nextTag();
	    }
	    parser.require(XmlPullParser.END_TAG, ns, entry);
	}

	/**
	 * Counts nesting from 1 so that the current element and all its descendants are consumed,
	 * leaving the parser on the matching end tag.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    int depth = 1;
	    while (depth != 0) {
	        switch (parser.next()) {
		        case XmlPullParser.END_TAG:
		        	Log.d("LocalizeRes", "End TAG = " + parser.getName());
		        	depth--;
		            break;
	            case XmlPullParser.START_TAG:
	            	Log.d("LocalizeRes", "Start TAG = " + parser.getName());
	            	depth++;
	                break;
	        }
	    }
	}
	
	/**
	 * Maps a name to a drawable id through the stored drawable name; returns -1 when the language
	 * or name is missing, and getIdentifier's 0 when no drawable has the stored name.
	 */
	public int getResource(String name) {
		String result = "";
		if (mMapLanguage.containsKey(ShareData.getSetting().getGeneralLanguage())) {
			ResMapData resMapData = mMapLanguage.get(ShareData.getSetting().getGeneralLanguage());
			if (resMapData.mMapDrawable.containsKey(name)) {
				result = (String) resMapData.mMapDrawable.get(name);
			}
		}
		int resId = -1; 
		if (!result.isEmpty()) {
			resId = ShareData.getContext().getResources().getIdentifier(result, "drawable", ShareData.getContext().getPackageName());
		}
		return resId;
	}
	
	/**
	 * Same lookup as getResource, but loads the drawable; failures are logged and give null.
	 */
	public Drawable getDrawable(String name) {
		String result = "";
		if (mMapLanguage.containsKey(ShareData.getSetting().getGeneralLanguage())) {
			ResMapData resMapData = mMapLanguage.get(ShareData.getSetting().getGeneralLanguage());
			if (resMapData.mMapDrawable.containsKey(name)) {
				result = (String) resMapData.mMapDrawable.get(name);
			}
		}
		if (!result.isEmpty()) {
			int resId = ShareData.getContext().getResources().getIdentifier(result, "drawable", ShareData.getContext().getPackageName());
			try {
				return ShareData.getContext().getResources().getDrawable(resId);
			} catch (Exception e) {e.printStackTrace();} 
		}
		return null;
	}
	
	public String getString(String name) {
		return getString(name, ShareData.getSetting().getGeneralLanguage());
	}
	/**
	 * A missing language or name yields an empty string. Literal backslash sequences from the XML
	 * become real newline and tab characters.
	 */
	public String getString(String name, String lang) {
		String result = "";
		if (mMapLanguage.containsKey(lang)) {
			ResMapData resMapData = mMapLanguage.get(lang);
			if (resMapData.mMapString.containsKey(name)) {
				result = (String) resMapData.mMapString.get(name);
			}
		}
		// convert %b% to <b>, %/b% to </b>
		result = result.replaceAll("(\\\\r\\\\n|\\\\n)", "\n");
		result = result.replaceAll("(\\\\t)", "\t");
		result = result.replaceAll("%b%", "<b>");
		result = result.replaceAll("%/b%", "</b>");
		result = result.replaceAll("%br%", "<br>");
		return result;
	}
	
	/**
	 * Returns the link for the settings language, or an empty string when it is absent.
	 */
	public String getLink(String name) {
		String result = "";
		if (mMapLanguage.containsKey(ShareData.getSetting().getGeneralLanguage())) {
			ResMapData resMapData = mMapLanguage.get(ShareData.getSetting().getGeneralLanguage());
			if (resMapData.mMapLink.containsKey(name)) {
				result = (String) resMapData.mMapLink.get(name);
			}
		}
		return result;
	}
}
