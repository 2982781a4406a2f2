/*
 * Empty interface with no methods, so implementing it adds only the type itself.
 */
package app.ui3;

public interface ImeMarker {
}
