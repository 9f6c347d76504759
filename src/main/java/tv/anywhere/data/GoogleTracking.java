/*
 * Collects the string constants used for analytics tracking: tracking IDs, event categories,
 * actions, labels and screen paths. It also provides makeLabel, which fills the "%@" placeholders
 * found in several label and screen templates. Templates without "%@" are used as they stand,
 * while those with placeholders need makeLabel before use. Nothing here keeps state, so every
 * member can be read from anywhere.
 */
package tv.anywhere.data;

import java.util.regex.Matcher;

public class GoogleTracking {
	public static final Long VALUE = 1L;
			
	// Tracking ID
	public static final String TRACKING_ID_STREAM = "UA-XXXXXXXX-1";
	public static final String TRACKING_ID_ANYWHERE = "UA-XXXXXXXX-2";
	public static final String TRACKING_ID_STORE = "UA-XXXXXXXX-3";	
	public static final String TRACKING_ID_ADS = "UA-XXXXXXXX-4";
	
	public static final Boolean SET_DEBUG = true;
	
	// Category
	public static final String CATEGORY_PLAY = "/play";
	public static final String CATEGORY_USERS = "/users";
	public static final String CATEGORY_STORE = "/store";
	public static final String CATEGORY_HEARTBEAT = "/heartbeat";
	public static final String CATEGORY_AD = "/ad";
	
	// label
	public static final String LABEL_FACEBOOK = "facebook";
	public static final String LABEL_TRUEID = "trueid";
	/**
	 * A template holding "%@" must go through makeLabel. This one takes two values, e.g.
	 * makeLabel(LABEL_CATCHUP, "news", "ep3") gives "news/ep3".
	 */
	public static final String LABEL_CATCHUP = "%@/%@";
	public static final String LABEL_TIMESHIFT = "%@";
	public static final String LABEL_REDEEM = "%@";
	public static final String LABEL_LIVE = "%@";
	public static final String LABEL_LIBRARY = "%@";
	public static final String LABEL_AD_10 = "%@/%@";
	/**
	 * Takes four values in order, e.g. a, b, c, d gives "a-b/c-d".
	 */
	public static final String LABEL_AD_20 = "%@-%@/%@-%@";
	
	
	// Action
	public static final String ACTION_LIVE = "live";
	public static final String ACTION_LIVE_FTA = "live_fta";
	public static final String ACTION_LIVE_SWIPE = "live_swipe";
	public static final String ACTION_LIVE_SWIPE_FTA = "live_swipe_fta";
	public static final String ACTION_TIMESHIFT = "timeshift";
	public static final String ACTION_CATCHUP = "catchup";
	public static final String ACTION_LIBRARY = "library_item";
	
	public static final String ACTION_SIGNOUT = "signout";
	public static final String ACTION_SIGNIN = "siginin";
	public static final String ACTION_REDEEM = "redeem";
	public static final String ACTION_UNLINK = "unlink";
	public static final String ACTION_STORE_OPEN = "open";
	
	public static final String ACTION_HEARTBEAT_PING = "ping";
	public static final String ACTION_AD_CLICK = "click";
	public static final String ACTION_AD_VIEW = "view";
	
	
	
	// Screen naming
	public static final String SCREEN_SIGIN = "/sigin";
	public static final String SCREEN_SIGIN_TRUEID = "/sigin/trueid";
	public static final String SCREEN_SIGIN_FORGOT_PASSWORD = "/web/forgotpass";
	
	public static final String SCREEN_PLAY = "/play/live";
	
	public static final String SCREEN_PROGRAM_LIST = "/epg/list";
	public static final String SCREEN_PROGRAM_INFO_LIST = "/program/info/%@";
	/**
	 * Screen paths ending in "filter=%@" take one value through makeLabel, e.g. "x" gives
	 * "/epg/channellistIcon?filter=x".
	 */
	public static final String SCREEN_EPG_CHANNELGRID = "/epg/channellistIcon?filter=%@";
	public static final String SCREEN_EPG_CHANNELLIST = "/epg/channellist?filter=%@";
	public static final String SCREEN_EPG_GRID = "/epg/grid?filter=%@";
	

	public static final String SCREEN_REDEEM = "/redeem";
	public static final String SCREEN_REDEEM_REGISTER = "/web/store_register";
	public static final String SCREEN_VOD = "/vod";
	public static final String SCREEN_LIBRARY_LIST_TVSHOW = "/library/tvshow";
	public static final String SCREEN_LIBRARY_LIST_MOVIE = "/library/movie";
	/**
	 * Has the same value as SCREEN_IGNORE.
	 */
	public static final String SCREEN_LIBRARY_TVSHOW_INFO = "/";
	
	public static final String SCREEN_TERMS = "/web/term";	
	public static final String SCREEN_SETTING = "/setting";

	public static final String SCREEN_HELP_SMARTCARD = "/help/smartcard";
	public static final String SCREEN_HELP_TUTORIAL = "/help/tutorial";	
	
	public static final String SCREEN_USER_VERIFY_SMC = "/users/verifysmc";
	
	public static final String SCREEN_IGNORE = "/";	
	public static final String SCREEN_TUTORIAL = "/tutorial";	
	
	/**
	 * Fills each "%@" left to right, e.g. ("%@/%@", "ch1", "2") gives "ch1/2". Extra params are
	 * ignored, and missing ones leave "%@" in the text. Each param is copied literally, including
	 * any "$" or "\" in it.
	 */
	public static String makeLabel(String label, String...params){
		String result = label;
		for (String param : params){
			// replaceFirst reads "%@" as a regular expression, but neither character is special,
			// so it matches the literal text.
			result = result.replaceFirst("%@", Matcher.quoteReplacement(param));
		}
		
		return result; 		
	}
}
