/*
 * Maps each kind code to a fixed thread name. Kind 0 adds a number from the static
 * IdCounter.nextId, so each interrupt thread gets a distinct name, even across factory instances.
 */
package speech;

import java.util.concurrent.ThreadFactory;

/** Builds worker threads whose names identify background responsibilities. */
public final class NamedThreadFactory implements ThreadFactory {
	public final int kind;

	public NamedThreadFactory(int kind) {
		this.kind = kind;
	}

	@Override
	public final Thread newThread(Runnable command) {
		// Every kind except 4 makes daemon threads, which do not keep the process alive.
		return switch (this.kind) {
			case 0 -> newDaemon(command, "SpeechInterrupt-" + IdCounter.nextId.incrementAndGet());
			case 1 -> newDaemon(command, "SpeechScheduler");
			case 2 -> newDaemon(command, "XunfeiTtsDelivery");
			case 3 -> newDaemon(command, "NordeVexNetworkCleanup");
			// Kind 4 gets the default Thread-N name and takes its daemon status from the creating
			// thread.
			case 4 -> new Thread(command);
			case 5 -> newDaemon(command, "AliyunAoqAsrDelivery");
			case 6 -> newDaemon(command, "AliyunNuiAsrDelivery");
			case 7 -> newDaemon(command, "XunfeiVoiceEngine");
			case 8 -> newDaemon(command, "TencentAsrDelivery");
			// Any kind above 8 or below 0 gets this name.
			default -> newDaemon(command, "VoiceRecognitionLifecycle");
		};
	}

	private static Thread newDaemon(Runnable command, String name) {
		Thread thread = new Thread(command, name);
		thread.setDaemon(true);
		return thread;
	}
}
