// Stand-in for Google Play services' GoogleCloudMessaging (outside code that no registry serves):
// no server is reached. register() gives a random id made once per install and kept in the app's
// SharedPreferences until unregister(); getMessageType() reads a delivered intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PREFS = "gcm_standin";
    private static final String KEY_REG_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The same id on every call until unregister(); the sender ids are not used. */
    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences prefs = prefs();
        String id = prefs.getString(KEY_REG_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, id).commit();
        }
        return id;
    }

    public synchronized void unregister() throws IOException {
        prefs().edit().remove(KEY_REG_ID).commit();
    }

    /** The intent's "message_type" extra, else MESSAGE_TYPE_MESSAGE for a RECEIVE intent, else null. */
    public String getMessageType(Intent intent) {
        if (intent == null) return null;
        String type = intent.getStringExtra("message_type");
        if (type != null) return type;
        return ACTION_RECEIVE.equals(intent.getAction()) ? MESSAGE_TYPE_MESSAGE : null;
    }

    private SharedPreferences prefs() throws IOException {
        if (context == null) throw new IOException("no context");
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
