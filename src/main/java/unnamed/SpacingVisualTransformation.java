/*
 * A visual transformation that shows StringFormats.formatPhone of the typed text, with spans
 * dropped, and maps cursor positions through SpacingOffsetMapping.
 */
package unnamed;

import java.util.Collections;

import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.input.TransformedText;
import androidx.compose.ui.text.input.VisualTransformation;

public final class SpacingVisualTransformation implements VisualTransformation {
    public static final SpacingVisualTransformation INSTANCE = new SpacingVisualTransformation();

    @Override
    public TransformedText filter(AnnotatedString text) {
        String formatPhone = StringFormats.formatPhone(text.getText());

        // The mapping gets the raw text, not the formatted string, because its reverse direction
        // clamps offsets to the raw length.
        return new TransformedText(new AnnotatedString(formatPhone, Collections.emptyList(), Collections.emptyList()), new SpacingOffsetMapping(text));
    }
}
