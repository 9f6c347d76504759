/*
 * Loads an HLS stream in two asynchronous steps. startRequest fetches the master playlist;
 * onUrlComplete parses it, requests the media playlist of its first variant, parses that and calls
 * the StreamPlaylistEvent handler. The parsed chunk list then feeds getPlayStreamUrl and can be
 * rewritten to a local m3u8 file by SavePlaylist. The two requests are told apart by their
 * URLHandle tags, and a failed fetch ends the chain without calling the handler.
 */
package tv.obsavo.tvsstreaming.player;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import tv.obsavo.api.URLHandle;
import tv.obsavo.util.Log;

public class StreamPlaylist implements URLHandle.UrlHandleEvent
{
	private static String TAG = "StreamPlaylist";
	public static interface StreamPlaylistEvent
	{
		public void onPlaylistReady(StreamPlaylist playlist);
	}
	
	public String m_urlMasterPlaylist;

	public Playlist masterPlaylist;
	public Playlist chunckPlaylist;
	
	int playIndex = 0;
	
	StreamPlaylistEvent eventHandler;
	
	public void startRequest(String urlPlaylist, StreamPlaylistEvent handler)
	{
		eventHandler = handler;
		playIndex = 0;
		m_urlMasterPlaylist = urlPlaylist;
		URLHandle task = new URLHandle("GET_MASTERPLAYLIST",urlPlaylist);
		task.SetEventHandle(this).execute(""); 
	}
	
	public void seekTo(float value)
	{
		// Any seek goes back to the first chunk; the value is not used.
		playIndex = 0;
	}
	
	public String  getPlayStreamUrl(int offset)
	{
		// Needs chunckPlaylist, which is loaded just before onPlaylistReady fires; an index past
		// the list throws IndexOutOfBoundsException.
		StreamInfo info = chunckPlaylist.getStreamInfo(playIndex + offset);
		return info.getUrl();
	}
	
	public void onUrlComplete(URLHandle urlHandle)
	{
		if(urlHandle.isSuccess())
		{
			if(urlHandle.getTag() == "GET_MASTERPLAYLIST")
			{
				masterPlaylist = new Playlist();
				masterPlaylist.LoadPlaylist(urlHandle);
				// Only the first listed variant is fetched, so a master playlist with no variants
				// makes this get throw.
				URLHandle task = new URLHandle("GET_CHUNKPLAYLIST",masterPlaylist.getStreamInfo(0).getUrl());
				task.SetEventHandle(this).execute(""); 
			}
			else if(urlHandle.getTag() == "GET_CHUNKPLAYLIST")
			{
				chunckPlaylist = new Playlist();
				chunckPlaylist.LoadPlaylist(urlHandle);
				Log.i(TAG, "dur>" + chunckPlaylist.estimate_duration);
				Log.i(TAG, "dur>" + chunckPlaylist.getStreamInfo(0).getUrl());
				eventHandler.onPlaylistReady(this);

			}
		}
	}

	public String SavePlaylist(int limit)
	{
		// Writes the generated playlist to a fixed external storage path and returns that path, or
		// an empty name if writing fails.
		String buffer =  chunckPlaylist.GetPlaylist(limit);
		
		String filename = "/sdcard/chunk.m3u8"; 
		FileOutputStream fOut = null;
		try 
		{
			fOut = new FileOutputStream(filename);
			OutputStreamWriter osw =new OutputStreamWriter(fOut); 
		    osw.write(buffer);
			osw.flush();
			osw.close();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			filename = "";
		}
		finally
		{
			if(fOut != null) try { fOut.close(); } catch (IOException e) { }
		}
 		
		return filename;
	}
	
	public class ChunkPlaylist
	{
		ArrayList<String> _data;
	}
	
	
	public class Playlist
	{
		public int target_duration;
		public int media_sequence;
		public float estimate_duration;
		
		public String[] _raw;
		public String m_hostUrl;
		public boolean allow_cache = false;
		public boolean has_end = false;
		public ArrayList<StreamInfo> streams;
		
		public String format;
		public String version;
		
		public void LoadPlaylist(URLHandle urlHandle)
		{
			// Each line is split on colons and matched on its tag. The host is the playlist URL up
			// to its last slash, so a playlist fetched from a URL ending in /live/index.m3u8 gets
			// a host ending in /live.
			_raw = urlHandle.getResult().split("\n");
			m_hostUrl = urlHandle.getUrl().substring(0,urlHandle.getUrl().lastIndexOf("/"));
			has_end = false;
			estimate_duration = 0;
			streams = new ArrayList<StreamInfo>();
			for(int i=0;i<_raw.length;i++)
			{
				String[] token = _raw[i].split(":");
				if(token[0].equals("#EXTM3U"))
				{
					format = token[0];
				}
				else if(token[0].equals("#EXT-X-VERSION"))
				{
					version = token[1];
				}
				else if(token[0].equals("#EXT-X-STREAM-INF"))
				{
					StreamInfo info = new StreamInfo();
					String[] infos = token[1].split(",");
					
					for(int info_index=0;info_index<infos.length;info_index++)
					{
						String[] info_data = infos[info_index].split("=");
						if(info_data[0].equals("PROGRAM-ID"))
						{
							info.programId = Integer.parseInt(info_data[1]);
						}
						else if(info_data[0].equals("BANDWIDTH"))
						{
							info.bandwidth = Integer.parseInt(info_data[1]);
						}
					}
					// The line after a variant tag is its URI, so i is advanced past it; only the
					// PROGRAM-ID and BANDWIDTH attributes are kept.
					info.stream = _raw[++i];
					info.host = m_hostUrl;
					streams.add(info);
				}
				else if(token[0].equals("#EXTINF"))
				{
					StreamInfo info = new StreamInfo();
					String[] infos = token[1].split(",");
					// The duration before the first comma is summed into estimate_duration; for
					// example, three segments of 6.0 seconds give 18.0.
					info.duration = Float.parseFloat(infos[0]);
					info.stream = _raw[++i];
					info.host = m_hostUrl;
					streams.add(info);
					estimate_duration += info.duration;
					
				}
				else if(token[0].equals("#EXT-X-ENDLIST"))
				{
					has_end = true;
				}
				else if(token[0].equals("#EXT-X-ALLOW-CACHE"))
				{
					// Caching is allowed for a value of YES or true in any letter case.
					allow_cache = token[1].trim().equalsIgnoreCase("YES") || Boolean.parseBoolean(token[1].trim());
				}
				else if(token[0].equals("#EXT-X-TARGETDURATION"))
				{
					target_duration = Integer.parseInt(token[1]);
				}
				else if(token[0].equals("#EXT-X-MEDIA-SEQUENCE"))
				{
					media_sequence = Integer.parseInt(token[1]);
				}
			}
			
		}

		public String getFormat()
		{
			return format;
		}
		
		public String getVersion()
		{
			return version;
		}
		
		public int     GetStreamCount()
		{
			return streams.size();
		}
		
		public StreamInfo  getStreamInfo(int index)
		{
			return streams.get(index);
		}
		
		public String GetPlaylist(int limit)
		{
			StringBuilder textList = new StringBuilder();
			
			textList.append("#EXTM3U");

			textList.append("\n").append("#EXT-X-VERSION:" + version);

			if(allow_cache)
			{
				textList.append("\n").append("#EXT-X-ALLOW-CACHE:1");
			}
			else
			{
				textList.append("\n").append("#EXT-X-ALLOW-CACHE:0");
			}
			textList.append("\n").append("#EXT-X-TARGETDURATION:" + target_duration);
			textList.append("\n").append("#EXT-X-MEDIA-SEQUENCE:" + limit);
			
			for( int i=0;i<limit;i++)
			{
				// Segments are taken from index 50 onward. For a limit of 3, entries 50, 51 and 52
				// are written, so the list must hold at least 53 streams. The media sequence
				// header is set to the limit itself.
				StreamInfo info = streams.get(i + 50);
				
				textList.append("\n").append("#EXTINF:" + info.duration +",");
				textList.append("\n").append(info.getUrl());
			}
			
			return textList.toString();
		}
	}
	
	public class StreamInfo
	{
		public int bandwidth;
		public int programId;
		public String 	stream;
		public String 	host;
		public float duration;
		
		public String getUrl()
		{
			// Joins the playlist's directory and the entry as written, with one slash between
			// them.
			return host + "/" +stream;
		}
	}
}
