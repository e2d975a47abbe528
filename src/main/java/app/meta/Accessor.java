/*
 * Reads a value from a target through get, and getSetter returns its SetterRef.
 */
package app.meta;

import kotlin.jvm.functions.Function1;

public interface Accessor extends Callable2, Function1 {
    SetterRef getSetter();

    Object get(Object target);

    interface SetterRef extends Declaration, Function1 {
    }
}
