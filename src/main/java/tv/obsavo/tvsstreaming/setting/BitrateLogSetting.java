/*
 * Process-wide state for a bitrate log: a visibility flag, lists of longs, and the current master,
 * variant, playlist and chunk values. Every member is static, so the whole process shares one
 * copy. variantIndex starts at -1, the numbers at 0 and the strings empty.
 */
package tv.obsavo.tvsstreaming.setting;

import java.util.ArrayList;

public class BitrateLogSetting {

    public static boolean isShowBitrateLog = false;
    public static ArrayList<Long> bitrateAvailableList = new ArrayList<>();
    public static ArrayList<Long> bitrateEstimateList = new ArrayList<>();
    public static ArrayList<Long> variantBlacklistTimes = new ArrayList<>();
    public static ArrayList<Long> variantChunkMediaSequence = new ArrayList<>();

    public static int mainSequenceIndex = 0;
    public static String masterHostPlaylistUrl = "";
    public static int variantIndex = -1;
    public static long variantBitrate = 0;
    public static String mediaPlaylistUrl = "";
    public static String mediaChunkUrl = "";


    public static void add(long bitrateEstimate) {
    }

}
