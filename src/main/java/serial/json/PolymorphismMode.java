/*
 * Enum of three modes, with a private Kotlin EnumEntries list built from values().
 */
package serial.json;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PolymorphismMode {
    NONE,
    ALL_JSON_OBJECTS,
    POLYMORPHIC;

    private static final EnumEntries<PolymorphismMode> entries = EnumEntriesKt.enumEntries(values());
}
