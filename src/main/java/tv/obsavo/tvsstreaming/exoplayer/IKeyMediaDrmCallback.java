/*
 * Implements ExoPlayer's MediaDrmCallback by sending provisioning and key requests as HTTP POSTs
 * through a data source from the supplied factory. When a request's default URL does not start
 * with http, a fallback built from the Widevine base URI and the constructor's query parameter is
 * used. Each request carries an X-Playback-Session-Id header taken from DeviceUtils.getUUID.
 * Responses of at least 20 bytes go through IKeyEncryptionKeyChunk, which rebuilds a 16-byte
 * result when the IKEY marker is present; everything else is returned as received.
 */
package tv.obsavo.tvsstreaming.exoplayer;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import tv.obsavo.framework.TVSString;
import tv.obsavo.util.DeviceUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class IKeyMediaDrmCallback implements MediaDrmCallback
{
    public static String getWideVineBaseUri()
    {
        return TVSString.URI_WV_IKEY;
    }

    private final String defaultUri;
    private final HttpDataSource.Factory dataSourceFactory;

    public IKeyMediaDrmCallback(String param, HttpDataSource.Factory dataSourceFactory)
    {
        this.dataSourceFactory = dataSourceFactory;
        // The parameter is appended as given after a question mark; for example a param of a=1
        // gives the base URI followed by ?a=1.
        this.defaultUri = getWideVineBaseUri() + "?" + param;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception
    {
        String url = request.getDefaultUrl();
        // Any URL not starting with http, including an empty one, is replaced by the fallback
        // built in the constructor.
        if (!url.startsWith("http") || url.isEmpty()) url = defaultUri;
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Playback-Session-Id", DeviceUtils.getUUID().toString());
        return executePost(url, request.getData(), headers);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception
    {
        String url = request.getDefaultUrl();
        if (!url.startsWith("http") || url.isEmpty()) url = defaultUri;
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Playback-Session-Id", DeviceUtils.getUUID().toString());
        return executePost(url, request.getData(), headers);
    }

    private byte[] executePost(String url, byte[] data, Map<String, String> requestProperties)
            throws IOException
    {
        // A fresh data source per request, so headers set on one request do not carry over to the
        // next.
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        if (requestProperties != null)
        {
            for (Map.Entry<String, String> requestProperty : requestProperties.entrySet())
            {
                dataSource.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
            }
        }
        // Supplying the request data as the body makes this a POST; LENGTH_UNSET reads the whole
        // response, and gzip responses are accepted.
        DataSpec dataSpec =
                new DataSpec(
                        Uri.parse(url),
                        data,
                        /* absoluteStreamPosition= */ 0,
                        /* position= */ 0,
                        C.LENGTH_UNSET,
                        /* key= */ null,
                        DataSpec.FLAG_ALLOW_GZIP);
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
        try
        {
            byte[] res = Util.toByteArray(inputStream);
            // A response under 20 bytes cannot hold the four-byte marker plus 16 bytes, so it is
            // returned unchanged, which also keeps getResult from indexing past the array.
            if (res.length < 20)
            {
                return res;
            }
            else
            {
                return IKeyEncryptionKeyChunk.getResult(res);
            }

        }
        finally
        {
            // Runs on success and on failure, closing the stream and, through it, the data source.
            inputStream.close();
        }
    }

    /**
     * Stateless helper used only by executePost.
     */
    private static final class IKeyEncryptionKeyChunk
    {
        // Responses starting with "IKEY" carry the 16-byte key interleaved in bytes 4..19
        public static byte[] getResult(byte[] result)
        {
            // Only the first four bytes are checked; a response without the marker is returned
            // whole, whatever its length.
            if (result[0] == 'I' && result[1] == 'K' && result[2] == 'E' && result[3] == 'Y')
            {
                result = new byte[]{
                        result[4], result[8], result[12], result[16],
                        result[6], result[10], result[14], result[18],
                        result[19], result[15], result[11], result[7],
                        result[17], result[13], result[9], result[5]
                };
            }
            return result;
        }
    }
}
