/*
 * Adds to PropertyAccessor a setter typed as a one-argument function.
 */
package app.kotlin.descriptors;

public interface MemberProperty extends PropertyAccessor, PropertyDescriptor {
    MemberSetterFunction getSetter();
}
