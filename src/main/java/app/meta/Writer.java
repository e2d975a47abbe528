package app.meta;

import Q7.p_2;

public interface Writer extends Callable2, p_2 {
    SetterRef getSetter();

    /**
     * Takes the target and the new value and returns an Object result.
     */
    Object set(Object target, Object value);

    interface SetterRef extends Declaration, p_2 {
    }
}
