/*
 * Drop-in replacement for android.util.Log that writes each message to the system log. When a
 * TextView has been registered with setOSDView, it also appends the message as colored,
 * time-stamped HTML to that on-screen view. Every level method funnels into println, which picks a
 * level letter and color, calls addOSDDebug, then writes to the system log and returns that call's
 * result. addOSDDebug posts the append to the UI thread of the view's Activity, so these methods
 * can be called from any thread. showDebug, hideDebug and clearDebug act only when a view is
 * registered.
 */
package tv.obsavo.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

public class Log {
    public static final boolean LOG_ENABLE = true;

    /**
     * HTML color values used for the on-screen text, one per level. ASSERT and unknown priorities
     * reuse the verbose color.
     */
    public static final String LOG_VERBOSE_COLOR = "#6699FF";
    public static final String LOG_DEBUG_COLOR = "#E596FF";
    public static final String LOG_INFO_COLOR = "#54EB96";
    public static final String LOG_WARN_COLOR = "#F7C839";
    public static final String LOG_ERROR_COLOR = "#F55F62";

    public static int v(String tag, String msg) {
        return Log.println(android.util.Log.VERBOSE, tag, msg);
    }

    /**
     * The Throwable variants append a newline and the stack trace text to the message, so the
     * on-screen entry and the system log both carry the trace.
     */
    public static int v(String tag, String msg, Throwable tr) {
        return Log.println(android.util.Log.VERBOSE, tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    public static int d(String tag, String msg) {
        return Log.println(android.util.Log.DEBUG, tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return Log.println(android.util.Log.DEBUG, tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    public static int i(String tag, String msg) {
        return Log.println(android.util.Log.INFO, tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return Log.println(android.util.Log.INFO, tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    public static int w(String tag, String msg) {
        return Log.println(android.util.Log.WARN, tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return Log.println(android.util.Log.WARN, tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    /**
     * This variant has no message; the logged text is only the stack trace.
     */
    public static int w(String tag, Throwable tr) {
        return Log.println(android.util.Log.WARN, tag, android.util.Log.getStackTraceString(tr));
    }

    public static int e(String tag, String msg) {
        return Log.println(android.util.Log.ERROR, tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.println(android.util.Log.ERROR, tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    /**
     * Maps the priority to a one-letter prefix and color for the on-screen copy, then always
     * writes the unchanged tag and message to the system log.
     */
    public static int println(int priority, String tag, String msg) {
        switch (priority) {
            case android.util.Log.VERBOSE:
                addOSDDebug("V/" + tag, msg, LOG_VERBOSE_COLOR);
                break;
            case android.util.Log.DEBUG:
                addOSDDebug("D/" + tag, msg, LOG_DEBUG_COLOR);
                break;
            case android.util.Log.INFO:
                addOSDDebug("I/" + tag, msg, LOG_INFO_COLOR);
                break;
            case android.util.Log.WARN:
                addOSDDebug("W/" + tag, msg, LOG_WARN_COLOR);
                break;
            case android.util.Log.ERROR:
                addOSDDebug("E/" + tag, msg, LOG_ERROR_COLOR);
                break;
            case android.util.Log.ASSERT:
                addOSDDebug("A/" + tag, msg, LOG_VERBOSE_COLOR);
                break;
            default:
                // An unknown priority shows its number instead of a letter: priority 9 with tag
                // "Net" appears as "9/Net".
                addOSDDebug(priority + "/" + tag, msg, LOG_VERBOSE_COLOR);
                break;
        }

        // The system log write happens after the on-screen append is queued, not after it runs.
        return android.util.Log.println(priority, tag, msg);
    }

    /**
     * Only one view receives output at a time. Registering another replaces it, and passing null
     * turns the on-screen copy off.
     */
    private static TextView osdTextView = null;

    public static void setOSDView(TextView view) {
        osdTextView = view;
    }

    public static void showDebug() {
        if(osdTextView != null)
        osdTextView.setVisibility(View.VISIBLE);
    }

    public static void hideDebug() {
        if(osdTextView != null)
        osdTextView.setVisibility(View.GONE);
    }

    public static void clearDebug() {
        if(osdTextView != null)
        osdTextView.setText("");
    }

    private static void addOSDDebug(final String tag, final String text, String color) {
        if(osdTextView != null) {
            final String finalColor = color;

            Context ctx = osdTextView.getContext();
            // A non-Activity context has no runOnUiThread, so the entry is dropped and a warning
            // goes straight to android.util.Log. Using this class's w here would loop back into
            // addOSDDebug.
            if (!(ctx instanceof Activity)) {
                android.util.Log.w("Log", "Context is not an Activity: " + ctx);
            } else {
                // The time is taken on the caller's thread before posting, so it reflects when the
                // message was logged. TimeUtils formats it in its fixed GMT+7 zone.
                final String time = TimeUtils.unixTimeStampToStringWithFormat(String.valueOf(TimeUtils.nowOnDeviceSecond()), "HH:mm:ss");
                Activity activity = (Activity) ctx;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the view may be unregistered between posting and
                        // running.
                        if (osdTextView == null) {
                            return;
                        }
                        String color = finalColor;
                        if (color.isEmpty()) {
                            color = "#FFFFFF";
                        }

                        // Once the text exceeds 20000 characters, all of it is wiped before
                        // appending. Older history is dropped at once, not trimmed.
                        if (osdTextView.getText().length() > 20000) {
                            osdTextView.setText("");
                        }

                        // Html.escapeHtml is available from API 16, so message text is escaped
                        // there. On older versions the text goes in raw, and any markup in it is
                        // interpreted.
                        if (Build.VERSION.SDK_INT >= 16) {
                            osdTextView.append(Html.fromHtml(String.format("<br /><font color='%s'><b>%s %s</b> %s</font>", color, time, tag, Html.escapeHtml(text))));
                        } else {
                            osdTextView.append(Html.fromHtml(String.format("<br /><font color='%s'><b>%s %s</b> %s</font>", color, time, tag, text)));
                        }

                        osdTextView.setSelected(true);
                        // Moves the cursor to the end of the text. The cast needs the view's text
                        // to be Spannable, otherwise it throws on the UI thread.
                        Spannable spanText = (Spannable) osdTextView.getText();
                        Selection.setSelection(spanText, spanText.length());
                    }
                });
            }
        }
    }
}
