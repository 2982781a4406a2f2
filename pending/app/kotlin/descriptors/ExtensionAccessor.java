/*
 * Property view read through one argument: get, getDelegate and the returned getter each take that
 * object.
 */
package app.kotlin.descriptors;

import kotlin.jvm.functions.Function1;

public interface ExtensionAccessor extends PropertyDescriptor, Function1 {
    Object get(Object obj);

    Object getDelegate(Object obj);

    ExtensionGetterFunction getGetter();
}
