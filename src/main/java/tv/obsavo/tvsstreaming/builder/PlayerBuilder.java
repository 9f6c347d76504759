/*
 * Collects playback options into one PlayerSetting and a target container through chained setters,
 * for a subclass's build to use. The constructor stores the context in ShareData as the current
 * context, and setUser writes static UserSetting fields, so both reach beyond the player being
 * built. The base build returns null; Exo2Builder overrides it.
 */
package tv.obsavo.tvsstreaming.builder;

import android.content.Context;
import android.view.ViewGroup;

import tv.obsavo.data.ShareData;
import tv.obsavo.tvsstreaming.TVSPlayer;
import tv.obsavo.tvsstreaming.player.VideoViewEventHandler;
import tv.obsavo.tvsstreaming.setting.PlayerSetting;
import tv.obsavo.tvsstreaming.setting.UserSetting;

public class PlayerBuilder
{
    protected ViewGroup viewContainer = null;
    /**
     * Handed to the VideoView's initialView by Exo2Builder.build, carrying every value set through
     * this builder.
     */
    protected PlayerSetting playerSetting = new PlayerSetting();

    public PlayerBuilder(Context context)
    {
        ShareData.setCurrentContext(context);
    }

    public PlayerBuilder setEventHandler(VideoViewEventHandler eventHandler)
    {
        playerSetting.eventHandler = eventHandler;
        return this;
    }

    public PlayerBuilder setViewContainer(ViewGroup viewGroup)
    {
        viewContainer = viewGroup;
        return this;
    }

    public PlayerBuilder setUser(String userId, String userToken)
    {
        UserSetting.userId = userId;
        // Static fields: TVSPlayer.playProgram and TVSSignature read the user id from here.
        UserSetting.anywhereToken = userToken;
        return this;
    }

    public PlayerBuilder setStreamingConfig(String audioLanguage, String bitrateWifi, String bitrate3G)
    {
        playerSetting.audioLanguage = audioLanguage;
        playerSetting.bitrateWifi = bitrateWifi;
        playerSetting.bitrate3g = bitrate3G;
        return this;
    }

    public PlayerBuilder setSubtitle(boolean subtitleVisible, String subtitleLanguage)
    {
        playerSetting.subtitleVisibility = subtitleVisible;
        playerSetting.subtitleLanguage = subtitleLanguage;
        return this;
    }

    public PlayerBuilder setVideoScale(int videoScale)
    {
        playerSetting.displayScale = videoScale;
        return this;
    }

    public TVSPlayer build()
    {
        // Subclasses supply the construction; this base version yields no player.
        return null;
    }
}
