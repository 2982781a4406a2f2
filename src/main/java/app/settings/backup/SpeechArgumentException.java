/*
 * An IllegalArgumentException subtype that only passes its message to the superclass.
 */
package app.settings.backup;

public final class SpeechArgumentException extends IllegalArgumentException {
    public SpeechArgumentException(String str) {
        super(str);
    }
}
