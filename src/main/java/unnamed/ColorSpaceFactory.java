/*
 * Creates a named RGB colour space from a to-XYZ array and transfer parameters by calling the
 * ColorSpace.Rgb constructor.
 */
package unnamed;

import android.graphics.ColorSpace;

public abstract class ColorSpaceFactory {
    public static ColorSpace.Rgb createRgb(String name, float[] toXyz, ColorSpace.Rgb.TransferParameters transferParameters) {
        return new ColorSpace.Rgb(name, toXyz, transferParameters);
    }
}
