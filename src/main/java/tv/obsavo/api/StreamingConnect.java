/*
 * Sends requests to the streaming API through URLHandle and turns each reply into a Result for a
 * single StreamingConnectEvent listener. Each request method builds a newline-separated token that
 * starts with a request tag, uses it as the handle's tag, adds shared headers through NetUtils and
 * starts the handle asynchronously with this object as callback. When a handle finishes,
 * onUrlComplete splits its tag back, normalises the server status and descriptions and passes the
 * Result to postEvent, which syncs server time from a "now" field before notifying the listener.
 * The returned token lets a caller match a later result by its handle's tag.
 */
package tv.obsavo.api;

import org.json.JSONObject;

import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.LocalizeText;
import tv.obsavo.framework.TVSString;
import tv.obsavo.tvsstreaming.exoplayer.TVSSignature;
import tv.obsavo.tvsstreaming.setting.UserSetting;
import tv.obsavo.util.CryptoUtils;
import tv.obsavo.util.DeviceUtils;
import tv.obsavo.util.NetUtils;
import tv.obsavo.util.TimeUtils;

public class StreamingConnect implements URLHandle.UrlHandleEvent
{
	final public static int STATUS_CODE_NULL    		= -999;
	final public static int STATUS_FAIL         		= -1;
	final public static int STATUS_SUCCESS      		= 200;
	final public static int STATUS_APPLICATION_ERROR    = -4;
	final public static int STATUS_CONNECTING   		= 1;
	final public static int STATUS_IDLE         		= 0;
	final public static int STATUS_INVALID_STATE        = -2;
	
	final public static int STATUS_KICKOUT = 7408;
	
	final public static String TAG_REQUEST_CATCHUP      		= "request_catchup";
	final public static String TAG_REQUEST_PLAYLIST     		= "request_playlist";
	final public static String TAG_REQUEST_REGISTERUSER     	= "request_registeruser";
	final public static String TAG_REQUEST_SYNCTIMESERVER       = "request_synctime";
	final public static String TAG_REQUEST_BAN_SERVICE       	= "request_ban_service";
	
	/**
	 * Single listener; while null, results are still built and server time still synced, but
	 * nobody is notified.
	 */
	StreamingConnectEvent eventHandle = null;
	
	/**
	 * One outcome per request: status is the normalised state set here (IDLE, SUCCESS, FAIL or
	 * APPLICATION_ERROR), status_code is the raw server value or STATUS_CODE_NULL when no reply
	 * was parsed, and tagOption holds the parts of the request token.
	 */
	public class Result
	{
		public int               status       = STATUS_IDLE;
		public int               status_code  = STATUS_CODE_NULL;
		public String            urlTag       = "";
		public String[]			tagOption;
		public URLHandle         handle       = null;
		public LocalizeText      description  = new LocalizeText();
		
		public int getStatusCode() { return status_code; }
		public String getDescription(String language) { return description.getText(language); }
		/**
		 * Requires handle, which only onUrlComplete sets; results made in the catch blocks have
		 * none.
		 */
		public String getResponseBody() { return handle.getResult(); }
		public String getUrlTag() { return urlTag; }
	}
	
	public interface StreamingConnectEvent
	{
		public void onStreamingConnectComplete(Result result);
	}
	
	@SuppressWarnings("unused")
	public String requestBanService()
	{
		String token = "";
		
		try
		{
			String sURL = TVSString.API_BAN_SERVICE;
			
			// Only the tag goes into this token, so its result carries a single tag option.
			token = NetUtils.makeToken("\n", TAG_REQUEST_BAN_SERVICE);
			URLHandle oHandle = new URLHandle(token, sURL);
			
			NetUtils.updateTVSHandleHeader(oHandle);
			
			oHandle.SetEventHandle(this).execute("");
		}
		catch(Exception e)
		{
			// A setup failure is reported to the listener at once as APPLICATION_ERROR with no
			// handle, and the caller receives an empty token.
			Result oResult = getResultFor(TAG_REQUEST_BAN_SERVICE);
			oResult.status = STATUS_APPLICATION_ERROR;
			postEvent(oResult);
			token = "";
		}
		
		return token;
	}
	
	@SuppressWarnings("unused")
	public String requestPlaylist(boolean dvr, String code, String protocol, String lang, String quality, String player_id, String os)
	{
		try
		{
			// dvr chooses between the play endpoint and the no-DVR play endpoint.
			String sURL = dvr ? TVSString.API_STREAMING_PLAY : TVSString.API_STREAMING_PLAYNODVR;

			String token = NetUtils.makeToken("\n", TAG_REQUEST_PLAYLIST);
			URLHandle oHandle = new URLHandle(token, sURL);
			
			// Name/value pairs for the query string; network name and SIM carrier come from the
			// device, not from the caller.
			oHandle.SetHTTPGetParam(
				"channel",	code,
				"lang",		lang,
				"quality",	quality,
				"player_id", player_id,
				"protocol",	protocol,
				"network",	DeviceUtils.getNetworkName(),
				"sim_carrier", DeviceUtils.getCarrier(),
				"os", os);
			
			NetUtils.updateTVSHandleHeader(oHandle);
			
			oHandle.SetEventHandle(this).execute("");
			
			return token;
		}

		catch(Exception e1)
		{
			Result oResult = getResultFor(TAG_REQUEST_PLAYLIST);
			oResult.status = STATUS_APPLICATION_ERROR;
			postEvent(oResult);
		}
		
		return "";
	}

	@SuppressWarnings("unused")
	public String requestLibraryCatchup(String user_id, String program_id, String lang, String quality, String player_id, String os, String app)
	{
		try
		{
			long ts = TimeUtils.nowOnServerSecond();
			// The signature covers the app key, every request field and the timestamp in this
			// fixed order; the payload below carries the same ts and the signature lower-cased
			// under "s".
			String sc = TVSSignature.genTVSSignature(
					UserSetting.appKey, user_id, program_id, lang, quality, player_id, os, app, Long.toString(ts));
			
			JSONObject aObj = new JSONObject();
			aObj.put("user_id", user_id);
			aObj.put("program_id", program_id);
			aObj.put("lang", lang);
			aObj.put("quality", quality);
			aObj.put("os", os);
			aObj.put("app", app);
			aObj.put("player_id", player_id); 
			aObj.put("timestamp", ts);
			aObj.put("s", sc.toLowerCase());
			
			// The whole JSON payload is Base64-encoded and sent as the single "get" query
			// parameter.
			String get = CryptoUtils.b64Encode(aObj.toString());
			
			String sURL = TVSString.API_STREAMING_PLAYLIBRARYITEM;

			// The token takes a second server-time reading, which can differ from ts by one if the
			// clock ticks between the two calls.
			String token = NetUtils.makeToken("\n", TAG_REQUEST_CATCHUP, 
					program_id, lang, "", "", "play_library", "" + TimeUtils.nowOnServerSecond());
			
			URLHandle oHandle = new URLHandle(token, sURL);
			
			oHandle.SetHTTPGetParam(
				"get",		get);
			
			NetUtils.updateTVSHandleHeader(oHandle);
			
			oHandle.SetEventHandle(this).execute("");
			
			return token;
		}
		
		catch(Exception e1)
		{
			Result oResult = getResultFor(TAG_REQUEST_CATCHUP);
			oResult.status = STATUS_APPLICATION_ERROR;
			postEvent(oResult);
		}
		
		return "";
	}
	
	public String requestSyncTimeServer()
	{
		String sURL = TVSString.API_STREAMING_SYNCTIMESERVER;
		
		// There is no try block here, so an exception while setting up the handle reaches the
		// caller instead of becoming an APPLICATION_ERROR result.
		String token = NetUtils.makeToken("\n", 
				TAG_REQUEST_SYNCTIMESERVER, "" + TimeUtils.nowOnServerSecond());
		URLHandle oHandle = new URLHandle(token, sURL);
		
		NetUtils.updateTVSHandleHeader(oHandle);
		
		oHandle.SetEventHandle(this).execute("");
		
		return token;
	}
	
	@SuppressWarnings("unused")
	public String requestRegisterUser(String sso_id, String ip_address, String os, String device_id, String device_model, String app)
	{
		try
		{
			long ts = TimeUtils.nowOnServerSecond();
			String sc = TVSSignature.genTVSSignature(
					UserSetting.appKey, sso_id, ip_address, os, device_id, device_model, app, Long.toString(ts));
			
			JSONObject aObj = new JSONObject();
			aObj.put("sso_id", sso_id);
			aObj.put("ip_address", ip_address);
			aObj.put("os", os);
			aObj.put("device_id", device_id);
			aObj.put("device_model", device_model);
			aObj.put("app", app);
			aObj.put("timestamp", ts);
			aObj.put("s", sc.toLowerCase());
			
			String get = CryptoUtils.b64Encode(aObj.toString());
			
			String sURL = TVSString.API_STREAMING_REGISTERUSER;

			String token = NetUtils.makeToken("\n", TAG_REQUEST_REGISTERUSER, sso_id, "" + TimeUtils.nowOnServerSecond());
			
			URLHandle oHandle = new URLHandle(token, sURL);
			
			oHandle.SetHTTPGetParam(
				"get",		get);
			
			NetUtils.updateTVSHandleHeader(oHandle);
			
			oHandle.SetEventHandle(this).execute("");
			
			return token;
		}
		
		catch(Exception e1)
		{
			// On failure only the stack trace is printed; no Result is posted, and the caller gets
			// an empty token.
			e1.printStackTrace();
		}
		
		return "";
	}
	
	public void setEventHandle(StreamingConnectEvent event_handle) { eventHandle = event_handle; }
	
	/**
	 * A reply body holding a "now" field is passed to TimeUtils.updateServerTime before the
	 * listener runs, so later server-time readings follow the server; results without a handle
	 * skip this step.
	 */
	public void postEvent(Result oResult)
	{
		if(oResult != null && oResult.handle != null)
		{
			JSONWrapper jsonServer = JSONWrapper.createWithString(oResult.handle.getResult());
			if(jsonServer != null && jsonServer.has("now"))
				TimeUtils.updateServerTime(jsonServer.getLong("now"));
		}
		
		if(eventHandle != null)
			eventHandle.onStreamingConnectComplete(oResult); 
	}
	
	public Result createResult() { return new Result(); }
	
	/**
	 * Each call builds a new Result with the given tag and status IDLE; nothing is looked up or
	 * reused.
	 */
	public Result getResultFor(String tag)
	{
		Result findResult = null;
		
		if(findResult == null)
		{
			findResult = createResult();
			
			findResult.urlTag = tag;
			findResult.status = STATUS_IDLE;
		}
		
		return findResult;
	}
	
	// parses the server response and posts the result to the event handler
	@Override
	public void onUrlComplete(URLHandle handle)
	{
		// tagOptions[0] is the request tag and the rest are the extra token fields; a catch-up
		// token gives the tag, program id, language, two empty strings, "play_library" and a time.
		String[] tagOptions = NetUtils.getToken("\n", handle.getTag());
		Result oResult = getResultFor(tagOptions[0]);
		
		oResult.urlTag = tagOptions[0];
		oResult.tagOption = tagOptions;
		oResult.handle = handle;
		
		// An empty body counts as failure, which covers a blank URL, a network error and a non-2xx
		// HTTP reply in URLHandle.
		if(handle.isSuccess())
		{			
			JSONWrapper json = JSONWrapper.createWithString(handle.getResult()); 
			oResult.status_code = json.getInt("status");
			// Server codes 200 and 201 both map to STATUS_SUCCESS; any other value, say 404 in the
			// body, gives STATUS_FAIL while status_code keeps 404.
			oResult.status = oResult.status_code == STATUS_SUCCESS ? STATUS_SUCCESS : 
				(oResult.status_code == 201 ? STATUS_SUCCESS : STATUS_FAIL);

			String msg = null;
			
			// Code 0 with a "name" field uses that name as the text for both languages; every
			// other reply reads description_en and description_th.
			if(oResult.status_code == 0)
			{
				if(json.has("name"))
					msg = json.getString("name");
			}
			
			if(msg != null)
			{
				oResult.description.addText("en", msg);
				oResult.description.addText("th", msg);
			}
			else
			{
				oResult.description.addText("en", json.getString("description_en"));
				oResult.description.addText("th", json.getString("description_th"));
			}
		}
		else
		{
			// A failed transfer is reported as no connection in both languages, leaving
			// status_code at STATUS_CODE_NULL.
			oResult.status = STATUS_FAIL;
			oResult.description.addText("en", "No Internet Connection");
			oResult.description.addText("th", "ไม่พบสัญญาณอินเตอร์เนต");
		}
		
		postEvent(oResult);
	}
};
