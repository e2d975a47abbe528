/*
 * Singleton JsonElement for JSON null: the private constructor passes null to the base, content
 * returns the text null, and serialization goes through JsonNullSerializer.
 */
package serial.json;

import serial.core.KSerializer;
import serial.core.Serializable2;

@Serializable2(with = JsonNullSerializer.class)
public final class JsonNull extends JsonElement {
    public static final JsonNull    INSTANCE = new JsonNull();
    private static final String nullText = "null";

    private JsonNull() {
        super(null);
    }

    @Override
    public String content() {
        return nullText;
    }

    public final KSerializer<JsonNull> serializer() {
        return JsonNullSerializer.INSTANCE;
    }
}
