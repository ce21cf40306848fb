package xyz.calretra.amps.tool.widget.round;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Clips a view to rounded corners: the view calls preDraw before and drawPath after its own draw.
 */
public interface RoundViewHelper extends RoundViewMethodInterface {
    void init(Context context, View view);

    void preDraw(Canvas canvas);

    void drawPath(Canvas canvas, int[] drawableState);

    void onSizeChanged(int width, int height);

    void setCircle(boolean circle);
}
