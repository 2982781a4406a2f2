/*
 * Marker interface with no methods of its own.
 */
package app.speech;

public interface RecognizerCallback {
}
