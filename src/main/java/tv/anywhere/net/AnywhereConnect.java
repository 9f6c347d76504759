/*
 * Wraps each backend call in a method that builds a URLHandle, tags it, and executes it with this
 * object as its completion listener. Each tag is a newline-joined token whose first part names the
 * operation. onUrlComplete splits the tag, finds or creates that operation's Result in
 * connectionData, fills in its status and English and Thai descriptions from the reply, and hands
 * it to postEvent. postEvent refreshes the server clock from a "now" field and forwards the Result
 * to the registered AnywhereHandleEvent, or else to the current activity if it implements that
 * interface. All request methods except connectAnywhere and requestToken build their URL from
 * ShareData.getGeneric(), which onUrlComplete checks after connectAnywhere completes, so that data
 * has to be in place before those calls work.
 */
package tv.anywhere.net;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.anywhere.data.LocalizeText;
import tv.anywhere.data.ShareData;
import tv.anywhere.data.TVSString;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.anywhere.util.NetUtils;

/**
 * One instance keeps one Result per operation tag and reuses it across calls, so a listener
 * reading a Result sees the latest outcome for that operation, not a private copy per request.
 */
public class AnywhereConnect implements URLHandle.UrlHandleEvent {
    /**
     * Values written into Result.status by this class. Result.status_code holds the server's own
     * numeric "status" field instead, and keeps STATUS_CODE_NULL until a reply has been parsed.
     */
    public final static int STATUS_CONNECTING = 0X01;
    public final static int STATUS_SUCCESS = 200;
    public final static int STATUS_FAIL = -1;
    public final static int STATUS_INVALID_STATE = -2;
    public final static int STATUS_APPLICATION_ERROR = -4;
    public final static int STATUS_IDLE = 0X00;
    public final static int STATUS_FORCE_UPDATE = 3803;
    public final static int STATUS_CODE_NULL = -999;
    public final static int STATUS_KICKOUT = 7408;
    /**
     * Operation tags. Each is the first token of a URLHandle tag, the key into connectionData, and
     * the value copied into Result.urlTag, so listeners can tell which request a Result answers.
     */
    public final static String TAG_CONNECT_ANYWHERE = "connect_anywhere";
    public final static String TAG_CONNECT_TRUEID = "connect_trueid";
    public final static String TAG_CONNECT_FB = "connect_facebook";
    public final static String TAG_DISCONNECT = "disconnect_anywhere";
    public final static String TAG_VERIFY_SMC = "verify_smc";
    public final static String TAG_BUY_PACKAGE = "buy_by_smc";
    public final static String TAG_VERIFY_IDCARD = "verify_idcard";
    public final static String TAG_UPDATE_CHANNEL_WCP = "update_channel_wcp";
    public final static String TAG_UPDATE_CHANNEL_FTA = "update_channel_fta";
    public final static String TAG_REQUEST_PLAYLIST = "request_playlist";
    public final static String TAG_REQUEST_CATCHUP = "request_catchup";
    public final static String TAG_REQUEST_USER_INFO = "request_userinfo";
    public final static String TAG_ADS_LOGO_BY_CHANNEL = "ads_logo_by_channel";
    public final static String TAG_REQUEST_AUTHORIZEDLIST = "request_authorizedlist";
    public final static String TAG_CHANNEL_SCHEDULE = "channel_schedule";
    public final static String TAG_CHANNEL_GET_TITLE = "channel_get_title";
    public final static String TAG_REQUEST_UNLINKTVSID = "request_unlinktvsid";
    public final static String TAG_REQUEST_PLAYLIST_FTA = "request_playlist_fta";
    public final static String TAG_PROGRAMINFO = "request_programinfo";
    public final static String TAG_PROGRAMLIST = "request_programlist";
    public final static String TAG_TVSHOW_INFO = "request_tvshow_info";
    public final static String TAG_REQUEST_PACKAGEINFO = "request_packageinfo";
    public final static String TAG_REQUEST_SHELVESINFO = "request_shelvesinfo";
    public final static String TAG_BUY_PACKAGE_IAP = "buy_package_iap";
    public final static String TAG_BUY_PACKAGE_AC = "buy_package_ac";
    public final static String TAG_BUY_PACKAGE_CC = "buy_package_cc";
    public final static String TAG_REQUEST_NOTICE = "request_notice";
    public final static String TAG_REQUEST_CANPLAY = "request_canplay";
    public final static String TAG_REQUEST_WORLDINFO = "request_worlds";
    public final static String TAG_REQUEST_STORE_ACCESSCODE = "request_store_accesscode";
    public final static String TAG_REQUEST_AD_ZONES = "request_ad_zones";
    public final static String TAG_REQUEST_AD_BANNER = "request_ad_banner";
    public final static String TAG_REQUEST_REDEEM_AC = "redeem_accesscode";
    public final static String TAG_REQUEST_PURCHASE_AC = "purchase_accesscode";
    public final static String TAG_REQUEST_VERIFY_AC = "verify_accesscode";
    public final static String TAG_REQUEST_SEARCH_CHANNEL = "search_channel";
    public final static String TAG_REQUEST_SEARCH_TITLE = "search_title";
    public final static String TAG_REQUEST_SEARCH_EPISODE = "search_episode";
    public final static String TAG_REQUEST_CREATE_OTT = "create_ott";
    public final static String TAG_REQUEST_CREATE_TOKEN = "create_token";
    public final static String TAG_REQUEST_WHITELIST = "request_whiterlist";
    public final static String TAG_REQUEST_SETAGREEMENT = "request_setagreement";
    public final static String TAG_REQUEST_TRUEID_PROMOTION = "request_trueid_promotion";
    public final static String TAG_CHANNEL_INFO_WITH_CURRENT_PROGRAM = "channel_info_with_current_program";
    public final static String TAG_REQUEST_USER_TVSHOW = "request_user_tvshow";
    public final static String TAG_REQUEST_USER_TVSHOW_PROGRAM = "request_user_tvshow_program";
    public final static String TAG_REQUEST_USER_MOVIE = "request_user_movie";
    public final static String TAG_REQUEST_LIBRARY_ITEM_BY_PROGRAM_ID = "request_library_item_by_program_id";
    public final static String TAG_PROGRAMLIST_UPDATETIME = "request_programlist_updatetime";
    public final static String TAG_REQUEST_SEARCHSHELVE_PRICE = "request_shelve_by_price";
    public final static String TAG_REQUEST_BLACKOUT_PERIOD = "request_blackout_period";
    public final static String TAG_REQUEST_BLACKOUT_WITHCURRENTPROGRAM = "request_blackout_withcurrentprogram";
    public final static String TAG_REQUEST_BAN_SERVICE = "request_ban_service";
    public final static String TAG_REQUEST_TRANSACTIONS = "request_transection_list";

    /**
     * Index 0 and index 2 are compared against in isBDDev, getGenericURL and requestToken, so
     * reordering this array changes which server those methods pick.
     */
    final static public String serverPrefix[] = {"bddev", "bdqa", "api"};
    /**
     * Fixed to serverPrefix[2]. With this value isBDDev returns false, and getGenericURL shows no
     * environment dialog unless a custom URL is set.
     */
    private static final String _genericPrefix = serverPrefix[2];
    /**
     * Sent as the "os" parameter by the playlist, catchup, library, FTA and whitelist requests.
     */
    public static String device_os = "android";
    /**
     * Used by makeToken to join tag parts and by getToken as a split regex, so any new value must
     * not hold regex metacharacters and must never occur inside a tag value.
     */
    public static String token_delimiter = "\n";

    public static String getPaymentURL() {
        return TVSString.URI_API_PAYMENT;
    }

    /**
     * Compares the fixed generic prefix with the first server prefix, without regard to case.
     */
    public static boolean isBDDev() {
        return _genericPrefix.equalsIgnoreCase(serverPrefix[0]);
    }

    /**
     * Puts the operation into the first "%@" of TVSString.URI_GENERIC. replaceFirst reads its
     * replacement as a regex replacement, so a "$" or "\" in the operation would be treated
     * specially.
     */
    public static String getGenericURLby(String operation) {
        return TVSString.URI_GENERIC.replaceFirst("%@", operation);
    }

    /**
     * Picks the URL used by connectAnywhere. A non-empty custom URL from the app settings wins and
     * triggers an informational dialog. Otherwise the fixed prefix fills the generic template,
     * with a dialog only when that prefix is not the third server prefix.
     */
    public static String getGenericURL() {
        String url = "";
        // Any non-empty setting counts as a custom URL; an empty string falls through to the
        // built-in template.
        if (ShareData.getAppSetting().getGenericURL().length() > 0) {
            url = ShareData.getAppSetting().getGenericURL();
            Utils.showDialog(ShareData.getCurrentActivity(), "",
                    "Anywhere using custom Generic " + ShareData.getAppSetting().getGenericURL(), 1);
        } else {
            // With _genericPrefix equal to serverPrefix[2], this condition is false, so no dialog
            // is shown on the built-in path.
            if (!_genericPrefix.equalsIgnoreCase(serverPrefix[2])) {
                Utils.showDialog(ShareData.getCurrentActivity(), "", "Anywhere run on " + _genericPrefix, 1);
            }
            url = getGenericURLby(_genericPrefix);
        }

        return url;
    }

    /**
     * Joins the parts with token_delimiter. For example, makeToken("channel_schedule", "ch1",
     * "100", "200") gives "channel_schedule\nch1\n100\n200". One argument returns it unchanged,
     * and no arguments return "".
     */
    public static String makeToken(String... value) {
        String ret = "";
        // Seeding with the first value avoids a leading delimiter; the loop below then adds a
        // delimiter before each later part.
        if (value.length > 0) {
            ret = value[0];
        }
        for (int i = 1; i < value.length; i++) {
            ret += token_delimiter + value[i];
        }
        return ret;
    }

    /**
     * Inverse of makeToken, through String.split. Split drops trailing empty strings, so
     * makeToken("a", "b", "") comes back as two elements, not three, and a caller indexing
     * tagOption must check its length when the last parts may be empty. An empty token gives a
     * one-element array holding "".
     */
    public static String[] getToken(String token) {
        return token.split(token_delimiter);
    }

    /**
     * One Result per first tag token, created on demand by getResultFor and never removed. Both
     * the request methods (for their busy guard and error path) and onUrlComplete write to the
     * same object.
     */
    private Map<String, Result> connectionData = new HashMap<String, Result>();

    /**
     * Mutable outcome record handed to listeners. Because it is reused per tag, fields from an
     * earlier completion, such as handle, tagOption and status_code, stay until a later completion
     * overwrites them.
     */
    public class Result {

        /**
         * status holds a STATUS_* value; status_code holds the server's numeric "status" and is
         * written only when a reply body is parsed.
         */
        public int status;
        public int status_code;
        /**
         * The full split tag, so tagOption[0] equals urlTag and the extra parts (channel code,
         * ids, times) start at index 1.
         */
        public String[] tagOption;
        public String urlTag;
        public URLHandle handle;
        public LocalizeText description;

        /**
         * Starts idle with no server code, an empty tag, no handle and an empty bilingual
         * description.
         */
        public Result() {
            status = STATUS_IDLE;
            status_code = STATUS_CODE_NULL;
            urlTag = "";
            handle = null;
            description = new LocalizeText();
        }
    }

    /**
     * Completion callback for every handle started here. The connect-anywhere case is judged only
     * by whether generic data now exists. All other tags are judged by transport success and then
     * by the JSON "status" field. The filled Result always goes to postEvent at the end.
     */
    @Override
    public void onUrlComplete(URLHandle h) {
        // The first token picks the operation and its shared Result. The whole array is kept as
        // tagOption so listeners can read the request's parameters back, for example the channel
        // and zone code of an ad banner reply.
        String tag[] = getToken(h.getTag());
        Result result = getResultFor(tag[0]);
        result.urlTag = tag[0];
        result.tagOption = tag;
        result.handle = h;
        // equalsIgnoreCase on the first token; the other tag constants are not compared here and
        // all share the generic branch below.
        if (tag[0].equalsIgnoreCase(AnywhereConnect.TAG_CONNECT_ANYWHERE)) {

            // The HTTP outcome of the generic fetch is not inspected here; success means
            // ShareData.getGeneric() is non-null once the handle completes.
            if (ShareData.getGeneric() != null) {
                result.status = STATUS_SUCCESS;
                result.description.addText("en", ShareData.resource().getString("generic_success", "en"));
                result.description.addText("th", ShareData.resource().getString("generic_success", "th"));
            } else {
                result.status = STATUS_FAIL;
                result.description.addText("en", ShareData.resource().getString("generic_error", "en"));
                result.description.addText("th", ShareData.resource().getString("generic_error", "th"));
            }

        } else {

            // Transport failure skips JSON parsing and reports the "no_internet" resource text in
            // both languages, leaving status_code as it was.
            if (h.isSuccess()) {
                JSONWrapper json = JSONWrapper.createWithString(h.getResult());
                // The server's own code, recorded whether or not it means success.
                int code = json.getInt("status");
                result.status_code = code;
                // Only 200 and 201 map to STATUS_SUCCESS; every other number, including 0, is
                // STATUS_FAIL.
                switch (code) {
                    case 200:
                        result.status = STATUS_SUCCESS;
                        break;
                    case 201:
                        result.status = STATUS_SUCCESS;
                        break;
                    default:
                        result.status = STATUS_FAIL;
                        break;
                }

                // Chooses the description source. A reply with status 0 and a "name" field uses
                // that name for both languages; any other reply uses description_en and
                // description_th.
                String desc = null;

                // Only code 0 looks at "name"; with code 0 and no "name", desc stays null and the
                // localized description fields are used.
                if (code == 0) {
                    if (json.has("name")) {
                        desc = json.getString("name");
                    }
                }

                // The same text is stored under "en" and "th" because the name field has no
                // translation.
                if (desc != null) {
                    result.description.addText("en", desc);
                    result.description.addText("th", desc);
                } else {
                    result.description.addText("en", json.getString("description_en"));
                    result.description.addText("th", json.getString("description_th"));
                }

            } else {
                result.status = STATUS_FAIL;
                result.description.addText("en", ShareData.resource().getString("no_internet", "en"));
                result.description.addText("th", ShareData.resource().getString("no_internet", "th"));
            }

        }
        // Runs for every branch above, so listeners receive both successes and failures through
        // one call.
        postEvent(result);
    }

    /**
     * Listener set through setEventHandle. When it is null, postEvent falls back to the current
     * activity.
     */
    AnywhereHandleEvent eventHandle;

    /**
     * Callback that receives every Result, whether it came from a completed request, a busy guard
     * or a caught exception.
     */
    public static interface AnywhereHandleEvent {
        public void onAnywhereComplete(Result r);
    }

    /**
     * Replaces any previous listener. Passing null brings back delivery to the current activity.
     */
    public void setEventHandle(AnywhereHandleEvent event) {
        this.eventHandle = event;
    }

    /**
     * Before dispatch, reads the handle's body as JSON and passes a "now" value to
     * Utils.updateServerTime. Results posted from catch blocks or busy guards reuse whatever
     * handle the Result last held, or none. Delivery goes to eventHandle first; otherwise to the
     * current activity if it implements AnywhereHandleEvent. Throwables are caught only on the
     * activity path, and with neither target the Result is dropped.
     */
    public void postEvent(Result r) {
        //update time

        if (r != null) {
            // A null handle, as on a first-time error before any completion, skips the clock
            // update.
            if (r.handle != null) {
                JSONWrapper json = JSONWrapper.createWithString(r.handle.getResult());
                if (json != null) {
                    // The clock is updated from any reply that carries "now", whether or not its
                    // status meant success.
                    if (json.has("now")) {
                        Utils.updateServerTime(json.getLong("now"));
                    }
                }
            }
        }

        // A listener exception here is not caught and propagates to the caller of postEvent,
        // unlike the activity path below.
        if (eventHandle != null) eventHandle.onAnywhereComplete(r);
        else if (ShareData.getCurrentActivity() instanceof AnywhereHandleEvent) {
            try {
                ((AnywhereHandleEvent) ShareData.getCurrentActivity()).onAnywhereComplete(r);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Factory used by getResultFor whenever a new tag is seen; it returns a fresh idle Result.
     */
    public Result createResult() {
        return new Result();
    }

    /**
     * Lazily creates and stores the Result for a tag, so every later request or completion with
     * the same first token shares one object. The lookup is case-sensitive even though
     * onUrlComplete compares the connect tag without regard to case.
     */
    public Result getResultFor(String tag) {
        Result result = connectionData.get(tag);
        if (result == null) {
            result = createResult();
            result.urlTag = tag;
            result.status = STATUS_IDLE;
            connectionData.put(tag, result);
        }
        return result;
    }

    /**
     * Starts the generic-data fetch through GenericHandle at the URL from getGenericURL. A second
     * call while the first is still in flight does not send again: it posts STATUS_INVALID_STATE
     * and keeps the busy marker.
     */
    public void connectAnywhere() {
        Result result = getResultFor(AnywhereConnect.TAG_CONNECT_ANYWHERE);

        try {
            // Busy guard shared by the connect and verify methods. STATUS_CONNECTING is set only
            // after a successful execute and is cleared when onUrlComplete writes SUCCESS or FAIL.
            if (result.status != STATUS_CONNECTING) {
                // The tag has no extra parts, so tagOption on completion holds just the operation
                // name.
                GenericHandle handle = new GenericHandle(makeToken(AnywhereConnect.TAG_CONNECT_ANYWHERE), getGenericURL());
                handle.SetEventHandle(this);
                handle.execute(new String[]{""});
                result.status = STATUS_CONNECTING;
            } else {
                // Reports the rejected duplicate through the normal event path, then restores
                // CONNECTING so the request already in flight is still treated as pending.
                result.status = STATUS_INVALID_STATE;
                postEvent(result);
                result.status = STATUS_CONNECTING;
            }
        } catch (Exception e) {
            // Any exception while building or starting the request, such as a dialog failure in
            // getGenericURL, ends up here; the status is no longer CONNECTING, so a later call may
            // try again.
            result.status = STATUS_APPLICATION_ERROR;
            postEvent(result);
        }
    }

    /**
     * Sign-in with provider "facebook", posting the identity token with an empty credential and
     * the device id, name and model. It uses the same busy guard as connectAnywhere under its own
     * tag.
     */
    public void connectFB(String binary) {
        Result result = getResultFor(AnywhereConnect.TAG_CONNECT_FB);

        try {
            // An empty token is swapped for a fixed literal before sending, so the request always
            // carries a non-empty identity. A null argument throws here and is reported as
            // STATUS_APPLICATION_ERROR.
            if (binary.length() <= 0) {
                binary = "YOUR_FACEBOOK_ACCESS_TOKEN";
            }

            // Guarded under TAG_CONNECT_FB, independent of the TrueID sign-in guard, so both
            // sign-ins can be in flight at once.
            if (result.status != STATUS_CONNECTING) {
                URLHandle handle = new URLHandle(makeToken(AnywhereConnect.TAG_CONNECT_FB), ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_SIGNIN));
                // Same sign-in endpoint as connectTrueID; only the provider and credential values
                // differ.
                handle.SetHTTPPostParam(new String[]{
                        "identity", binary,
                        "credential", "",
                        "provider", "facebook",
                        "deviceId", Utils.getUID(),
                        "deviceName", Utils.getBluetoothName(),
                        "deviceModel", Utils.getDeviceModel()
                });
                handle.SetEventHandle(this);
                handle.execute(new String[]{""});
                result.status = STATUS_CONNECTING;
            } else {
                result.status = STATUS_INVALID_STATE;
                postEvent(result);
                result.status = STATUS_CONNECTING;
            }
        } catch (Exception e) {
            result.status = STATUS_APPLICATION_ERROR;
            postEvent(result);
        }
    }

    /**
     * Sign-in with provider "trueid", posting the email as identity and the password as
     * credential, plus device details, under the shared busy guard.
     */
    public void connectTrueID(String email, String password) {
        Result result = getResultFor(AnywhereConnect.TAG_CONNECT_TRUEID);

        try {
            if (result.status != STATUS_CONNECTING) {
                URLHandle handle = new URLHandle(makeToken(AnywhereConnect.TAG_CONNECT_TRUEID), ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_SIGNIN));
                handle.SetHTTPPostParam(new String[]{
                        "identity", email,
                        "credential", password,
                        "provider", "trueid",
                        "deviceId", Utils.getUID(),
                        "deviceName", Utils.getBluetoothName(),
                        "deviceModel", Utils.getDeviceModel()
                });
                handle.SetEventHandle(this);
                handle.execute(new String[]{""});
                result.status = STATUS_CONNECTING;
            } else {
                result.status = STATUS_INVALID_STATE;
                postEvent(result);
                result.status = STATUS_CONNECTING;
            }
        } catch (Exception e) {
            result.status = STATUS_APPLICATION_ERROR;
            postEvent(result);
        }
    }

    /**
     * One-argument form that sends the given value as identity with an empty credential, through
     * the same guarded sign-in path.
     */
    public void connectTrueID(String refresh) {
        connectTrueID(refresh, "");
    }

    /**
     * Calls the sign-out endpoint with the session headers and no busy guard. Its reply arrives
     * under TAG_DISCONNECT like any other.
     */
    public void signOut() {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_SIGNOUT);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_DISCONNECT), url);
            // Adds the session headers that most calls below also need; it is called before
            // execute so the headers go out with the request.
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            // The Result for this tag is only created in the error path or on completion; nothing
            // marks it busy.
            Result r = getResultFor(AnywhereConnect.TAG_DISCONNECT);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Posts the card number, phone number and SIM carrier for verification under the busy guard of
     * TAG_VERIFY_SMC.
     */
    public void verifySMC(String smc, String phone, String carrier) {
        Result result = getResultFor(AnywhereConnect.TAG_VERIFY_SMC);

        try {
            if (result.status != STATUS_CONNECTING) {
                URLHandle handle = new URLHandle(makeToken(AnywhereConnect.TAG_VERIFY_SMC), ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_VERIFY_BY_SMCANDTMH));
                handle.SetHTTPPostParam(new String[]{
                        "smc_no", smc,
                        "tmh_no", phone,
                        "sim_carrier", carrier
                });
                NetUtils.updateTVSHandleHeader(handle);
                handle.SetEventHandle(this).execute(new String[]{""});
                result.status = STATUS_CONNECTING;
            } else {
                result.status = STATUS_INVALID_STATE;
                postEvent(result);
                result.status = STATUS_CONNECTING;
            }
        } catch (Exception e) {
            result.status = STATUS_APPLICATION_ERROR;
            postEvent(result);
        }
    }

    /**
     * Reuses the SMC-and-phone verification endpoint, sending the ID value as both smc_no and smc
     * with empty phone and carrier fields. It is guarded under its own tag, so it can overlap with
     * verifySMC.
     */
    public void verifyIDCard(String id_card) {
        Result result = getResultFor(AnywhereConnect.TAG_VERIFY_IDCARD);

        try {
            if (result.status != STATUS_CONNECTING) {
                // Same endpoint constant as verifySMC; only the tag and the posted fields set the
                // two apart for listeners.
                URLHandle handle = new URLHandle(makeToken(AnywhereConnect.TAG_VERIFY_IDCARD), ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_VERIFY_BY_SMCANDTMH));
                handle.SetHTTPPostParam(new String[]{
                        "smc_no", id_card,
                        "tmh_no", "",
                        "sim_carrier", "",
                        "smc", id_card
                });
                NetUtils.updateTVSHandleHeader(handle);
                handle.SetEventHandle(this).execute(new String[]{""});
                result.status = STATUS_CONNECTING;
            } else {
                result.status = STATUS_INVALID_STATE;
                postEvent(result);
                result.status = STATUS_CONNECTING;
            }
        } catch (Exception e) {
            result.status = STATUS_APPLICATION_ERROR;
            postEvent(result);
        }
    }

    /**
     * Buys a package billed against a card and phone number. It shares TAG_BUY_PACKAGE with
     * linkWithSubscriberNumber.
     */
    public void linkWithSMCNumber(String package_code, String smc_no, String phone, String sim_carrier) {
        // Because both link methods use this one Result, a purchase started by either one blocks
        // the other until its reply arrives.
        Result result = getResultFor(AnywhereConnect.TAG_BUY_PACKAGE);

        try {
            if (result.status != STATUS_CONNECTING) {
                URLHandle handle = new URLHandle(makeToken(AnywhereConnect.TAG_BUY_PACKAGE), ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_BUYPACKAGEUSINGBILL_WITH_TMH));
                handle.SetHTTPPostParam(new String[]{
                        "package_code", package_code,
                        "smc_no", smc_no,
                        "tmh_no", phone,
                        "sim_carrier", sim_carrier
                });
                NetUtils.updateTVSHandleHeader(handle);
                handle.SetEventHandle(this).execute(new String[]{""});
                result.status = STATUS_CONNECTING;
            } else {
                result.status = STATUS_INVALID_STATE;
                postEvent(result);
                result.status = STATUS_CONNECTING;
            }
        } catch (Exception e) {
            result.status = STATUS_APPLICATION_ERROR;
            postEvent(result);
        }
    }

    /**
     * Buys a package billed against a subscriber number, posted as "subscribe_no", under the same
     * guard and tag as linkWithSMCNumber.
     */
    public void linkWithSubscriberNumber(String package_code, String subscriber_no) {
        // A shared guard: while an SMC-based purchase is pending this call posts
        // STATUS_INVALID_STATE instead of sending.
        Result result = getResultFor(AnywhereConnect.TAG_BUY_PACKAGE);

        try {
            if (result.status != STATUS_CONNECTING) {
                URLHandle handle = new URLHandle(makeToken(AnywhereConnect.TAG_BUY_PACKAGE), ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_BUYPACKAGEUSINGBILL_WITH_SUBSCRIBENUMBER));
                handle.SetHTTPPostParam(new String[]{
                        "package_code", package_code,
                        "subscribe_no", subscriber_no
                });
                NetUtils.updateTVSHandleHeader(handle);
                handle.SetEventHandle(this).execute(new String[]{""});
                result.status = STATUS_CONNECTING;
            } else {
                result.status = STATUS_INVALID_STATE;
                postEvent(result);
                result.status = STATUS_CONNECTING;
            }
        } catch (Exception e) {
            result.status = STATUS_APPLICATION_ERROR;
            postEvent(result);
        }
    }

    /**
     * Unguarded fetch of the channel list with current programs. Overlapping calls each send, and
     * each completion overwrites the one Result for this tag.
     */
    public void updateChannelWithCurrentProgram() {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_CHANNELS_LISTWITHCURRENTPROGRAM);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_UPDATE_CHANNEL_WCP), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_UPDATE_CHANNEL_WCP);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Unguarded fetch of the free-to-air channel list, with the same overwrite behaviour as the
     * call above.
     */
    public void updateChannelWithFTA() {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_CHANNELS_LISTBYFTA);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_UPDATE_CHANNEL_FTA), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_UPDATE_CHANNEL_FTA);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Returns the quality unchanged. The three playback requests pass their quality through it
     * before sending, so an override here changes all of them at once.
     */
    public String adjustQuality(String quality) {
        return quality;
    }

    /**
     * Requests a live playback URL. isDVR chooses between the play endpoint and the no-DVR
     * endpoint, and the query carries device, network, carrier and OS details read at call time.
     */
    public void requestPlaylist(boolean isDVR, String channel_code, String protocol, String language, String quality) {
        try {
            quality = adjustQuality(quality);
            // Both endpoints report under TAG_REQUEST_PLAYLIST, so listeners cannot tell from the
            // tag which one was used.
            String api = isDVR ? TVSString.API_STREAMING_PLAY : TVSString.API_STREAMING_PLAYNODVR;
            String url = ShareData.getGeneric().makeUrlWith(api);
            // The tag has no extra parts, unlike the catchup tag, so listeners get no channel
            // information back in tagOption.
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_PLAYLIST), url);
            h.SetHTTPGetParam(new String[]{
                    "channel", channel_code,
                    "lang", language,
                    "quality", quality,
                    "player_id", Utils.getUID(),
                    "protocol", protocol,
                    "network", Utils.getNetworkName(),
                    "sim_carrier", Utils.getCarrier(),
                    "os", device_os
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_PLAYLIST);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Requests a catchup stream for one episode and time window, given in the long start and end
     * values. It shares TAG_REQUEST_CATCHUP and its Result with requestLibraryCatchup.
     */
    public void requestCatchup(String channel_code, String protocol,
                               String tv_show_code, String pid, String language, long strtime, long etime, String channel_shortname, String shelfname,
                               String quality) {
        try {
            quality = adjustQuality(quality);
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_STREAMING_PLAYCATCHUP);
            // tagOption becomes [tag, channel_code, tv_show_code, pid, language, "play_catchup",
            // channel_shortname, shelfname]. The order differs from the parameter order, and index
            // 5 tells this source apart from "play_library". An empty shelfname is dropped by
            // getToken, leaving seven elements.
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_CATCHUP,
                    channel_code, tv_show_code, pid, language, "play_catchup", channel_shortname, shelfname), url);
            h.SetHTTPGetParam(new String[]{
                    "channel", channel_code,
                    "lang", language,
                    "title_id", tv_show_code,
                    "episode_id", pid,
                    "start_time", String.valueOf(strtime),
                    "end_time", String.valueOf(etime),
                    "quality", quality,
                    "player_id", Utils.getUID(),
                    "protocol", protocol,
                    "network", Utils.getNetworkName(),
                    "sim_carrier", Utils.getCarrier(),
                    "os", device_os
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_CATCHUP);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Requests playback of a library item, also adding the internal app version, and reports under
     * the same catchup tag as requestCatchup.
     */
    public void requestLibraryCatchup(String library_item_id, String language, String shelfname,
                                      String quality, String protocol) {
        try {
            quality = adjustQuality(quality);
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_STREAMING_PLAYLIBRARYITEM);
            // tagOption becomes [tag, library_item_id, language, "", "", "play_library",
            // shelfname]. The two empty middle parts survive the split, but an empty shelfname at
            // the end is dropped.
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_CATCHUP,
                    library_item_id, language, "", "", "play_library", shelfname), url);
            h.SetHTTPGetParam(new String[]{
                    "library_item_id", library_item_id,
                    "lang", language,
                    "quality", quality,
                    "player_id", Utils.getUID(),
                    "protocol", protocol,
                    "network", Utils.getNetworkName(),
                    "sim_carrier", Utils.getCarrier(),
                    "os", device_os,
                    "app_version", ShareData.GetApplicationVersionInternal()
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_CATCHUP);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Free-to-air playback request with no quality, language or player id, only channel, protocol
     * and network details.
     */
    public void requestPlaylistFTA(String channel_code, String protocol) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_STREAMING_PLAYFTA);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_PLAYLIST_FTA), url);
            h.SetHTTPGetParam(new String[]{
                    "channel", channel_code,
                    "protocol", protocol,
                    "network", Utils.getNetworkName(),
                    "sim_carrier", Utils.getCarrier(),
                    "os", device_os
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_PLAYLIST_FTA);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches the signed-in user's info, relying on the session headers from NetUtils rather than
     * on query parameters.
     */
    public void requestUserInfo(String token) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_INFO);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_USER_INFO), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_USER_INFO);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Looks up the ad zone for a channel and requests its banner under TAG_ADS_LOGO_BY_CHANNEL.
     * getGeneric() is called outside any try here, so an exception from it goes straight to the
     * caller instead of being posted.
     */
    public void adsLogoByChannel(String channel_code) {
        // get zone of channel
        JSONWrapper json = ShareData.getGeneric().getZoneMap();
        // Stays empty when no zone map exists, and requestAdBannerWithTag then sends nothing and
        // posts no event.
        String zone_code = "";

        if (json != null) {
            // The map is keyed by the lowercased channel code, using the default locale, so "CH3"
            // and "ch3" find the same zone.
            zone_code = json.getString(channel_code.toLowerCase(Locale.getDefault()));
            // A channel missing from the map (here read as an empty string) falls back to the
            // default ad zone.
            if (zone_code.isEmpty()) {
                // use default zone
                zone_code = ShareData.getGeneric().getAdsZoneDefault();
            }
        }
        String app_code = ShareData.getGeneric().getApplicationCode();
        // The ad banner path is reused with a different tag, so the reply lands in a separate
        // Result from plain requestAdBanner calls.
        requestAdBannerWithTag(app_code, zone_code, channel_code, TAG_ADS_LOGO_BY_CHANNEL);
    }

    /**
     * Fetches the list of channels the session may watch, identified by the session headers.
     */
    public void requestAuthorizedList(String token) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_CHANNELS_AUTHORIZEDLIST);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_AUTHORIZEDLIST), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_AUTHORIZEDLIST);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches a channel's schedule between two time strings. They are passed through as given and
     * echoed in tagOption[1..3] as channel, start and end.
     */
    public void channelSchedule(String channel_code, String start_time, String end_time) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_CHANNELS_SCHEDULE);
            // Carrying the parameters in the tag lets a listener match a schedule reply to its
            // channel when several were requested, even though all share one Result.
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_CHANNEL_SCHEDULE,
                    channel_code, start_time, end_time), url);
            h.SetHTTPGetParam(new String[]{
                    "channel_code", channel_code,
                    "start_time", start_time,
                    "end_time", end_time
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_CHANNEL_SCHEDULE);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Same shape as channelSchedule, but hits the title-list endpoint and names its query keys
     * "start" and "end".
     */
    public void channelGetTitle(String channel_code, String start_time, String end_time) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_CHANNELS_TITLELIST);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_CHANNEL_GET_TITLE,
                    channel_code, start_time, end_time), url);
            h.SetHTTPGetParam(new String[]{
                    "channel_code", channel_code,
                    "start", start_time,
                    "end", end_time
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_CHANNEL_GET_TITLE);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Posts an unlink request with a single empty "data" field, since the identity comes from the
     * session headers.
     */
    public void requestUnlinkTvsId(String token) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_UNLINKTVSID);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_UNLINKTVSID), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetHTTPPostParam(new String[]{"data", ""});
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_UNLINKTVSID);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches program info by channel and title. The pid goes only into the tag, and platform goes
     * only into the query.
     */
    public void requestProgramInfo(String channel_code, String pid, String tvshow_code, String platform) {
        // Built before the try so the catch block can still fill tagOption. The order is channel,
        // title, pid: tagOption[2] is tvshow_code and tagOption[3] is pid.
        String tag = makeToken(AnywhereConnect.TAG_PROGRAMINFO, channel_code, tvshow_code, pid);
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_PROGRAMS_INFO);
            URLHandle h = new URLHandle(tag, url);
            h.SetHTTPGetParam(new String[]{
                    "channel_code", channel_code,
                    "title_id", tvshow_code,
                    "platform", platform
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_PROGRAMINFO);
            // Unlike the other error paths, this one sets tagOption, so a listener can tell which
            // program failed.
            r.tagOption = getToken(tag);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches the user's library list. The argument is parsed as a number and sent as offset plus
     * one, so "0" gives offset "1" and "9" gives "10".
     */
    public void requestProgramList(String sortBy) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_LIBRARYLIST);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_PROGRAMLIST), url);
            // A non-numeric or null argument makes Integer.parseInt throw before execute, and the
            // catch below reports STATUS_APPLICATION_ERROR.
            h.SetHTTPGetParam(new String[]{
                    "offset", String.valueOf(Integer.parseInt(sortBy) + 1)
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_PROGRAMLIST);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches TV-show info. The show code is echoed in tagOption[1] so replies can be matched to
     * requests.
     */
    public void requestTvShowInfo(String tvShowCode) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_TVSHOWS_INFO);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_TVSHOW_INFO, tvShowCode), url);
            h.SetHTTPGetParam(new String[]{
                    "tv_show_code", tvShowCode
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_TVSHOW_INFO);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches one page of a shelf. Neither shelf nor offset goes into the tag, so concurrent shelf
     * loads cannot be told apart from the Result alone.
     */
    public void requestShelvesInfo(String shelfCode, String offset) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_SHELVES_INFO);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_SHELVESINFO), url);
            h.SetHTTPGetParam(new String[]{
                    "shelf_code", shelfCode,
                    "offset", offset
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_SHELVESINFO);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches package info, echoing the package code in tagOption[1].
     */
    public void requestPackageInfo(String packageCode) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_PACKAGES_INFO);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_PACKAGEINFO, packageCode), url);
            h.SetHTTPGetParam(new String[]{
                    "package_code", packageCode
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_PACKAGEINFO);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Searches packages by price under the root shelf, always starting at offset 1, with the int
     * value converted to text.
     */
    public void requestSearchShelveByValue(int value) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_SHELVES_PACKAGESEARCH);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_SEARCHSHELVE_PRICE), url);
            h.SetHTTPGetParam(new String[]{
                    "shelf_code", "root",
                    "value", String.valueOf(value),
                    "type", "price",
                    "offset", "1"
            });

            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_SEARCHSHELVE_PRICE);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Buys a package with an access code. Both codes are echoed in tagOption[1] and tagOption[2].
     */
    public void requestBuyPackageAC(String packageCode, String acCode) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_PURCHASEPACKAGE_BY_AC);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_BUY_PACKAGE_AC, packageCode, acCode), url);
            h.SetHTTPPostParam(new String[]{
                    "package_code", packageCode,
                    "access_code", acCode
            });

            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_BUY_PACKAGE_AC);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Records a card payment for a package. The currency argument is posted under the "payload"
     * key, and all four values are echoed in tagOption[1..4].
     */
    public void requestBuyPackageCC(String packageCode, String paymentRef, String amount, String currency) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_PURCHASEPACKAGE_BY_CC);
            URLHandle h = new URLHandle(makeToken(
                    AnywhereConnect.TAG_BUY_PACKAGE_CC, packageCode, paymentRef, amount, currency), url);
            h.SetHTTPPostParam(new String[]{
                    "package_code", packageCode,
                    "payment_ref", paymentRef,
                    "price", amount,
                    "payload", currency
            });

            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_BUY_PACKAGE_CC);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Posts the current network name and SIM carrier to the notice endpoint, which decides from
     * them whether to warn the user.
     */
    public void requestNotice() {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_TRUEMOVEH_WARNING);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_NOTICE), url);

            h.SetHTTPPostParam(new String[]{
                    "network", Utils.getNetworkName(),
                    "sim_carrier", Utils.getCarrier()
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});

        } catch (Exception e) {

            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_NOTICE);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches the time the user's library last changed, with no parameters beyond the session
     * headers.
     */
    public void requestLibraryTime() {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_LIBRARYUPDATETIME);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_PROGRAMLIST_UPDATETIME), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});

        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_PROGRAMLIST_UPDATETIME);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Asks whether an item may be played. The id is sent as "program_id" and echoed in
     * tagOption[1].
     */
    public void requestCanPlay(String library_item_id) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_STREAMING_CANPLAY);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_CANPLAY, library_item_id), url);
            h.SetHTTPGetParam(new String[]{
                    "program_id", library_item_id
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_CANPLAY);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches an authorization code for the store, identified by the session headers alone.
     */
    public void requestStoreAccessCode() {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_AUTHORIZATIONCODE);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_STORE_ACCESSCODE), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_STORE_ACCESSCODE);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches all worlds with no parameters.
     */
    public void requestWorldInfo() {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_WORLDS_LISTALL);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_WORLDINFO), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_WORLDINFO);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Requests the ad zones of an application. An empty code sends nothing and posts no event,
     * while a null code throws to the caller, since isEmpty runs outside the try.
     */
    public void requestAdZones(String applicationCode) {
        // Guard kept outside the try, so an empty application code is a silent no-op, not an error
        // Result.
        if (!applicationCode.isEmpty()) {
            try {
                // request zones of application code
                String api = TVSString.AD_APPLICATIONS_ZONES.replace("%@", applicationCode);
                // Ad calls go through makeAdUrlWith, not makeUrlWith, so they target the ad server
                // base rather than the main API.
                String url = ShareData.getGeneric().makeAdUrlWith(api);
                URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_AD_ZONES), url);
                NetUtils.updateTVSHandleHeader(h);
                h.SetEventHandle(this).execute(new String[]{""});
            } catch (Exception e) {
                Result r = getResultFor(AnywhereConnect.TAG_REQUEST_AD_ZONES);
                r.status = STATUS_APPLICATION_ERROR;
                postEvent(r);
            }
        }
    }

    /**
     * Plain banner request that reports under TAG_REQUEST_AD_BANNER.
     */
    public void requestAdBanner(String application_code, String zone_code, String chanel_code) {
        requestAdBannerWithTag(application_code, zone_code, chanel_code, TAG_REQUEST_AD_BANNER);
    }

    /**
     * Shared banner request. The reply's tagOption is [tag, channel code, zone code], and the
     * caller's tag decides which Result receives it. With an empty application or zone code,
     * nothing is sent and no event is posted.
     */
    public void requestAdBannerWithTag(String application_code, String zone_code, String chanel_code, String tag) {
        // Both codes fill path placeholders, so an empty one would produce a broken path; such
        // calls are skipped, with no error Result.
        if (!application_code.isEmpty() && !zone_code.isEmpty()) {
            try {
                Log.d("requestAdBanner", "application_code=" + application_code + ", zone_code=" + zone_code);

                // fill application code and zone code into the banner API path
                String api = TVSString.AD_APPLICATIONS_ZONE_BANNER
                        .replaceFirst("%@", application_code).replaceFirst("%@", zone_code);
                // The first "%@" in the template received the application code and the second the
                // zone code, because each replaceFirst consumes one placeholder in turn.
                String url = ShareData.getGeneric().makeAdUrlWith(api);
                // The channel code is carried only in the tag, not in the request, so listeners
                // can link the banner back to its channel.
                URLHandle h = new URLHandle(makeToken(tag, chanel_code, zone_code), url);
                NetUtils.updateTVSHandleHeader(h);
                h.SetEventHandle(this).execute(new String[]{""});
            } catch (Exception e) {
                Result r = getResultFor(tag);
                r.status = STATUS_APPLICATION_ERROR;
                postEvent(r);
            }
        }
    }

    /**
     * Redeems an access code at the store, echoing the code in tagOption[1].
     */
    public void redeemAccessCode(String redeem_code) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_STORES_REDEEM_AC);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_REDEEM_AC, redeem_code), url);
            h.SetHTTPPostParam(new String[]{
                    "access_code", redeem_code
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_REDEEM_AC);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Buys a package with an access code through the store endpoint. Only the code is echoed in
     * the tag, not the package id.
     */
    public void purchaseAccessCode(String redeem_code, String pid) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_STORES_PURCHASEPACKAGE_BY_AC);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_PURCHASE_AC, redeem_code), url);
            h.SetHTTPPostParam(new String[]{
                    "access_code", redeem_code,
                    "package_code", pid
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_PURCHASE_AC);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Verifies a redeem code without spending it, posting it as "redeem_code" and echoing it in
     * tagOption[1].
     */
    public void verifyRedeemCode(String redeem_code) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_STORES_VERIFYREDEEMCODE);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_VERIFY_AC, redeem_code), url);
            h.SetHTTPPostParam(new String[]{
                    "redeem_code", redeem_code
            });
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_VERIFY_AC);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Searches channels by keyword, limited to the "anywhere" channel list. The keyword is not
     * echoed in the tag.
     */
    public void searchChannel(String query) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_CHANNELS_SEARCH);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_SEARCH_CHANNEL), url);
            h.SetHTTPGetParam(new String[]{
                    "keyword", query,
                    "channel_list", "anywhere"
            });

            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_SEARCH_CHANNEL);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Searches titles in a time window. Keyword, start and end are echoed in tagOption[1..3] so
     * results can be matched to the query that is current.
     */
    public void searchTitle(String query, String startTime, String endTime) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_PROGRAMS_SEARCH);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_SEARCH_TITLE, query, startTime, endTime), url);

            h.SetHTTPGetParam(new String[]{
                    "keyword", query,
                    "start", startTime,
                    "end", endTime,
                    "channel_list", "anywhere"
            });

            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_SEARCH_TITLE);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Same as searchTitle but against the episode search endpoint, with the same tag layout.
     */
    public void searchEpisode(String query, String startTime, String endTime) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_PROGRAMS_SEARCHEPISODE);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_SEARCH_EPISODE, query, startTime, endTime), url);

            h.SetHTTPGetParam(new String[]{
                    "keyword", query,
                    "start", startTime,
                    "end", endTime,
                    "channel_list", "anywhere"
            });

            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_SEARCH_EPISODE);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Creates an OTT subscriber. The user id is echoed in tagOption[1] but is not sent as a
     * parameter, so the request is identified by the session headers.
     */
    public void createOTTSubscriber(String user_id) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_CREATEOTTSUB_IMPERSONAL);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_CREATE_OTT, user_id), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_CREATE_OTT);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Requests an access token for a user from a fixed URL chosen by prefix, with no generic data
     * or session headers. The first prefix picks the bddev URL, and the second and third both pick
     * the api URL.
     */
    public void requestToken(String prefix, String user_id, String key) {
        try {
            String url = "";
            // Prefixes compare without regard to case. A prefix matching none of the three leaves
            // url empty, which is still handed to URLHandle.
            if (prefix.equalsIgnoreCase(serverPrefix[0])) {
                url = TVSString.URI_BDDEV_ACCTOKEN;
            } else if (prefix.equalsIgnoreCase(serverPrefix[1])) {
                url = TVSString.URI_API_ACCTOKEN;
            } else if (prefix.equalsIgnoreCase(serverPrefix[2])) {
                url = TVSString.URI_API_ACCTOKEN;
            }

            // The user id is echoed in tagOption[1] and also posted as "user_id".
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_CREATE_TOKEN, user_id), url);
            h.SetHTTPPostParam(new String[]{
                    "user_id", user_id
            });

            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_CREATE_TOKEN);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Sends device identifiers (MAC addresses, device id, name and model, network, carrier, OS) to
     * the whitelist check.
     */
    public void requestWhiteList() {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_CHECKWHITELIST);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_WHITELIST), url);
            h.SetHTTPGetParam(new String[]{
                    "macAddress", Utils.getMACAddressAll(),
                    "deviceId", Utils.getUID(),
                    "deviceName", Utils.getBluetoothName(),
                    "deviceModel", Utils.getDeviceModel(),
                    "network", Utils.getNetworkName(),
                    "sim_carrier", Utils.getCarrier(),
                    "os", device_os
            });
            // Executed without NetUtils.updateTVSHandleHeader, so no session headers are added.
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_WHITELIST);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Records acceptance of the given terms version, sent as a query parameter.
     */
    public void requestSetAgreement(int version) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_UPDATETERM_ACCEPTANCE);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_SETAGREEMENT), url);
            // Appending "" turns the int into text, so version 3 is sent as "3".
            h.SetHTTPGetParam(new String[]{
                    "term_version", version + ""
            });

            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_SETAGREEMENT);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches promotional items, identified by the session headers.
     */
    public void requestTrueIdPromotion() {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_PROMOTIONS_PROMOTIONALITEM);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_TRUEID_PROMOTION), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});

        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_TRUEID_PROMOTION);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches one page of the user's TV shows and movies at 10 items per page. The page number is
     * sent as given and not echoed in the tag.
     */
    public void requestUserLibraryTvShow(String page_no) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_LISTTVSHOWANDMOVIE_BY_USER);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_USER_TVSHOW), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetHTTPGetParam(new String[]{
                    "page_no", page_no,
                    "limit", "10"
            });
            h.SetEventHandle(this).execute(new String[]{""});

        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_USER_TVSHOW);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches library items of one TV show at up to 100 per page. Neither the show code nor the
     * page is echoed, so pages of different shows share one untagged Result.
     */
    public void requestUserLibraryTvShowItem(String tv_show_code, String page_no) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_LISTLIBRARYITEM_BY_TVSHOW);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_USER_TVSHOW_PROGRAM), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetHTTPGetParam(new String[]{
                    "page_no", page_no,
                    "limit", "100",
                    "tvshow_code", tv_show_code
            });
            h.SetEventHandle(this).execute(new String[]{""});

        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_USER_TVSHOW_PROGRAM);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches one page of the user's movies at 10 per page, sending the user id from the stored
     * user info.
     */
    public void requestUserLibraryMovie(String page_no) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_GETMOVIES_BY_USER);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_USER_MOVIE), url);
            NetUtils.updateTVSHandleHeader(h);
            // ShareData.getUserInfo() is read while the parameters are built. If it throws, the
            // request is never executed and an error Result is posted.
            h.SetHTTPGetParam(new String[]{
                    "page_no", page_no,
                    "limit", "10",
                    "user_id", ShareData.getUserInfo().getUserId()
            });

            h.SetEventHandle(this).execute(new String[]{""});

        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_USER_MOVIE);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Fetches library items for one program id at up to 100 per page.
     */
    public void requestUserLibraryItem(String program_id, String page_no) {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_USERS_GETLIBRARYITEM_BY_PROGRAMID);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_LIBRARY_ITEM_BY_PROGRAM_ID), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetHTTPGetParam(new String[]{
                    "page_no", page_no,
                    "limit", "100",
                    "program_id", program_id
            });

            h.SetEventHandle(this).execute(new String[]{""});

        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_LIBRARY_ITEM_BY_PROGRAM_ID);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Marks a channel's blackout window as loading in the blackout manager, then fetches the
     * blackout schedule for that window in long start and end times.
     */
    public void requestBlackoutPeriod(String channel_code, long start, long end) {
        try {
            // Runs before the request so the manager knows this window is pending. If it throws,
            // the request is not sent and the catch posts an error Result.
            ShareData.getBlackoutManager().updateBlackoutForLoading(channel_code, start, end);

            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_CHANNELS_BLACKOUTSCHEDULE);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_BLACKOUT_PERIOD), url);
            NetUtils.updateTVSHandleHeader(h);
            h.SetHTTPGetParam(new String[]{
                    "channel_code", channel_code,
                    "start_time", String.valueOf(start),
                    "end_time", String.valueOf(end)
            });

            h.SetEventHandle(this).execute(new String[]{""});

        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_BLACKOUT_PERIOD);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }

    /**
     * Queries the ban-service endpoint with only the session headers. Its reply arrives under
     * TAG_REQUEST_BAN_SERVICE like any other tagged request.
     */
    public void requestBanService() {
        try {
            String url = ShareData.getGeneric().makeUrlWith(TVSString.API_BAN_SERVICE);
            URLHandle h = new URLHandle(makeToken(AnywhereConnect.TAG_REQUEST_BAN_SERVICE), url);

            NetUtils.updateTVSHandleHeader(h);
            h.SetEventHandle(this).execute(new String[]{""});
        } catch (Exception e) {
            Result r = getResultFor(AnywhereConnect.TAG_REQUEST_BAN_SERVICE);
            r.status = STATUS_APPLICATION_ERROR;
            postEvent(r);
        }
    }
}
