// Stand-in for Google Analytics' Tracker (outside code that no registry serves): keeps the hits it
// is sent, each merged with the tracking id, the set() values and the screen name.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> values = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    /** A null value removes the key. Applies to every later hit. */
    public synchronized void set(String key, String value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
    }

    /** The screen name ("&cd") carried by later hits. */
    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /** Keeps the hit; the hit's own params win over set() values. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(values);
        if (params != null) hit.putAll(params);
        hits.add(hit);
    }

    /** The hits sent so far, oldest first (a copy). */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
