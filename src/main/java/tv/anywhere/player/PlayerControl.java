package tv.anywhere.player;

import android.widget.RelativeLayout;

/**
 * Holds the channel the player should tune next. Only one channel waits at a time: adding
 * replaces it, and the player's timer takes it with getChannelQueue and clearChannelQueue.
 */
public class PlayerControl
{
	public static class ChannelQueue
	{
		public String channel_code;
		public String channel_world;
	}

	private ChannelQueue mQueue = null;

	/**
	 * Starts with no waiting channel. The player's live layout is passed in, but nothing of it is
	 * needed yet.
	 */
	public void Initial(RelativeLayout playerLiveView)
	{
		mQueue = null;
	}

	public void addChannelQueue(String channelCode, String world)
	{
		ChannelQueue queue = new ChannelQueue();
		queue.channel_code = channelCode;
		queue.channel_world = world;
		mQueue = queue;
	}

	/**
	 * The waiting channel, left in place, or null when there is none.
	 */
	public ChannelQueue getChannelQueue()
	{
		return mQueue;
	}

	public void clearChannelQueue()
	{
		mQueue = null;
	}
}
