/*
 * Callable declaration that can be invoked with call (positional arguments) or callBy (a parameter
 * map). It also exposes its name, parameters, return type, visibility and modifier flags.
 */
package app.meta;

import java.util.List;
import java.util.Map;

public interface Member extends Annotated {
    Object call(Object... args);

    Object callBy(Map args);

    String getName();

    List getParameters();

    Signature getReturnType();

    List getTypeParameters();

    Visibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();
}
