/*
 * Memberless interfaces that serve only as types to implement.
 */
package serial.encoding

// The roles that Descriptor and ObjectDescriptor join; their callers read no members.
interface DescriptorProvider
interface DescriptorHolder
interface ObjectEncoder
interface ObjectDecoder
