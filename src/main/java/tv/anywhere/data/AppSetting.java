/*
 * Keeps user and debug settings in memory and persists them as Base64-encoded JSON in the file
 * "app.setting". Callers change fields through setters or public fields, then call save() to write
 * the whole set. load() overwrites only fields whose keys are present, so missing keys keep their
 * current values. A list of feature keys records which new-feature indicators have been marked.
 */
package tv.anywhere.data;

import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;

public class AppSetting implements Serializable {

    private boolean show_bitrate_graph;
    private boolean limit_streaming_bandwidth;
    private boolean show_streaming_url;

    public String custom_generic = "";
    public String custom_uid = "";
    public String custom_token = "";

    public String test_playlist = "";
    public boolean enable_dlna;

    /**
     * Ordered feature keys. addNewFeature keeps them free of duplicates, but load() copies entries
     * exactly as stored.
     */
    private ArrayList<String> new_feature_indicator = new ArrayList<String>();
    public static String FEATURE_SEARCH = "search";
    public static String FEATURE_CATCHUP = "catchup";
    public static String FEATURE_CATCHUPTITLE = "catchup_title";

    public boolean enableGrayScale = false;
    public float grayScaleSaturation = 0;

    /**
     * Fields start cleared, so load() must be called to restore saved values.
     */
    public AppSetting() {
        reset();
    }

    /**
     * test_playlist and the gray-scale fields are left untouched here, so they keep whatever
     * values they already had.
     */
    public void reset() {
        new_feature_indicator.clear();
        custom_uid = "";
        custom_generic = "";
        custom_token = "";
        show_streaming_url = false;
        enable_dlna = false;
        show_bitrate_graph = false;
        limit_streaming_bandwidth = false;
    }

    /**
     * Writes every persisted field to one JSON object, encodes it and replaces the file. Nothing
     * is written until this is called, so setter changes alone are lost on restart.
     */
    public void save() {
        JSONObject data = new JSONObject();
        try {
            data.put("show_bitrate_graph", show_bitrate_graph);
            data.put("limit_bandwidth", limit_streaming_bandwidth);
            data.put("show_streaming_url", show_streaming_url);
            data.put("custom_generic", custom_generic);
            data.put("custom_token", custom_token);
            data.put("custom_uid", custom_uid);
            data.put("test_playlist", test_playlist);
            JSONArray ja = new JSONArray(new_feature_indicator);
            data.put("new_feature_indicator", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("AppSetting", "AppSetting saved: " + data.toString());
        // getBytes uses the platform default charset, and DEFAULT Base64 adds line breaks, which
        // load() decodes with the same flag.
        String content = android.util.Base64.encodeToString(
                data.toString().getBytes(), android.util.Base64.DEFAULT);
        Utils.saveFile("app.setting", content);
    }

    /**
     * If the file is missing, loadFile's null leaves every field unchanged. An empty decoded
     * string skips parsing entirely.
     */
    public void load() {
        String f = Utils.loadFile("app.setting");
        if (f != null) {
            f = new String(android.util.Base64.decode(f, android.util.Base64.DEFAULT));
            Log.d("AppSetting", "Data loaded: " + f);
            if (f.length() > 0) {
                JSONWrapper data = JSONWrapper.createWithString(f);
                if (data.getBase().has("show_bitrate_graph")) {
                    show_bitrate_graph = data.getBool("show_bitrate_graph");
                }
                // save() stores this flag under "limit_bandwidth"
                if (data.getBase().has("limit_bandwidth")) {
                    limit_streaming_bandwidth = data.getBool(
                            "limit_bandwidth");
                }
                if (data.getBase().has("show_streaming_url")) {
                    show_streaming_url = data.getBool("show_streaming_url");
                }
                if (data.getBase().has("custom_uid")) {
                    custom_uid = data.getString("custom_uid");
                }
                if (data.getBase().has("custom_token")) {
                    custom_token = data.getString("custom_token");
                }
                if (data.getBase().has("custom_generic")) {
                    custom_generic = data.getString("custom_generic");
                }
                if (data.getBase().has("test_playlist")) {
                    test_playlist = data.getString("test_playlist");
                }
                // When getArray returns null the in-memory list is kept. Otherwise the list is
                // replaced wholesale rather than merged.
                JSONWrapperArray ja = data.getArray("new_feature_indicator");
                if (ja != null) {
                    new_feature_indicator.clear();
                    for (int i = 0; i < ja.length(); i++) {
                        new_feature_indicator.add(ja.getString(i));
                    }
                }
            }
        }
    }

    /**
     * Returns the key's position in the list, or -1 when it has not been added, so callers test
     * for >= 0.
     */
    public int getNewFeature(String key) {
        int res = new_feature_indicator.indexOf(key);
        return res;
    }

    /**
     * Returns true only when the key was newly appended. The change stays in memory until save()
     * is called.
     */
    public boolean addNewFeature(String key) {
        int res = new_feature_indicator.indexOf(key);
        if (res < 0) {
            new_feature_indicator.add(key);
            return true;
        }
        return false;
    }

    public boolean isShowStreamingURL() {
        return show_streaming_url;
    }

    public void setShowStreamingURL(boolean show) {
        show_streaming_url = show;
    }

    public String getGenericURL() {
        return custom_generic;
    }

    public void setGenericURL(String add) {
        custom_generic = add;
    }

    public boolean isShowBitrate() {
        return show_bitrate_graph;
    }

    public void setShowBitrate(boolean show) {
        show_bitrate_graph = show;
    }

    public boolean isLimitBandwidth() {
        return limit_streaming_bandwidth;
    }

    public void setLimitBandwidth(boolean limit) {
        limit_streaming_bandwidth = limit;
    }
}
