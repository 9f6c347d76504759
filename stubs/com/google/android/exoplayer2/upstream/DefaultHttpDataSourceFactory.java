// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/** Its sources use java.net.URLConnection (HttpURLConnection for http and https). */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;

    /**
     * The bandwidth meter is ignored in this stub, whereas ExoPlayer's factory hands it to each
     * source to report transfers.
     */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new UrlDataSource(userAgent);
    }

    private static final class UrlDataSource implements HttpDataSource {
        private final Map<String, String> requestProperties = new HashMap<>();
        private URLConnection connection;
        private InputStream input;

        UrlDataSource(String userAgent) {
            if (userAgent != null) {
                requestProperties.put("User-Agent", userAgent);
            }
        }

        @Override
        public void setRequestProperty(String name, String value) {
            requestProperties.put(name, value);
        }

        /** An HTTP status of 400 or more throws (HttpURLConnection.getInputStream). */
        @Override
        public void open(DataSpec dataSpec) throws IOException {
            // Any scheme java.net.URL supports is opened here, while ExoPlayer's
            // DefaultHttpDataSource opens only HTTP connections and honours the DataSpec range.
            connection = new URL(dataSpec.uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            if (dataSpec.postBody != null) {
                connection.setDoOutput(true);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(dataSpec.postBody);
                }
            }
            input = connection.getInputStream();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return input.read(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            try {
                if (input != null) {
                    input.close();
                }
            } finally {
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
                input = null;
                connection = null;
            }
        }
    }
}
