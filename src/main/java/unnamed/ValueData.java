/*
 * Holds a string value and an int code, stamped at construction with an absolute expiry time in
 * epoch milliseconds.
 */
package unnamed;

public class ValueData {
    public long expiresAt;
    public int code;
    public String value;

    public ValueData(String value, int code) {
        this.value = value;
        this.code = code;
        // Values expire one day after creation.
        this.expiresAt = System.currentTimeMillis() + 86400000L;
    }

    @Override
    public String toString() {
        // The expired label prints the expiry timestamp, not a boolean.
        return "ValueData{value='" + this.value + "', code=" + this.code + ", expired=" + this.expiresAt + '}';
    }
}
