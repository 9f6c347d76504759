// Stand-in for the swipe-to-dismiss list helper com.android.swipedismiss.SwipeDismissListViewTouchListener
// (outside code that no registry serves), written from its caller SearchView: a horizontal swipe
// past half a row's width, or a fling, slides the row away and reports its position.
package com.android.swipedismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private boolean paused;
    private boolean animating;
    private float downX;
    private float downY;
    private boolean swiping;
    private View downView;
    private int downPosition = ListView.INVALID_POSITION;
    private VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // A fling must be quicker than about 400 dp/s, so a slow drag that stops short is no fling.
        minFlingVelocity = Math.max(vc.getScaledMinimumFlingVelocity(),
                (int) (400 * listView.getResources().getDisplayMetrics().density));
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources()
                .getInteger(android.R.integer.config_shortAnimTime);
    }

    /** Swiping is ignored while disabled. */
    public void setEnabled(boolean enabled) {
        paused = !enabled;
    }

    /** Pauses swiping while the list is being scrolled by touch. */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (paused || animating) return false;
                downView = findChildAt((int) event.getX(), (int) event.getY());
                if (downView != null) {
                    downPosition = listView.getPositionForView(downView);
                    if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        downView = null;
                    }
                }
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) break;
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list must not treat this gesture as a click or a scroll.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    int width = Math.max(1, downView.getWidth());
                    downView.setTranslationX(deltaX);
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) break;
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                if (swiping && Math.abs(deltaX) > downView.getWidth() / 2f) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (swiping && minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && (velocityX < 0) == (deltaX < 0)) {
                    dismiss = true;
                    dismissRight = velocityX > 0;
                }
                boolean consumed = swiping;
                if (dismiss) slideAway(downView, downPosition, dismissRight);
                else if (swiping) slideBack(downView);
                reset();
                if (consumed) return true;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) break;
                if (swiping) slideBack(downView);
                reset();
                break;
        }
        return false;
    }

    private View findChildAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) return child;
        }
        return null;
    }

    private void slideBack(View row) {
        row.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
    }

    /**
     * Unlike the library's listener, which after the slide shrinks the row's height to zero and
     * then reports the positions of every pending dismissal together once the last one ends, this
     * stub leaves the row's height alone and reports only this one position as soon as its slide
     * ends.
     */
    private void slideAway(final View row, final int position, boolean toRight) {
        animating = true;
        row.animate().translationX(toRight ? row.getWidth() : -row.getWidth()).alpha(0)
                .setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        row.animate().setListener(null);
                        animating = false;
                        callbacks.onDismiss(listView, new int[]{position});
                        // The row view is recycled for another item: put it back in place.
                        row.setTranslationX(0);
                        row.setAlpha(1);
                    }
                });
    }

    private void reset() {
        if (velocityTracker != null) velocityTracker.recycle();
        velocityTracker = null;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }
}
