package speech;

/**
 * Blocks the caller for up to timeoutMs milliseconds and returns the outcome reached by then.
 */
public interface ResultAwaiter {
    BridgeUtils await(long timeoutMs);
}
