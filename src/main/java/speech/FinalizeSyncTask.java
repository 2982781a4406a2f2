package speech;

/** Waiter with a fixed outcome: mode 0 completes, any other mode fails. */
public final class FinalizeSyncTask implements ResultAwaiter {
	public final int mode;

	public FinalizeSyncTask(int mode) {
		this.mode = mode;
	}

	@Override
	public final BridgeUtils await(long timeoutMs) {
		return this.mode == 0
			? BridgeUtils.COMPLETED
			: BridgeUtils.FAILED;
	}
}
