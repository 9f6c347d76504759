/*
 * Static endpoint and identifier strings used by the networking code. Several values are stored
 * encoded and are decoded through CryptoUtils.tvsDecode once, when the class is first initialized,
 * while the remaining endpoints are plain literals.
 */
package tv.obsavo.framework;

import tv.obsavo.util.CryptoUtils;

public class TVSString {

	/**
	 * This is read only during class initialization, to choose URI_WV_IKEY. Setting it afterwards
	 * does not change that field.
	 */
	public static boolean debug8080 = false;

	public static String URI_ARM_STRING = CryptoUtils.tvsDecode("[0,17,12,26,63,53,62,55,62,58]");
	public static String URI_TVS_TV = CryptoUtils.tvsDecode("[45,43,46,30,47,34,44,34,40,39,44,62,45,47]");
	public static String URI_WV_IKEY_PROD = CryptoUtils.tvsDecode("[33,45,45,41,44,65,63,63,34,36,30,50,62,45,43,46,30,47,34,44,34,40,39,44,62,45,47,63,44,45,43,30,26,38,34,39,32,63,48,34,29,30,47,34,39,30,62,27,34,39]");
	public static String URI_WV_IKEY_8080 = CryptoUtils.tvsDecode("[33,45,45,41,65,63,63,34,36,30,50,62,45,43,46,30,47,34,44,34,40,39,44,62,45,47,65,60,52,60,52,63,44,45,43,30,26,38,34,39,32,63,48,34,29,30,47,34,39,30,62,27,34,39]");
	/**
	 * Fixed when the class loads: with debug8080 false, it holds the same decoded value as
	 * URI_WV_IKEY_PROD. To switch variants afterwards, reassign this field directly.
	 */
	public static String URI_WV_IKEY = debug8080 ? URI_WV_IKEY_8080 : URI_WV_IKEY_PROD;

	/**
	 * These fields are public and not final, so any code can point them at another host at
	 * runtime. Every later request then reads the new value.
	 */
	public static String API_BAN_SERVICE = "https://api.media-host.example/nettv/caches/readConfigBan.json";

	public static String API_STREAMING_PLAY = "https://api.media-host.example/nettv/streaming/play.json";
	public static String API_STREAMING_PLAYNODVR = "https://api.media-host.example/nettv/streaming/playNoDVR.json";
	/**
	 * These values are decoded once, like the URI values above. A change to the encoding in
	 * CryptoUtils would alter them all.
	 */
	public static String API_STREAMING_PLAYLIBRARYITEM = CryptoUtils.tvsDecode("[33,45,45,41,44,65,63,63,26,41,34,62,45,43,46,30,47,34,44,34,40,39,44,62,45,47,63,39,30,45,45,47,63,44,45,43,30,26,38,34,39,32,4,49,45,63,41,37,26,50,15,43,40,32,43,26,38,62,35,44,40,39]");
	public static String API_STREAMING_SYNCTIMESERVER = CryptoUtils.tvsDecode("[33,45,45,41,44,65,63,63,26,41,34,62,45,43,46,30,47,34,44,34,40,39,44,62,45,47,63,39,30,45,45,47,63,20,44,30,43,44,4,49,45,63,32,30,45,19,34,38,30,18,50,39,28,62,35,44,40,39]");
	public static String API_STREAMING_REGISTERUSER = CryptoUtils.tvsDecode("[33,45,45,41,44,65,63,63,26,41,34,62,45,43,46,30,47,34,44,34,40,39,44,62,45,47,63,39,30,45,45,47,63,20,44,30,43,44,4,49,45,63,43,30,32,34,44,45,30,43,20,44,30,43,62,35,44,40,39]");

}
