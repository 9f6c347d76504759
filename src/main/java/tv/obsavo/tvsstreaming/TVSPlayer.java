/*
 * Wraps a VideoView, held in mPlayer, inside a RelativeLayout and forwards playback, seeking,
 * volume, layout and state queries to it. The VideoView is attached with setPlayer, for example by
 * Exo2Builder; until then most methods do nothing or return 0 or false. Each setting setter writes
 * into the VideoView's setting object and, where the VideoView exposes a matching call, applies it
 * at once, so onMeasure and playVideo can reapply scale and subtitles later. playProgram asks
 * TVSStreaming for a play URL by program id and starts playback only for a successful catch-up
 * response.
 */
package tv.obsavo.tvsstreaming;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tv.obsavo.TVSStreaming;
import tv.obsavo.api.StreamingConnect;
import tv.obsavo.data.ShareData;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.tvsstreaming.player.VideoView;
import tv.obsavo.tvsstreaming.setting.UserSetting;

public class TVSPlayer extends RelativeLayout
{
    /**
     * Set only through setPlayer and cleared when this view detaches from its window; after that
     * the null-guarded methods become no-ops until setPlayer is called again.
     */
    VideoView mPlayer = null;

    public TVSPlayer(Context context) {
        super(context);
    }

    public TVSPlayer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public TVSPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Reapplies the stored display scale after every measure pass, so the video follows size
        // changes of this layout.
        if (mPlayer != null)
            mPlayer.setVideoScale(mPlayer.getSetting().displayScale);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the reference without destroying the VideoView, so a destroy call made after
        // detachment does not reach it.
        mPlayer = null;
    }

    public void destroy()
    {
        if (mPlayer != null) mPlayer.destroy();
    }

    public void addToView(ViewGroup  viewGroup)
    {
        if (mPlayer != null)
        {
            mPlayer.addToView(viewGroup);
        }
    }

    public void removeFromParent()
    {
        if (mPlayer != null)
        {
            mPlayer.removeFromParent();
        }
    }

    public void visibility(int visible)
    {
        if (mPlayer != null)
        {
            mPlayer.visibility(visible);
        }
    }

    public void setPlayer(VideoView videoView)
    {
        mPlayer = videoView;
    }

    public VideoView getPlayer()
    {
        return mPlayer;
    }

    public TVSPlayer setPlayerScale(int playerScale)
    {
        if (mPlayer != null)
        {
            // The scale is stored before it is applied, so later onMeasure and playVideo calls
            // reapply the same value.
            mPlayer.getSetting().displayScale = playerScale;
            mPlayer.setVideoScale(playerScale);
        }
        return this;
    }

    public TVSPlayer setSubtitleVisibility(boolean subtitleVisibility)
    {
        if (mPlayer != null)
        {
            mPlayer.getSetting().subtitleVisibility = subtitleVisibility;
            mPlayer.setSubtitleVisible(subtitleVisibility);
        }
        return this;
    }

    public TVSPlayer setAudioLanguage(String audioLanguage)
    {
        if (mPlayer != null)
        {
            // Only recorded; the one-handle playProgram reads it as the audio track for the next
            // stream request.
            mPlayer.getSetting().audioLanguage = audioLanguage;
        }
        return this;
    }

    public TVSPlayer setSubtitleLanguage(String subtitleLanguage)
    {
        if (mPlayer != null)
        {
            mPlayer.getSetting().subtitleLanguage = subtitleLanguage;
            mPlayer.setSubtitleLanguage(subtitleLanguage);
        }
        return this;
    }

    public TVSPlayer setBitrate(String bitrate)
    {
        if (mPlayer != null)
        {
            // Both network bitrates get the same value; playProgram later reads the chosen one
            // back through getUserBitrate.
            mPlayer.getSetting().bitrate3g = bitrate;
            mPlayer.getSetting().bitrateWifi = bitrate;
        }
        return this;
    }

    public void play(String urlBase, String videoStream)
    {
        if (mPlayer != null) mPlayer.playVideo(urlBase, videoStream);
    }

    public void pause()
    {
        if (mPlayer != null) mPlayer.pausePlayer();
    }

    public void stop()
    {
        if (mPlayer != null) mPlayer.stopPlayer();
    }

    public void resume()
    {
        if (mPlayer != null) mPlayer.resumePlayer();
    }

    @Deprecated
    public void seek(int ms)
    {
        seekTo(ms);
    }

    public void seekTo(int ms)
    {
        if (mPlayer != null) mPlayer.getControl().seekTo(ms);
    }

    public long getDuration()
    {
        // Returns 0 when no player is attached, the same value a zero-length stream would give.
        return mPlayer != null ? mPlayer.getControl().getDuration() : 0;
    }

    public int getCurrentPosition()
    {
        return mPlayer != null ? mPlayer.getControl().getCurrentPosition() : 0;
    }

    public boolean isReady()
    {
        return mPlayer != null ? mPlayer.isReady() : false;
    }

    public boolean isPlaying()
    {
        return mPlayer != null ? mPlayer.getControl().isPlaying() : false;
    }

    public boolean isPrepare()
    {
        return mPlayer != null ? mPlayer.isPrepare() : false;
    }

    public boolean isPause()
    {
        return mPlayer != null ? mPlayer.isPause() : false;
    }

    public boolean isError()
    {
        return mPlayer != null ? mPlayer.isError() : false;
    }

    public int getBufferPercentage()
    {
        return mPlayer != null ? mPlayer.getControl().getBufferPercentage() : 0;
    }

    public boolean canPause()
    {
        return mPlayer != null ? mPlayer.getControl().canPause() : false;
    }

    public boolean canSeekBackward()
    {
        return mPlayer != null ? mPlayer.getControl().canSeekBackward() : false;
    }

    public boolean canSeekForward()
    {
        return mPlayer != null ? mPlayer.getControl().canSeekForward() : false;
    }

    public void setVolume(float leftVolume, float rightVolume)
    {
        if (mPlayer != null) mPlayer.setVolume(leftVolume, rightVolume);
    }

    public void setViewPosition(int x, int y)
    {
        if (mPlayer != null) {
            mPlayer.setViewPosition(x, y);
        }
    }

    public void playProgram(String program_id, final TVSStreaming.RequestHandle handle)
    {
        // Audio track and bitrate are read straight from the VideoView's setting, so mPlayer must
        // be set before this call.
        playProgram(program_id,
                mPlayer.getSetting().audioLanguage,
                mPlayer.getSetting().getUserBitrate(),
                handle);
    }

    public void playProgram(String program_id, String audio_track, String bitrate, final TVSStreaming.RequestHandle handle)
    {
        TVSStreaming.getStreamingExtPlayUrl(ShareData.getContext(), UserSetting.userId, program_id, audio_track, bitrate, new TVSStreaming.RequestHandle() {
            @Override
            public void onResult(StreamingConnect.Result result)
            {
                // Only a 200 status whose URL tag is request_catchup starts playback; the caller's
                // handle is then told of every result, whether or not playback started.
                if (result.getStatusCode() == 200 && result.getUrlTag().equalsIgnoreCase("request_catchup"))
                {
                    TVSPlayer.this.playVideo(result.getResponseBody());
                }

                if(handle != null) handle.onResult(result);
            }
        });
    }

    public void playVideo(String stream)
    {
        if (mPlayer == null) return;
        // The stream string is JSON: its http_url field becomes the play URL and the whole string
        // is passed along with it.
        JSONWrapper json = JSONWrapper.createWithString(stream);
        String url = json.getString("http_url");
        mPlayer.playVideo(url, stream);
        // Reapplies the stored subtitle visibility and display scale after starting, so the new
        // stream matches the current settings.
        mPlayer.setSubtitleVisible(mPlayer.getSetting().subtitleVisibility);
        mPlayer.setVideoScale(mPlayer.getSetting().displayScale);
    }
}
