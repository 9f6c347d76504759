/*
 * Turns a fixed table of Base64-encoded text into plain strings: service base addresses, API paths
 * and ad zone names that the rest of the app reads as public static fields. Every field is filled
 * once, during class initialisation, by passing its encoded text through _dec. Two pairs of
 * addresses (generic and WV key) each have a production and an 8080 variant, and the debug8080
 * flag picks one of each when the class loads.
 */
package tv.anywhere.data;

import android.util.Base64;

public class TVSString {
    /**
     * Read only while the class initialises, to choose URI_GENERIC and URI_WV_IKEY; setting it
     * later at runtime does not change those two already-chosen values.
     */
    public static boolean    debug8080            = false;
    
    /**
     * Static fields initialise in textual order, each calling _dec; if any encoded text were
     * malformed, Base64.decode would throw and class loading would fail with
     * ExceptionInInitializerError, making every field unusable.
     */
    public static String        URI_ARM_STRING = _dec( "" );
    public static String        URI_TVS_TV = _dec( "" );
    /**
     * UserInfo.getAgreementURL uses this value as a String.format pattern and passes it one int
     * (the current term version), so any format specifier in it must accept an integer.
     */
    public static String        URI_API_TERM = _dec( "" );

    public static String        URI_BDDEV_ACCTOKEN = _dec( "" );

    public static String        URI_API_ACCTOKEN = _dec( "" );
    public static String        URI_API_PAYMENT = _dec( "" );

    public static String        URI_BDDEV_AD = _dec( "" );

    public static String        URI_GENERIC_PROD = _dec( "" );
    public static String        URI_GENERIC_8080 = _dec( "" );
    /**
     * Works only because both candidate fields are declared above; a static field declared further
     * down would still be null at this point in initialisation.
     */
    public static String        URI_GENERIC = TVSString.debug8080 ? TVSString.URI_GENERIC_8080 : TVSString.URI_GENERIC_PROD;

    public static String        URI_WV_IKEY_PROD = _dec( "" );
    public static String        URI_WV_IKEY_8080 = _dec( "" );
    /**
     * Chosen the same way as URI_GENERIC: decided once at class load from debug8080, with both
     * variants declared above this line.
     */
    public static String        URI_WV_IKEY = TVSString.debug8080 ? TVSString.URI_WV_IKEY_8080 : TVSString.URI_WV_IKEY_PROD;
    
    public static String        API_PAYMENT_GATEWAY_RESULT = _dec( "" );
    public static String        API_PUSH_REGISTER_ANDROID = _dec( "" );
    public static String        AD_APPLICATIONS_ZONES = _dec( "" );
    public static String        AD_APPLICATIONS_ZONE_BANNER = _dec( "" );
    public static String        API_CHANNELS_TITLELIST = _dec( "" );
    public static String        API_CHANNELS_SEARCH = _dec( "" );
    public static String        API_CHANNELS_BLACKOUTSCHEDULE = _dec( "" );
    public static String        API_BAN_SERVICE = _dec( "" );
    public static String        API_CHANNELS_LISTBYFTA = _dec( "" );
    public static String        API_CHANNELS_LISTWITHCURRENTPROGRAM = _dec( "" );
    public static String        API_CHANNELS_AUTHORIZEDLIST = _dec( "" );
    public static String        API_CHANNELS_SCHEDULE = _dec( "" );
    public static String        API_PROGRAMS_INFO = _dec( "" );
    public static String        API_PROGRAMS_SEARCH = _dec( "" );
    public static String        API_PROGRAMS_SEARCHEPISODE = _dec( "" );
    public static String        API_PACKAGES_INFO = _dec( "" );
    public static String        API_PROMOTIONS_PROMOTIONALITEM = _dec( "" );
    public static String        API_SHELVES_PACKAGESEARCH = _dec( "" );
    public static String        API_SHELVES_INFO = _dec( "" );
    public static String        API_STREAMING_CANPLAY = _dec( "" );
    public static String        API_STREAMING_PLAYFTA = _dec( "" );
    public static String        API_STREAMING_PLAY = _dec( "" );
    public static String        API_STREAMING_PLAYNODVR = _dec( "" );
    public static String        API_STREAMING_PLAYLIBRARYITEM = _dec( "" );
    public static String        API_STREAMING_PLAYCATCHUP = _dec( "" );
    public static String        API_STORES_REDEEM_AC = _dec( "" );
    public static String        API_STORES_PURCHASEPACKAGE_BY_AC = _dec( "" );
    public static String        API_STORES_VERIFYREDEEMCODE = _dec( "" );
    public static String        API_TVSHOWS_INFO = _dec( "" );
    public static String        API_USERS_UNLINKTVSID = _dec( "" );
    public static String        API_USERS_LIBRARYLIST = _dec( "" );
    public static String        API_USERS_PURCHASEPACKAGE_BY_AC = _dec( "" );
    public static String        API_USERS_PURCHASEPACKAGE_BY_CC = _dec( "" );
    public static String        API_USERS_TRUEMOVEH_WARNING = _dec( "" );
    public static String        API_USERS_LIBRARYUPDATETIME = _dec( "" );
    public static String        API_USERS_AUTHORIZATIONCODE = _dec( "" );
    public static String        API_USERS_CREATEOTTSUB_IMPERSONAL = _dec( "" );
    public static String        API_USERS_CHECKWHITELIST = _dec( "" );
    public static String        API_USERS_UPDATETERM_ACCEPTANCE = _dec( "" );
    public static String        API_USERS_LISTTVSHOWANDMOVIE_BY_USER = _dec( "" );
    public static String        API_USERS_LISTLIBRARYITEM_BY_TVSHOW = _dec( "" );
    public static String        API_USERS_GETMOVIES_BY_USER = _dec( "" );
    public static String        API_USERS_GETLIBRARYITEM_BY_PROGRAMID = _dec( "" );
    public static String        API_USERS_VERIFY_BY_SMCANDTMH = _dec( "" );
    public static String        API_USERS_SIGNOUT = _dec( "" );
    public static String        API_USERS_INFO = _dec( "" );
    public static String        API_USERS_BUYPACKAGEUSINGBILL_WITH_SUBSCRIBENUMBER = _dec( "" );
    public static String        API_USERS_BUYPACKAGEUSINGBILL_WITH_TMH = _dec( "" );
    public static String        API_USERS_SIGNIN = _dec( "" );
    public static String        API_WORLDS_LISTALL = _dec( "" );

    // Decodes a Base64-encoded string
    private static String _dec( String str ) {
        // Flag 0 is Base64.DEFAULT; the decoded bytes become a String through the platform default
        // charset, so non-ASCII content depends on the device charset.
        return new String( Base64.decode( str, 0 ) );
    }
}
