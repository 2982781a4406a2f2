/*
 * Controls a recognizer: process a request with a listener, then stop, cancel or close.
 */
package app.speech;

public interface RecognizerControl extends AutoCloseable {
    void cancel();

    Object process(RecognitionRequest data, FeedbackMode listener);

    void stop();
}
