package app.meta;

/**
 * Reordering constants changes ordinal() and the order of values().
 */
public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    /**
     * Built once at class init from values(), which returns a fresh array on each call.
     */
    private static final K7.a_2 entries = K7.b_2.a(values());
}
