package tv.anywhere.framework;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends a view animation started by Utils.loadAnimation: the target gets its final visibility and
 * then the optional event is told.
 */
public class AnywhereAnimationListener implements Animation.AnimationListener
{
	public interface AnywhereAnimationEvent
	{
		public void onFinish(View target);
	}

	private View mTarget;
	private int mVisibilityAfter;
	private AnywhereAnimationEvent mEvent;

	/**
	 * event may be null.
	 */
	public AnywhereAnimationListener(View target, int visibilityAfter, AnywhereAnimationEvent event)
	{
		mTarget = target;
		mVisibilityAfter = visibilityAfter;
		mEvent = event;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		mTarget.setVisibility(mVisibilityAfter);
		if (mEvent != null)
			mEvent.onFinish(mTarget);
	}
}
