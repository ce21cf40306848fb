package unnamed;

/** Phone-number display: a space after the 3rd and after the 7th digit (3-4-4), as SpacingOffsetMapping maps it. */
public final class StringFormats {
    public static String formatPhone(String raw) {
        StringBuilder formatted = new StringBuilder(raw);
        if (raw.length() > 7) {
            formatted.insert(7, ' ');
        }
        if (raw.length() > 3) {
            formatted.insert(3, ' ');
        }
        return formatted.toString();
    }
}
