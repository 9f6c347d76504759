package tv.anywhere.framework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import tv.anywhere.data.ShareData;
import tv.anywhere.net.AnywhereConnect;
import tv.obsavo.util.Log;

/**
 * Base of every app screen. It becomes ShareData's current activity on create and resume, owns one
 * AnywhereConnect whose replies come back to this activity, and does the GCM push registration.
 */
public class AnywhereFragmentActivity extends FragmentActivity implements AnywhereConnect.AnywhereHandleEvent
{
	private static final String TAG = "GCM";
	private static final String PREFS_GCM = "gcm";
	private static final String PROPERTY_REG_ID = "registration_id";

	private AnywhereConnect mConnect = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so fragments restored there already see this activity.
		ShareData.setCurrentActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		ShareData.setCurrentActivity(this);
		super.onResume();
	}

	/**
	 * Created on first use with this activity as its handle, so every reply to a request made
	 * through it reaches this activity's onAnywhereComplete, even after another screen has become
	 * the current activity.
	 */
	public AnywhereConnect anywhereConnect()
	{
		if (mConnect == null)
		{
			mConnect = new AnywhereConnect();
			mConnect.setEventHandle(this);
		}
		return mConnect;
	}

	/**
	 * Does nothing; screens that send requests override it.
	 */
	@Override
	public void onAnywhereComplete(AnywhereConnect.Result result)
	{
	}

	/**
	 * Registers with GCM under ShareData.PROJECT_ID on a background thread, unless the setting
	 * gcm_enable is off. The id is kept in private preferences and onGCMRegistered follows on the
	 * UI thread; a failed registration is only logged. The id is not sent to the server: the app
	 * has no request for it.
	 */
	public void registerClient()
	{
		if (!ShareData.getSetting().gcm_enable)
			return;

		final Context context = getApplicationContext();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					String regId = GoogleCloudMessaging.getInstance(context).register(ShareData.PROJECT_ID);
					context.getSharedPreferences(PREFS_GCM, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
					Log.d(TAG, "Registered, id=" + regId);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							onGCMRegistered();
						}
					});
				}
				catch (IOException e)
				{
					Log.e(TAG, "Register failed", e);
				}
			}
		}.start();
	}

	/**
	 * Unregisters on a background thread and forgets the kept id once GCM has accepted.
	 */
	public void UnRegistration()
	{
		final Context context = getApplicationContext();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					GoogleCloudMessaging.getInstance(context).unregister();
					context.getSharedPreferences(PREFS_GCM, Context.MODE_PRIVATE).edit().remove(PROPERTY_REG_ID).commit();
					Log.d(TAG, "Unregistered");
				}
				catch (IOException e)
				{
					Log.e(TAG, "Unregister failed", e);
				}
			}
		}.start();
	}

	/**
	 * The kept registration id, or "" when this install is not registered.
	 */
	public String gcmGetRegisterationId()
	{
		return getSharedPreferences(PREFS_GCM, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Called on the UI thread after a successful registerClient; gcmGetRegisterationId already
	 * returns the new id.
	 */
	public void onGCMRegistered()
	{
	}
}
