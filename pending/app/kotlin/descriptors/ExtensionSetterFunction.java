/*
 * Setter taking two arguments: a FeedbackMode that is also a Function2.
 */
package app.kotlin.descriptors;

import kotlin.jvm.functions.Function2;

public interface ExtensionSetterFunction extends FeedbackMode, Function2 {
}
