/*
 * Ties a posted task to its host so that disposing it calls removeCallbacks for that task on the
 * host's handler.
 */
package app.crash;

import app.coroutines.scope.Disposable;
import app.coroutines.scope.RemovableTask;

/**
 * 释放时从宿主的 handler 中移除对应的任务回调。
 */
public final class HandlerRemovalDisposable implements Disposable {
	public final AdFormat host;
	public final RemovableTask task;

	public HandlerRemovalDisposable(AdFormat host, RemovableTask task) {
		this.host = host;
		this.task = task;
	}

	@Override
	public final void dispose() {
		this.host.handler.removeCallbacks(this.task);
	}
}
