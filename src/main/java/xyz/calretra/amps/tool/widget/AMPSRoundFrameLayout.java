/*
 * Frame layout that draws rounded corners and an optional stroke by handing all geometry and
 * painting to a RoundViewHelper. The constructors initialise the helper with this view,
 * onSizeChanged keeps it informed of the current size, and draw wraps normal drawing between the
 * helper's preDraw and drawPath. Each radius and stroke setter forwards to the helper.
 */
package xyz.calretra.amps.tool.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import xyz.calretra.amps.tool.widget.round.RoundViewHelper;
import xyz.calretra.amps.tool.widget.round.RoundViewHelperImpl;
import xyz.calretra.amps.tool.widget.round.RoundViewMethodInterface;

/**
 * 圆角FrameLayout
 */
public class AMPSRoundFrameLayout extends FrameLayout implements RoundViewMethodInterface {

    /**
     * Holds the radius, stroke and size state; it is created as a field so it exists before the
     * constructor's init call.
     */
    private final RoundViewHelper mHelper = new RoundViewHelperImpl();

    public AMPSRoundFrameLayout(Context context) {
        // Chains through to the three-argument constructor, so the helper is initialised in one
        // place.
        this(context, null);
    }

    public AMPSRoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AMPSRoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mHelper.init(context, this);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // preDraw runs before the view and its children draw, and drawPath runs after them
            // with the current drawable state.
            mHelper.preDraw(canvas);

            super.draw(canvas);

            mHelper.drawPath(canvas, this.getDrawableState());
        }catch (Exception e){
            // An exception anywhere in the sequence is printed, and the rest of that frame's
            // drawing is skipped, including the stroke.
            e.printStackTrace();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The helper receives the new size after the layout has updated its own.
        mHelper.onSizeChanged(w, h);
    }

    @Override
    public void setRadius(float mRadius) {
        // The setters only pass values to the helper; none of them calls invalidate here, so a
        // change shows up on the next redraw.
        mHelper.setRadius(mRadius);
    }

    @Override
    public void setRadiusBottom(float mRadiusBottom) {
        mHelper.setRadiusBottom(mRadiusBottom);
    }

    @Override
    public void setRadiusBottomLeft(float mRadiusBottomLeft) {
        mHelper.setRadiusBottomLeft(mRadiusBottomLeft);
    }

    @Override
    public void setRadiusBottomRight(float mRadiusBottomRight) {
        mHelper.setRadiusBottomRight(mRadiusBottomRight);
    }

    @Override
    public void setRadiusLeft(float mRadiusLeft) {
        mHelper.setRadiusLeft(mRadiusLeft);
    }

    @Override
    public void setRadiusRight(float mRadiusRight) {
        mHelper.setRadiusRight(mRadiusRight);
    }

    @Override
    public void setRadiusTop(float mRadiusTop) {
        mHelper.setRadiusTop(mRadiusTop);
    }

    @Override
    public void setRadiusTopLeft(float mRadiusTopLeft) {
        mHelper.setRadiusTopLeft(mRadiusTopLeft);
    }

    @Override
    public void setRadiusTopRight(float mRadiusTopRight) {
        mHelper.setRadiusTopRight(mRadiusTopRight);
    }

    @Override
    public void setStrokeColor(int mStrokeColor) {
        mHelper.setStrokeColor(mStrokeColor);
    }

    @Override
    public void setStrokeWidth(float mStrokeWidth) {
        mHelper.setStrokeWidth(mStrokeWidth);
    }

    @Override
    public void setStrokeWidthColor(float width, int color) {
        mHelper.setStrokeWidthColor(width, color);
    }

    @Override
    public void setRadius(float mRadiusTopLeft, float mRadiusTopRight, float mRadiusBottomRight, float mRadiusBottomLeft) {
        mHelper.setRadius(mRadiusTopLeft, mRadiusTopRight, mRadiusBottomLeft, mRadiusBottomRight);
    }
}
