/*
 * Process-wide mutable flag and limit value shared through static fields.
 */
package tv.obsavo.tvsstreaming.setting;

public class BandwidthMeterSetting {

    public static boolean isLimitBandwidth = false;
    public static int bandwidthLimitation = 2000000;


}
