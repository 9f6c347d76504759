package tv.anywhere.view;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator shows a visual indicator of the pages of a ViewPager
 * and the currently visible page.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Notify the indicator that the page list has changed.
     */
    void notifyDataSetChanged();

    /**
     * Set the current page of both the ViewPager and indicator.
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager, starting at the given position.
     */
    void setViewPager(ViewPager view, int initialPosition);
}
