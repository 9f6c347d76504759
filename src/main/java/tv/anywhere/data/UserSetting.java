/*
 * Holds a viewer's preferences, sign-in details, player choices, search terms and playback
 * positions in memory, and persists them as one Base64-encoded JSON document in the file
 * "user.setting". The constructor runs reset first, so load only overwrites the values whose keys
 * the file actually holds and keeps defaults for the rest. save writes every persisted field in
 * one pass. Of the mutators, only the fail counters and the catch-up cleanup call save themselves;
 * every other setter changes memory until the next save. Two inner record classes turn map entries
 * into JSON and back, and the save and load helpers map each HashMap to a JSON object keyed by
 * item id.
 */
package tv.anywhere.data;

import android.os.Build;
import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;

/**
 * One instance carries all per-user state; fields without a save/load key are rebuilt from their
 * initializers or from reset on each new instance.
 */
public class UserSetting implements Serializable {
    /**
     * Values for the template field; the auto value is the reset default.
     */
    public static final int TEMPLATE_AUTO = 0;
    public static final int TEMPLATE_PHONE = 1;
    public static final int TEMPLATE_TABLET = 2;

    /**
     * Values for display_scale; reset picks the normal value.
     */
    public static final int DISPLAY_SCALE_NORMAL = 0;
    public static final int DISPLAY_SCALE_ZOOM = 1;
    public static final int DISPLAY_SCALE_STRETCH = 2;

    /**
     * Values stored in subtitle_language; reset picks Thai rather than none.
     */
    public static final String SUBTITLE_NONE = "none";
    public static final String SUBTITLE_THAI = "Thai";
    public static final String SUBTITLE_ENG = "English";

    public static final String LANGUAGE_THAI = "th";
    public static final String LANGUAGE_ENGLISH = "en";

    /**
     * "all" also acts as a guard: while channellist_world_lasttime equals it,
     * setChannelListWorldLastTimeFromCC leaves it unchanged.
     */
    public static final String CHANNEL_DISPLAY_ALL = "all";
    public static final String CHANNEL_DISPLAY_MY_PACKAGE = "my_package";

    public static final int CHANNELLIST_MODE_LIST = 0;
    public static final int CHANNELLIST_MODE_GRID = 1;
    public static final int USER_STATE_IDLE = 0;
    public static final int USER_STATE_CONNECTED = 1;
    /**
     * Stored separately in bitrate_3g and bitrate_wifi; getUserBitrate chooses which of the two
     * applies.
     */
    public static final String BITRATE_AUTO = "auto";
    public static final String BITRATE_HD = "hd";
    public static final String BITRATE_HIGH = "high";
    public static final String BITRATE_MID = "medium";
    public static final String BITRATE_LOW = "low";
    public static final boolean enable_auto_bitrate = true;
    public static final int PLAYER_NATIVE = 0;
    public static final int PLAYER_NXP = 1;
    public static final int PLAYER_EXO = 2;
    public static final int PLAYER_EXTERNAL = 3;
    /**
     * Values kept per player in player_status; reset marks every default player inactive.
     */
    public static final int PLAYER_STATUS_INACTIVE = 0;
    public static final int PLAYER_STATUS_ACTIVE = 1;
    public static final int PLAYER_STATUS_ERROR = 2;
    /**
     * Saved and loaded under "force_nxp", but reset does not touch it, so it keeps its last loaded
     * or set value across a reset.
     */
    public boolean force_nxp;
    /**
     * One playback record per item id in the played maps; time_play is the device time in
     * milliseconds at the first add, and stop_position is the last position reported.
     */
    public class LibraryHistory {
        public long time_play = 0;
        public int stop_position = 0;

        /**
         * Serializes both fields under keys that load reads back, so the two must stay in step.
         */
        public JSONObject getJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put("time_play", time_play);
                json.put("stop_position", stop_position);
            } catch (Throwable  e) {
            }
            return json;
        }

        public void load(JSONWrapper json) {
            time_play = json.getLong("time_play");
            stop_position = json.getInt("stop_position");
        }
    }
    /**
     * Cached English and Thai titles for one library item, kept in user_libraries under the item
     * id.
     */
    public class LibraryDataCatch {
        public String title_th = "";
        public String title_en = "";
        public JSONObject getJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put("title_th", title_th);
                json.put("title_en", title_en);
            } catch (Throwable  e) {
            }
            return json;
        }
        public void load(JSONWrapper json) {
            title_th = json.getString("title_th");
            title_en = json.getString("title_en");
        }
    }
    /**
     * Three parallel lists: the same index addresses one player's status, name and package, so
     * entries must be added or removed in all three together.
     */
    public ArrayList<Integer> player_status = new ArrayList<Integer>();
    public ArrayList<String> player_name = new ArrayList<String>();
    public ArrayList<String> player_package = new ArrayList<String>();
    private boolean autoplay;
    private boolean enable_native_player;
    private boolean vertical_rotation;
    private boolean dvr_mode;
    private boolean subtitle_visibility;
    private boolean check_verify;
    private String user_name;
    private String facebook_token;
    private String user_token;
    private String language_general;
    private String language_audio;
    private int display_scale;
    private String subtitle_language;
    private String channel_filter;
    private String channel_lasttime;
    private String channel_worldcode_lasttime;
    private String library_worldcode_lasttime;
    private String channellist_world_lasttime;
    private int channellist_mode;
    private int catchuplist_mode;
    private boolean mDevMode;
    public int startup_popup_version;

    private int template;
    private long fail_redeem_time;
    private int fail_redeem_count;
    private int fail_login_count;
    private long fail_login_time;
    private String bitrate_3g;
    private String bitrate_wifi;
    private boolean show_purchase_guide;
    private boolean open_store;
    /**
     * Of the public flags from here down to redeemvalue_code, only blur_effect is written by save;
     * the others start from these initializers on every new instance.
     */
    public boolean blur_effect = false;
    public boolean channellist_animating = true;
    public boolean force_external_player = false;
    public boolean ad_enable = true;
    public boolean ad_chlist_enable = true;
    public boolean nxp_enable = false;
    public boolean exo_enable = true;
    public boolean mock_movie_library = false;
    public boolean channel_thumbnail_enable = true;
    public boolean gant_enable = true;
    public boolean search_enable = true;
    public boolean catchup_grid_enable = true;
    public boolean gcm_enable = true;
    public boolean nxp_library_enable = true;
    public boolean canopen_external_player = false;
    public int seek_onresume= 0;
    public boolean ad_viewed_channellist= false;
    public boolean ad_viewed_channelgrid= false;
    public boolean ad_viewed_swipe= false;
    public boolean need_request_ss = true;
    public boolean redeem_ott_register = false;
    public boolean redeem_need_userinfo = false;
    public String redeem_code = "";
    public String redeemvalue_code = "";
    /**
     * Keyed by library item id; persisted as one JSON object by saveLibraries and merged back by
     * loadLibraries.
     */
    public HashMap<String, LibraryDataCatch> user_libraries = new HashMap<String,LibraryDataCatch>();
    public ArrayList<String> search_history = new ArrayList<String>();
    /**
     * Both played maps are keyed by item id and persisted through saveHistory and loadHistory
     * under their own keys.
     */
    private HashMap<String, LibraryHistory> user_library_played = new HashMap<String,LibraryHistory>();
    private HashMap<String, LibraryHistory> user_catchup_played = new HashMap<String,LibraryHistory>();

    /**
     * Defaults must be set before load so that any key missing from the file still has a value.
     */
    public UserSetting() {
        reset();
    }

    /**
     * Puts the persisted fields back to their defaults and empties the search history, the player
     * lists, user_libraries and user_library_played; nothing is written to disk until save is
     * called.
     */
    public void reset() {
        autoplay = true;
        enable_native_player = false;
        vertical_rotation = false;
        dvr_mode = false;
        subtitle_visibility = true;
        language_general = LANGUAGE_ENGLISH;
        language_audio = LANGUAGE_ENGLISH;

        display_scale = DISPLAY_SCALE_NORMAL;
        template = UserSetting.TEMPLATE_AUTO;
        bitrate_3g = UserSetting.BITRATE_AUTO;
        bitrate_wifi = UserSetting.BITRATE_AUTO;
        channel_filter = CHANNEL_DISPLAY_MY_PACKAGE;
        // The fail-login counter and time go through their setters; the redeem counter and time
        // are not touched here.
        setFailLoginCount(0);
        setFailLoginTime(0);
        channel_worldcode_lasttime = "";
        channel_lasttime = "";
        facebook_token = "";
        user_token = "";
        user_name = "";
        // The default library world code comes from a constant on LibraryData.
        library_worldcode_lasttime = LibraryData.class_tvshow;
        subtitle_language = UserSetting.SUBTITLE_THAI;
        startup_popup_version = 0;

        channellist_world_lasttime = CHANNEL_DISPLAY_ALL;
        channellist_mode = UserSetting.CHANNELLIST_MODE_LIST;
        catchuplist_mode = UserSetting.CHANNELLIST_MODE_LIST;
        open_store = true;
        show_purchase_guide = true;
        mDevMode = false;
        check_verify = true;
        search_history.clear();

        player_status.clear();
        player_name.clear();
        player_package.clear();
        // Rebuilds four parallel player entries, each inactive with an empty package, so that
        // index-based getters have entries 0 to 3 after a reset.
        String[] def_player_name = new String[]{"auto","native","nxp","external"};
        for(int i=0;i<def_player_name.length; i++) {
            player_status.add(PLAYER_STATUS_INACTIVE);
            player_package.add("");
            player_name.add(def_player_name[i]);
        }
        blur_effect = false;
        user_libraries.clear();
        user_library_played.clear();
    }

    /**
     * Builds the whole document from the current fields, then Base64-encodes and writes it in one
     * go. If a put throws, the remaining puts are skipped, but the keys put so far are still
     * written.
     */
    public void save() {
        JSONObject json = new JSONObject();

        try{
            json.put("autoplay", autoplay);
            json.put("enable_native_player", enable_native_player);
            json.put("user_name", user_name);
            json.put("user_token", user_token);
            json.put("facebook_token", facebook_token);
            json.put("subtitle_visibility", subtitle_visibility);
            json.put("subtitle_language", subtitle_language);
            json.put("language_audio", language_audio);
            json.put("language_general", language_general);
            json.put("display_scale", display_scale);
            json.put("channel_filter", channel_filter);
            json.put("channel_lasttime", channel_lasttime);
            json.put("library_worldcode_lasttime", library_worldcode_lasttime);
            json.put("channel_worldcode_lasttime", channel_worldcode_lasttime);
            json.put("vertical_rotation", vertical_rotation);
            json.put("dvr_mode", dvr_mode);
            json.put("template", template);
            json.put("fail_login_count", fail_login_count);
            json.put("fail_login_time", fail_login_time);
            json.put("fail_redeem_count", fail_redeem_count);
            json.put("fail_redeem_time", fail_redeem_time);
            json.put("startup_popup_version", startup_popup_version);

            json.put("bitrate_3g", bitrate_3g);
            json.put("bitrate_wifi", bitrate_wifi);
            json.put("check_verify", check_verify);
            json.put("open_store", open_store);
            json.put("show_purchase_guide", show_purchase_guide);
            json.put("channellist_world_lasttime", channellist_world_lasttime);
            json.put("channellist_mode", channellist_mode);
            json.put("catchuplist_mode", catchuplist_mode);

            // Each list becomes a JSON array in list order, which load reads back index by index
            // to rebuild the parallel lists.
            json.put("player_name", new JSONArray(player_name));
            json.put("player_package", new JSONArray(player_package));
            json.put("player_status", new JSONArray(player_status));

            json.put("search_history", new JSONArray(search_history));
            json.put("blur_effect", blur_effect);
            json.put("force_nxp", force_nxp);

            // The maps are written last, each as a nested object keyed by item id.
            saveLibraries(json,"user_libraries",user_libraries);
            saveHistory(json, "user_library_played", user_library_played);
            saveHistory(json, "user_catchup_played", user_catchup_played);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // content holds tokens, so only the size is logged
        Log.d("UserSetting", "UserSetting saved, length="+json.toString().length());
        // The JSON text is turned into bytes with the platform default charset; load decodes with
        // the same default to get the text back.
        Utils.saveFile("user.setting", Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT));
    }

    /**
     * Writes the map as one object whose keys are item ids and whose values come from getJSON. An
     * empty map still writes an empty object under key_name.
     */
    public void saveLibraries(JSONObject json, String key_name, HashMap<String, LibraryDataCatch> libraries) {
        try {
            JSONObject main_obj = new JSONObject();
            if (libraries.size() > 0) {
                String[] keys = libraries.keySet().toArray(new String[0]);
                for (int loop = 0; loop < keys.length; loop++) {
                    main_obj.put(keys[loop], libraries.get(keys[loop]).getJSON());
                }
            }
            json.put(key_name, main_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same layout as saveLibraries but for playback records; on an exception the key is left out
     * of json entirely.
     */
    public void saveHistory(JSONObject json, String key_name, HashMap<String, LibraryHistory> history) {
        try {
            JSONObject main_obj = new JSONObject();
            if (history.size() > 0) {
                String[] keys = history.keySet().toArray(new String[0]);
                for (int loop = 0; loop < keys.length; loop++) {
                    main_obj.put(keys[loop], history.get(keys[loop]).getJSON());
                }
            }
            json.put(key_name, main_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the file; the in-memory values stay, and the next save writes them back.
     */
    public void delete() {
        Utils.deleteFile("user.setting");
    }

    /**
     * A missing file (null from loadFile) or an empty decoded string leaves every field as it is.
     * Otherwise each scalar is copied only when its key exists, so older files without newer keys
     * keep the current values.
     */
    public void load() {
        String data = Utils.loadFile("user.setting");
        if (data != null) {
            String data1 = new String(Base64.decode(data, Base64.DEFAULT));
            // content holds tokens, so only the size is logged
            Log.d("UserSetting", "data_loaded, length="+data1.length());
            if (data1.length() > 0) {
                JSONWrapper json = JSONWrapper.createWithString(data1);
                // The has check on the base object is what keeps a default when a key is absent,
                // rather than whatever the wrapper returns for a missing key.
                if (json.getBase().has("autoplay")) {
                    this.autoplay = json.getBool("autoplay");
                }
                if (json.getBase().has("enable_native_player")) {
                    this.enable_native_player = json.getBool("enable_native_player");
                }
                if (json.getBase().has("user_name")) {
                    this.user_name = json.getString("user_name");
                }
                if (json.getBase().has("user_token")) {
                    this.user_token = json.getString("user_token");
                }
                if (json.getBase().has("facebook_token")) {
                    this.facebook_token = json.getString("facebook_token");
                }
                if (json.getBase().has("language_audio")) {
                    this.language_audio = json.getString("language_audio");
                }
                if (json.getBase().has("subtitle_visibility")) {
                    this.subtitle_visibility = json.getBool("subtitle_visibility");
                }
                if (json.getBase().has("subtitle_language")) {
                    this.subtitle_language = json.getString("subtitle_language");
                }
                if (json.getBase().has("language_general")) {
                    this.language_general = json.getString("language_general");
                }
                if (json.getBase().has("display_scale")) {
                    this.display_scale = json.getInt("display_scale");
                }
                if (json.getBase().has("channel_filter")) {
                    this.channel_filter = json.getString("channel_filter");
                }
                if (json.getBase().has("channel_lasttime")) {
                    this.channel_lasttime = json.getString("channel_lasttime");
                }
                if (json.getBase().has("library_worldcode_lasttime")) {
                    this.library_worldcode_lasttime = json.getString("library_worldcode_lasttime");
                }
                if (json.getBase().has("channel_worldcode_lasttime")) {
                    this.channel_worldcode_lasttime = json.getString("channel_worldcode_lasttime");
                }
                if (json.getBase().has("vertical_rotation")) {
                    this.vertical_rotation = json.getBool("vertical_rotation");
                }
                if (json.getBase().has("dvr_mode")) {
                    this.dvr_mode = json.getBool("dvr_mode");
                }
                if (json.getBase().has("template")) {
                    this.template = json.getInt("template");
                }
                if (json.getBase().has("fail_login_count")) {
                    this.fail_login_count = json.getInt("fail_login_count");
                }
                if (json.getBase().has("fail_login_time")) {
                    this.fail_login_time = json.getLong("fail_login_time");
                }
                if (json.getBase().has("startup_popup_version")) {
                    this.startup_popup_version = json.getInt("startup_popup_version");
                }
                if (json.getBase().has("fail_redeem_count")) {
                    this.fail_redeem_count = json.getInt("fail_redeem_count");
                }
                if (json.getBase().has("fail_redeem_time")) {
                    this.fail_redeem_time = json.getLong("fail_redeem_time");
                }
                if (json.getBase().has("bitrate_3g")) {
                    this.bitrate_3g = json.getString("bitrate_3g");
                }
                if (json.getBase().has("bitrate_wifi")) {
                    this.bitrate_wifi = json.getString("bitrate_wifi");
                }
                if (json.getBase().has("check_verify")) {
                    this.check_verify = json.getBool("check_verify");
                }
                if (json.getBase().has("open_store")) {
                    this.open_store = json.getBool("open_store");
                }
                if (json.getBase().has("show_purchase_guide")) {
                    this.show_purchase_guide = json.getBool("show_purchase_guide");
                }
                if (json.getBase().has("channellist_world_lasttime")) {
                    this.channellist_world_lasttime = json.getString("channellist_world_lasttime");
                }
                if (json.getBase().has("channellist_mode")) {
                    this.channellist_mode = json.getInt("channellist_mode");
                }
                if (json.getBase().has("catchuplist_mode")) {
                    this.catchuplist_mode = json.getInt("catchuplist_mode");
                }
                if (json.getBase().has("blur_effect")) {
                    this.blur_effect = json.getBool("blur_effect");
                }
                if (json.getBase().has("force_nxp")) {
                    this.force_nxp = json.getBool("force_nxp");
                }

                // Each list is cleared and refilled only when its array is present, so its length
                // follows the file rather than the four default entries; getPlayerPackage checks
                // bounds, while the other player getters index directly.
                JSONWrapperArray arr = json.getArray("player_name");
                if (arr != null) {
                    player_name.clear();
                    for (int loop = 0; loop < arr.length(); loop++) {
                        player_name.add(arr.getString(loop));
                    }
                }
                arr = json.getArray("player_package");
                if (arr != null) {
                    player_package.clear();
                    for (int loop = 0; loop < arr.length(); loop++) {
                        player_package.add(arr.getString(loop));
                    }
                }
                arr = json.getArray("player_status");
                if (arr != null) {
                    player_status.clear();
                    for (int loop = 0; loop < arr.length(); loop++) {
                        player_status.add(arr.getInt(loop));
                    }
                }
                arr = json.getArray("search_history");
                if (arr != null) {
                    search_history.clear();
                    for (int loop = 0; loop < arr.length(); loop++) {
                        search_history.add(arr.getString(loop));
                    }
                }

                // Entries from the file are put into the existing maps without clearing them
                // first, so entries under other keys survive and same-key entries are replaced.
                loadLibraries(json, "user_libraries", user_libraries);
                loadHistory(json, "user_library_played", user_library_played);
                loadHistory(json, "user_catchup_played", user_catchup_played);
            }
        }
    }

    /**
     * Reads the nested object under key_name and adds one LibraryDataCatch per property name; an
     * absent object adds nothing.
     */
    public void loadLibraries(JSONWrapper json, String key_name, HashMap<String, LibraryDataCatch> libraries) {
        JSONWrapper main_obj = json.getObject(key_name);
        if (main_obj != null) {
            // org.json returns null from names() for an object with no properties, which is what
            // saveLibraries writes for an empty map, hence the null check.
            JSONArray names = main_obj.getBase().names();
            if (names != null) {
                for (int loop = 0; loop < names.length(); loop++) {
                    try {
                        // An exception for one name only skips that entry; the loop goes on with
                        // the rest.
                        JSONWrapper sub_obj = main_obj.getObject(names.getString(loop));
                        LibraryDataCatch lc = new LibraryDataCatch();
                        lc.load(sub_obj);
                        libraries.put(names.getString(loop), lc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Mirror of loadLibraries for LibraryHistory records, merging into the given map by item id.
     */
    public void loadHistory(JSONWrapper json, String key_name, HashMap<String, LibraryHistory> history) {
        JSONWrapper main_obj = json.getObject(key_name);
        if (main_obj != null) {
            JSONArray names = main_obj.getBase().names();
            if (names != null) {
                for (int loop = 0; loop < names.length(); loop++) {
                    try {
                        JSONWrapper sub_obj = main_obj.getObject(names.getString(loop));
                        LibraryHistory lc = new LibraryHistory();
                        lc.load(sub_obj);
                        history.put(names.getString(loop), lc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A non-empty custom_token from the app settings takes precedence over the stored user token;
     * an empty one falls back to user_token.
     */
    public String getAnywhereToken() {
        if (ShareData.getAppSetting().custom_token.length()>0)
            return ShareData.getAppSetting().custom_token;
        return user_token;
    }

    public void setAnywhereToken(String token) {
        this.user_token = token;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String name) {
        this.user_name = name;
    }

    public String getFacebookToken() {
        return facebook_token;
    }

    public void setFacebookToken(String token) {
        this.facebook_token = token;
    }

    public String getGeneralLanguage() {
        return language_general;
    }

    public void setGeneralLanguage(String lang) {
        language_general=lang;
    }

    @Override
    public String toString() {
        return "";
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public boolean isForceNativePlayer() {
        if (this.enable_native_player)
            return false;
        return false;
    }

    public void setForceNativePlayer(boolean enable) {
        this.enable_native_player = enable;
    }

    /**
     * Returns false below API level 16 regardless of exo_enable; otherwise it follows exo_enable.
     */
    public boolean canUseEXOPlayer() {
        if (Build.VERSION.SDK_INT < 16) {
            return false;
        }
        return exo_enable;
    }

    /**
     * Same rule as canUseEXOPlayer, but with API level 18 as the floor.
     */
    public boolean canUseExoPlayerWithDash() {
        if (Build.VERSION.SDK_INT < 18) {
            return false;
        }
        return exo_enable;
    }
    public String getSubtitleLanguage() {
        return subtitle_language;
    }

    public void setSubtitleLanguage(String language) {
        this.subtitle_language = language;
    }

    public boolean getSubtitleVisible() {
        return subtitle_visibility;
    }
    public void setSubtitleVisible(boolean visible) {
        this.subtitle_visibility = visible;
    }
    public String getAudioLanguage() {
        return language_audio;
    }

    public void setAudioLanguage(String language_audio) {
        this.language_audio = language_audio;
    }

    public int getDisplayScale() {
        return this.display_scale;
    }

    public void setDisplayScale(int display_scale) {
        this.display_scale= display_scale;
    }

    public String getChannelFilter() {
        return channel_filter;
    }

    public void setChannelFilter(String filter) {
        this.channel_filter = filter;
    }

    public String getChannelLastTime() {
        return channel_lasttime;
    }

    public void setChannelLastTime(String channel_lasttime) {
        this.channel_lasttime = channel_lasttime;
    }
    public String getLibraryWorldcodeLastTime() {
        return library_worldcode_lasttime;
    }

    public void setLibraryWorldcodeLastTime(String library_worldcode) {
        this.library_worldcode_lasttime = library_worldcode;
    }
    public String getChannelWorldcodeLastTime() {
        return channel_worldcode_lasttime;
    }

    public void setChannelWorldcodeLastTime(String channel_worldcode_lasttime) {this.channel_worldcode_lasttime=channel_worldcode_lasttime;}
    public String getChanneListWorldLastTime() {
        return channellist_world_lasttime;
    }

    /**
     * Updates only when the stored value is not "all" (compared ignoring case). It looks up the
     * channel by code in the shared channel list and copies its world value; any exception, for
     * example an unknown code or a missing list, leaves the stored value unchanged.
     */
    public void setChannelListWorldLastTimeFromCC(String cc) {
        if(!channellist_world_lasttime.equalsIgnoreCase(CHANNEL_DISPLAY_ALL)) {
            try {
                ChannelList chlist = ShareData.getChannelListWCP();
                ChannelList.ChannelData c = chlist.getChannelByCode(cc);
                channellist_world_lasttime = c.msChannelWorld;
            } catch (Throwable e){}
        }
    }
    public void setChannelListWorldLastTime(String channellist_world_lasttime) {
        this.channellist_world_lasttime = channellist_world_lasttime;
    }
    public int getChanneListMode() {
        return channellist_mode;
    }

    public void setChannelListMode(int channellist_mode){
        this.channellist_mode = channellist_mode;
    }
    public int getCatchupListMode() { return catchuplist_mode;}
    public void setCatchupListMode(int channellist_mode){this.catchuplist_mode = channellist_mode;}
    public boolean isVerticalRotationEnable(){
        return vertical_rotation;
    }
    public void setVerticalRotationEnable(boolean vertical_rotation){
        this.vertical_rotation = vertical_rotation;
    }
    public boolean isDVRModeEnable(){
        return dvr_mode;
    }
    public void setDVRModeEnable(boolean dvr_mode) {
        this.dvr_mode = dvr_mode;
    }

    public boolean getDevMode() {
        return mDevMode;
    }

    public void setDevMode(boolean devmode) {
        mDevMode = devmode;
    }

    public int getTemplate() {
        return this.template;
    }

    public void setTemplate(int template) {
        this.template=template;
    }

    public int getFailRedeemCount() {
        return this.fail_redeem_count;
    }

    public void setFailRedeemCount(int fail_count) {
        this.fail_redeem_count = fail_count;
    }

    /**
     * Counts one failure, stamps the device time in milliseconds, and saves at once so the lockout
     * survives a restart.
     */
    public void addFailRedeemCount() {
        this.setFailRedeemCount(this.fail_redeem_count+1);
        this.setFailRedeemTime(Utils.nowOnDeviceMilliSecond());
        this.save();
    }
    /**
     * Blocks redeeming for 300 seconds once three failures are recorded. For example, with a count
     * of 3 and the last failure 120 s ago, diff is 120, which is under 300, so the result is
     * false. At 300 s or more, the count and time are cleared and the result is true.
     */
    public boolean isCanRedeem() {
        boolean retval = true;
        int limit = 3; //3 times
        int limit_second = 5 *60; //5 minutes
        if(getFailRedeemCount() >= limit) {
            // The millisecond difference is divided to whole seconds before the int cast, so
            // 299999 ms gives 299.
            int diff = (int)((Utils.nowOnDeviceMilliSecond() - this.getFailRedeemTime())/1000);
            if(diff < limit_second)
                retval = false;
            else {
                // This clearing changes memory only; it reaches the file at the next save.
                setFailRedeemCount(0);
                setFailRedeemTime(0);
            }
        }
        return retval;
    }
    public long getFailRedeemTime() {
        return this.fail_redeem_time;
    }

    public void setFailRedeemTime(long fail_time) {
        this.fail_redeem_time = fail_time;
    }

    public int getFailLoginCount() {
        return this.fail_login_count;
    }

    public void setFailLoginCount(int fail_login_count) {
        this.fail_login_count = fail_login_count;
    }

    /**
     * Same as addFailRedeemCount but for logins; it also persists immediately.
     */
    public void addFailLoginCount() {
        this.setFailLoginCount(this.fail_login_count+1);
        this.setFailLoginTime(Utils.nowOnDeviceMilliSecond());
        this.save();
    }
    /**
     * Same scheme as isCanRedeem with a 36000-second window: with 3 failures, a failure 3600 s ago
     * still blocks, and one 36000 s or more ago clears the counter and allows login.
     */
    public boolean isCanLogin() {
        boolean retval = true;
        int limit = 3; //3 time
        int limit_second = 10 *60 *60; //10 hour
        if(getFailLoginCount() >= limit) {
            int diff = (int)((Utils.nowOnDeviceMilliSecond() - this.getFailLoginTime())/1000);
            if(diff < limit_second)
                retval = false;
            else {
                setFailLoginCount(0);
                setFailLoginTime(0);
            }
        }
        return retval;
    }
    public long getFailLoginTime() {
        return this.fail_login_time;
    }

    public void setFailLoginTime(long fail_login_time) {
        this.fail_login_time = fail_login_time;
    }

    /**
     * The 3G setting applies only when the connection is neither Wi-Fi nor Ethernet; either of
     * those selects bitrate_wifi.
     */
    public String getUserBitrate() {
        if ((Utils.isWifi()==false) && (Utils.isEthernet()==false))
            return bitrate_3g;
        return bitrate_wifi;
    }
    public String getBitrate3G() {
        return this.bitrate_3g;
    }
    public void setBitrate3G(String bitrate) {
        this.bitrate_3g = bitrate;
    }
    public String getBitrateWifi() {
        return this.bitrate_wifi;
    }
    public void setBitrateWifi(String bitrate) {
        this.bitrate_wifi = bitrate;
    }

    public boolean isCheckVerify() {
        return check_verify;
    }

    public void setCheckVerify(boolean flag){
        this.check_verify = flag;
    }

    public boolean isOpenStore() {
        return open_store;
    }

    public void setOpenStore(boolean flag){
        this.open_store = flag;
    }

    public boolean isShowPurchaseGuide() {
        return show_purchase_guide;
    }

    public void setShowPurchaseGuide(boolean flag){
        this.show_purchase_guide = flag;
    }

    public boolean getBlurEffect() {
        return blur_effect;
    }

    public void setBlurEffect(boolean enable) {
        this.blur_effect=enable;
    }

    /**
     * player must be a valid index into player_status, otherwise get throws
     * IndexOutOfBoundsException.
     */
    public int getPlayerStatus(int player) {
        return player_status.get(player);
    }

    /**
     * Returns whether the value changed: a stored 0 set to 1 returns true, and setting 1 again
     * returns false. The new value is stored either way.
     */
    public boolean setPlayerStatus(int player, int status) {
        boolean isdiff = (player_status.get(player) != status);
        player_status.set(player,status);
        return isdiff;
    }

    /**
     * An index past the end returns "" instead of throwing, which covers a loaded player_package
     * shorter than the other lists.
     */
    public String getPlayerPackage(int player) {
        return (player < player_package.size() ? player_package.get(player):"");
    }

    public void setPlayerPackage(int player, String package_name) {
        player_package.set(player,package_name);
    }

    public String getPlayerName(int player) {
        return player_name.get(player);
    }

    public void setPlayerName(int player, String name) {
        player_name.set(player,name);
    }
    /**
     * The first add for an id wins; later calls with the same id do not update the titles.
     */
    public void addLibraries(String library_item_id, String title_en, String title_th) {
        if (!user_libraries.containsKey(library_item_id)) {
            LibraryDataCatch lib = new LibraryDataCatch();
            lib.title_en = title_en;
            lib.title_th = title_th;
            user_libraries.put(library_item_id, lib);
        }
    }
    /**
     * Same result as getLibrary: null when the id is absent.
     */
    public LibraryDataCatch getLibraries(String library_item_id) {
        if (user_libraries.containsKey(library_item_id))
            return this.user_libraries.get(library_item_id);
        return null;
    }
    /**
     * Returns a snapshot array, so later adds or removals do not change it.
     */
    public String[] getLibraryKeys() {
        return user_libraries.keySet().toArray(new String[0]);
    }
    public void removeLibraries(String library_item_id) {
        user_libraries.remove(library_item_id);
    }
    public LibraryDataCatch getLibrary(String library_item_id) {
        return user_libraries.get(library_item_id);
    }

    public void clearLibraries() {
        user_libraries.clear();
    }

    public void removePlayedLibraryProgram(String library_item_id) {
        user_library_played.remove(library_item_id);
    }
    /**
     * time_play is set only when the record is created, and later calls update just the position.
     * Nothing is saved here.
     */
    public void addPlayedLibraryProgram(String library_item_id, int position) {
        LibraryHistory history = user_library_played.get(library_item_id);
        if (history == null) {
            history = new LibraryHistory();
            history.time_play = Utils.nowOnDeviceMilliSecond();
            user_library_played.put(library_item_id, history);
        }
        history.stop_position = position;
        Log.d("Setting","played program id="+library_item_id+", position="+position);
    }
    public int getPlayedLibraryPosition(String library_item_id) {
        int retpos=0;
        LibraryHistory history = user_library_played.get(library_item_id);
        if (history!=null)
            retpos = history.stop_position;
        return retpos;
    }

    public void removePlayedCatchupProgram(String library_item_id) {
        user_catchup_played.remove(library_item_id);
    }
    /**
     * Before adding, a map holding more than 100 records drops the record with the smallest
     * time_play. This happens even when library_item_id already exists, which can remove that same
     * record and recreate it with a new time.
     */
    public void addPlayeCatchupProgram(String library_item_id, int position) {
        // For example, 101 records leads to one removal, down to 100, and a new id brings it back
        // to 101, so the map stays at about 101 records.
        if (user_catchup_played.size()>100) { //remove earliest item
            String earliest_key = null;
            for (String key : user_catchup_played.keySet()) {
                if (earliest_key == null || user_catchup_played.get(key).time_play < user_catchup_played.get(earliest_key).time_play)
                    earliest_key = key;
            }
            user_catchup_played.remove(earliest_key);
        }
        LibraryHistory history = user_catchup_played.get(library_item_id);
        if (history == null) {
            history = new LibraryHistory();
            history.time_play = Utils.nowOnDeviceMilliSecond();
            user_catchup_played.put(library_item_id, history);
        }
        history.stop_position = position;
        Log.d("Setting","played catchup id="+library_item_id+", position="+position);
    }
    public int getPlayedCatchupPosition(String library_item_id) {
        int retpos=0;
        LibraryHistory history = user_catchup_played.get(library_item_id);
        if (history!=null)
            retpos = history.stop_position;
        return retpos;
    }
    /**
     * Drops catch-up records first played more than catchup_day days ago and saves only when at
     * least one was removed.
     */
    public void cleanPlayedCatchupProgram(int catchup_day) {
        boolean change = false;
        // For example, with catchup_day 7 the window is 604800 seconds. Server seconds minus that,
        // times 1000, gives a millisecond cutoff that is compared with time_play.
        long valid_time = (Utils.nowOnServerSecond() - (catchup_day*86400)) * 1000L; //valid from the last catchup_day days, in milliseconds like time_play
        // Iterating a copy of the keys lets the loop remove entries without a
        // ConcurrentModificationException from the HashMap key set.
        String [] keys = user_catchup_played.keySet().toArray(new String[0]);
        for(int loop = 0; loop<keys.length; loop++) {
            if (user_catchup_played.get(keys[loop]).time_play<valid_time) {
                user_catchup_played.remove(keys[loop]);
                change = true;
            }
        }
        if (change==true) {
            save();
        }
    }
    public int getHistoryCount() {
        return search_history.size();
    }
    public String getHistory(int index) {
        return search_history.get(index);
    }
    /**
     * An index at or past the size is ignored; the index must not be negative.
     */
    public void removeHistory(int index) {
        if (search_history.size()>index) {
            search_history.remove(index);
        }
    }
    /**
     * Empty text is ignored, and text already present is neither added again nor moved. The list
     * keeps the 20 most recently added distinct entries.
     */
    public void addHistory(String text) {
        if (!text.isEmpty()) {
            if (search_history.indexOf(text) <0) {
                search_history.add(text);
            }
            // For example, 20 entries plus a new one gives 21, so index 0 (the oldest) is removed,
            // leaving 20.
            while (search_history.size()>20) {
                search_history.remove(0);
            }
        }
    }
    /**
     * Backed by the public startup_popup_version field, which save and load persist; reset sets it
     * to 0.
     */
    public int getStartupPopup() {
        return this.startup_popup_version;
    }
    public void setStartupPopup(int version) {
        this.startup_popup_version = version;
    }
}
