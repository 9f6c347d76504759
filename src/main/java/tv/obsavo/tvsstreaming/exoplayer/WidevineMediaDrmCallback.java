package tv.obsavo.tvsstreaming.exoplayer;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.UUID;

/**
 * The DASH twin of IKeyMediaDrmCallback. Key requests are posted to the request's default URL
 * with the stream URL's query appended; provisioning requests go to their default URL as is. The
 * response is returned unchanged.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WidevineMediaDrmCallback implements MediaDrmCallback
{
    private final String query;
    private final HttpDataSource.Factory dataSourceFactory;

    public WidevineMediaDrmCallback(String query, HttpDataSource.Factory dataSourceFactory)
    {
        this.query = query;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception
    {
        return executePost(request.getDefaultUrl(), request.getData());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception
    {
        String url = request.getDefaultUrl();
        if (!TextUtils.isEmpty(query))
        {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return executePost(url, request.getData());
    }

    private byte[] executePost(String url, byte[] data) throws IOException
    {
        DataSpec dataSpec =
                new DataSpec(
                        Uri.parse(url),
                        data,
                        /* absoluteStreamPosition= */ 0,
                        /* position= */ 0,
                        C.LENGTH_UNSET,
                        /* key= */ null,
                        DataSpec.FLAG_ALLOW_GZIP);
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSourceFactory.createDataSource(), dataSpec);
        try
        {
            return Util.toByteArray(inputStream);
        }
        finally
        {
            inputStream.close();
        }
    }
}
