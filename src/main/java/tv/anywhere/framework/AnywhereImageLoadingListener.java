package tv.anywhere.framework;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Keeps the last bitmap a Universal Image Loader load delivered, shows it on the bound ImageView
 * and asks an optional view to redraw. Views that paint the bitmaps themselves read them back
 * through getLoadedBitmap.
 */
public class AnywhereImageLoadingListener extends SimpleImageLoadingListener
{
	private ImageView mBindImageView = null;
	private View mInvalidateView = null;
	private Bitmap mLoadedBitmap = null;

	public void setBindImageView(ImageView view)
	{
		mBindImageView = view;
	}

	public ImageView getBindImageView()
	{
		return mBindImageView;
	}

	/**
	 * The view is redrawn each time a bitmap arrives.
	 */
	public void setInvalidateViewOnLoaded(View view)
	{
		mInvalidateView = view;
	}

	/**
	 * Null until a load completes. A new load on the same listener keeps the old bitmap until its
	 * own arrives.
	 */
	public Bitmap getLoadedBitmap()
	{
		return mLoadedBitmap;
	}

	/**
	 * Drops the bitmap and both views. The bitmap is not recycled, since the loader's memory cache
	 * may still hand it out.
	 */
	public void Destroy()
	{
		mBindImageView = null;
		mInvalidateView = null;
		mLoadedBitmap = null;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{
		mLoadedBitmap = loadedImage;
		// displayImage has already shown the bitmap on its own view; a load without a view, or
		// into another one, still reaches the bound view here.
		if (mBindImageView != null && mBindImageView != view)
			mBindImageView.setImageBitmap(loadedImage);
		if (mInvalidateView != null)
			mInvalidateView.postInvalidate();
	}
}
