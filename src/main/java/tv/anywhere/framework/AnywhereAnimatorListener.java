package tv.anywhere.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends a property animation started by Utils.loadAnimator: the target gets its final visibility and
 * then the optional event is told. A cancelled animator ends the same way.
 */
public class AnywhereAnimatorListener extends AnimatorListenerAdapter
{
	public interface AnywhereAnimatorEvent
	{
		public void onFinish(View target);
	}

	private View mTarget;
	private int mVisibilityAfter;
	private AnywhereAnimatorEvent mEvent;

	/**
	 * event may be null.
	 */
	public AnywhereAnimatorListener(View target, int visibilityAfter, AnywhereAnimatorEvent event)
	{
		mTarget = target;
		mVisibilityAfter = visibilityAfter;
		mEvent = event;
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		mTarget.setVisibility(mVisibilityAfter);
		if (mEvent != null)
			mEvent.onFinish(mTarget);
	}
}
