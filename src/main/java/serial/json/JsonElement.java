/*
 * Base for JSON values: a subclass passes its value up, and content() renders it with
 * String.valueOf, so a null value gives the text "null".
 */
package serial.json;

/**
 * A JSON value; content() gives it as text.
 */
public abstract class JsonElement {
    private final Object value;

    protected JsonElement(Object value) {
        this.value = value;
    }

    public String content() {
        return String.valueOf(value);
    }
}
