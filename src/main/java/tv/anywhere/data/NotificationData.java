/*
 * Keeps a notification on/off flag plus the last notification message and when it was shown,
 * stored as Base64-encoded JSON in the private file "anywhere.notif". `checkNotificationMessage`
 * lets a message through at once if it differs from the previous one. It lets a repeat through
 * only after the `Utils.getMillisec(0L, 0L, 60L, 0L)` interval. Every check records the message
 * and time and saves the file, so `load` should run before the first check to restore earlier
 * state.
 */
package tv.anywhere.data;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;

public class NotificationData {
	public Boolean enable_notification = true;
	public String last_notification_message = "";
	/**
	 * Device time in milliseconds from `Utils.nowOnDeviceMilliSecond`; 0 means no message has been
	 * recorded yet.
	 */
	long last_notification_time = 0L;
	
	public void reset() {
		last_notification_time = 0L;
		enable_notification = true;
		last_notification_message = "";
	}
	
	public void save(Context context) {
		JSONObject json = new JSONObject();
		try {
			json.put("enable_notification", enable_notification);
			json.put("last_notification_message", last_notification_message);
			json.put("last_notification_time", last_notification_time);
		}
		catch (JSONException e) {
			e.printStackTrace();
			}
		// Encoded with `Base64.DEFAULT`, which is the flag value 0 that `load` decodes with, so
		// the two formats match.
		Utils.saveFile(context,"anywhere.notif",Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT),Context.MODE_PRIVATE);
		Log.d("Notification", "Notification saved:" + json.toString());
		}
	
	public void delete(Context context) {
		Utils.deleteFile(context,"anywhere.notif");
		}
	
	/**
	 * Keys missing from the stored JSON leave the current field values untouched, and a null file
	 * result leaves every field unchanged.
	 */
	public void load(Context context) {
		JSONWrapper json;
		String data = Utils.loadFile(context,"anywhere.notif");
		if(data != null) {
			String data_loaded = new String(Base64.decode(data,0));
			Log.d("Notification", "data_loaded " + data_loaded);
			if(data_loaded.length() > 0) {
				json = JSONWrapper.createWithString(data_loaded);
				if(json.getBase().has("enable_notification")) enable_notification = json.getBool("enable_notification");
				if(json.getBase().has("last_notification_message")) last_notification_message = json.getString("last_notification_message");
				if(json.getBase().has("last_notification_time")) last_notification_time = json.getLong("last_notification_time");
				}
			}
		}

	public boolean checkNotificationMessage(Context context,String msg) {
		boolean allow = false;
		long now = Utils.nowOnDeviceMilliSecond();
		// The comparison ignores case, so "Hello" and "HELLO" count as a repeat; the initial ""
		// differs from any non-empty message.
		if(!last_notification_message.equalsIgnoreCase(msg)) {
			allow = true;
			Log.d("Notification", "Allow : " + msg);
			}
		else {
			long elapsed = now - last_notification_time;
			long allow_time = Utils.getMillisec(0L, 0L, 60L, 0L);
			if(elapsed >= allow_time) {
				allow = true;
				Log.d("Notification", "Allow (Timed) : " + msg);
				}
			else Log.d("Notification", "Not Allow : " + msg);
			}
		
		// The message and time are overwritten even when the check fails, so a repeat arriving
		// within the interval of the previous repeat restarts the wait and stays blocked.
		last_notification_message = msg;
		last_notification_time = now;
		save(context);
		return allow;
		}
	
	public NotificationData() {
		reset();
		}

	}
