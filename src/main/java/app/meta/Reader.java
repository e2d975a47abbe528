package app.meta;

import Q7.a_2;

public interface Reader extends Callable2, a_2 {
    /**
     * get takes no target argument, unlike Accessor.get.
     */
    Object get();
}
