package speech;

/** Told once when a player has played everything written to it. */
public interface CompletionCallback {
	void onCompleted();
}
