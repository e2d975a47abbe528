/*
 * Two memberless interfaces, used only as declared types.
 */
package serial.json

// What Descriptor and ObjectDescriptor return; their callers read no members.
interface TypeDescriptor
interface SchemaDescriptor
