/*
 * Joins Reader and Callable2 without adding members, even though Reader already extends Callable2.
 */
package app.meta;

public interface Getter extends Reader, Callable2 {
}
