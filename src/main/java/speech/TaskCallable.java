/*
 * Adapts a Function0 to Callable. Kind 0 turns the outcome into a BridgeUtils status and never
 * throws. Any other kind returns the function's own value and lets its exceptions reach the caller
 * of call().
 */
package speech;

import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

import kotlin.Result;
import kotlin.ResultKt;

public final class TaskCallable implements Callable<Object> {
	public final int kind;
	public final Function0 action;

	public TaskCallable(Function0 function0, int kind) {
		this.kind = kind;
		this.action = function0;
	}

	@Override
	public final Object call() {
		switch (this.kind) {
			// Kind 0 catches whatever the action throws. A failure outcome becomes FAILED; anything
			// else becomes COMPLETED.
			case 0:
				Object outcome;
				try {
					outcome = this.action.invoke();
				} catch (Throwable t) {
					outcome = ResultKt.createFailure(t);
				}
				if (outcome instanceof Result.Failure) {
					return BridgeUtils.FAILED;
				}
				return BridgeUtils.COMPLETED;
			default:
				return this.action.invoke();
		}
	}
}
