/*
 * Custom view that strokes either an X of four segments or a two-segment chevron near its center.
 * onMeasure fixes the size. onSizeChanged derives the segment length and a leftward offset from
 * the smaller dimension. onDraw then translates the canvas, rotates it by 45 degrees and draws the
 * path with the paint set up at construction.
 */
package com.drabevia.sdk.mduisdk.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drabevia.sdk.mduisdk.R;

public class BackArrowView extends View {
    
    private Paint paint;
    /**
     * 箭头线条颜色
     */
    private int color;

    private int width,height;
    private float strokeWidth;

    /**
     * 箭头样式:1.四条线段组成的叉形；其他值.两条线段组成的箭头
     */
    private int arrowStyle;

    private float arrowLength;
    /**
     * 箭头离开中心点距离
     */
    private float arrowOffset;

    private Path path;

    public BackArrowView(Context context) {
        this(context, null);
    }

    public BackArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs, defStyleAttr);
    }

    /**
     * Attributes must be read before the paint is configured, because the paint takes its color
     * and stroke width from them.
     */
    private void initPaint(Context context, AttributeSet attrs, int defStyleAttr) {
        readAttributes(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the superclass result. An exact spec is used as given, an at-most spec is
        // capped at 100 px, and an unspecified one yields 100 px, so wrap_content under a 300 px
        // parent gives 100.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // For a 100x60 view, size is 30, so arrowLength is 18.9 and the offset is 10 for style 1
        // or 7.5 for style 2. Any other style keeps the offset's previous value, which starts at
        // zero.
        float size = Math.min(width, height) / 2.0f;
        if (arrowStyle == 1) {
            arrowOffset = size / 3;
        } else if (arrowStyle == 2) {
            arrowOffset = size / 4;
        }
        arrowLength = size * 0.63f;
    }

    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int rawSize = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            return rawSize;
        } else if (mode == MeasureSpec.AT_MOST) {
            return Math.min(100, rawSize);
        } else {
            return 100;
        }
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BackArrowView, defStyleAttr, 0);
        color = typedArray.getColor(R.styleable.BackArrowView_bav_color, Color.argb(255, 0, 0, 0));
        // Defaults are opaque black, a 2 dp stroke and style 1, the X.
        strokeWidth = typedArray.getDimension(R.styleable.BackArrowView_bav_stroke_width, dpToPx(context, 2));
        arrowStyle = typedArray.getInt(R.styleable.BackArrowView_bav_arrow_style, 1);
        typedArray.recycle();

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin to the center, shifted left by arrowOffset. After the 45 degree
        // rotation, the chevron's up and right segments point up-right and down-right, forming a
        // left-pointing arrow with its tip at the origin.
        canvas.translate(width / 2.0f - arrowOffset, height / 2);
        canvas.rotate(45);
        if (path == null) {
            path = new Path();
        }
        path.reset();
        if (arrowStyle == 1) {
            // Four segments of arrowLength / 1.5 radiate from the origin, each later one
            // restarting there with moveTo, so after rotation they form an X.
            path.lineTo(0, -arrowLength / 1.5f);
            path.moveTo(0, 0);
            path.lineTo(0, arrowLength / 1.5f);
            path.moveTo(0, 0);
            path.lineTo(arrowLength / 1.5f, 0);
            path.moveTo(0, 0);
            path.lineTo(-arrowLength / 1.5f, 0);
            path.close();
        } else {
            path.lineTo(0, -arrowLength);
            path.moveTo(0, 0);
            path.lineTo(arrowLength, 0);
            path.close();
        }
        canvas.drawPath(path, paint);
    }
    public void setmColor(int mColor){
        this.color = mColor;
        // The paint must be updated too, because onDraw reads only the paint; the redraw is
        // scheduled for the next animation frame.
        paint.setColor(mColor);
        postInvalidateOnAnimation();
    }

    public static int dpToPx(Context context,float dp) {
        final float scaleDensity = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 2 dp at density 2.75
        // gives 5.5 + 0.5 = 6 px.
        return (int) (dp * scaleDensity + 0.5f);
    }
}
