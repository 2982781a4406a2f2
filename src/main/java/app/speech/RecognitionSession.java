/*
 * Streams audio to a recognizer: start with hotword config and context, write chunks, then finish.
 */
package app.speech;

public interface RecognitionSession extends AutoCloseable {
    int startRecognition(ComposableLabel hotwordsConfig, String contextJson) throws InterruptedException;

    int write(byte[] audioData);

    int finish(boolean lastFragment);

    void registerListener(AsrSession listener);
}
