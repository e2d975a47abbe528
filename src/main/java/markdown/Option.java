package markdown;

/**
 * A named key whose type parameter fixes the type of the value stored under it.
 */
public final class Option<T> {
    private final String name;

    private Option(String name) {
        this.name = name;
    }

    /**
     * Returns a new key with the given name.
     */
    public static <T> Option<T> b(String name) {
        return new Option<>(name);
    }
}
