package speech;

/**
 * A callback with no arguments, invoked when an operation completes.
 */
public interface CompletionListener2 {
    void onCompleted();
}
