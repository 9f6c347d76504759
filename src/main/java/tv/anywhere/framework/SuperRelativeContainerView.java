/*
 * Hosts one SuperRelativeLayout child that fills its whole area and links the child back to itself
 * through SetContainer. When the child calls postHide, the container detaches and clears that
 * child, removes all its views, becomes GONE and then clears its own opening flag.
 */
package tv.anywhere.framework;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class SuperRelativeContainerView extends SuperRelativeLayout 
{
	private SuperRelativeLayout subView = null;
	
	public SuperRelativeContainerView(Context context) {
		super(context);
	}
	
    public void addSubView(SuperRelativeLayout v)
    {
    	subView = v;
    	subView.SetContainer(this);
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);  		
    	addView(subView,lp);
    } 

    public SuperRelativeLayout getSubView()
    {
    	return subView;
    }

	@Override    
    public void show()
    {
    	super.show();
    	setVisibility(View.VISIBLE);
		if(subView!=null)
			subView.show();
    }
    
	/**
	 * Only asks the child to hide. The container itself stays visible until the child reports back
	 * through postHide, which calls OnHideComplete.
	 */
	@Override    
    public void hide()
    {
		if(subView!=null)
			subView.hide();
    }
    
	public void OnHideComplete(View v)
	{
		if(subView!=null)
		{
			subView.removeAllViews();
			subView.SetContainer(null);
			subView  = null;
		}
		removeAllViews();
    	setVisibility(View.GONE);
    	super.hide();

		System.gc();
	}
}
