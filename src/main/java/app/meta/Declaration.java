package app.meta;

import D7.i_2;

/**
 * Adds the modifier flags on top of Member and i_2.
 */
public interface Declaration extends Member, i_2 {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
