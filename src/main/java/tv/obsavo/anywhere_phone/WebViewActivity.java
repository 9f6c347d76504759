/*
 * Shows a web page full-screen inside a WebViewView, with an optional close button and an optional
 * bottom navigation bar. onCreate reads the url, show_nav and show_close extras from the launching
 * Intent, configures the inner WebView, loads the page and then sets the close button and bar
 * visibility. The close button and the view's gone callback both finish the activity, while the
 * back key first walks back through the page history.
 */
package tv.obsavo.anywhere_phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.Utils;
import tv.anywhere.view.HandleEventView;
import tv.anywhere.view.WebViewView;

public class WebViewActivity extends Activity
{
	/**
	 * Root view inflated from the web_view layout; it becomes the content view, so the activity's
	 * findViewById calls search inside it.
	 */
	WebViewView webView;
	private Button btClose, btGoBack, btGoForward, btReload;
	
	/**
	 * Defaults used when the Intent lacks the matching extra: an empty URL, with both the close
	 * button and the navigation bar shown.
	 */
	private String msUrl = "";
	private boolean showClose = true;
	private boolean showNav = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ShareData.setCurrentActivity(this);
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so it can be attached whole by setContentView below.
		webView =  (WebViewView)inflater.inflate(R.layout.web_view, null);
		webView.InitialView(this);
		// When the view reports it has gone, the activity finishes along with it.
		webView.setEventHandle(new HandleEventView()
		{
			@Override
			public void onViewGone()
			{
				WebViewActivity.this.finish();
			}
		});
		
		// retrieve data from previous activity
		try
		{
			// With no extras at all getExtras() returns null, and the exception it causes is
			// swallowed, leaving the defaults in place.
			Intent oLast = getIntent();
			if(oLast.getExtras().get("url") != null)
			{
				msUrl = oLast.getExtras().getString("url");
			}
			if(oLast.getExtras().get("show_nav") != null)
			{
				showNav = oLast.getExtras().getBoolean("show_nav");
			}
			if(oLast.getExtras().get("show_close") != null)
			{
				showClose = oLast.getExtras().getBoolean("show_close");
			}
		}
		catch(Exception e)
		{
			
		}
		
		WebView oWeb = (WebView)webView.findViewById(R.id.web_view);
		oWeb.setVerticalScrollBarEnabled(false);
		oWeb.setHorizontalScrollBarEnabled(false);
		// JavaScript, file and content access are enabled; zoom is supported but without built-in
		// controls, and wide viewport plus overview mode fit wide pages to the screen width.
		oWeb.getSettings().setJavaScriptEnabled(true);
		oWeb.getSettings().setAllowFileAccess(true);
	    oWeb.getSettings().setAppCacheEnabled(false);
	    oWeb.getSettings().setSupportZoom(true);
	    oWeb.getSettings().setUseWideViewPort(true);
	    oWeb.getSettings().setLoadWithOverviewMode(true);
	    oWeb.getSettings().setPluginState(WebSettings.PluginState.ON);
	    oWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	    // LOAD_NO_CACHE together with the clears below makes each launch fetch the page fresh
	    // rather than reuse stored content or form data.
	    oWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
	    oWeb.getSettings().setBuiltInZoomControls(false);
	    oWeb.getSettings().setAllowContentAccess(true);
	    oWeb.clearView();
	    oWeb.clearFormData();
	    oWeb.clearCache(true);
	    
	    // Loading starts before the view is attached; an empty URL from missing extras is passed
	    // on unchanged.
	    webView.loadUrl(msUrl);
	    setContentView(webView);
	    
	    // These lookups must come after setContentView, because before it the activity has no
	    // content view to search and they would return null.
	    btClose = (Button)findViewById(R.id.bt_close_web);
	    btGoBack = (Button)findViewById(R.id.bt_web_go_back);
	    btGoForward = (Button)findViewById(R.id.bt_web_go_forward);
	    btReload = (Button)findViewById(R.id.bt_web_reload);
	    
	    // Showing animates the button in; hiding with false removes it at once with no animation.
	    if(showClose)
	    {
	    	showClose();
	    }
	    else
	    {
	    	hideClose(false);
	    }
	    
	    if(showNav)
	    {
	    	showNavBar(true, true, true);
	    }
	    else
	    {
	    	hideNavBar(false);
	    }
	    
		btClose.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View arg0)
			{
				// The view is hidden before finishing.
				webView.hide();
				finish();
			}
	    });
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		ShareData.ActivateFacebook();
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Back steps back in page history and consumes the key; only when there is no history does
		// the default key handling run.
		if(keyCode == KeyEvent.KEYCODE_BACK )
		{
			WebView oWeb = (WebView)webView.findViewById(R.id.web_view);
			if(oWeb.canGoBack())
			{
				oWeb.goBack();
				return true;
			}
		}
		return super.onKeyDown( keyCode, event );
	}
	
	/**
	 * With animate true the button plays push_top_out and ends GONE; otherwise it becomes GONE
	 * immediately.
	 */
	public void hideClose(boolean animate)
	{
		if(animate)
		{
			Utils.loadAnimation(findViewById(R.id.bt_close_web), R.anim.push_top_out, View.GONE, 0.3f, null);
		}
		else
		{
			findViewById(R.id.bt_close_web).setVisibility(View.GONE);
		}
	}
	public void showClose()
	{
		Utils.loadAnimation(findViewById(R.id.bt_close_web), R.anim.push_top_in, View.VISIBLE, 0.3f, null);
	}
	public void hideNavBar(boolean animate)
	{
		if(animate)
		{
			Utils.loadAnimation(findViewById(R.id.nav_web_view), R.anim.push_bottom_out, View.GONE, 0.3f, null);
		}
		else
		{
			findViewById(R.id.nav_web_view).setVisibility(View.GONE);
		}
	}
	/**
	 * Buttons passed false become INVISIBLE rather than GONE, so they keep their slots;
	 * showNavBar(true, false, true) leaves a blank gap where the forward button sits. The bar then
	 * animates in and ends VISIBLE.
	 */
	public void showNavBar(boolean back, boolean forward, boolean reload)
	{
		btGoBack.setVisibility(back ? View.VISIBLE : View.INVISIBLE);
		btGoForward.setVisibility(forward ? View.VISIBLE : View.INVISIBLE);
		btReload.setVisibility(reload ? View.VISIBLE : View.INVISIBLE);
		
		Utils.loadAnimation(findViewById(R.id.nav_web_view), R.anim.push_bottom_in, View.VISIBLE, 0.3f, null);
	}
}
