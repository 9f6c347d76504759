/*
 * Callback a view implements to be told it has become gone.
 */
package tv.anywhere.view;

public interface HandleEventView {
    void onViewGone();
}
