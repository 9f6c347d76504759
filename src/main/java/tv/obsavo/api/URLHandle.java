/*
 * Performs one HTTP request on a background thread with OkHttp and hands the body back on the main
 * thread. A caller creates it with a tag and URL, optionally sets query parameters, a form body
 * and headers, registers a listener and calls execute. doInBackground builds and runs the request,
 * and onPostExecute stores the body and calls the listener. Any failure yields an empty result,
 * which isSuccess reports as false.
 */
package tv.obsavo.api;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tv.obsavo.util.Log;
import tv.obsavo.util.NetUtils;

public class URLHandle extends AsyncTask<String, Integer, String>
{
	private static final String TAG = "URLHandle";

	public interface UrlHandleEvent
	{
		public void onUrlComplete(URLHandle handle);
	}

	private UrlHandleEvent eventHandle;
	private OkHttpClient client = null;
	private RequestBody requestBody = null;
	private Headers headers = null;
	private String getParams = "";
	private String tag;
	private String url;
	protected String result = "";

	public URLHandle(String tag, String url) {
		this.tag = tag;
		this.url = url;
		// Each handle owns its own client with a 20-second connect timeout.
		this.client = new OkHttpClient.Builder()
			.connectTimeout(20_000, TimeUnit.MILLISECONDS)
			.build();
	}

	public String getTag() { return tag; }
	public String getResult() { return result; }
	public String getUrl() { return url; }
	public boolean isSuccess() { return result != null && result.length() > 0; }

	public URLHandle SetEventHandle(UrlHandleEvent currentEvent) {
		eventHandle = currentEvent;
		return this;
	}

	/**
	 * Arguments are name/value pairs; each value is trimmed and stripped of line breaks, so
	 * ("X-Id", " 42\n") sends X-Id: 42. A later call replaces all earlier headers.
	 */
	public void SetHeader(String... params) {
		Headers.Builder headerBuilder = new Headers.Builder();
		for(int i = 0; i < params.length; i += 2) {
			String _param = params[i + 1].trim().replace("\n", "");
			headerBuilder.add(params[i], _param);
		}
		headers = headerBuilder.build();
	}

	public void SetHTTPGetParam(String... params) {
		getParams = NetUtils.makeParam(params);
	}

	/**
	 * Setting a body makes the request a POST; without one the builder sends a GET.
	 */
	public void SetHTTPPostParam(String... params) {
		FormBody.Builder bodyBuilder = new FormBody.Builder();
		for(int i = 0; i < params.length; i += 2) {
			bodyBuilder.add(params[i], params[i + 1].trim());
		}
		requestBody = bodyBuilder.build();
	}

	@Override
	protected String doInBackground(String... params) {
		if (url.isEmpty()) {
			return "";
		}
		Request.Builder requestBuilder = new Request.Builder();
		// Query parameters are merged into the URL for both GET and POST.
		requestBuilder.url(NetUtils.makeUrl(url, getParams));
		if (requestBody != null) {
			requestBuilder.post(requestBody);
		}
		if (headers != null) {
			// headers() replaces whatever the builder held, so User-Agent is added afterwards to
			// survive.
			requestBuilder.headers(headers);
		}
		requestBuilder.addHeader("User-Agent", NetUtils.getUserAgent(null));
		Request request = requestBuilder.build();

		String ret = null;
		Response response;
		try {
			response = client.newCall(request).execute();
		} catch (IOException e) {
			Log.w(TAG, "[" + tag + "], " + request.method() + " " + e.getLocalizedMessage(), e);
			return "";
		}
		try {
			ret = response.body().string();
		} catch (IOException e) {
			Log.w(TAG, "[" + tag + "], " + request.method() + " " + e.getLocalizedMessage(), e);
			return "";
		}
			Log.d(TAG, "[" + tag + "], " + request.method() + " " + request.url() + " " + response.code());
		// Non-2xx replies are logged with their code but return an empty body, so listeners see
		// them as failures.
		if (!response.isSuccessful()) {
			return "";
		}
		return ret;
	}

	@Override
	protected void onPostExecute(String result) {
		// The listener is called only after the body is stored, so getResult and isSuccess are
		// valid inside onUrlComplete.
		if (result != null) {
			super.onPostExecute(result);
			this.result = result;
			if (eventHandle != null) {
				eventHandle.onUrlComplete(this);
			}
		}
	}
}
