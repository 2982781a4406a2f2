package app.speech;

/**
 * Marker for recognizer resources that are released through close.
 */
public interface AsrResource extends AutoCloseable {
}
