/*
 * Four visibility levels from PUBLIC to PRIVATE, plus an entries list built once.
 */
package app.meta;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    private static final kotlin.enums.EnumEntries<Visibility> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
