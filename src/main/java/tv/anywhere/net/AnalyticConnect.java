/*
 * Sends screen views, events and ecommerce transactions to Google Analytics through one Tracker,
 * created in the constructor from the tracking ID and the shared application context. Event and
 * view hits are sent only while the shared setting gant_enable is true, and both calls log their
 * arguments first. Transaction hits ignore that setting. Setup also turns the SDK logger to
 * verbose.
 */
package tv.anywhere.net;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import tv.anywhere.data.ShareData;
import tv.obsavo.util.Log;

public class AnalyticConnect 
{
	public Tracker mGaTracker = null;	
	public GoogleAnalytics mGaInstance = null;
	
	public AnalyticConnect(String trackinkID)
	{
		setGoogleAnalytics(trackinkID);
	}	
	
	/**
	 * Calling this again replaces the tracker, so later hits go to the new tracking ID. getTracker
	 * is synchronized, but this assignment is not.
	 */
	public void setGoogleAnalytics(String trackingID)
	{
		mGaInstance = GoogleAnalytics.getInstance(ShareData.getContext());
		mGaTracker = mGaInstance.newTracker(trackingID);
	    mGaInstance.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
	}

	synchronized public Tracker getTracker() {
		return mGaTracker;
	}
	
	/**
	 * The log line is written even when tracking is disabled, so it shows what would have been
	 * sent.
	 */
	public void sendEvent(String category, String action, String label, long value)
	{
		Log.d("ADS Event","gant category=" + category + ", action=" + action + ", label=" + label + ", value=" + value);
		if (ShareData.getSetting().gant_enable)
		{
			getTracker().send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(label)
			.setValue(value)
			.build());
		}
	}
	
	public void sendView(String app_screen)
	{
		Log.d("ADS VIEW","gant screen=" + app_screen);
		// A screen named exactly "/" (case ignored) is never sent.
		if (ShareData.getSetting().gant_enable&&(!app_screen.equalsIgnoreCase("/")))
		{
			getTracker().setScreenName(app_screen);
			getTracker().send(new HitBuilders.AppViewBuilder().build());
		} 
	}
	
	/**
	 * Sends two hits, first the transaction and then its single item, both keyed by order_id so
	 * the item attaches to that order. The currency is applied to the item only when it is
	 * non-null.
	 */
	public void sendTransection(String order_id, String affi, double revenue, double tax, double  shipping_cost,String currency,
									String item_name,String item_sku,String item_cat,double  item_price,long item_qty)
	{
		HitBuilders.TransactionBuilder trans = new HitBuilders.TransactionBuilder()
		.setTransactionId(order_id)             // (String) Unique order ID
		.setAffiliation(affi)          // (String) Affiliation
		.setRevenue(revenue)                   // (double) Order revenue
		.setTax(tax)                        // (double) Order tax
		.setShipping(shipping_cost)                     // (double) Order shipping cost
		.setCurrencyCode(currency);
		
		if(currency!=null)
			trans.setCurrencyCode(currency);  			// (String) Currency code
		
		HitBuilders.ItemBuilder item = new HitBuilders.ItemBuilder()
		.setTransactionId(order_id)             // (String) Same order ID as the transaction
		.setName(item_name)                 // (String) Item name
		.setSku(item_sku)                             // (String) Stock Keeping Unit
		.setCategory(item_cat)                      // (String) Item category
		.setPrice(item_price)                            // (double) Product price
		.setQuantity(item_qty);                          // (long) Product quantity
		
		if(currency!=null)
			item.setCurrencyCode(currency);    				// (String) Currency code
		
		getTracker().send(trans.build());
		getTracker().send(item.build());
	}
}
