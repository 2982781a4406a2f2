/*
 * An empty interface with no members, usable only as a shared type tag.
 */
package feature.mine.ui;

public interface ProfileEvent {

}
