/*
 * Holds two mutable static values, an id string and a flag, shared process-wide.
 */
package com.google.android.exoplayer2;

public class ExoShareData {
    public static String uuid = "";
    public static boolean enableVideoAspectRatio = false;
}
