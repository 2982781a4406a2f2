/*
 * A Function0 that calls shutdownNow on its executor and returns Unit; every variant takes the
 * same action, so the variant value does not change the effect.
 */
package speech;

import java.util.concurrent.ExecutorService;

import kotlin.jvm.functions.Function0;

public final class ExecutorShutdownTask implements Function0 {
	public final int variant;
	public final ExecutorService executor;

	public ExecutorShutdownTask(ExecutorService executor, int variant) {
		this.variant = variant;
		this.executor = executor;
	}

	@Override
	public final Object invoke() {
		switch (this.variant) {
			case 0:
				this.executor.shutdownNow();
				return kotlin.Unit.INSTANCE;
			case 1:
				this.executor.shutdownNow();
				return kotlin.Unit.INSTANCE;
			default:
				this.executor.shutdownNow();
				return kotlin.Unit.INSTANCE;
		}
	}
}
