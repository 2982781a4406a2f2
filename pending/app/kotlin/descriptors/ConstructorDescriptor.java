/*
 * Declares no members of its own; it only extends AdSessionHolder under a new type.
 */
package app.kotlin.descriptors;

public interface ConstructorDescriptor extends AdSessionHolder {
}
