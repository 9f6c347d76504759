/*
 * Wraps an Android WebView in an overlay with close, back, forward and reload controls, and passes
 * page events on to an optional listener. InitialView must run before anything else, because it
 * binds the buttons that the show and navigation methods use. It then clears stored web data,
 * configures the WebView and installs a WebViewClient that handles navigation, video playlists,
 * SSL prompts and HTML capture. loadUrl adds a lang parameter, records the final URL in stUrl for
 * the SSL prompt, and resets allowCurrentSSL so the next SSL error asks the user. show and hide
 * animate the controls, and when the host is PlayerActivity they also mute or unmute its video.
 */
package tv.anywhere.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.net.URISyntaxException;

import org.apache.http.util.EncodingUtils;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class WebViewView extends SuperRelativeLayout implements View.OnClickListener{
	/**
	 * Gives every callback an empty body, so a listener overrides only the events it cares about.
	 */
	public abstract static class WebViewEventAdaptor implements WebViewEventHandle{
		@Override
		public void handleOnLoadResource(WebView view, String url) {
			
		}
		@Override
		public void handleShouldOverrideUrlLoading(WebView view, String url) {
		}
		@Override
		public void handleOnReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {		
		}
		@Override
		public void handleOnPageFinished(WebView view, String url) {
		}
		@Override
		public void handleOnProcessHtml(String html, String url) {
		}
	}
	/**
	 * Each callback runs after WebViewView has done its own handling of that event; register one
	 * with setWebViewEventHandle.
	 */
	public interface WebViewEventHandle{
		public void handleOnLoadResource(WebView view, String url);
		public void handleShouldOverrideUrlLoading(WebView view, String url);
		public void handleOnReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
		public void handleOnPageFinished(WebView view, String url);
		public void handleOnProcessHtml(String html, String url);
	}
	/**
	 * Chooses which menu buttons InitialView(Activity, WEB_MENU_OPTIONS...) reveals; NONE matches
	 * no branch there, so passing it alone leaves all three buttons hidden.
	 */
	public enum WEB_MENU_OPTIONS{
		NONE("none", 0),
		RELOAD("reload", 1),
		BACK("back", 2),
		FORWARD("forward", 3);
		
		private String stringValue;
		private int intValue;
		
		private WEB_MENU_OPTIONS(String toString, int value){
			stringValue = toString;
			intValue = value;
		}
		
	    public String toString(){
	        return stringValue;
	    }   
	}
	private static final String TAG = "WebViewView";
	
	private static final String HTTP  = "http://";
	private static final String HTTPS = "https://";
	
	/**
	 * Holds the last URL handed to the WebView, after the lang parameter was added; the SSL prompt
	 * shows its host.
	 */
	String	stUrl 				= "";
	private WebView	layoutWebView                     = null;
	HandleEventView 	eventHandle 	= null;
	WebViewEventHandle  wwEventHandle	= null;
	boolean showNav 					= true;
	boolean showClose 					= true;
	
	boolean needHideWhenResume 			= false;
	
    private Button btClose;
    private Button btGoBack;
    private Button btGoForward;
    private Button btReload;
    
    private static boolean DISABLE_SSL_CHECK_FOR_TESTING;
    
    /**
     * Starts at 0, which cancels SSL errors without asking until loadUrl sets it to -1; a value of
     * 1 would let errors proceed silently.
     */
    int allowCurrentSSL;
	public WebViewView(Context context) {
		super(context);
	}

	public WebViewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Parses the markup into styled text and keeps only the characters, so "<b>Hi</b>" becomes
	 * "Hi".
	 */
	public static String getPainText(String html) {
		return Html.fromHtml(html).toString();
	}
	
	public void setEventHandle(HandleEventView event) {
		eventHandle = event;
	}
	public void setWebViewEventHandle(WebViewEventHandle event) {
		wwEventHandle = event;
	}
	
	/**
	 * The finish callback of the fade-out in hide calls this.
	 */
	public void postEventViewGone() {
		if (eventHandle != null) {
			eventHandle.onViewGone();
		}
	}

    /**
     * Runs the full setup first, whose show() makes all nav buttons visible, then hides them again
     * and re-shows only the listed ones. Duplicates are harmless, and an empty list leaves all
     * three hidden.
     */
    public void InitialView(final Activity parent, WEB_MENU_OPTIONS... params) {
    	InitialView(parent);
    	
    	btGoBack.setVisibility(View.INVISIBLE);
    	btGoForward.setVisibility(View.INVISIBLE);
    	btReload.setVisibility(View.INVISIBLE);
    	
    	for(int i=0; i<params.length; i++){
    		if(params[i]==WEB_MENU_OPTIONS.RELOAD){
    			btReload.setVisibility(View.VISIBLE);
    		}
    		else if(params[i]==WEB_MENU_OPTIONS.BACK){
    			btGoBack.setVisibility(View.VISIBLE);
    		}
    		else if(params[i]==WEB_MENU_OPTIONS.FORWARD){
    			btGoForward.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	public void InitialView(final Activity parent) {
    	Utils.setFont(findViewById(R.id.textTitle), ShareData.getFontBold(), 30, 42);
    	SetTitle("");
    	
		btClose		 = (Button) findViewById(R.id.bt_close_web);
		btGoBack	 = (Button) findViewById(R.id.bt_web_go_back);
		btGoForward	 = (Button) findViewById(R.id.bt_web_go_forward);
		btReload	 = (Button) findViewById(R.id.bt_web_reload);
		
		btClose.setOnClickListener(this);
		btGoBack.setOnClickListener(this);
		btGoForward.setOnClickListener(this);
		btReload.setOnClickListener(this);
		
		// Clears the page, form data, cache, the webview databases and every cookie, so each setup
		// starts without a stored session.
		layoutWebView = (WebView) findViewById(R.id.web_view);
		layoutWebView.clearView();
		layoutWebView.clearFormData();
		layoutWebView.clearCache(true);
		// make sure to delete webview database
        getContext().deleteDatabase("webview.db");
        getContext().deleteDatabase("webviewCache.db");
        
		CookieSyncManager.createInstance(parent);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		
		layoutWebView.setVerticalScrollBarEnabled(false);
		layoutWebView.setHorizontalScrollBarEnabled(false);
		layoutWebView.getSettings().setAllowFileAccess(true);
		layoutWebView.getSettings().setSupportZoom(true);

		// Together with LOAD_NO_CACHE and the clearCache in onPageFinished, this keeps pages from
		// being served from a local copy.
		layoutWebView.getSettings().setAppCacheEnabled(false);
		layoutWebView.getSettings().setAppCacheMaxSize(1);
		
		layoutWebView.getSettings().setLoadWithOverviewMode(true);
		layoutWebView.getSettings().setUseWideViewPort(true);
		
		layoutWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		layoutWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		layoutWebView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE ); 
		layoutWebView.getSettings().setBuiltInZoomControls(true);
		layoutWebView.getSettings().setAllowContentAccess(true);

		layoutWebView.getSettings().setJavaScriptEnabled(true);
		
		// If the package lookup fails, version stays empty and the agent string becomes "Anywhere
		// )".
		String version = "";
		try {
			PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			version = pInfo.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d("WW Agent", layoutWebView.getSettings().getUserAgentString());
		layoutWebView.getSettings().setUserAgentString("WebViewView (Anywhere "+version+"); Android 0.0.0");
		
		
		
		// Page scripts can reach JavaScriptHandler as window.PROCESS_HTML; onPageFinished relies
		// on this name.
		layoutWebView.addJavascriptInterface(new JavaScriptHandler(this), "PROCESS_HTML");
		layoutWebView.setWebViewClient(new WebViewClient() {
			public void onLoadResource (WebView view, String url)
			{
				// Resources ending in .m3u8, in any letter case, go to Utils.openVideoIntent and
				// skip the default handling. The listener is told in either case.
				if (url.toLowerCase().endsWith(".m3u8")) {
					Utils.openVideoIntent(url);
				} 
				else {
					super.onLoadResource(view, url);
				}
				if (wwEventHandle != null) {
					wwEventHandle.handleOnLoadResource(view, url);
				}
			};
			
			@Override
	        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// Schemes other than http and https, such as intent:, are parsed as intents. A
				// URISyntaxException is logged, and the URL then falls through to loading in this
				// WebView.
				if (!url.startsWith(HTTP) && !url.startsWith(HTTPS)) {
					try {
						final Context context = view.getContext();

						Intent intent = new Intent();
						intent = Intent.parseUri(url , Intent.URI_INTENT_SCHEME);
						if (intent != null) {
							view.stopLoading();

							// The BROWSABLE category plus the cleared component and selector limit
							// the launch to activities that accept links, not to an explicit
							// target named inside the URL.
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);

							PackageManager packageManager = context.getPackageManager();
							ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
							// If an activity matches, it is launched; if not, the
							// browser_fallback_url extra is loaded. Both paths return without
							// notifying the listener.
							if (info != null ) {
								context.startActivity(intent);
								return true;
							} else {
								String fallbackUrl = intent.getStringExtra("browser_fallback_url");
								view.loadUrl(fallbackUrl);

								return true;
							}
						}
					} catch (URISyntaxException e) {
						Log.e(TAG, "Can't resolve intent://", e);
					}
				}

				// http(s) URLs and unparsable ones load here and return true, so navigation always
				// stays inside this WebView.
				view.loadUrl(url);
				if (wwEventHandle != null) {
					wwEventHandle.handleShouldOverrideUrlLoading(view, url);
				}
				return true;
	        }
			
			@Override
			public void onReceivedSslError (WebView view, final SslErrorHandler handler, SslError error) 
			{
				// A value of 0 or more decides without asking: 1 proceeds and any other value
				// cancels. A negative value builds a prompt.
				if (allowCurrentSSL >= 0) {
					if (allowCurrentSSL == 1) {
						handler.proceed();
					} else {
						handler.cancel();
					}
				} else {
					String stTitle			=	ShareData.resource().getString("notification_error_title");
					String stMessage        =   ShareData.resource().getString("notification_error_ssl_default");
				
					String stClientName		=   Uri.parse(stUrl).getHost();
					if(stClientName.startsWith("www.")) stClientName =  stClientName.substring(4);
					// The resource message is used as a format pattern, with the bold host as its
					// first argument.
					stMessage 				=	String.format("<b>"+stTitle+"</b><br>"+ stMessage, "<b>"+ stClientName+"</b>");
					
					// Every way out of the dialog settles the handler: continue proceeds, while
					// cancel or dismissal cancels. Afterwards the container height is set to 180
					// units converted by Utils.getPixel.
					View dialogview = Utils.showPopupWith(R.layout.popup_dialog_player, ShareData.getCurrentActivity(), "", stMessage, 
							"continue", new Utils.OnClickPopupItemListener() {
								@Override
								public void onClick(final Dialog dialog, View v) {
									handler.proceed();
									dialog.cancel();
								}
							},
							"cancel",	new Utils.OnClickPopupItemListener() {
								@Override
								public void onClick(final Dialog dialog, View v) {
									handler.cancel();
									dialog.cancel();
								}
							}, new DialogInterface.OnDismissListener() { // when the dialog is dismissed by falling off, then cancel
								@Override
								public void onDismiss(DialogInterface dialog) {
									handler.cancel();
									dialog.cancel();								
								}
							}).findViewById(R.id.popupDialogContainer);
					if (dialogview != null) { 
						ViewGroup.LayoutParams lpView = dialogview.getLayoutParams();
						lpView.height = (int)Utils.getPixel(180.0f);
						dialogview.setLayoutParams(lpView);
					}
				}

				// This runs right away, before the user has answered any prompt.
				if (wwEventHandle != null) {
					wwEventHandle.handleOnReceivedSslError(view, handler, error);
				}
			}
			
			public void onPageFinished(WebView view, String url) {
				view.clearCache(true);
				Log.d("onPageFinished", url);
				// Injects script that sends the html element's inner markup and the page URL back
				// through PROCESS_HTML.processHTML.
				layoutWebView.loadUrl("javascript:window.PROCESS_HTML.processHTML(document.getElementsByTagName('html')[0].innerHTML,'"+url+"');");
				if (wwEventHandle != null) {
					wwEventHandle.handleOnPageFinished(view, url);
				}
				
	            super.onPageFinished(view, url);
	        }
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// After a load error, the close button and a reload-only nav bar are shown, so the
				// user can retry or leave.
				showClose();
				showNavBar(false, false, true);
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		findViewById(R.id.btnCloseContainer).setOnClickListener(this);
		
		setOnClickListener(this);
		
		show();
    }
    
    /**
     * Does nothing before InitialView has set layoutWebView.
     */
    public void SetEnableZoom(boolean enable) {
    	if (layoutWebView != null) {
    		layoutWebView.getSettings().setSupportZoom(enable);
    		layoutWebView.getSettings().setBuiltInZoomControls(enable);
    	}
    }
    public void SetShowTitle(boolean show) {
    	findViewById(R.id.textTitleFrame).setVisibility(show ? View.VISIBLE : View.GONE);    	
    }
    public void SetTitle(String title) {    	
    	((TextView)findViewById(R.id.textTitle)).setText(title);
    }
    
    public void loadUrl(final String url) {
    	loadUrl(url, "");
    }
    
    /**
     * Only a non-empty URL resets allowCurrentSSL, so the empty load from hide keeps the current
     * SSL decision. Even an empty URL goes through addLanguage and loads as "?lang=" plus the
     * language. Non-empty postdata sends a POST; otherwise a GET is used.
     */
    public void loadUrl(final String url, final String postdata) {
    	if (url.isEmpty() == false) {
    		allowCurrentSSL = -1;
    	}
    	if(validateUrl(url)) {
    		String newUrl = addLanguage(url);
    		stUrl = newUrl;
    		if (postdata.length() > 0) {
    			layoutWebView.postUrl(newUrl, EncodingUtils.getBytes(postdata, "BASE64"));
    		} else {
    			layoutWebView.loadUrl(newUrl);
    		}
    		Log.d("WWW", "open url=" + newUrl + ", post=" + postdata);
    	}
	}
	
	@Override
	public void onClick(View v) {
		if(v == btGoBack){
			if(layoutWebView.canGoBack()==true){
				layoutWebView.goBack();
			}
		}
		else if(v == btGoForward){
			if(layoutWebView.canGoForward()==true){
				layoutWebView.goForward();
			}
		}
		else if(v == btReload){
			layoutWebView.reload();
		} 
		else if(v == btClose){
			if (isOpening()) {
				hide();
			}
		} 
		else if(v == findViewById(R.id.view_outside)){
			if (isOpening()) {
				hide();
			}
		}

	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		hide();
    	}
    	else{
    		result = super.onKeyDown(keyCode, event);
    	}
      return result;
    }
    
    @Override
    public void show() {
    	if (showClose) {
    		showClose();
    	} else {
    		hideClose(false);
    	}
    	if (showNav) {
    		
    		showNavBar(true, true, true);
    	} else {
    		hideNavBar(false);
    	}
    	
    	if(getContext() instanceof PlayerActivity){
			((PlayerActivity)getContext()).muteVideo();
		}
    	
    	super.show();
    }
    
    @Override
    public void hide() {
    	if (showClose) {
    		hideClose(true);
    	} else {
    		hideClose(false);
    	}
    	if (showNav) {
    		hideNavBar(true);
    	} else {
    		hideNavBar(false);
    	}    	
    	Utils.loadAnimation(this, R.anim.fade_out, View.GONE, 0.3f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
			@Override
			public void onFinish(View view) {
				postEventViewGone();
				postHide();
				if(getContext() instanceof PlayerActivity){
					((PlayerActivity)getContext()).onCloseWebView();
				}
			}
		});
    	loadUrl("");
    	
    	if(getContext() instanceof PlayerActivity){
			((PlayerActivity)getContext()).unMuteVideo();
		}
    	
    	super.hide();
	}

	public String addLanguage(String url)
	{
		try {
			int pos = url.indexOf("?");
			if (pos < 0) {
				url = url + "?lang=" + ShareData.getSetting().getGeneralLanguage();
			} else {
				url = url + "&lang=" + ShareData.getSetting().getGeneralLanguage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return url;
	}
	
	private boolean validateUrl(final String url) {
		boolean valid = true;
		
		return valid;
	}
	
	/**
	 * The new flags take effect on the next show or hide.
	 */
	public void setShowControl(boolean shownav, boolean showclose) {
		this.showNav	= shownav;
		this.showClose	= showclose;
	}
	
	/**
	 * With anim, the button fades out over 0.3 before turning GONE; without it, the button goes
	 * GONE at once.
	 */
	public void hideClose(boolean anim) {
		if (anim) {
			Utils.loadAnimation(findViewById(R.id.bt_close_web), R.anim.fade_out, View.GONE, 0.3f, null);
		} else {
			findViewById(R.id.bt_close_web).setVisibility(View.GONE);
		}
	}
	public void showClose() {
		Utils.loadAnimation(findViewById(R.id.bt_close_web), R.anim.fade_in, View.VISIBLE, 0.3f, null);
	}

	public void hideNavBar(boolean anim) {
		if (anim) {
			Utils.loadAnimation(findViewById(R.id.nav_web_view), R.anim.fade_out, View.GONE, 0.3f, null);
		} else {
			findViewById(R.id.nav_web_view).setVisibility(View.GONE);
		}
	}
	/**
	 * INVISIBLE keeps the space of a hidden button, so the others stay where they are.
	 */
	public void showNavBar(boolean canBack, boolean canForward, boolean canReload) {
		if (canBack) {
			btGoBack.setVisibility(View.VISIBLE);
		} else {
			btGoBack.setVisibility(View.INVISIBLE);
		}
		if (canForward) {
			btGoForward.setVisibility(View.VISIBLE);
		} else {
			btGoForward.setVisibility(View.INVISIBLE);
		}
		if (canReload) {
			btReload.setVisibility(View.VISIBLE);
		} else {
			btReload.setVisibility(View.INVISIBLE);
		}
		Utils.loadAnimation(findViewById(R.id.nav_web_view), R.anim.fade_in ,View.VISIBLE, 0.3f, null);
	}
	
	public void setNeedHideWhenResume(final boolean hide) {
		needHideWhenResume = hide;
	}
	
	public boolean isNeedHideWhenResume() {
		return needHideWhenResume;
	}

	/**
	 * processHTML is called from page script on the WebView's JavaScript thread, not the UI
	 * thread. It logs the markup and forwards it to the listener.
	 */
	public class JavaScriptHandler {
		WebViewView parentView = null;
		
		public JavaScriptHandler(WebViewView parent) {
			parentView = parent;
		}
		
		public void processHTML(String html, String url) {
			Log.d("JavaScriptHandler::processHTML", "url=" + url + ", html=" + html);
			if (wwEventHandle != null) {
				wwEventHandle.handleOnProcessHtml(html, url);
			}
		}
	}
}
