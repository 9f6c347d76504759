/*
 * Receives player events, errors, info, preparation, seek, buffering, completion and size changes,
 * each passing the VideoView involved; the loading show and hide calls take no arguments.
 */
package tv.obsavo.tvsstreaming.player;

public interface VideoViewEventHandler 
{
	void onAVVError(VideoView videoView,int what, int extra);
	void onAVVInfo(VideoView videoView,int what, int extra);
	void onAVVPrepared(VideoView videoView);
	void onAVVSeekComplete(VideoView videoView);
	void onAVVBufferingUpdate(VideoView videoView,int percent);
	void onAVVCompletion(VideoView videoView);
	void onAVVVideoSizeChanged(VideoView videoView,int width, int height);
	void onAVVShowLoading();
	void onAVVHideLoading();
}
