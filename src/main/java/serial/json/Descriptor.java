/*
 * Combines the descriptor provider and holder roles and exposes a single TypeDescriptor.
 */
package serial.json;

import serial.encoding.DescriptorHolder;
import serial.encoding.DescriptorProvider;

public interface Descriptor extends DescriptorProvider, DescriptorHolder {
    TypeDescriptor getDescriptor();
}
