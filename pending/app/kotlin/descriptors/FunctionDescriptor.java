/*
 * Function traits as boolean flags: external, infix, inline, operator, and suspend, which is
 * redeclared from a supertype.
 */
package app.kotlin.descriptors;

import f3.e_2;

public interface FunctionDescriptor extends BackupFormatException, e_2 {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
