/*
 * Clips a view to a rounded rectangle or circle and draws an optional border around it, for the
 * view it is attached to. init must run first: it allocates the paint, paths, rects and radius
 * arrays, and it stores the context that every dp setter needs. onSizeChanged turns the four
 * corner radii and the stroke width into three rectangles and two radius arrays. Each setter
 * reruns onSizeChanged with the cached size and then invalidates. On each frame, preDraw saves a
 * layer and the view draws its content into it; drawPath then erases everything outside the
 * rounded shape, restores the layer and strokes the border on top.
 */
package xyz.calretra.amps.tool.widget.round;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import xyz.calretra.common.v2.dev.info.ScreenUtil;

public class RoundViewHelperImpl implements RoundViewHelper
{
    private Context mContext;
    private View mView;
    private int mWidth;
    private int mHeight;
    /**
     * mOriginRectF is the full view bounds. mRectF is inset by the whole stroke width and holds
     * the clip shape. mStrokeRectF is inset by half the stroke width, so a stroke centred on it
     * reaches exactly to the view edge.
     */
    private RectF mRectF, mStrokeRectF, mOriginRectF;
    private Paint mPaint;
    private Xfermode mXfermode;
    /**
     * Each array holds eight values, one x and y pair per corner, in the order Path.addRoundRect
     * expects: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] mRadii, mStrokeRadii;
    private float mRadiusTopLeft, mRadiusTopRight, mRadiusBottomRight, mRadiusBottomLeft;
    private float mStrokeWidth;
    private int mStrokeColor;
    private ColorStateList mStrokeColorStateList;
    private Path mPath, mTempPath;
    /**
     * Read only in onSizeChanged, so a change takes effect at the next size change or setter call.
     */
    private boolean isCircle;

    /**
     * Derives both radius arrays from the corner radii. The clip radii lose the full stroke width
     * because mRectF is inset by that much, and the stroke radii lose half of it because the
     * stroke is centred on a rect inset by half. With radius 20px and stroke 4px, the clip corner
     * is 16 and the stroke corner is 18, so both curves stay concentric with the outer edge.
     */
    private void setRadius()
    {
        float offset = mStrokeWidth;

        mRadii[0] = mRadii[1] = mRadiusTopLeft - offset;
        mRadii[2] = mRadii[3] = mRadiusTopRight - offset;
        mRadii[4] = mRadii[5] = mRadiusBottomRight - offset;
        mRadii[6] = mRadii[7] = mRadiusBottomLeft - offset;

        mStrokeRadii[0] = mStrokeRadii[1] = mRadiusTopLeft - offset / 2f;
        mStrokeRadii[2] = mStrokeRadii[3] = mRadiusTopRight - offset / 2f;
        mStrokeRadii[4] = mStrokeRadii[5] = mRadiusBottomRight - offset / 2f;
        mStrokeRadii[6] = mStrokeRadii[7] = mRadiusBottomLeft - offset / 2f;
    }

    /**
     * Must follow preDraw on the same canvas, because it restores the layer that preDraw saved.
     */
    @Override
    public void drawPath(Canvas canvas, int[] drawableState)
    {
        mPaint.reset();
        mPath.reset();

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setXfermode(mXfermode);

        mPath.addRoundRect(mRectF, mRadii, Path.Direction.CCW);

        // The full bounds minus the rounded shape leaves only the corners and the stroke band;
        // drawing that region with DST_OUT clears those pixels from the layer.
        mTempPath.reset();
        mTempPath.addRect(mOriginRectF, Path.Direction.CCW);
        mTempPath.op(mPath, Path.Op.DIFFERENCE);

        canvas.drawPath(mTempPath, mPaint);
        // The xfermode is cleared before the border is drawn so the stroke paints normally instead
        // of erasing.
        mPaint.setXfermode(null);
        // Composites the clipped layer onto the view. The border below is drawn after this call,
        // so it is not erased by the layer's clipping.
        canvas.restore();

        if (mStrokeWidth > 0)
        {
            // When a stateful color list is present, the border color follows the current drawable
            // state and falls back to the list's default color.
            if (mStrokeColorStateList != null && mStrokeColorStateList.isStateful())
            {
                mStrokeColor = mStrokeColorStateList.getColorForState(drawableState, mStrokeColorStateList.getDefaultColor());

            }

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setColor(mStrokeColor);

            mPath.reset();
            mPath.addRoundRect(mStrokeRectF, mStrokeRadii, Path.Direction.CCW);
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public void init(Context context, View view)
    {
        // A ViewGroup with no background is flagged not to draw itself; giving it a transparent
        // background lets its draw pass run, so the clipping can happen.
        if ((view instanceof ViewGroup) && view.getBackground() == null)
        {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        this.mContext = context;
        this.mView = view;

        this.mRadii = new float[8];
        this.mStrokeRadii = new float[8];

        this.mPaint = new Paint();
        this.mRectF = new RectF();
        this.mStrokeRectF = new RectF();
        this.mOriginRectF = new RectF();

        this.mPath = new Path();
        this.mTempPath = new Path();
        this.mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        // Border color used until a setter replaces it.
        this.mStrokeColor = Color.WHITE;
        // On API 28 and later, a ViewGroup is switched to a software layer; other views keep their
        // layer type.
        if (Build.VERSION.SDK_INT >= 28 && view instanceof ViewGroup)
        {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Width and height are cached so that setters can rerun this later. In circle mode all four
     * radii become half the shorter side, so a 100 by 60 view gets radius 30 at every corner. The
     * null checks cover a call made before init has allocated the rects.
     */
    @Override
    public void onSizeChanged(int w, int h)
    {
        mWidth = w;
        mHeight = h;

        if (isCircle)
        {
            mRadiusTopLeft = mRadiusTopRight = mRadiusBottomRight = mRadiusBottomLeft = Math.min(h, w) * 1f / 2f;
        }

        setRadius();
        float offset = mStrokeWidth;

        if (mRectF != null)
        {
            mRectF.set(offset, offset, w - offset, h - offset);
        }

        if (mStrokeRectF != null)
        {
            mStrokeRectF.set(mStrokeWidth / 2f, mStrokeWidth / 2f, w - mStrokeWidth / 2f, h - mStrokeWidth / 2f);
        }

        if (mOriginRectF != null)
        {
            mOriginRectF.set(0, 0, w, h);
        }
    }

    @Override
    public void preDraw(Canvas canvas)
    {
        // The layer bounds are the full view above API 28 and the stroke-inset rect otherwise.
        canvas.saveLayer(Build.VERSION.SDK_INT > 28 ? mOriginRectF : mRectF, null, Canvas.ALL_SAVE_FLAG);
    }

    @Override
    public void setCircle(boolean circle)
    {
        isCircle = circle;
    }

    /**
     * Each radius setter converts dp to pixels and does nothing before init has stored a context.
     * Once a view is set, it rebuilds the geometry from the cached size and invalidates.
     */
    @Override
    public void setRadiusBottom(float dp)
    {
        if (mContext != null)
        {
            mRadiusBottomLeft = mRadiusBottomRight = ScreenUtil.Calculate.dip2px(mContext, dp);
            if (mView != null)
            {
                onSizeChanged(mWidth, mHeight);
                mView.invalidate();
            }
        }

    }

    @Override
    public void setRadiusBottomLeft(float dp)
    {
        if (mContext != null)
        {
            mRadiusBottomLeft = ScreenUtil.Calculate.dip2px(mContext, dp);
            if (mView != null)
            {
                onSizeChanged(mWidth, mHeight);
                mView.invalidate();
            }
        }

    }

    @Override
    public void setRadiusBottomRight(float dp)
    {
        if (mContext != null)
        {
            mRadiusBottomRight = ScreenUtil.Calculate.dip2px(mContext, dp);
            if (mView != null)
            {
                onSizeChanged(mWidth, mHeight);
                mView.invalidate();
            }
        }

    }

    @Override
    public void setRadiusLeft(float dp)
    {
        if (mContext != null)
        {
            mRadiusBottomLeft = mRadiusTopLeft = ScreenUtil.Calculate.dip2px(mContext, dp);
            if (mView != null)
            {
                onSizeChanged(mWidth, mHeight);
                mView.invalidate();
            }
        }

    }

    @Override
    public void setRadiusRight(float dp)
    {
        if (mContext != null)
        {
            mRadiusBottomRight = mRadiusTopRight = ScreenUtil.Calculate.dip2px(mContext, dp);
            if (mView != null)
            {
                onSizeChanged(mWidth, mHeight);
                mView.invalidate();
            }
        }

    }

    @Override
    public void setRadiusTop(float dp)
    {
        if (mContext != null)
        {
            mRadiusTopRight = mRadiusTopLeft = ScreenUtil.Calculate.dip2px(mContext, dp);
            if (mView != null)
            {
                onSizeChanged(mWidth, mHeight);
                mView.invalidate();
            }
        }

    }

    @Override
    public void setRadiusTopLeft(float dp)
    {
        if (mContext != null)
        {
            mRadiusTopLeft = ScreenUtil.Calculate.dip2px(mContext, dp);
            if (mView != null)
            {
                onSizeChanged(mWidth, mHeight);
                mView.invalidate();
            }
        }

    }

    @Override
    public void setRadiusTopRight(float dp)
    {
        if (mContext != null)
        {
            mRadiusTopRight = ScreenUtil.Calculate.dip2px(mContext, dp);
            if (mView != null)
            {
                onSizeChanged(mWidth, mHeight);
                mView.invalidate();
            }
        }

    }

    /**
     * No dp conversion happens here, so the color is stored even before init, and a redraw is
     * requested only once a view is set.
     */
    @Override
    public void setStrokeColor(int strokeColor)
    {
        mStrokeColor = strokeColor;
        if (mView != null)
        {
            onSizeChanged(mWidth, mHeight);
            mView.invalidate();
        }
    }

    @Override
    public void setStrokeWidth(float dp)
    {
        if (mContext != null)
        {
            mStrokeWidth = ScreenUtil.Calculate.dip2px(mContext, dp);
            if (mView != null)
            {
                onSizeChanged(mWidth, mHeight);
                mView.invalidate();
            }
        }

    }

    @Override
    public void setStrokeWidthColor(float dp, int strokeColor)
    {
        if (mContext != null)
        {
            mStrokeWidth = ScreenUtil.Calculate.dip2px(mContext, dp);
            mStrokeColor = strokeColor;
            if (mView != null)
            {
                onSizeChanged(mWidth, mHeight);
                mView.invalidate();
            }
        }

    }

    /**
     * The arguments are ordered top-left, top-right, bottom-left, bottom-right, unlike the radius
     * arrays, where bottom-left is the last pair.
     */
    @Override
    public void setRadius(float lt, float rt, float lb, float rb)
    {
        if (mContext != null)
        {
            mRadiusTopLeft = ScreenUtil.Calculate.dip2px(mContext, lt);
            mRadiusTopRight = ScreenUtil.Calculate.dip2px(mContext, rt);
            mRadiusBottomLeft = ScreenUtil.Calculate.dip2px(mContext, lb);
            mRadiusBottomRight = ScreenUtil.Calculate.dip2px(mContext, rb);
            if (mView != null)
            {
                onSizeChanged(mWidth, mHeight);
                mView.invalidate();
            }
        }

    }

    /**
     * All four corners receive the same converted pixel value.
     */
    @Override
    public void setRadius(float dp)
    {
        if (mContext != null)
        {
            mRadiusTopLeft = mRadiusTopRight = mRadiusBottomLeft = mRadiusBottomRight = ScreenUtil.Calculate.dip2px(mContext, dp);
            if (mView != null)
            {
                onSizeChanged(mWidth, mHeight);
                mView.invalidate();
            }
        }

    }
}
