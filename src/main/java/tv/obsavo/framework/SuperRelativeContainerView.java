/*
 * Hosts at most one SuperRelativeLayout child and manages its life cycle. The child fills the
 * container and is given a back-reference to it. Hiding is split into two steps: hide asks the
 * child to hide, and the child later calls postHide, which triggers OnHideComplete.
 */
package tv.obsavo.framework;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class SuperRelativeContainerView extends SuperRelativeLayout {

	private SuperRelativeLayout subView = null;

	public SuperRelativeContainerView(Context context) {
		super(context);
	}

	/**
	 * Calling this again replaces the subView reference, but the earlier view is still attached
	 * until OnHideComplete removes all views.
	 */
	public void addSubView(SuperRelativeLayout obj) {
		subView = obj;
		subView.SetContainer(this);
		this.addView(
				obj,
				new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public SuperRelativeLayout getSubView() {
		return subView;
	}

	public void show() {
		super.show();

		setVisibility(VISIBLE);
		if (subView != null) {
			subView.show();
		}
	}

	/**
	 * This only starts the hide. The container stays visible until the child reports back through
	 * postHide.
	 */
	public void hide() {
		if (subView != null) {
			subView.hide();
		}
	}

	/**
	 * Clears the child's views and its back-reference before dropping it, then hides the container
	 * itself and sets opening to false.
	 */
	public void OnHideComplete(View view) {
		if (subView != null) {
			subView.removeAllViews();
			subView.SetContainer(null);
			subView = null;
		}
		removeAllViews();
		setVisibility(GONE);
		super.hide();

		System.gc();
	}
}
