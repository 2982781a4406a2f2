/*
 * Adds no members to FunctionDescriptor; both getter interfaces extend it.
 */
package app.kotlin.descriptors;

public interface MemberDescriptor extends FunctionDescriptor {
}
