/*
 * Shows a swipeable tutorial of three images, phone or tablet versions chosen by Utils.isPhone,
 * with a dot indicator and a close button. InitialData fills mGuideImages before the adapter is
 * built. The adapter takes that array's length as the page count and creates one HelpFragment per
 * page, putting the page position in its arguments. Each fragment asks its host activity for the
 * image id at that position, so the fragments only work inside a QuickGuideActivity. Every resume
 * sends an analytics view event for the tutorial path.
 */
package tv.obsavo.anywhere_phone;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.anywhere.framework.AnywhereImageView;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.anywhere.view.CirclePageIndicator;

public class QuickGuideActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent
{
	ViewPager mViewPager;
	HelpPagerAdapter mPagerAdapter;
	CirclePageIndicator mIndicator;
	int[] mGuideImages;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickguide);

		// A new instance always starts with mPagerAdapter null, so this setup runs on every
		// onCreate.
		if(mPagerAdapter == null)
		{
			InitialData();
			mPagerAdapter = new HelpPagerAdapter(
					getSupportFragmentManager());

			
			mViewPager = (ViewPager) findViewById(R.id.imageslide);
			mViewPager.setAdapter(mPagerAdapter);
			
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(mViewPager);
			// The dot radius of 4 and stroke of 1 go through Utils.getPixel before being applied.
			mIndicator.setRadius(Utils.getPixel(4.0F));
	        mIndicator.setStrokeWidth (Utils.getPixel(1.0F));
	        mIndicator.setStrokeColor(Color.LTGRAY);
	        // Unselected page dots are white with alpha 0xaa, the selected one uses the
	        // obsavo color.
	        mIndicator.setPageColor(0xaaffffff);
	        mIndicator.setFillColor(Utils.getResourceColor(getApplicationContext(), R.color.obsavo));
	        mIndicator.setSnap(true);
			mViewPager.setCurrentItem(0);
		}
		
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
								
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		ShareData.anywhereAnalytic.sendView("/help/tutorial");
		super.onResume();
	}

	/**
	 * Gets its position only from the arguments set in HelpPagerAdapter.getItem. Any failure here
	 * is printed and a null view is returned.
	 */
	public static class HelpFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			AnywhereImageView view = null;

			try
			{
				view = new AnywhereImageView(getActivity());
				view.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				view.setAdjustViewBounds(true);
				
				Bundle b = getArguments();
				QuickGuideActivity act = (QuickGuideActivity)getActivity();
				// The cast requires the host to be QuickGuideActivity. A position outside
				// mGuideImages throws and ends in the catch.
				int rsid = act.getImageResID(b.getInt("position"));								
				
				view.setImageFromResource(rsid, 0.2F);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}			
			return view;
		}
	}
    
    /*************************************************************************************************
	 * Adapter for ViewPager
	 *************************************************************************************************/
	public class HelpPagerAdapter extends FragmentPagerAdapter 
	{
		public HelpPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new HelpFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Reports zero pages until InitialData has filled the array.
			return mGuideImages==null? 0:mGuideImages.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}

    /**
     * Has no bounds check. Valid positions run from 0 to mGuideImages.length - 1, and getCount
     * keeps the pager within that range.
     */
    public int getImageResID(int position){
    	return mGuideImages[position];
    }
    
    public void InitialData()
	{
		if( Utils.isPhone())
		{			
			mGuideImages = new int[] {R.drawable.tutorial_1_phone
					,R.drawable.tutorial_2_phone
					,R.drawable.tutorial_3_phone};
			
		} 
		else
		{
			mGuideImages = 	new int[] {R.drawable.tutorial_1_tablet
					,R.drawable.tutorial_2_tablet
					,R.drawable.tutorial_3_tablet}; 
		}
	}
    
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
	}


}
