package xyz.calretra.amps.tool.widget.round;

/**
 * The corner radii and stroke a rounded view takes, in dp.
 */
public interface RoundViewMethodInterface {
    void setRadius(float radius);

    void setRadius(float topLeft, float topRight, float bottomLeft, float bottomRight);

    void setRadiusTop(float radius);

    void setRadiusBottom(float radius);

    void setRadiusLeft(float radius);

    void setRadiusRight(float radius);

    void setRadiusTopLeft(float radius);

    void setRadiusTopRight(float radius);

    void setRadiusBottomLeft(float radius);

    void setRadiusBottomRight(float radius);

    void setStrokeColor(int color);

    void setStrokeWidth(float width);

    void setStrokeWidthColor(float width, int color);
}
