package tv.anywhere.framework;

import android.app.Activity;

import tv.obsavo.util.Log;

/**
 * Logs an uncaught exception with the name of the activity that installed the handler, then hands
 * it on to the handler that was the default before, so crash reporting and the system's own
 * handling still run.
 */
public class AnywhereExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private final String mActivityName;
	private final Thread.UncaughtExceptionHandler mPreviousHandler;

	/**
	 * Only the activity's class name is kept, so the handler does not hold the activity. A default
	 * that is itself one of these is skipped, so recreating the activity does not chain handlers.
	 */
	public AnywhereExceptionHandler(Activity activity)
	{
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof AnywhereExceptionHandler)
			previous = ((AnywhereExceptionHandler) previous).mPreviousHandler;
		mActivityName = activity.getClass().getSimpleName();
		mPreviousHandler = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		Log.e("AnywhereException", "Uncaught in " + mActivityName + " on thread " + thread.getName(), ex);
		if (mPreviousHandler != null)
			mPreviousHandler.uncaughtException(thread, ex);
	}
}
