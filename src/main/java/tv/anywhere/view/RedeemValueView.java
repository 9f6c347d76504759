/*
 * Shows a slide-in panel that lists the packages which can be redeemed, with the price in the
 * header. InitialView sets up the buttons, the list and the header text, and the list only appears
 * once it has attached the adapter. updatePackage flattens the shelves of a package-details JSON
 * into listPackage, and PackageAdapter draws one row per entry. Tapping a row sends its
 * package_code to the hosting PlayerActivity. show and hide slide the panel in and out, and the
 * closingView flag they share stops a second hide from starting while one is running.
 */
package tv.anywhere.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.AnywhereImageView;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class RedeemValueView extends SuperRelativeLayout {

	// data
	public  JSONWrapper jsonPackage;
	/**
	 * Read by InitialView for the header and again by each row as it is drawn, so a change after
	 * InitialView reaches new rows but not the header.
	 */
	public	int			price = 0;
	/**
	 * Set by hide and cleared by show; while true the close buttons do nothing, so a tap during
	 * the slide-out starts no second hide.
	 */
	public 	boolean		closingView = false;
	
	// UI
	PackageAdapter		listAdapter;
	ListView			listView;

	/**
	 * Holds every sub item of each shelf not hidden by config, each paired with its shelf; its
	 * positions are the list positions used by getView and the item click.
	 */
	ArrayList<PackageInfo>	 listPackage = new ArrayList<PackageInfo>(); 

	public RedeemValueView(Context context) {
		super(context);
	}
	
    public RedeemValueView(Context context, AttributeSet attrs) {
        
    	super(context, attrs);
    }
	
    public RedeemValueView(Context context, AttributeSet attrs, int defStyle) {
        
    	super(context, attrs, defStyle);    	
    }

    public void InitialView(){

		findViewById(R.id.btnCloseContainer).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// close redeem value view.
				if ( RedeemValueView.this.isOpening() && !closingView )
					hide();
			}
		});  
		
		findViewById(R.id.btnCloseChannelLineUp).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// close redeem value view.
				if ( RedeemValueView.this.isOpening() && !closingView )
					hide();
			}
		});		
		
		// disable background click
		this.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {}
		});
		
		// setup package list
		listAdapter = new PackageAdapter();
		listView = (ListView) findViewById(R.id.listPackage);
		listView.setAdapter(listAdapter);
		// The clicked position indexes listPackage directly, which matches the adapter because
		// getView draws listPackage in the same order.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				PackageInfo pack = listPackage.get(position);
				String package_code = pack.info.getString("package_code");
				
				((PlayerActivity)getContext()).openRedeemPackage(package_code);
			}
		});
		
		// set default binding data
		Utils.setFont ( findViewById(R.id.textTitle), ShareData.getFontBold(), 30, 42 );
		Utils.setFont ( findViewById(R.id.textMainTitle), ShareData.getFontMedium(), 30, 34 );
		Utils.setFont ( findViewById(R.id.textSubTitle), ShareData.getFontLight(), 20, 24 );
		
		// set text
		String fontColor = "#ed3495";
		if ( Utils.isPhone() ){
			fontColor = "yellow";
		}
		String title = ShareData.resource().getString("redeem_value_title");
		// The price is cast to float and shown with two decimals, e.g. 50 becomes 50.00, inside a
		// font tag so that Html.fromHtml colours it: yellow on phones, the pink hex on other
		// devices.
		String price_text = "<font color='"+ fontColor +"'>" + String.format("%.02f", (float)price) + "</font>";
		title = title.replace("%@", price_text);
		
		((TextView)findViewById(R.id.textTitle)).setText( ShareData.resource().getString("redeem_title" ) );
		((TextView)findViewById(R.id.textMainTitle)).setText(Html.fromHtml(title));
		((TextView)findViewById(R.id.textSubTitle)).setText(ShareData.resource().getString("redeem_value_subtitle" ));
	}

	/**
	 * Replaces the list contents with the packages in package_details and fades out the loading
	 * indicator. It can run before InitialView; the adapter is then null, and the list is read
	 * once the adapter is attached.
	 */
	public void updatePackage ( JSONWrapper package_details )
	{
		jsonPackage = package_details;
		
		// collect object which ignore
		JSONWrapperArray shelf_not_display = ShareData.getGeneric().getJsonBase().getArray("shelf.not.display");
		// Shelf codes from the generic config array shelf.not.display; shelves with these codes
		// are skipped below.
		ArrayList<String> ignoreShelf = new ArrayList<String>();
		for ( int i=0; i < shelf_not_display.length(); i++ ){
			ignoreShelf.add(shelf_not_display.getString(i));
		}
		
		// collect packages
		JSONWrapperArray shelf = package_details.getArray("shelf");
		listPackage.clear();
		
		for ( int i=0; i <  shelf.length(); i++ ){
			
			JSONWrapper s = shelf.getObject(i);
			
			String shelf_code = s.getString("shelf_code");
			
			// ignore if found this shelve
			if ( ignoreShelf.indexOf(shelf_code) >= 0 )
				continue;
			
			JSONWrapperArray sub_items = s.getArray("sub_items");
			
			// Each sub item becomes one row; e.g. shelves A with 2 items and B with 3 items, with
			// B ignored, give 2 rows.
			for ( int p=0; p < sub_items.length(); p++ ){
				
				PackageInfo pack = new PackageInfo();
				
				pack.info = sub_items.getObject(p);
				pack.shelve = s;
				
				listPackage.add(pack);
			}
		}
		
		if ( listAdapter != null )
			listAdapter.notifyDataSetChanged();
		
		// hide loading
		Utils.loadAnimation(findViewById(R.id.progressLoading), R.anim.fade_out, View.GONE, 0.5f, null);
	}

	@Override
	public void show ( ){
		
		closingView = false;
		
		setVisibility( View.VISIBLE );
		
		((PlayerActivity) getContext()).storeRedeemView( 0.5f );
		
		Utils.loadAnimation(this, R.anim.push_right_in, View.VISIBLE, 0.3f, new AnywhereAnimationListener.AnywhereAnimationEvent(){
			@Override
			public void onFinish(View target) {
				
			}
		});
		
		super.show();
	}

	@Override
	public void hide ( ){
		
		if ( !closingView ){
		}
		
		// Set before the animation starts, so close taps during the slide-out are ignored.
		closingView = true;
		
		try {

			((PlayerActivity) getContext()).restoreRedeemView( 0.5f );
			
			Utils.loadAnimation(this, R.anim.push_right_out, View.GONE, 0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent(){
				@Override
				public void onFinish(View target) {

					// Children are removed only when the slide-out ends, and then postHide runs.
					clearView();
					
					postHide();
				}
			});
			
		} catch ( Exception e )
		{}
		
		super.hide();
	}
	
	public void clearView ( ){
		
		removeAllViews();
	}
	
	// package adapter object
	class PackageInfo {
		
		/**
		 * The sub item itself; its package_code is what a row click sends to the activity.
		 */
		public JSONWrapper 	info;
		/**
		 * Parent shelf, used as the image source when the sub item has no image.
		 */
		public JSONWrapper 	shelve;
	}
	
	// data adapter for list view
	public class PackageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listPackage.size();
		}

		@Override
		public Object getItem(int index) {
			return "";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			
			// Fonts are set only on newly inflated rows; recycled rows keep theirs.
			if ( rowView == null ){
				
				if ( Utils.isPhone() ){
					rowView = View.inflate(getContext(), R.layout.row_package, null);
				}
				else{
					rowView = View.inflate(getContext(), R.layout.row_package_tablet, null);
				}
				
				Utils.setFont ( rowView.findViewById(R.id.textProgramTitle), ShareData.getFontBold(), 24, 26 );
				Utils.setFont ( rowView.findViewById(R.id.textProgramDescription), ShareData.getFontLight(), 18, 20 );
				Utils.setFont ( rowView.findViewById(R.id.textBuyLabel), ShareData.getFontLight(), 16, 20 );
			}
			
			PackageInfo pack = listPackage.get(position);
			
			if ( pack != null ){
			
				JSONWrapper packInfo = pack.info;
				JSONWrapper packShelve = pack.shelve;
				
				// string format.
				String label = ShareData.resource().getString( "redeem_value_row_buylabel", ShareData.getSetting().getGeneralLanguage() );
				String sub = ShareData.resource().getString( "redeem_value_row_sub", ShareData.getSetting().getGeneralLanguage() );

				String name = packInfo.getString("name", ShareData.getSetting().getGeneralLanguage());
				// The first %@ takes the package name in bold. quoteReplacement keeps any $ or \
				// in the name literal, because replaceFirst treats them as group references.
				sub = sub.replaceFirst("%@", Matcher.quoteReplacement("<b>" + name + "</b>"));
				// Any other %@ takes the price as a whole number: 'Get %@ for %@' with name Gold
				// and price 50 gives 'Get <b>Gold</b> for 50', not the header's 50.00.
				sub = sub.replace("%@", "" + RedeemValueView.this.price );
				
				((TextView)rowView.findViewById(R.id.textProgramTitle)).setText(name);
				((TextView)rowView.findViewById(R.id.textProgramDescription)).setText(Html.fromHtml(sub));
				((TextView)rowView.findViewById(R.id.textBuyLabel)).setText(label);
				
				AnywhereImageView img = (AnywhereImageView)rowView.findViewById(R.id.imageThumb);
				
				// load image from package object or shelve object.
				String url = Utils.GetLibraryImageUrl( packInfo, true, false, false); 
				// When the package gives no URL, the shelf image is tried with different flags.
				if ( url.isEmpty() ){
					url = Utils.GetLibraryImageUrl( packShelve, false, false, true);
				}
				// With no URL from either source, the loading placeholder shows and the thumbnail
				// is hidden.
				if ( url.isEmpty() ){
					rowView.findViewById(R.id.imageLoading).setVisibility(View.VISIBLE);
					img.setVisibility(View.GONE);
				}
				else{
					rowView.findViewById(R.id.imageLoading).setVisibility(View.GONE);
					img.setVisibility(View.VISIBLE);
				}
				
				ShareData.LoadImage(url, img);
			}
			
			return rowView;
		}
	}
}
