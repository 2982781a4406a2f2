/*
 * Kinds 0 and 2 make daemon threads named by the payload string, and kind 1 delegates to the
 * recognizer's createNamedThread. Any other kind makes a fixed-name daemon thread and stores it in
 * the payload runner's workerThread before returning it, so the runner holds the thread before any
 * executor starts it.
 */
package speech;

import com.jalvivel.handwriting.runtime.internal.GoogleOfflineHandwritingRecognizer;

import java.util.concurrent.ThreadFactory;

import app.speech.SingleThreadRunner;

public final class ThreadFactoryAdapter implements ThreadFactory {
	public final int kind;
	public final Object payload;

	public ThreadFactoryAdapter(Object payload, int kind) {
		this.kind = kind;
		this.payload = payload;
	}

	@Override
	public final Thread newThread(Runnable r) {
		switch (this.kind) {
			case 0:
				Thread thread2 = new Thread(r, (String) this.payload);
				thread2.setDaemon(true);
				return thread2;
			case 1:
				return GoogleOfflineHandwritingRecognizer.createNamedThread((String) this.payload, r);
			case 2:
				Thread thread3 = new Thread(r, (String) this.payload);
				thread3.setDaemon(true);
				return thread3;
			default:
				Thread thread4 = new Thread(r, "AliyunNuiAsrVendor");
				thread4.setDaemon(true);
				((SingleThreadRunner) this.payload).workerThread.set(thread4);
				return thread4;
		}
	}
}
