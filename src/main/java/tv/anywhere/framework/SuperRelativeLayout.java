/*
 * Base layout that keeps an opening flag, set by show and cleared by hide, and remembers the
 * container given to SetContainer. postHide forwards to that container's OnHideComplete so it can
 * tear down this view; without a container it does nothing.
 */
package tv.anywhere.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SuperRelativeLayout extends RelativeLayout 
{
	public boolean opening = false;
	SuperRelativeContainerView parentContainer = null;
	
	public SuperRelativeLayout(Context context) {
		super(context);
	}

	public SuperRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuperRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    public void show()
    {
    	opening = true;
    } 

    public void hide()
    {
    	opening = false;
    } 
 
    public void postHide()
    {
    	if(parentContainer!=null)
    	{
    		parentContainer.OnHideComplete(this);
    	}
    } 
    
    /**
     * Left empty here so subclasses can override it.
     */
    public void updateOpening()
    {
    } 
    
    public boolean isOpening()
    {
    	return opening;
    }
    
    public void SetContainer(SuperRelativeContainerView parent)
    {
    	parentContainer = parent;
    }
}
