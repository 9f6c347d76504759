/*
 * Per-instance player preferences: display scale, subtitle and audio language, and a separate
 * bitrate choice for mobile and for Wi-Fi or Ethernet. It also holds error-resume bookkeeping and
 * an optional event handler. The string and int constants are the values these fields take.
 */
package tv.obsavo.tvsstreaming.setting;

import tv.obsavo.tvsstreaming.player.VideoViewEventHandler;
import tv.obsavo.util.DeviceUtils;

public class PlayerSetting {

    public   VideoViewEventHandler eventHandler = null;

    /**
     * The two fields below start at 0, and error-resume is enabled by default.
     */
    public   boolean enableErrorResume = true;
    public   long lastErrorPosition = 0;
    public   long lastErrorTime = 0;
    public  static final int DISPLAY_SCALE_NORMAL = 0;
    public  static final int DISPLAY_SCALE_ZOOM = 1;
    public  static final int DISPLAY_SCALE_STRETCH = 2;

    public final static String SUBTITLE_NONE = "none";
    public final static String SUBTITLE_THAI = "Thai";
    public final static String SUBTITLE_ENG = "English";

    public final static String LANGUAGE_THAI = "th";
    public final static String LANGUAGE_ENGLISH = "en";

    public final static String BITRATE_HIGH = "high";
    public final static String BITRATE_MID = "medium";
    public final static String BITRATE_LOW = "low";
    public final static String BITRATE_AUTO = "auto";
    public final static String BITRATE_HD = "hd";

    public int displayScale = DISPLAY_SCALE_NORMAL;
    public boolean subtitleVisibility = true;
    public String subtitleLanguage = PlayerSetting.SUBTITLE_THAI;
    public String audioLanguage = PlayerSetting.LANGUAGE_ENGLISH;
    public String bitrate3g = PlayerSetting.BITRATE_AUTO;
    public String bitrateWifi = PlayerSetting.BITRATE_AUTO;

    /**
     * Any connection that is neither Wi-Fi nor Ethernet uses bitrate3g. That includes no
     * connection at all, or a failed lookup, since both DeviceUtils checks return false then.
     */
    public String getUserBitrate(){
        if(!DeviceUtils.isWifi() && !DeviceUtils.isEthernet() ){
            return bitrate3g ;
        }else
            return bitrateWifi ;
    }
}
