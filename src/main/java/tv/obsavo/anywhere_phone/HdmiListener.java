package tv.obsavo.anywhere_phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tracks whether an HDMI display is plugged in, from the sticky HDMI_PLUGGED broadcast. That
 * broadcast only reaches receivers registered from code, with
 * registerReceiver(new HdmiListener(), new IntentFilter(HdmiListener.ACTION_HDMI_PLUGGED)); the
 * sticky last value is delivered at once on registering.
 */
public class HdmiListener extends BroadcastReceiver
{
	public static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";

	/**
	 * Stays false until a registered listener has received the broadcast.
	 */
	public static boolean hdmi_connected = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (ACTION_HDMI_PLUGGED.equals(intent.getAction()))
			hdmi_connected = intent.getBooleanExtra("state", false);
	}
}
