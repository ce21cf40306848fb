/*
 * Wraps the platform's Typeface.Builder constructor that reads a font from a File.
 */
package unnamed;

import android.graphics.Typeface;

import java.io.File;

public abstract class TypefaceBuildersKt {
    public static Typeface.Builder createBuilder(File file) {
        return new Typeface.Builder(file);
    }
}
