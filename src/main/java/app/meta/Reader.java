/*
 * Zero-argument readable value that get returns and that can also be called as a Function0.
 */
package app.meta;

import kotlin.jvm.functions.Function0;

public interface Reader extends Callable2, Function0 {
    Object get();
}
