/*
 * Adds to ExtensionAccessor a setter typed as a two-argument function.
 */
package app.kotlin.descriptors;

public interface ExtensionProperty extends ExtensionAccessor, PropertyDescriptor {
    ExtensionSetterFunction getSetter();
}
