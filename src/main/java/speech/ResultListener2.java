/*
 * Single-method callback that createStream takes to receive SpeechEvent results.
 */
package speech;

public interface ResultListener2 {
	void onResult(SpeechEvent result);
}
