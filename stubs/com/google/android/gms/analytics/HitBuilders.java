// Stand-in for Google Analytics' HitBuilders (outside code that no registry serves): each builder
// turns the setters called into a Map<String,String> hit. Keys: "&t" hit type; event "&ec" "&ea"
// "&el" "&ev"; transaction/item "&ti" "&ta" "&tr" "&tt" "&ts" "&in" "&ic" "&iv" "&ip" "&iq"
// "&cu".
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public abstract static class HitBuilder {
        private final Map<String, String> params = new HashMap<>();

        HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        /** A null value leaves the key out. */
        void put(String key, Object value) {
            if (value == null) params.remove(key);
            else params.put(key, String.valueOf(value));
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /** A screen view; the screen name comes from Tracker.setScreenName. */
    public static class AppViewBuilder extends HitBuilder {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) { put("&ec", category); return this; }
        public EventBuilder setAction(String action) { put("&ea", action); return this; }
        public EventBuilder setLabel(String label) { put("&el", label); return this; }
        public EventBuilder setValue(long value) { put("&ev", value); return this; }
    }

    public static class TransactionBuilder extends HitBuilder {
        public TransactionBuilder() {
            super("transaction");
        }

        public TransactionBuilder setTransactionId(String id) { put("&ti", id); return this; }
        public TransactionBuilder setAffiliation(String affiliation) { put("&ta", affiliation); return this; }
        public TransactionBuilder setRevenue(double revenue) { put("&tr", revenue); return this; }
        public TransactionBuilder setTax(double tax) { put("&tt", tax); return this; }
        public TransactionBuilder setShipping(double shipping) { put("&ts", shipping); return this; }
        public TransactionBuilder setCurrencyCode(String code) { put("&cu", code); return this; }
    }

    public static class ItemBuilder extends HitBuilder {
        public ItemBuilder() {
            super("item");
        }

        public ItemBuilder setTransactionId(String id) { put("&ti", id); return this; }
        public ItemBuilder setName(String name) { put("&in", name); return this; }
        public ItemBuilder setSku(String sku) { put("&ic", sku); return this; }
        public ItemBuilder setCategory(String category) { put("&iv", category); return this; }
        public ItemBuilder setPrice(double price) { put("&ip", price); return this; }
        public ItemBuilder setQuantity(long quantity) { put("&iq", quantity); return this; }
        public ItemBuilder setCurrencyCode(String code) { put("&cu", code); return this; }
    }
}
