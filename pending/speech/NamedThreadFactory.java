package speech;

import java.util.concurrent.ThreadFactory;

import app.speech.TencentAsrSession;
import text.NameBuilder;

/** Builds worker threads whose names identify background responsibilities. */
public final class NamedThreadFactory implements ThreadFactory {
	public final int kind;

	public NamedThreadFactory(int kind) {
		this.kind = kind;
	}

	@Override
	public final Thread newThread(Runnable command) {
		// Every kind except 4 makes daemon threads, which do not keep the process alive. Kind 4
		// leaves thread creation to the Tencent task helper.
		return switch (this.kind) {
			// Numbered from a shared counter, so successive threads get distinct names.
			case 0 -> newDaemon(command, NameBuilder.appendNumber(IdCounter.nextId.incrementAndGet(), "SpeechInterrupt-"));
			case 1 -> newDaemon(command, "SpeechScheduler");
			case 2 -> newDaemon(command, "XunfeiTtsDelivery");
			case 3 -> newDaemon(command, "NordeVexNetworkCleanup");
			case 4 -> com.tencent.aai.task.b.a(command);
			case 5 -> newDaemon(command, "AliyunAoqAsrDelivery");
			case 6 -> newDaemon(command, "AliyunNuiAsrDelivery");
			case 7 -> newDaemon(command, "XunfeiVoiceEngine");
			// Increments TencentAsrSession.sessionIds, so each thread created here also advances
			// that counter.
			case 8 -> newDaemon(command,
				androidx.compose.foundation.b.s(TencentAsrSession.sessionIds.incrementAndGet(), "TencentAsrDelivery-"));
			// Unknown kinds fall back to this name.
			default -> newDaemon(command, "VoiceRecognitionLifecycle");
		};
	}

	private static Thread newDaemon(Runnable command, String name) {
		Thread thread = new Thread(command, name);
		thread.setDaemon(true);
		return thread;
	}
}
