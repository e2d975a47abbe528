/*
 * Writes a value into a target through set; getSetter returns its two-argument SetterRef.
 */
package app.meta;

import kotlin.jvm.functions.Function2;

public interface Writer extends Callable2, Function2 {
    SetterRef getSetter();

    Object set(Object target, Object value);

    interface SetterRef extends Declaration, Function2 {
    }
}
