package unnamed;

import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.input.OffsetMapping;

import kotlin.ranges.RangesKt;

public final class SpacingOffsetMapping implements OffsetMapping {
    public final AnnotatedString text;

    public SpacingOffsetMapping(AnnotatedString annotatedString) {
        this.text = annotatedString;
    }

    // One separator is inserted after the 3rd and one after the 7th original character.
    @Override
    public int originalToTransformed(int offset) {
        return offset + (offset > 3 ? 1 : 0) + (offset > 7 ? 1 : 0);
    }

    /**
     * This is the inverse of the mapping above: transformed 5 gives 4 and transformed 10 gives 8.
     * The result then goes through RangesKt.coerceIn with 0 and the raw length.
     */
    @Override
    public int transformedToOriginal(int offset) {
        return RangesKt.coerceIn(offset - (offset > 4 ? 1 : 0) - (offset > 9 ? 1 : 0), 0, this.text.length());
    }
}
