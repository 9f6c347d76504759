/*
 * Declares what a player view offers its callers: setup from a PlayerSetting and subtitle styling,
 * playback control and state queries, surface visibility and sizing, buffering, and placement in
 * or removal from a view hierarchy. Events go out through the handler passed to setEventHandler.
 */
package tv.obsavo.tvsstreaming.player;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.MediaController;

import tv.obsavo.tvsstreaming.setting.PlayerSetting;

public interface VideoView 
{
	public final static int VIDEO_LAYOUT_ORIGIN = 0;
	public final static int VIDEO_LAYOUT_SCALE = 1;
	public final static int VIDEO_LAYOUT_STRETCH = 2;
	public final static int VIDEO_LAYOUT_ZOOM = 3;
	public final static int VIDEO_LAYOUT_CROP = 4;
	
	public void setEventHandler(VideoViewEventHandler handler);
	public void initialSubtitleViewWithDefault();
	public void initialSubtitleView(Typeface face, int textSize, int foreColor, int edgeType, int edgeColor, int backgroundColor, int windowColor, int captionStyle);
	public MediaController.MediaPlayerControl getControl();
	public void initialView(PlayerSetting setting);
	public boolean isPrepare();
	public void    playVideo(String url,String title);
	public void    stopPlayer();
	public void    clearSurface();
	public void    resumePlayer();
	public void    pausePlayer();
	public boolean isError();
	public boolean isReady();
	public boolean isPause();
	public void    hideSurface();
	public void    showSurface();
	public void    setSubtitleVisible(boolean visible);
	public void    setViewPosition(int width,int height);
	public void    setSubtitleLanguage(String code);
	public void    setVideoScale(int mode);
	public void    setVolume(float left, float right);
	
	/**
	 * AVVBufferingTask calls endBuffering right after stopPlayer, on the UI thread, once more than
	 * 10 seconds pass without an updateTime call.
	 */
	public void    startBuffering();
	public void    updateBuffering();
	public void    endBuffering();
	public float    getBuffer();
	
	public void visibility(int status);
	public ViewParent parent();
	public void    addToView(ViewGroup parentLayout);
	public void    removeFromParent();
	public void    destroy();
	public PlayerSetting getSetting();
}
