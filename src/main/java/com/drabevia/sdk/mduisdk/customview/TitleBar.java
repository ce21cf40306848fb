package com.drabevia.sdk.mduisdk.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar of the SDK's web pages: a back arrow, the title (a long press on it runs the debug action) and a
 * feedback entrance that the page can show.
 */
public class TitleBar extends LinearLayout {
    /** Run by a long press on the title. */
    public interface DebugActionListener {
        void onDebugAction();
    }

    private final BackArrowView back;
    private final TextView title;
    private final TextView feedback;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        back = new BackArrowView(context);
        back.setContentDescription("返回");
        addView(back, new LayoutParams(size, size));
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        addView(title, new LayoutParams(0, size, 1));
        feedback = new TextView(context);
        feedback.setText("反馈");
        feedback.setTextColor(Color.BLACK);
        feedback.setGravity(Gravity.CENTER);
        feedback.setVisibility(GONE);
        addView(feedback, new LayoutParams(size, size));
    }

    public void setBackPressListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setTitleText(String text) {
        post(() -> title.setText(text));
    }

    public void setDebugACtion(DebugActionListener listener) {
        title.setOnLongClickListener(v -> {
            listener.onDebugAction();
            return true;
        });
    }

    /** A colour such as "#FF8800". */
    public void setBgColor(String color) {
        post(() -> setBackgroundColor(Color.parseColor(color)));
    }

    /** The colour of the title and the feedback entrance. */
    public void setTextColor(String color) {
        post(() -> {
            title.setTextColor(Color.parseColor(color));
            feedback.setTextColor(Color.parseColor(color));
        });
    }

    public void setVisible(int visibility) {
        post(() -> setVisibility(visibility));
    }

    public void setKKZFeedbackVisible(int visibility) {
        post(() -> feedback.setVisibility(visibility));
    }
}
