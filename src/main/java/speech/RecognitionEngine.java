/*
 * Recognition engine contract: id, stream and session creation, stop, shutdown.
 */
package speech;

public interface RecognitionEngine {
	void stop();

	ManagerId getId();

	AcceptResult createStream(ResultListener2 listener);

	AcceptResult createSession(SpeechProviderUtterance utterance);

	void shutdown();
}
