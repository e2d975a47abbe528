package app.meta;

import kotlin.Function;

/**
 * Adds the modifier flags on top of Member and Function.
 */
public interface Declaration extends Member, Function {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
