/*
 * Downloads a general configuration document, keeps it once it parses, and publishes this handle
 * through ShareData so other code can read settings from it. The getters look up fixed keys in the
 * stored JSONWrapper, and some of them pick a phone or tablet key. makeUrlWith and makeAdUrlWith
 * turn relative paths into full URLs using prefixes from the same document. UpdateGeneric must
 * have run, directly or through onPostExecute, before any getter is used, because the getters read
 * the fields it fills.
 */
package tv.anywhere.net;

import java.util.ArrayList;

import tv.anywhere.data.ShareData;
import tv.anywhere.data.TVSString;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;

public class GenericHandle extends URLHandle
{
	private static final String TAG = "GenericHandle";
	JSONWrapper mJson;
	String prefixUrl;
	ArrayList<String> codeListNoRetryAC;
	
	public GenericHandle(String tag, String url) 
	{
		super(tag, url);
	}
	
	/**
	 * Caches the content URL prefix. It also rebuilds codeListNoRetryAC from the purchase
	 * access-code status codes that must not be retried, replacing any earlier list.
	 */
	public void UpdateGeneric( JSONWrapper json)
	{
		mJson = json;
		prefixUrl = json.getString("content.prefix.url");	
		
		JSONWrapperArray arry= json.getArray("purchase.accesscode.no_retry.status_code");
		codeListNoRetryAC = new ArrayList<String>();
		for(int i =0 ; i < arry.length(); i++)
		{
			codeListNoRetryAC.add(arry.getString(i));
		}
	}
	
	/**
	 * Any URL starting with "http" (https included) is returned unchanged. Other URLs are appended
	 * to the cached prefix, with no separator added.
	 */
	public String makeUrlWith(String url)
	{
		if(!url.startsWith("http"))
		{
			return prefixUrl + url;
		}
		else
		{
			return url;	
		}
	}
	
	/**
	 * When the ad prefix is empty, the relative path is dropped and a fixed ad URI from TVSString
	 * is returned instead.
	 */
	public String makeAdUrlWith(String url)
	{
		if(!url.startsWith("http"))
		{
			String prefix = mJson.getString("content.prefix.ad.url");
			if(prefix.isEmpty())
			{
				return TVSString.URI_BDDEV_AD; 
			}
			else
			{
				return prefix + url;	
			}
		}
		else
		{
			return url;	
		}
	}
	
	public String getApplicationCode()
	{
		String app_code; 
		if(Utils.isTablet())
		{	
			app_code = mJson.getString("content.ad.application.ipad.text");
		}
		else
		{
			app_code = mJson.getString("content.ad.application.text");
		}
		return app_code;
	}
	
	public String getDefaultZoneCode(String zone_id)
	{
		JSONWrapper zone_map = mJson.getObject("ads.zone.id.code.map");
		return zone_map.getString(zone_id);
	}
	
	public String getDefaultCode()
	{
		return mJson.getString("content.default.channel_code");
	}
	
	public String getDefaultCodeFTA()
	{
		return mJson.getString("content.default.channel_code.fta");
	}
	
	public String getTermConditionURL()
	{
		return mJson.getString("support.term.url");
	}
	
	public String getTrueIdForgotURL()
	{
		return mJson.getString("web.trueid.forgot.url");
	}
	
	public String getTrueIdSignUpURL()
	{
		return mJson.getString("web.trueid.signup.url");
	}
	public String getSettingHelpURL()
	{
		return mJson.getString("support.help.default");
	}
	/**
	 * idx 0 selects the function help URL, 1 the buy help URL and 2 the payment help URL; any
	 * other value throws ArrayIndexOutOfBoundsException.
	 */
	public String getSettingHelpSubURL(int idx)
	{
		String url_tag[] = {"support.help.web.function.url","support.help.web.buy.url","support.help.web.payment.url"};
		return mJson.getString(url_tag[idx]);
	}
	public String getLoginHelpURL()
	{
		return mJson.getString("content.smartcard.url");
	}

	public JSONWrapper getZoneMap()
	{
		return Utils.isPhone() ? mJson.getObject("kodsana.channel.zone.map.phone"):mJson.getObject("kodsana.channel.zone.map.pad");
	}
	
	public String getAdsZoneDefault()
	{
		return Utils.isPhone() ? mJson.getString("kodsana.logobanner.zone.phone"):mJson.getString("kodsana.logobanner.zone.pad");
	}	

	public String getSupportEmail()
	{
		return mJson.getString("support.email.default");
	}
	
	public String getSupportPhone()
	{
		return mJson.getString("support.phone.default");
	}
	
	public String getAgreement(String lang)
	{
		return mJson.getString("text.purchase.agreement",lang);
	}
	
	/**
	 * Returns the position of code in the no-retry list, ignoring case, or -1 if it is absent. The
	 * code "2410" skips the list and returns the number 2410 itself. For example, with the list
	 * ["401","500"], "500" gives 1, "999" gives -1 and "2410" gives 2410.
	 */
	public int getNoRetryCodeAC(String code)
	{
		if(!code.equalsIgnoreCase("2410"))
		{
			for(int i = 0; i < codeListNoRetryAC.size();i++)
			{
				if(code.equalsIgnoreCase(codeListNoRetryAC.get(i)))
				{
					Log.d(TAG, "getNoRetryCodeAC got " + i);
					return i;
				}
				
			}
			return -1;
		}
		else
		{
			Log.d(TAG, "getNoRetryCodeAC got " + code);
			return Integer.parseInt(code);
		}
	}
	
	public JSONWrapper getJsonBase()
	{
		return mJson;
	}
	
	public long getLong(String str)
	{
		return mJson.getLong(str);
	}
	
	public String getString(String str)
	{
		return mJson.getString(str);
	}
	
	/**
	 * Builds the key as str, an underscore and lang, so "title" with "en" reads the key
	 * "title_en".
	 */
	public String getString(String str,String lang)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(str).append("_").append(lang);				
		return mJson.getString(builder.toString());
	}
	
	/**
	 * Returns null when there is no privilege object or when that object lacks check.list.
	 */
	public JSONWrapperArray getPrivilegeCheckList()
	{
		if(mJson.has("privilege"))
		{
			if(mJson.getObject("privilege").has("check.list"))
			{
				JSONWrapperArray arry = mJson.getObject("privilege").getArray("check.list");
				return arry;
			}
		}
			
		return null;
	}
	
	/**
	 * Only a non-null result is handled. A response whose wrapper is not ready leaves the previous
	 * configuration in place, but the base completion still runs, so listeners are notified either
	 * way.
	 */
	@Override
	protected void onPostExecute(String result) 
	{
		if(result!=null)
		{
			JSONWrapper response_json = JSONWrapper.createWithString(result);
			if(response_json.isReady())
			{
				UpdateGeneric(response_json);
				ShareData.setGeneric(this);
			}
			super.onPostExecute(result);
		}
    }
}
