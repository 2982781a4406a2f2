/*
 * Declares no members, so implementing it adds only a type to match on.
 */
package app.ui3;

public interface Marker {
}
