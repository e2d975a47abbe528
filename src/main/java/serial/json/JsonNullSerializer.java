/*
 * Stateless serializer with one shared instance; the private constructor leaves INSTANCE as the
 * only object.
 */
package serial.json;

import serial.core.KSerializer;

/**
 * The serializer named by JsonNull's annotation.
 */
public final class JsonNullSerializer implements KSerializer<JsonNull> {
    public static final JsonNullSerializer INSTANCE = new JsonNullSerializer();

    private JsonNullSerializer() {
    }
}
