package app.meta;

import Q7.l_2;

public interface Accessor extends Callable2, l_2 {
    SetterRef getSetter();

    Object get(Object target);

    /**
     * Distinct from Writer.SetterRef despite sharing the simple name; code must qualify which one
     * it means.
     */
    interface SetterRef extends Declaration, l_2 {
    }
}
