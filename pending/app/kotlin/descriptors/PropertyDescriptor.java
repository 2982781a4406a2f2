/*
 * Property traits as flags: whether the property is const and whether it is lateinit.
 */
package app.kotlin.descriptors;

public interface PropertyDescriptor extends BackupFormatException {
    boolean isConst();

    boolean isLateinit();
}
