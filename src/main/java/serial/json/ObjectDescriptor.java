/*
 * Combines object encoding and decoding with access to a TypeDescriptor and a SchemaDescriptor.
 */
package serial.json;

import serial.encoding.ObjectDecoder;
import serial.encoding.ObjectEncoder;

public interface ObjectDescriptor extends ObjectEncoder, ObjectDecoder {
    TypeDescriptor getDescriptor();
    SchemaDescriptor getSchema();
}
