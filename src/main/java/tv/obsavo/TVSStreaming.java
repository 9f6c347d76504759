/*
 * Wraps the streaming backend behind static calls. Each public request method stores the caller's
 * RequestHandle under the tag its StreamingConnect request returns. The connection's completion
 * event then passes the result to postHandler, which finds the handle by a token built from the
 * result's tagOption and fires it once. connect chains two of these requests, a server time sync
 * and then, when a user id is given, a user registration, and reports one of the TVSConnectHandle
 * codes. Successful sync and registration set static flags that isReady combines, and one
 * tag-to-handle map is shared by every request in the process.
 */
package tv.obsavo;

import android.content.Context;

import java.util.HashMap;

import tv.obsavo.api.StreamingConnect;
import tv.obsavo.api.StreamingConnect.Result;
import tv.obsavo.data.ShareData;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.util.DeviceUtils;
import tv.obsavo.util.NetUtils;
import tv.obsavo.util.TimeUtils;

public class TVSStreaming {
    /**
     * Pending callbacks keyed by request tag; putHandler adds an entry and postHandler removes it
     * just before its handle runs, so each handle fires at most once.
     */
    static HashMap<String, RequestHandle> requestTagToHandle = new HashMap<String, RequestHandle>();
    /**
     * These flags become true only on a 200 reply to the matching request; nothing here sets them
     * back to false.
     */
    static boolean updatedServerTime = false;
    static boolean registeredUser = false;
    StreamingConnect streamingConnect = new StreamingConnect();

    /**
     * True only after both a time sync and a user registration have succeeded in this process; a
     * connect with an empty user id reports success without registering, so this stays false
     * unless an earlier registration set it.
     */
    public static boolean isReady() {
        return updatedServerTime && registeredUser;
    }

    public static void connect(Context _context, TVSConnectHandle handle) {
        // Time sync only: the empty user id makes the sync callback skip registration.
        connect(_context, "", handle);
    }

    /**
     * Registration starts only inside the sync callback. A sync status other than 200 gives
     * RESPONSE_NOT_SYNC, and a 200 sync with an empty user_id gives RESPONSE_SUCESS. Otherwise a
     * 200 registration gives RESPONSE_SUCESS and any other status gives RESPONSE_REGISTER_PROBLEM.
     * A null handle simply drops the outcome.
     */
    public static void connect(final Context _context, final String user_id, final TVSConnectHandle handle) {
        ShareData.setCurrentContext(_context);
        getTimeSync(ShareData.getContext(), new RequestHandle() {
            @Override
            public void onResult(StreamingConnect.Result result) {
                if (result.getStatusCode() == 200) {
                    if (user_id.isEmpty() != true)
                        registerUser(ShareData.getContext(), user_id, new RequestHandle() {
                            @Override
                            public void onResult(StreamingConnect.Result result) {
                                if (result.getStatusCode() == 200) {
                                    if (handle != null)
                                        handle.onResponse(TVSConnectHandle.RESPONSE_SUCESS);
                                } else {
                                    if (handle != null)
                                        handle.onResponse(TVSConnectHandle.RESPONSE_REGISTER_PROBLEM);
                                }
                            }
                        });
                    else if (handle != null)
                        handle.onResponse(TVSConnectHandle.RESPONSE_SUCESS);
                } else {
                    if (handle != null)
                        handle.onResponse(TVSConnectHandle.RESPONSE_NOT_SYNC);
                }
            }
        });
    }

    public static void getTimeSync(Context _context, final RequestHandle handle) {
        ShareData.setCurrentContext(_context);
        StreamingConnect connect = new StreamingConnect();
        connect.setEventHandle(new StreamingConnect.StreamingConnectEvent() {
            @Override
            public void onStreamingConnectComplete(Result result) {
                // The server clock is updated only for a 200 reply tagged request_synctime, by
                // parsing the body as JSON and passing its timestamp field to TimeUtils; failed
                // results still go to postHandler so the caller hears about them.
                if (result.status == 200)
                    if (result.urlTag.equalsIgnoreCase("request_synctime")) {
                        TimeUtils.updateServerTime(JSONWrapper.createWithString(result.handle.getResult()).getLong("timestamp"));
                        updatedServerTime = true;
                    }

                postHandler(result);
            }
        });
        // The handle is keyed by whatever tag requestSyncTimeServer returns.
        putHandler(connect.requestSyncTimeServer(), handle);
    }

    public static void registerUser(Context _context, String sso_id, final RequestHandle handle) {
        ShareData.setCurrentContext(_context);
        StreamingConnect streamingConnect = new StreamingConnect();
        streamingConnect.setEventHandle(new StreamingConnect.StreamingConnectEvent() {
            @Override
            public void onStreamingConnectComplete(Result result) {
                // Only a 200 reply tagged request_registeruser marks the user as registered; the
                // parsed body is not kept.
                if (result.status == 200)
                    if (result.urlTag.equalsIgnoreCase("request_registeruser")) {
                        JSONWrapper.createWithString(result.handle.getResult());
                        registeredUser = true;
                    }

                postHandler(result);
            }
        });
        // Registration sends the sso id with the device IP address, OS name, UUID, model and app
        // name taken from DeviceUtils.
        putHandler(streamingConnect.requestRegisterUser(sso_id, DeviceUtils.getIPAddress(true), DeviceUtils.device_os, DeviceUtils.getUUID().toString(), DeviceUtils.getDeviceModel(), DeviceUtils.app_name), handle);
    }

    /**
     * Requests a catch-up play URL for one program in the given language and quality; the result
     * goes to the handle unexamined and no flag is set.
     */
    public static void getStreamingExtPlayUrl(Context _context, String user_id, String program_id, String lang, String quality, final RequestHandle handle) {
        ShareData.setCurrentContext(_context);
        StreamingConnect streamingConnect = new StreamingConnect();
        streamingConnect.setEventHandle(new StreamingConnect.StreamingConnectEvent() {
            @Override
            public void onStreamingConnectComplete(Result result) {
                postHandler(result);
            }
        });
        putHandler(streamingConnect.requestLibraryCatchup(user_id, program_id, lang, quality, DeviceUtils.getUUID().toString(), DeviceUtils.device_os, DeviceUtils.app_name), handle);

    }

    /**
     * Requests an HLS playlist for a channel, optionally with DVR, after first firing a
     * ban-service request on the same connection. Only the playlist tag is stored, so postHandler
     * finds nothing for the ban-service result unless its token happens to match a stored tag.
     */
    private static void getStreamingLiveUrl(Context _context, Boolean dvr, String channelCode, String audioLanguage, String bitrate, final RequestHandle handle) {
        ShareData.setCurrentContext(_context);
        StreamingConnect streamingConnect = new StreamingConnect();
        streamingConnect.setEventHandle(new StreamingConnect.StreamingConnectEvent() {
            @Override
            public void onStreamingConnectComplete(Result result) {
                postHandler(result);
            }
        });
        streamingConnect.requestBanService();

        putHandler(streamingConnect.requestPlaylist(dvr, channelCode, "hls", audioLanguage, bitrate, DeviceUtils.getUUID().toString(), DeviceUtils.device_os), handle);
    }


    /*
    ==========================================================================================================================================================================================================================================
    TVSStreaming utils
    ==========================================================================================================================================================================================================================================
    */

    private static void putHandler(String tag, RequestHandle handle) {
        // An empty tag or a null handle stores nothing, so postHandler later drops that request's
        // result without any callback.
        if (tag.isEmpty() == false && handle != null)
            requestTagToHandle.put(tag, handle);
    }

    private static void postHandler(final Result result) {
        // The key is rebuilt from the result's tagOption with NetUtils.makeToken and a newline
        // separator; a handle is found only when this key equals the tag the request method passed
        // to putHandler.
        String key = NetUtils.makeToken("\n", result.tagOption);
        if (requestTagToHandle.containsKey(key)) {
            RequestHandle handle = requestTagToHandle.get(key);
            // The entry is removed before the call, so a repeated result finds nothing, and a
            // handle that issues a new request with the same tag keeps its new entry.
            requestTagToHandle.remove(key);
            if (handle != null) {
                handle.onResult(result);
            }
        }
    }

    /*
    ==========================================================================================================================================================================================================================================
    TVSStreamingHandle
    ==========================================================================================================================================================================================================================================
    */
    public interface RequestHandle {
        void onResult(Result result);
    }

    /**
     * These are the codes connect passes to onResponse; connect itself never produces
     * RESPONSE_UNKNOW.
     */
    public interface TVSConnectHandle {
        int RESPONSE_UNKNOW = 0;
        int RESPONSE_NOT_SYNC = -1;
        int RESPONSE_REGISTER_PROBLEM = -2;
        int RESPONSE_SUCESS = 1;

        void onResponse(int response_code);
    }

    /*
    ==========================================================================================================================================================================================================================================
    TVSErrorException
    ==========================================================================================================================================================================================================================================
    */
    public static final class TVSStreamingKeyNotFoundException extends RuntimeException {
    }
}
