/*
 * Passes an uncaught coroutine exception, with the current thread, to the handler returned by
 * Thread's getUncaughtExceptionPreHandler, found through reflection below API 28. The lookup runs
 * once and its result is cached in _preHandler; on API 28 and above, or when no handler is found,
 * the exception is left alone.
 */
package app.crash;

import app.coroutines.scope.ExceptionHandlerContract;
import app.coroutines.scope.ExceptionPolicy;

import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import coroutine.AbstractCoroutineHandler;
import coroutine.CoroutineContextHolder;

/**
 * 在 API 28 以下，通过反射取得 Thread 的未捕获异常预处理器，并把异常交给它处理。
 */
public final class UncaughtPreHandler extends AbstractCoroutineHandler implements ExceptionHandlerContract {
	// 尚未查找时指向自身，查找后保存找到的方法或 null
	private volatile Object _preHandler = this;

	public UncaughtPreHandler() {
		super(ExceptionPolicy.DEFAULT);
	}

	@Override
	public final void handleException(CoroutineContextHolder context, Throwable exception) {
		try {
			Method m = null;
			if (Build.VERSION.SDK_INT < 28) {
				Object r = this._preHandler;
				// A cached null means an earlier lookup failed, and it is not retried.
				if (r != this) {
					m = (Method) r;
				} else {
					try {
						m = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
						// Accepted only if public and static, since it is invoked with a null
						// receiver.
						if (!Modifier.isPublic(m.getModifiers())) {
							m = null;
						} else if (!Modifier.isStatic(m.getModifiers())) {
							m = null;
						}
					} catch (Throwable ignore) {
					}
					this._preHandler = m;
				}

				r = null;
				if (m != null) {
					r = m.invoke(null);
				}

				Thread.UncaughtExceptionHandler handler = null;
				if (r instanceof Thread.UncaughtExceptionHandler) {
					handler = (Thread.UncaughtExceptionHandler) r;
				}

				if (handler != null) {
					handler.uncaughtException(Thread.currentThread(), exception);
				}
			}
		} catch (Throwable thrown) {
			// Any failure, including one thrown by the handler, propagates unchanged.
			throw rethrow(thrown);
		}
	}

	// 不经包装地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
