/*
 * Property view read with no arguments: get, getDelegate and a zero-argument getter.
 */
package app.kotlin.descriptors;

import kotlin.jvm.functions.Function0;

public interface PropertyAccessor extends PropertyDescriptor, Function0 {
    Object get();

    Object getDelegate();

    MemberGetterFunction getGetter();
}
