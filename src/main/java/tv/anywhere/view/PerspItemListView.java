/*
 * Draws a horizontal strip or a grid of items, each as a stack of up to six inset layers that
 * shift toward a center point, for perspective. Only items inside the current render window are
 * drawn. Initial must run first, because it builds the per-item lists every other per-item call
 * indexes. It also starts two 50 ms loops: one raises each loaded image's alpha, the other moves
 * each item's push inset toward queued targets. LoadItemImage feeds images through per-item
 * listeners that onDraw reads. SetRenderPosX and SetRenderPosY move the window, and onDraw records
 * the drawn indexes and per-layer rectangles for hit testing.
 */
package tv.anywhere.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereImageLoadingListener;
import tv.anywhere.framework.Utils;

public class PerspItemListView extends RelativeLayout {
	
	/**
	 * Placeholder modes: NOBG stretches the bitmap alone, CENTER fills the background color and
	 * centers the bitmap on layer 0 only, and STRETCH fills then stretches. The value -1 set by
	 * Initial turns placeholders off, since onDraw only uses them when the mode is 0 or more.
	 */
	public static final int PLACEHOLDER_MODE_NOBG = 0;
	public static final int PLACEHOLDER_MODE_CENTER = 1;
	public static final int PLACEHOLDER_MODE_STRETCH = 2;
	
    /**
     * Caps SetItemLayerCount and sizes each item's rect list; the color switches in onDraw cover
     * layers 0 to 5 to match.
     */
    public static final int mMaxLayerCount = 6;

    protected Boolean mInitial = false;
    protected int[] mArrayItemLayerCount = null;
    protected int[] mArrayItemPushLength = null;
    protected Boolean[] mArrayItemDrawStroke = null;
    /**
     * A two-slot queue per item for the push loop; null means no target is pending in that slot.
     */
    protected ArrayList<Integer> mArrayItemPushLengthTarget = null;
    protected ArrayList<Integer> mArrayItemPushLengthTargetNext = null;
    
    protected int mItemCount = 0;
    protected int mItemWidth = 0;
    protected int mItemHeight = 0;
    
    /**
     * The visible window in content coordinates: left and top come from SetRenderPosX and
     * SetRenderPosY, while right and bottom come from the scope or the measured view size.
     */
    protected int mRenderEdgeLeft = 0;
    protected int mRenderEdgeRight = 0;
    protected int mRenderEdgeTop = 0;
    protected int mRenderEdgeBottom = 0;
    /**
     * A positive scope fixes the window size instead of the view size, and also stops onDraw from
     * subtracting the render edge from item positions.
     */
    protected int mRenderScopeW = 0;
    protected int mRenderScopeH = 0;
    /**
     * mImageSize is the side of the scaled copy cached for non-zoom upper layers; mImage0Size is
     * the side of the ImageView that LoadItemImage creates.
     */
    protected int mImageSize = 100;
    protected int mImage0Size = 250;
    
    protected int mItemGapW = 100;
    protected int mItemGapH = 100;
    /**
     * Content offset before the first column and the first row.
     */
    protected int mRenderGapLeft = 0;
    protected int mRenderGapTop = 0;
    
    protected int mPlaceHolderMode = -1;
    protected int mPlaceHolderBGColor = 0;
    protected Point mPlaceHolderSize = new Point();
    
    /**
     * Zero or less lays items out in one horizontal row; a positive value wraps them into rows of
     * that many.
     */
    protected int mItemLimitPerRow = 0;
    /**
     * onDraw loops layers from this count down, and it only ever grows, through SetItemLayerCount.
     */
    protected int mHighestLayerCount = 1;
    
    /**
     * Fade duration: the fade loop adds 255/(20*mFadeTime) per 50 ms tick, so with 1.0 the step is
     * 12 and full alpha takes 22 ticks, about 1.1 s.
     */
    protected float mLayerGap = 2;
    protected float mFadeTime = 0;
    
    protected Bitmap mPlaceHolder = null;
    /**
     * Point the layers lean toward; onDraw measures each item center's offset from it.
     */
    protected Point mCenterPt = null;
    
    protected ArrayList<AnywhereImageLoadingListener> mArrayImgLtn = null;
    /**
     * Per item, one destination Rect per layer; each stays null until that layer is first drawn,
     * then is reused.
     */
    protected ArrayList<ArrayList<Rect>> mArArItemRect = null;
    /**
     * Indexes drawn by the latest onDraw, refilled on each draw.
     */
    protected ArrayList<Integer> mArrayRenderingItemIndex = null;
    /**
     * Per-item fade alpha from 0 to 255; it starts at 0 and only the fade loop raises it.
     */
    protected ArrayList<Integer> mArrayAlpha = null;
    /**
     * A resource bitmap set here takes precedence over the loaded image for that item in onDraw.
     */
    protected ArrayList<Bitmap>	mArrayRscBitmap = null;
    protected ArrayList<Bitmap>	mArrayResizedBitmap = null;
    
    private Runnable threadPush = null;
    private Runnable threadFade = null;
    
	public PerspItemListView(Context context) {
		super(context);
		
	}
	
	public PerspItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public PerspItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }
	
	/**
	 * Runs only once until Clear, guarded by mInitial. All per-item arrays get nItemCount slots, so
	 * item indexes passed to the other methods must be below that count.
	 */
	public void Initial(int nItemCount, int nItemWidth, int nItemHeight) {
		
		if (!mInitial) {
			
			// Placeholder settings are reset so a new Initial after Clear starts with placeholders
			// off.
			mPlaceHolderMode = -1;
			mPlaceHolderBGColor = 0;
			mPlaceHolderSize = new Point();
			
			mItemCount = nItemCount;
			mItemWidth = nItemWidth;
			mItemHeight = nItemHeight;
			
			mFadeTime = 0;
			mHighestLayerCount = 1;
			
			mCenterPt = new Point(0, 0);
			mArrayItemLayerCount = new int[nItemCount];
			mArrayItemPushLength = new int[nItemCount];
			mArrayItemPushLengthTarget = new ArrayList<Integer>();
			mArrayItemPushLengthTargetNext = new ArrayList<Integer>();
			mArrayItemDrawStroke = new Boolean[nItemCount];
			mArrayImgLtn = new ArrayList<AnywhereImageLoadingListener>();
			mArrayAlpha = new ArrayList<Integer>();
			mArrayRscBitmap = new ArrayList<Bitmap>();
			mArrayResizedBitmap = new ArrayList<Bitmap>();
			mArArItemRect = new ArrayList<ArrayList<Rect>>();
			mArrayRenderingItemIndex = new ArrayList<Integer>();
			
			for (int i=0; i<mItemCount; i++) {
				// Each item gets its own listener bound to this view; onDraw and the fade loop
				// read its loaded bitmap.
				mArrayImgLtn.add(new AnywhereImageLoadingListener());
				mArrayImgLtn.get(i).setInvalidateViewOnLoaded(this);
				mArrayAlpha.add(0);
				mArrayRscBitmap.add(null);
				mArrayResizedBitmap.add(null);

				ArrayList<Rect> arRect = new ArrayList<Rect>();
				
				for (int j=0; j<mMaxLayerCount; j++) {
					arRect.add(null);
				}
				
				mArArItemRect.add(arRect);
				mArrayItemLayerCount[i] = 1;
				mArrayItemPushLength[i] = 0;
				mArrayItemPushLengthTarget.add(null);
				mArrayItemPushLengthTargetNext.add(null);
				mArrayItemDrawStroke[i] = false;
			}
		
			// A background also keeps the layout from skipping its own drawing, which onDraw
			// depends on.
			setBackgroundColor (255);
			
			// Reposts itself every 50 ms while threadFade is non-null. For each item whose bitmap
			// has loaded, it raises the alpha or sets it straight to 255 when mFadeTime is zero or
			// less, and clamps at 255.
			threadFade = new Runnable() {
				public void run() {
					if (threadFade != null) {
						if (mArrayImgLtn == null) {
							postDelayed(threadFade, 50);
						} else {
							Boolean bInv = false;
							
							for (int i=0; i<mArrayImgLtn.size(); i++) {
								if (mArrayImgLtn.get(i).getLoadedBitmap() != null) {
									Integer alpha = mArrayAlpha.get(i);
									if (alpha != null) {
										if (alpha > 255) {
											mArrayAlpha.set(i, 255);
										} else {
											if (mFadeTime<=0) {
												mArrayAlpha.set(i, 255);
											} else {
												// Example: mFadeTime 2 gives (int)(255/40), a step
												// of 6 per tick.
												alpha += (int)(255/(20*mFadeTime));
												mArrayAlpha.set(i, alpha);
											}
											if (alpha >= 255) {
												mArrayAlpha.set(i, 255);
											}
											bInv = true;
										}
									}
								}
							}
							
							if (bInv) {
								invalidate();
							}
							
							postDelayed(threadFade, 50);
						}
					}
				}
			};
					
			// Starts the first tick; each later tick is posted by the runnable itself.
			postDelayed(threadFade, 50);
					
			// Push loop: moves each item's push length toward its target, 11 per tick when growing
			// and 5 per tick when shrinking. It snaps to the target, then promotes the queued next
			// target; a target already reached is promoted at once.
			threadPush = new Runnable() {
				public void run() {
					if (threadPush != null) {
						// With no items the loop keeps polling without touching the lists.
						if (mArrayItemPushLength.length<=0) {
							postDelayed(threadPush, 50);
						} else {
							for (int i=0; i<mArrayItemPushLength.length; i++) {
								if (mArrayItemPushLengthTarget.get(i) != null) {
									if (mArrayItemPushLength[i] < mArrayItemPushLengthTarget.get(i)) {
										mArrayItemPushLength[i]++;
										mArrayItemPushLength[i] += 10;
										if (mArrayItemPushLength[i] >= mArrayItemPushLengthTarget.get(i)) {
											mArrayItemPushLength[i] = mArrayItemPushLengthTarget.get(i);
											mArrayItemPushLengthTarget.set(i, mArrayItemPushLengthTargetNext.get(i));
											mArrayItemPushLengthTargetNext.set(i, null);
										}
										invalidate();
									} else if (mArrayItemPushLength[i] > mArrayItemPushLengthTarget.get(i)) {
										mArrayItemPushLength[i]--;
										mArrayItemPushLength[i] -= 4;
										if (mArrayItemPushLength[i] <= mArrayItemPushLengthTarget.get(i)) {
											mArrayItemPushLength[i] = mArrayItemPushLengthTarget.get(i);
											mArrayItemPushLengthTarget.set(i, mArrayItemPushLengthTargetNext.get(i));
											mArrayItemPushLengthTargetNext.set(i, null);
										}
										invalidate();
									} else {
										mArrayItemPushLengthTarget.set(i, mArrayItemPushLengthTargetNext.get(i));
										mArrayItemPushLengthTargetNext.set(i, null);
									}
								}
							}
							postDelayed(threadPush, 50);
						}
					}
				}
			};
			
			postDelayed(threadPush, 50);
			
			// Marks the view set up, so later Initial calls are ignored until Clear resets this
			// flag.
			mInitial = true;
		}
	}
	
	public void Clear() {
		
		// Nulling the runnables stops both loops, because each run checks its own field before
		// reposting. The ticks already posted are dropped too, so that after a new Initial they
		// cannot repost its loops a second time.
		removeCallbacks(threadPush);
		removeCallbacks(threadFade);
		threadPush = null;
		threadFade = null;
		
		// Each listener is destroyed before the list is emptied.
		if (mArrayImgLtn != null) {
			if (mArrayImgLtn.size() > 0) {
				for (AnywhereImageLoadingListener ri : mArrayImgLtn) {
					ri.Destroy();
				}
				
				mArrayImgLtn.clear();
			}
		}
		
		if (mArrayAlpha != null) {
			mArrayAlpha.clear();
		}
		
		if (mArrayRscBitmap != null) {
			// Bitmaps owned by this view are recycled, so none of them may be drawn after Clear.
			for (Bitmap ri : mArrayRscBitmap) {
				if (ri != null) {
					ri.recycle();
				}
			}
			
			mArrayRscBitmap.clear();
		}
		
		if (mArrayResizedBitmap != null) {
			for (Bitmap ri : mArrayResizedBitmap) {
				if (ri != null) {
					ri.recycle();
				}
			}
			
			mArrayResizedBitmap.clear();
		}
		
		if (mPlaceHolder != null) {
			mPlaceHolder.recycle();
			mPlaceHolder = null;
		}
		
		// The int arrays and push target lists are left in place; the next Initial replaces them.
		mArrayImgLtn = null;
		mArrayAlpha = null;
		mArrayRscBitmap = null;
		mArrayResizedBitmap = null;
		mArArItemRect = null;
		mArrayRenderingItemIndex = null;
		mInitial = false;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		
		int nStartRenderIndex;
		int nEndRenderIndex;
		
		// Works out the range of item indexes inside the render window. A single row uses columns
		// and widens the window by Utils.getPixel(50) on each side; a grid uses whole rows.
		if (mItemLimitPerRow <= 0) {
			int nRenderEdgeLeft = mRenderEdgeLeft - (int)Utils.getPixel(50.0f);
			int nRenderEdgeRight = mRenderEdgeRight + (int)Utils.getPixel(50.0f);
		
			nStartRenderIndex = (nRenderEdgeLeft-mRenderGapLeft) / (mItemWidth+mItemGapW);
			nEndRenderIndex = (nRenderEdgeRight-mRenderGapLeft+mItemGapW) / (mItemWidth+mItemGapW);
		} else {
			// Example: top edge 0, gap top 0, height 200, row gap 100 and bottom edge 900 give
			// rows 0 to (900+100)/300 = 3, and with 4 per row the range is 0 to 16 before
			// clamping.
			int nStartRow = (mRenderEdgeTop-mRenderGapTop) / (mItemHeight+mItemGapH);
			int nEndRow = (mRenderEdgeBottom-mRenderGapTop+mItemGapH) / (mItemHeight+mItemGapH);
			
			nStartRenderIndex = nStartRow * mItemLimitPerRow;
			nEndRenderIndex = (nEndRow+1) * mItemLimitPerRow;
		}

		if(nStartRenderIndex<0) {
			nStartRenderIndex = 0;
		}
		
		// With zero items the end becomes -1, so the loops below draw nothing.
		if(nEndRenderIndex>=mItemCount) {
			nEndRenderIndex = mItemCount-1;
		}
		
		// Draws from the highest layer down, so layer 0 is painted last and sits on top.
		for(int nLayer=mHighestLayerCount-1; nLayer>=0; nLayer--) {
			Paint paint = Utils.applyGrayscale(new Paint());
			Paint paintBitmap = Utils.applyGrayscale(new Paint());
			Paint paintStroke = Utils.applyGrayscale(new Paint());
			
			paintStroke.setStyle(Paint.Style.STROKE);
			paintStroke.setStrokeWidth((int)Utils.getPixel(0.3f));
			paintStroke.setColor(0xFFFFFFFF);
			
			// Flat fill used when an item has no image and no placeholder; it gets lighter as the
			// layer goes deeper.
			switch(nLayer) {
				case 0:
					paint.setColor(0xFF333333);
					break;
				case 1:
					paint.setColor(0xFF555555);
					break;
				case 2:
					paint.setColor(0xFF777777);
					break;
				case 3:
					paint.setColor(0xFF999999);
					break;
				case 4:
					paint.setColor(0xFFBBBBBB);
					break;
				case 5:
					paint.setColor(0xFFDDDDDD);
					break;
			}
			
			// White overlay drawn over each image; it is transparent on layer 0 and more opaque on
			// deeper layers, washing them out.
			switch(nLayer) {
				case 0:
					paintBitmap.setColor(0x00FFFFFF);
					break;
				case 1:
					paintBitmap.setColor(0x5fFFFFFF);
					break;
				case 2:
					paintBitmap.setColor(0x7fFFFFFF);
					break;
				case 3:
					paintBitmap.setColor(0x9fFFFFFF);
					break;
				case 4:
					paintBitmap.setColor(0xbfFFFFFF);
					break;
				case 5:
					paintBitmap.setColor(0xc3FFFFFF);
					break;
			}
						
			// Each layer is inset on every side by 2% of the item width per layer: width 200 gives
			// 4 px per layer, so layer 3 is inset by 12.
			float fLayerGap = (float)mItemWidth * 0.02f;
			
			int nSumSpaceX = (int)(fLayerGap*nLayer);
			int nSumSpaceY = nSumSpaceX;
			
			for (int i=nStartRenderIndex; i<=nEndRenderIndex; i++) {
				if (mArrayItemLayerCount[i] > nLayer) {
					// The push length insets the drawn rectangle on every side, but not the stored
					// destination rect.
					int nSpecialGapW = mArrayItemPushLength[i];
					int nSpecialGapH = mArrayItemPushLength[i];
					
					int nItemWidth = mItemWidth;
					int nItemHeight = mItemHeight;
					
					int iCal = 0;
					int nRowStartY = 0;
					
					// In a grid the column is the index modulo the limit and the row is the index
					// divided by it.
					if (mItemLimitPerRow > 0) {
						iCal = i % mItemLimitPerRow;
						nRowStartY = (mItemHeight+mItemGapH)*(i/mItemLimitPerRow);
					} else {
						iCal = i;
					}

					if (mItemCount == 1) {
						
					}
					
					float nPosX = nItemWidth*iCal+mItemGapW*iCal+mRenderGapLeft;
					float nPosY = mRenderGapTop+nRowStartY;
					
					float fDifX = nPosX;
					float fDifY = nPosY;
								
					// Vector from the item's center to mCenterPt; without a center point the raw
					// position is used instead.
					if (mCenterPt != null) {
						fDifX = mCenterPt.x - (nPosX+nItemWidth/2);
						fDifY = mCenterPt.y - (nPosY+nItemHeight/2);
					}
					
					float fDevX = 0;
					float fDevY = 0;
					
					// Deeper layers divide by smaller numbers and so shift further toward the
					// center point. Example: fDifX 300 on layer 1 divides by 50*0.6 = 30 for 10
					// px, and on layer 2 by 15 for 20 px. Layer 0 divides the offset by a scaled
					// copy of itself, so it moves only by a fixed small amount.
					switch(nLayer) {
						case 0:
							fDevX = fDifX;
							fDevY = fDifY;
							break;
						case 1:
							fDevX = 50;
							fDevY = 50;
							break;
						case 2:
							fDevX = 25;
							fDevY = 25;
							break;
						case 3:
							fDevX = 17.5f;
							fDevY = 17.5f;
							break;
						case 4:
							fDevX = 12.8f;
							fDevY = 12.8f;
							break;
						case 5:
							fDevX = 10.2f;
							fDevY = 10.2f;
							break;
					}
					
					fDevX *= 0.6f;
					fDevY *= (1.2f*Utils.getPixel(1));
								
					float fDivideX = 0;
					float fDivideY = 0;
					
					if (fDevX != 0) {
						fDivideX = fDifX / fDevX;
					}
					
					if (fDevY != 0) {
						fDivideY = fDifY / fDevY;
					}
					
					// Without a scope, content coordinates become view coordinates by subtracting
					// the render edge; with a scope the edge is not subtracted.
					if (mRenderScopeW <= 0) {
						nPosX += (fDivideX - mRenderEdgeLeft);
					} else {
						nPosX += fDivideX;
					}
					
					if (mRenderScopeH <= 0) {
						nPosY += (fDivideY - mRenderEdgeTop);
					} else {
						nPosY += fDivideY;
					}
					
					// bZoom alternates with the parity of layer plus index. Layer 0 and zoom
					// layers use the full loaded bitmap; other layers use the copy scaled to
					// mImageSize, made once and cached.
					Boolean bZoom = ((nLayer+i)%2 != 0);
					Bitmap mBitmap = null;
					
					if (nLayer == 0) {
						mBitmap = mArrayImgLtn.get(i).getLoadedBitmap();
					} else if (bZoom && mArrayImgLtn.get(i).getLoadedBitmap() != null) {
						mBitmap = mArrayImgLtn.get(i).getLoadedBitmap();
					} else if (mArrayResizedBitmap.get(i) != null) {
						mBitmap = mArrayResizedBitmap.get(i);
					} else if (mArrayImgLtn.get(i).getLoadedBitmap() != null) {
						mBitmap = Bitmap.createScaledBitmap(mArrayImgLtn.get(i).getLoadedBitmap(), mImageSize, mImageSize, false);
						mArrayResizedBitmap.set(i, mBitmap);
					}
					
					Rect bitmapRect = new Rect();
					Rect drawingRect = new Rect();
					Rect destinationRect = null;
					
					// Rects are kept and updated in place, so a Rect returned by GetItemRect
					// follows later draws.
					if (mArArItemRect.get(i).get(nLayer) == null) {
						mArArItemRect.get(i).set(nLayer, new Rect());
						destinationRect = mArArItemRect.get(i).get(nLayer);
					} else {
						destinationRect = mArArItemRect.get(i).get(nLayer);
					}
					
					// bitmapRect is all zeros, so this is the layer rect inset by nSumSpaceX and
					// nSumSpaceY, without the push.
					destinationRect.set((int)(nSumSpaceX+bitmapRect.left+nPosX), (int)(nSumSpaceY+bitmapRect.top+nPosY), (int)(nItemWidth-(nSumSpaceX+bitmapRect.left)+nPosX), (int)(nItemHeight-(nSumSpaceY+bitmapRect.top)+nPosY));
					
					// Example: width 200, layer 1 (inset 4) and push 10 give left nPosX+14 and
					// right nPosX+186.
					drawingRect.set((int)(nSumSpaceX+nSpecialGapW+nPosX), (int)(nSumSpaceY+nSpecialGapH+nPosY), (int)(nItemWidth-(nSumSpaceX+nSpecialGapW)+nPosX), (int)(nItemHeight-(nSumSpaceY+nSpecialGapH)+nPosY));
					
					// The resource bitmap is drawn with no paint, so it has no fade, tint overlay
					// or stroke.
					if (mArrayRscBitmap.get(i) != null) {
						canvas.drawBitmap(mArrayRscBitmap.get(i), null, drawingRect, null);
					} else if (mBitmap != null) {
												
						Paint paintB;
						
						// Upper layers are rotated by (nLayer+i)*90 degrees around the drawing
						// rect's center; the translate lets the bitmap be drawn at the origin.
						if (nLayer > 0) {
							
							float fPivotX = drawingRect.width();
							float fPivotY = drawingRect.height();
							fPivotX /= 2.0f;
							fPivotY /= 2.0f;
							
							fPivotX += drawingRect.left;
							fPivotY += drawingRect.top;
							
							Rect rtSrc = new Rect();
							Rect rtDes = new Rect();
							
							rtSrc.set(0,0,mBitmap.getWidth(),mBitmap.getHeight());
							rtSrc.offsetTo(0, 0);
							
							rtDes.set(drawingRect);
							rtDes.offsetTo(0, 0);
							
							if (bZoom) {
								// Zoom crops a fifth from each side: a 500 px wide bitmap keeps
								// source columns 100 to 400.
								rtSrc.left += mBitmap.getWidth()/5;
								rtSrc.right -= mBitmap.getWidth()/5;
								rtSrc.top += mBitmap.getHeight()/5;
								rtSrc.bottom -= mBitmap.getHeight()/5;
							}
							
							paintB = Utils.applyGrayscale(new Paint());
							int nAlpha = 0;
							if (mArrayAlpha.get(i) != null) {
								nAlpha = mArrayAlpha.get(i);
							}
							// While fading in, the placeholder is drawn first so it shows through
							// the partly transparent image.
							if (nAlpha < 255) {
								paintB.setAlpha(nAlpha);
								
								if (mPlaceHolderMode >= 0) {
									if (mPlaceHolder != null) {
										DrawPlaceHolder(nLayer, nSpecialGapW, nSpecialGapH, canvas, drawingRect, paint, paintBitmap);
									}
								}
							}
							
							canvas.save();

							canvas.rotate((nLayer+i)*90, fPivotX, fPivotY);
							canvas.translate(drawingRect.left, drawingRect.top);
							
							canvas.drawBitmap(mBitmap, rtSrc, rtDes, paintB);
							
							canvas.restore();
							 
						} else {
							paintB = Utils.applyGrayscale(new Paint());
							paintB.setFilterBitmap(true);
							int nAlpha = 0;
							if (mArrayAlpha.get(i) != null) {
								nAlpha = mArrayAlpha.get(i);
							}
							if (nAlpha < 255) {
								paintB.setAlpha(nAlpha);
								
								if (mPlaceHolderMode >= 0) {
									if (mPlaceHolder != null) {
										DrawPlaceHolder(nLayer, nSpecialGapW, nSpecialGapH, canvas, drawingRect, paint, paintBitmap);
									}
								}
							}
							
							canvas.drawBitmap(mBitmap, null, drawingRect, paintB);
						}

						// The layer tint goes over the image; the stroke is then drawn on top only
						// for items marked by SetItemDrawStroke.
						canvas.drawRect(drawingRect, paintBitmap);
						
						if (mArrayItemDrawStroke[i]) {
							canvas.drawRect(drawingRect, paintStroke);
						}
						
					} else {
						// No image yet: a placeholder when one is configured, otherwise the flat
						// layer color.
						if (mPlaceHolderMode >= 0 && mPlaceHolder != null) {
							DrawPlaceHolder(nLayer, nSpecialGapW, nSpecialGapH, canvas, drawingRect, paint, paintBitmap);
						} else {
							canvas.drawRect(drawingRect, paint);
						}
					}
				}
			}
		}
		
		// Recorded after drawing, so GetRenderingItemIndex reflects the range of the latest draw.
		mArrayRenderingItemIndex.clear();
		
		for (int i=nStartRenderIndex; i<=nEndRenderIndex; i++) {
			mArrayRenderingItemIndex.add(i);
		}
		
		super.onDraw(canvas);
	}

	/**
	 * CENTER and STRETCH set the passed layer paint to the background color, and onDraw keeps
	 * using that paint for the rest of the layer's items.
	 */
	private void DrawPlaceHolder(int nLayer, int nSpecialGapW, int nSpecialGapH, Canvas canvas, Rect drawingRect, Paint paintPlaceHoderBG, Paint paintBitmap) {
		switch(mPlaceHolderMode) {
		case PLACEHOLDER_MODE_NOBG:
			canvas.drawBitmap(mPlaceHolder, null, drawingRect, null);
			canvas.drawRect(drawingRect, paintBitmap);
			break;
		case PLACEHOLDER_MODE_CENTER:
			paintPlaceHoderBG.setColor(mPlaceHolderBGColor);
			canvas.drawRect(drawingRect, paintPlaceHoderBG);
			
			if (nLayer == 0) {
				int nW = -1;
				int nH = -1;
				
				// A size of 0 uses the bitmap's own pixel size; a positive size is converted with
				// Utils.getPixel; a negative one follows the other side at the bitmap's aspect ratio.
				if (mPlaceHolderSize.x == 0) {
					nW = mPlaceHolder.getWidth();
				} else if (mPlaceHolderSize.x > 0) {
					nW = (int)Utils.getPixel(mPlaceHolderSize.x);
				}
				
				if (mPlaceHolderSize.y == 0) {
					nH = mPlaceHolder.getHeight();
				} else if (mPlaceHolderSize.y > 0) {
					nH = (int)Utils.getPixel(mPlaceHolderSize.y);
				}
				
				// A negative side follows the other side at the bitmap's aspect ratio: a 100x50
				// bitmap with a height of 80 gets a width of 100*80/50 = 160. If neither side is
				// positive, the raw sizes are used as given.
				if (nW < 0 || nH < 0) {
					if (nH > 0) {
						nW = mPlaceHolder.getWidth() * nH / mPlaceHolder.getHeight();
					} else if (nW > 0) {
						nH = mPlaceHolder.getHeight() * nW / mPlaceHolder.getWidth();
					} else {
						nW = mPlaceHolderSize.x;
						nH = mPlaceHolderSize.y;
					}
				}
				
				// Shrinks the icon by the push on both sides, so it follows the pushed rect.
				nW -= (nSpecialGapW*2);
				nH -= (nSpecialGapH*2);
				
				Rect rtCenter = new Rect();
				// Centers the icon: a 200 px drawing rect with nW 80 gives left +60 and right -60.
				rtCenter.set(drawingRect.left+(drawingRect.width()-nW)/2, drawingRect.top+(drawingRect.height()-nH)/2, drawingRect.right-(drawingRect.width()-nW)/2, drawingRect.bottom-(drawingRect.height()-nH)/2);
				
				canvas.drawBitmap(mPlaceHolder, null, rtCenter, null);
				canvas.drawRect(rtCenter, paintBitmap);
			}
			break;
		case PLACEHOLDER_MODE_STRETCH:
			paintPlaceHoderBG.setColor(mPlaceHolderBGColor);
			canvas.drawRect(drawingRect, paintPlaceHoderBG);
			canvas.drawBitmap(mPlaceHolder, null, drawingRect, null);
			canvas.drawRect(drawingRect, paintBitmap);
			break;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Right and bottom edges come from the measured size unless a scope is set.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (mRenderScopeW <= 0) {
			mRenderEdgeRight = mRenderEdgeLeft + MeasureSpec.getSize(widthMeasureSpec);
		} else {
			mRenderEdgeRight = mRenderScopeW + mRenderEdgeLeft;
		}
		
		if (mRenderScopeH <= 0) {
			mRenderEdgeBottom = mRenderEdgeTop + MeasureSpec.getSize(heightMeasureSpec);
		} else {
			mRenderEdgeBottom = mRenderScopeH + mRenderEdgeTop;
		}
	}
	
	public void SetImageSize(int nImageSize, int nImage0Size) {
		mImageSize = nImageSize;
		mImage0Size = nImage0Size;
	}
	
	public void LoadItemImage(int nItemIndex, String url) {
		// The ImageView, sized mImage0Size with center crop, is handed to the listener as the load
		// target; onDraw then reads the bitmap back from the listener.
		ImageView imv = new ImageView(getContext());
		imv.setLayoutParams(new LayoutParams(mImage0Size, mImage0Size));
		imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mArrayImgLtn.get(nItemIndex).setBindImageView(imv);
		ShareData.LoadImage(url, mArrayImgLtn.get(nItemIndex).getBindImageView(), mArrayImgLtn.get(nItemIndex));
	}
	
	/**
	 * Queues a push target. An empty current slot takes the value; otherwise an empty next slot
	 * takes it. When both are full, next replaces current and the new value becomes next. Example:
	 * with current 20 and next 0, pushing 30 leaves current 0 and next 30.
	 */
	public void PushItem(int nItemIndex, int nPos) {
		if (mArrayItemPushLengthTarget.get(nItemIndex) == null) {
			mArrayItemPushLengthTarget.set(nItemIndex, nPos);
		} else {
			if (mArrayItemPushLengthTargetNext.get(nItemIndex) == null) {
				mArrayItemPushLengthTargetNext.set(nItemIndex, nPos);
			} else {
				mArrayItemPushLengthTarget.set(nItemIndex, mArrayItemPushLengthTargetNext.get(nItemIndex));
				mArrayItemPushLengthTargetNext.set(nItemIndex, nPos);
			}
		}
	}
	
	public void PushAllItem(int nPos) {
		// The push array has one slot per item, so every item gets the target.
		for (int i=0; i<mArrayItemPushLength.length; i++) {
			PushItem(i, nPos);
		}
	}
	
	public void SetPlaceHolderBitmapFromResource(int nMode, int nResID, int nBGColor, int nFixW, int nFixH) {
		// nFixW and nFixH follow the size rules in DrawPlaceHolder; the bitmap is recycled by
		// Clear.
		mPlaceHolderMode = nMode;
		mPlaceHolder = BitmapFactory.decodeResource(this.getResources(), nResID);
		mPlaceHolderBGColor = nBGColor;
		mPlaceHolderSize.x = nFixW;
		mPlaceHolderSize.y = nFixH;
	}
	
	public void SetBitmapFromResource(int nItemIndex, int nResID) {
		// Overrides that item's loaded image in onDraw from the next draw on.
		mArrayRscBitmap.set(nItemIndex, BitmapFactory.decodeResource(this.getResources(), nResID));
	}
	
	public void SetItemLimitPerRow(int nNum) {
		mItemLimitPerRow = nNum;
	}
	
	public void SetItemGapW(int nGap) {
		mItemGapW = nGap;
	}
	
	public void SetItemGapH(int nGap) {
		mItemGapH = nGap;
	}
	
	public void SetRenderStartPos(int nLeftGap, int nTopGap) {
		mRenderGapLeft = nLeftGap;
		mRenderGapTop = nTopGap;
	}
	
	public void SetRenderPosX(int nPosX, Point centerPos) {
		if (centerPos == null) {
			if (mCenterPt != null) {
				// With no new center, the center moves by the same scroll delta, so it stays fixed
				// within the window: edge 0 to 300 moves x from 540 to 840.
				mCenterPt.x += nPosX - mRenderEdgeLeft;
			}
		} else {
			// The Point is held by reference, so later changes to it by the caller move the center
			// too.
			mCenterPt = centerPos;
		}
		
		mRenderEdgeLeft = nPosX;
		
		if (mRenderScopeW <= 0) {
			// Without a scope, the right edge uses the current view width.
			mRenderEdgeRight = mRenderEdgeLeft + getWidth();
		} else {
			mRenderEdgeRight = mRenderEdgeLeft + mRenderScopeW;
		}
	}
	
	public void SetRenderPosY(int nPosY, Point centerPos) {
		if (centerPos == null) {
			if (mCenterPt != null) {
				mCenterPt.y += nPosY - mRenderEdgeTop;
			}
		} else {
			mCenterPt = centerPos;
		}
		
		mRenderEdgeTop = nPosY;
		
		if (mRenderScopeH <= 0) {
			mRenderEdgeBottom = mRenderEdgeTop + getHeight();
		} else {
			mRenderEdgeBottom = mRenderEdgeTop + mRenderScopeH;
		}
	}
	
	public void SetCenterPos(Point centerPos) {
		mCenterPt = centerPos;
	}
	
	public void SetRenderScopeW(int nScopeW) {
		mRenderScopeW = nScopeW;
		mRenderEdgeRight = mRenderEdgeLeft + mRenderScopeW;
	}
	
	public void SetRenderScopeH(int nScopeH) {
		mRenderScopeH = nScopeH;
		mRenderEdgeBottom = mRenderEdgeTop + mRenderScopeH;
	}
	
	public void SetItemLayerCount(int nItemIndex, int nLayerCount) {
		
		// Only the upper bound is clamped, to the six layers the rect lists and switches cover.
		if (nLayerCount > PerspItemListView.mMaxLayerCount) {
			nLayerCount = PerspItemListView.mMaxLayerCount;
		}
		
		mArrayItemLayerCount[nItemIndex] = nLayerCount;
		
		// mHighestLayerCount only rises, so lowering every item's count still runs onDraw over the
		// old highest layer.
		if (nLayerCount > mHighestLayerCount) {
			mHighestLayerCount = nLayerCount;
		}
	}
	
	public void SetItemDrawStroke(int nItemIndex, Boolean bDraw) {
		
		mArrayItemDrawStroke[nItemIndex] = bDraw;
	}
	
	public void SetAllItemLayerCount(int nLayerCount) {
		for (int i=0; i<mArrayItemLayerCount.length; i++) {
			SetItemLayerCount(i, nLayerCount);
		}
	}
	
	public void SetFadeTime(float nFadeTime) {
		mFadeTime = nFadeTime;
	}
	
	public int GetSumWidth() {
		// Example: gap left 0, 5 items of width 200 and gap 100 give 1000 + 400 = 1400.
		return mRenderGapLeft+mItemWidth*mItemCount+mItemGapW*(mItemCount-1);
	}
	
	public int GetSumHeight() {
		// Divides by mItemLimitPerRow, so it needs a positive limit. Example: 10 items, 4 per row
		// give 9/4+1 = 3 rows, and with height 200 and gap 100 the result is 900 plus the gap top.
		// A gap is counted after every row, including the last.
		int nRow = ((mItemCount-1)/mItemLimitPerRow) + 1;
		
		return mRenderGapTop+mItemHeight*nRow+mItemGapH*nRow;
	}
	
	public ArrayList<Integer> GetRenderingItemIndex() {
		// Returns the live list, which the next onDraw refills.
		return mArrayRenderingItemIndex;
	}
	
	public Rect GetItemRect(int nItemIndex, int nLayer) {
		// Returns null for a layer that has not been drawn yet.
		return mArArItemRect.get(nItemIndex).get(nLayer);
	}
	
	public int GetItemIntersect(Point pt) {
		
		int i;
		
		// Tests layer 0 rects in index order and returns the first hit, or -1. Items outside the
		// last drawn range keep the rect from their last draw.
		for (i=0; i<mArArItemRect.size(); i++) {
			Rect rt = mArArItemRect.get(i).get(0);
			
			if (rt != null) {
				if (rt.contains(pt.x, pt.y)) {
					return i;
				}
			}
		}
		
		i = -1;
		
		return i;
	}
	
	public int GetCountImageLoaded() {
		int nCount = 0;
		
		for (int i=0; i<mArrayImgLtn.size(); i++) {
			AnywhereImageLoadingListener imv = mArrayImgLtn.get(i);
			
			// Counts items whose listener already holds a bitmap.
			if (imv.getLoadedBitmap() != null) {
				nCount++;
			}
		}
		
		return nCount;
	}
	
	public int GetCountImageLoad() {
		// Equals the item count between Initial and Clear.
		return mArrayImgLtn.size();
	}
}
