/*
 * Getter taking one argument: a MemberDescriptor that is also a Function1.
 */
package app.kotlin.descriptors;

import kotlin.jvm.functions.Function1;

public interface ExtensionGetterFunction extends MemberDescriptor, Function1 {
}
