/*
 * Holds one stream entry. streamingMode names its kind, and each constructor sets the mode
 * together with only that kind's fields, leaving the rest at empty strings, zero or null. The
 * no-argument form stays at NO_STREAMING, and no constructor selects AD_STREAMING. prog_data,
 * library_program and stop_position are set by no constructor and must be assigned directly.
 */
package tv.obsavo.anywhere_phone;

import tv.anywhere.data.ScheduleTVG;
import tv.obsavo.framework.JSONWrapper;

public class StreamHistory {

	public enum STREAM_TYPE {
		NO_STREAMING, LIVE_STREAMING, LIBRARY_STREAMING, CATCHUP_STREAMING, AD_STREAMING;
	}

	public STREAM_TYPE streamingMode = STREAM_TYPE.NO_STREAMING;

	//  LIVE_STREAMING
	public String code = "";
	public String world = "";
	
	//  LIBRARY_STREAMING
	public String library_item_id = "";
	
	//  CATCHUP_STREAMING
	public String channel = "";
	public String title_id = "";
	public String episode_id = "";
	public long start_time = 0;
	public long end_time = 0;
	public ScheduleTVG.ProgramData prog_data = null;
	
	public JSONWrapper library_program = null;
	
	public int stop_position = 0;
	
	public StreamHistory(){}
	
	public StreamHistory(String _code, String _world)
	{
		streamingMode = STREAM_TYPE.LIVE_STREAMING;
		code = _code;
		world = _world;
	}
	
	public StreamHistory(String _library_item_id)
	{
		streamingMode = STREAM_TYPE.LIBRARY_STREAMING;
		library_item_id = _library_item_id;
	}
	
	/**
	 * Argument count selects the mode: two strings mean live, one string means library, and these
	 * five arguments mean catch-up.
	 */
	public StreamHistory(String _channel, String _title_id, String _episode_id, long _start_time, long _end_time)
	{
		streamingMode = STREAM_TYPE.CATCHUP_STREAMING;
		channel = _channel;
		title_id = _title_id;
		episode_id = _episode_id;
		start_time = _start_time;
		end_time = _end_time;
	}
}
