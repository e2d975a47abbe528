/*
 * Marker subtype of Member with no methods; Accessor, Reader, Writer and others extend it.
 */
package app.meta;

public interface Callable2 extends Member {
}
