/*
 * Adapts Android's MediaPlayer to the SimpleVideoView base class: it creates a plain MediaPlayer,
 * registers this view as all seven of its listeners, and forwards each callback to the matching
 * onAVV method. It attaches the player's display when a surface view is given and detaches it when
 * the view is null. Two error codes reset the player before being reported, and error and info
 * codes are turned into readable names.
 */
package tv.obsavo.tvsstreaming.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class NativeVideoPlayer extends SimpleVideoView implements
		MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener 
{
	public static String drm_name = "tvs";
	public NativeVideoPlayer(Context context) {
		super(context);
		TAG= "NTPVV";
	}

	public NativeVideoPlayer(Context context, AttributeSet attrs) 
	{
		super(context, attrs, 0);
		TAG= "NTPVV";
	}

	public NativeVideoPlayer(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		TAG= "NTPVV";
	}

	@Override
	public MediaPlayer createMedialPlayer(Context context) 
	{
		return new MediaPlayer();
	}
	
	@Override
	public void preparePlayer(MediaPlayer player) 
	{
		// This is the only place in the class where listeners are set, so it must run on each new
		// player before prepare; otherwise no onAVV callbacks reach the base class.
		player.setOnPreparedListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnSeekCompleteListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void prepareSurface(View v) 
	{
		try
		{
			// A non-null view attaches this view's own holder as the display, routes audio to the
			// music stream and keeps the screen on during playback. The view is also cast to
			// SurfaceView, so any other type throws and is caught below; a null view detaches the
			// display.
			if(v != null)
			{
				getPlayer().setDisplay( getHolder());
				getPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
		    	getPlayer().setScreenOnWhilePlaying(true);
		    	((SurfaceView)v).getHolder().setKeepScreenOn(true);
		    	
			}
			else
			{
				getPlayer().setDisplay(null);
			}


		}
		catch (Throwable e) 
		{
			// Throwable is caught so that any failure from the player is only printed and never
			// propagates out of the surface setup.
			e.printStackTrace();
		} 
	}
	
	@Override
	public void destroySurface(MediaPlayer player, SurfaceHolder  holder) 
	{
		super.destroySurface(player, holder);
		// After the base class handles the destroyed surface, the player, if present, also drops
		// its output surface so it no longer renders to it.
		if(getPlayer() != null)
			getPlayer().setSurface(null);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) 
	{
		onAVVBufferingUpdate(mp, percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		onAVVCompletion(mp);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		// Server-died and unknown errors reset the player to idle before the base class sees them.
		// The base result is returned, and under MediaPlayer's contract a false result makes the
		// completion listener fire too.
		if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
		{
			mp.reset();
		}
		else if( what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
		{
		    mp.reset();
		}
		
		return onAVVError(mp, what, extra);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) 
	{
		return onAVVInfo(mp, what, extra);
	}

	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		onAVVPrepared(mp);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) 
	{
		onAVVSeekComplete(mp);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) 
	{
		onAVVVideoSizeChanged(mp, width, height);
	}
	
	@Override
	public String getMediaPlayerEnumString(int code)
	{
		// Error and info codes are mapped in one switch; a code with no case yields UNKNOW.
		String result = "UNKNOW";

		switch(code)
		{
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				result = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";	break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				result = "MEDIA_ERROR_SERVER_DIED";							break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				result = "MEDIA_INFO_UNKNOWN";								break;
			case -110:
				result = "MEDIA_ERROR_TIMED_OUT";							break;
			case -1004:
				result = "MEDIA_ERROR_IO";									break;
			case -1007:
				result = "MEDIA_ERROR_MALFORMED";							break;
			case -1010:
				result = "MEDIA_ERROR_UNSUPPORTED";							break;
			case 3: 
				result = "MEDIA_INFO_VIDEO_RENDERING_START";				break;
			case 700 : 
				result = "MEDIA_INFO_VIDEO_TRACK_LAGGING";					break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				result = "MEDIA_INFO_BUFFERING_START";						break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				result = "MEDIA_INFO_BUFFERING_END";						break;
			case 800:
				result = "MEDIA_INFO_BAD_INTERLEAVING";						break;
			case 801:
				result = "MEDIA_INFO_NOT_SEEKABLE";							break;
			case 802:
				result = "MEDIA_INFO_METADATA_UPDATE";						break;
			case 901:
				result = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";					break;
			case 902:
				result = "MEDIA_INFO_SUBTITLE_TIMED_OUT";					break;
		}
		
		return result;
	}
		
	@Override
	public String getErrorString(int code)
	{
		// Gives a short message only for the standard MediaPlayer error constants; info codes and
		// anything else give UNKNOW.
		String result = "UNKNOW";

		switch(code)
		{
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				result = "Not valid for progressive playback";
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				result = "Server died";
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				result = "Unknow";
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				result = "Timed out";
				break;
			case MediaPlayer.MEDIA_ERROR_IO:
				result = "IO Error";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				result = "Malformed Error";
				break;	
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				result = "Unsupported";
				break;
		}
		
		return result;
	}	
}
