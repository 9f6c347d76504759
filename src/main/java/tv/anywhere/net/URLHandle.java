/*
 * Runs one HTTP request on an AsyncTask. doInBackground builds a GET, or a form-encoded POST if
 * SetHTTPPostParam was called, adds the stored headers and a User-Agent, executes the request and
 * returns the body text. onPostExecute stores that text and notifies the optional UrlHandleEvent.
 * Headers and parameters must be set before execute, and every path through doInBackground shuts
 * down the client's connection manager, so a handle serves a single request.
 */
package tv.anywhere.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.anywhere.util.NetUtils;

public class URLHandle extends AsyncTask<String, Integer, String>
{
	private static final String TAG = "URLHandle";
    protected String result = "";
	private String tag;
	private String url;
	private HttpClient client = new DefaultHttpClient();
	private ArrayList<BasicHeader> headers = new ArrayList<BasicHeader>();
	private List<NameValuePair> postParams =null;
	private String getParams = "";
	private UrlHandleEvent eventHandle;
	
	public URLHandle(String Tag, String Url)
	{
		tag = Tag;
		url = Url;
    	HttpParams httpParams = client.getParams();
    	// Sets the socket read timeout to 20000 ms, that is, 20 seconds.
    	httpParams.setParameter (CoreConnectionPNames.SO_TIMEOUT, 20000);	
	}
	
    public String getTag()
    {
    	return tag;
    }
    
    public String getResult()
    {
    	return result;
    }
    
    public String getUrl()
    {
    	return url;
    }
	
    /**
     * Success means a non-empty body, so both an empty string from a failed request and an empty
     * response count as failure.
     */
    public boolean isSuccess()
    {
    	return (result!=null)&&(result.length()>0);
    }
    
    public URLHandle SetEventHandle(UrlHandleEvent eh)
    {
    	eventHandle = eh;
    	return this;
    }
      
    /**
     * Expects an even number of arguments, read as name, value pairs; each value is trimmed.
     */
    public void SetHeader(String ...args)
    {
     for(int idx = 0; idx < args.length ;idx+=2)
    	   headers.add(new BasicHeader(args[idx],args[idx+1].trim()));
    }
    
    public void SetHTTPGetParam(String ...args)
    {
    	getParams = Utils.makeParam(args);
    }
    
    /**
     * Uses the same pairing as SetHeader. Any call, even with no arguments, switches the request
     * to POST.
     */
    public void SetHTTPPostParam(String ...args)
    {
    	 postParams = new ArrayList<NameValuePair>();
    	 for(int idx = 0; idx < args.length ;idx+=2)
    	 {
    		 postParams.add(new BasicNameValuePair(args[idx],args[idx+1].trim()));
    	 }
    }
    
    public interface UrlHandleEvent {
    	public void onUrlComplete(URLHandle task);
    }

	@Override
	protected String doInBackground(String... params) 
	{
        String entity = null;
		HttpRequestBase method = null;
        
		// An empty URL is replaced by a fixed default before the GET parameters are appended.
		if(url.length()<=0)
		{
			url = "http://www.google.com";
		}
		 
        // The GET parameters are appended even when the request is a POST.
        url = Utils.makeUrl(url, getParams);
        if(postParams!=null)
        {
            HttpPost httppost = new HttpPost(url);
            try 
            {
            	httppost.setEntity(new UrlEncodedFormEntity(postParams,HTTP.UTF_8));
            } 
            catch (UnsupportedEncodingException e1)
            {
                client.getConnectionManager().shutdown();
                Log.w(TAG, tag + " " + httppost.getMethod() + " " + e1.getLocalizedMessage(),e1);
                // Returning null here makes onPostExecute skip both storing the result and
                // notifying the listener.
                return null;
            }
	           
	        for(BasicHeader h : headers)
	  		{
	        	httppost.addHeader(h);
	  		}
            
            method = httppost;
        }
        else
        {
	        HttpGet httpget = new HttpGet(url);
	        
	        for(BasicHeader h : headers)
	  		{
	        	httpget.addHeader(h);
	  		}
	        method = httpget;
        }
       
        // setHeader replaces any User-Agent that was added through SetHeader.
        method.setHeader("User-Agent", NetUtils.getUserAgent(null));

        HttpResponse response = null;
        try
        {
        	response = client.execute(method);
        }
        catch(IOException e)
        {
        	// A network failure returns "" instead of null, so listeners are still called and then
        	// see isSuccess as false.
        	client.getConnectionManager().shutdown();
		    Log.w(TAG, tag + " " + method.getMethod() + " " + e.getLocalizedMessage(),e);
			return "";	        
        }
        
        try 
		{
			entity = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
		}
		catch (IOException e) 
		{
		    Log.w(TAG, tag + " " + method.getMethod() + " " + e.getLocalizedMessage(),e);
			return "";	        
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
        Log.d(TAG,tag + " " + method.getMethod() + " " + method.getURI() + " " + response.getStatusLine());
        return entity;
	}

	@Override
    protected void onPostExecute(String result)
	{
		if(result!=null)
		{
	        super.onPostExecute(result);
	        this.result = result;
			if(eventHandle!=null)
			{
				eventHandle.onUrlComplete(this);
			}
		}
    }
}
