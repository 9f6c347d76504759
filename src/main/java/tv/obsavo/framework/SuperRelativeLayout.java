/*
 * Relative layout base class that tracks an opening flag through show and hide. It can hold a
 * reference to the container that hosts it, so it can report back when it has finished hiding.
 */
package tv.obsavo.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SuperRelativeLayout extends RelativeLayout {

	public boolean opening = false;
	SuperRelativeContainerView parentContainer = null;

	public SuperRelativeLayout(Context context) {
		super(context);

	}

	public SuperRelativeLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public SuperRelativeLayout(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	public void show() {
		opening = true;
	}

	public void hide() {
		opening = false;
	}

	/**
	 * Subclasses call this once their hide has finished. It does nothing if the view was never
	 * added through a container.
	 */
	public void postHide() {
		if (parentContainer != null) {
			parentContainer.OnHideComplete(this);
		}
	}

	public void updateOpening() {

	}

	public boolean isOpening() {
		return opening;
	}

	public void SetContainer(SuperRelativeContainerView container) {
		parentContainer = container;
	}
}
