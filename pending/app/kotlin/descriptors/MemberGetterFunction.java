/*
 * Zero-argument getter: a MemberDescriptor that is also a Function0.
 */
package app.kotlin.descriptors;

import kotlin.jvm.functions.Function0;

public interface MemberGetterFunction extends MemberDescriptor, Function0 {
}
