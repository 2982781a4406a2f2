/*
 * Setter taking one argument: a FeedbackMode that is also a Function1.
 */
package app.kotlin.descriptors;

import kotlin.jvm.functions.Function1;

public interface MemberSetterFunction extends FeedbackMode, Function1 {
}
