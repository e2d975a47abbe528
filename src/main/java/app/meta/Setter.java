/*
 * An Accessor that is also a Callable2 and adds no members of its own.
 */
package app.meta;

public interface Setter extends Accessor, Callable2 {
}
