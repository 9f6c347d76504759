package tv.anywhere.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView for images loaded through ShareData.LoadImage. A loaded image fades in over the fade
 * time and plays the show animation, both given in seconds. The image can be drawn zoomed about
 * the centre and clipped to rounded corners.
 */
public class AnywhereImageView extends ImageView
{
	private Bitmap mLoadedBitmap;
	private boolean mWaitImage;
	private float mFadeTime;
	private int mShowAnimRes;
	private float mShowAnimDuration;
	private float mRoundRadius;
	private float mZoom = 1f;
	private final Path mClipPath = new Path();
	private final RectF mClipRect = new RectF();

	public AnywhereImageView(Context context)
	{
		super(context);
	}

	public AnywhereImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Empties the view and cancels a pending load into it and its show animation. Fade, show
	 * animation, zoom and radius settings are kept.
	 */
	public void Clear()
	{
		mWaitImage = false;
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().cancelDisplayTask(this);
		clearAnimation();
		setImageDrawable(null);
	}

	/**
	 * Called by ShareData.LoadImage right after displayImage. A memory-cache hit has set the bitmap
	 * inside that call, and the loader then lists no loading uri for this view, so the image shows
	 * now; otherwise it shows when the loader sets the bitmap.
	 */
	public void SetLoadImage()
	{
		if (ImageLoader.getInstance().getLoadingUriForView(this) == null)
		{
			mWaitImage = false;
			startShow();
		}
		else
		{
			mWaitImage = true;
		}
	}

	/**
	 * The bitmap the loader set, or null after Clear or after any other image was set.
	 */
	public Bitmap getLoadedBitmap()
	{
		return mLoadedBitmap;
	}

	/**
	 * Seconds; 0 shows the image at once.
	 */
	public void setFadeTime(float seconds)
	{
		mFadeTime = seconds;
	}

	/**
	 * Shows a drawable resource, fading it in over fadeTime seconds, which also becomes the fade
	 * time for later loads.
	 */
	public void setImageFromResource(int resId, float fadeTime)
	{
		mFadeTime = fadeTime;
		setImageResource(resId);
		startShow();
	}

	/**
	 * Pixels; 0 draws square corners.
	 */
	public void setRoundRadius(float radius)
	{
		mRoundRadius = radius;
		invalidate();
	}

	/**
	 * An animation resource played with the fade, stretched to the given seconds. 0 plays none.
	 */
	public void setShowAnimation(int animRes, float seconds)
	{
		mShowAnimRes = animRes;
		mShowAnimDuration = seconds;
	}

	/**
	 * Scale of the drawn image about the view centre; 1 is the normal size.
	 */
	public void setZoom(float zoom)
	{
		mZoom = zoom;
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		mLoadedBitmap = null;
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		mLoadedBitmap = null;
	}

	/**
	 * The loader shows its bitmaps through this method.
	 */
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		// super goes through setImageDrawable, which clears mLoadedBitmap first.
		super.setImageBitmap(bm);
		mLoadedBitmap = bm;
		if (mWaitImage)
		{
			mWaitImage = false;
			startShow();
		}
	}

	private void startShow()
	{
		AnimationSet set = new AnimationSet(false);
		if (mFadeTime > 0)
		{
			Animation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration((long) (mFadeTime * 1000));
			set.addAnimation(fade);
		}
		if (mShowAnimRes != 0)
		{
			Animation show = AnimationUtils.loadAnimation(getContext(), mShowAnimRes);
			show.setDuration((long) (mShowAnimDuration * 1000));
			set.addAnimation(show);
		}
		if (!set.getAnimations().isEmpty())
			startAnimation(set);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int save = canvas.save();
		if (mRoundRadius > 0)
		{
			mClipRect.set(0, 0, getWidth(), getHeight());
			mClipPath.reset();
			mClipPath.addRoundRect(mClipRect, mRoundRadius, mRoundRadius, Path.Direction.CW);
			canvas.clipPath(mClipPath);
		}
		if (mZoom != 1f)
			canvas.scale(mZoom, mZoom, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
