/*
 * Packs one deferred action into a Runnable: the constructor stores a kind code, a target and an
 * argument, and run() switches on the kind to cast both objects and perform that action. Only the
 * kind decides which casts apply, so a mismatched pairing fails with ClassCastException when run()
 * executes, not at construction. The actions range from running a function under a thread-local
 * flag and delivering recognition events to a session, to forwarding auth, telemetry and
 * media-player notices and passing results to library callbacks. Kinds 0 to 19 are matched
 * explicitly.
 */
package speech;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.room.TransactionExecutor;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebViewOutcomeReceiver;
import androidx.webkit.WebViewStartupException;
import androidx.webkit.internal.WebViewProviderFactoryAdapter;
import androidx.webkit.internal.WebViewStartupResultImpl;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.functions.Function0;

import app.ui3.CommonUtils;
import app.coroutines.scope.AdSlotInfo;
import app.crash.CrashEvent;
import asr.AsrEvent;
import app.speech.CallbackAdapter;
import asr.ClaimedRunner;
import app.speech.ErrorResult;
import app.speech.SessionEndEvent;
import app.speech.TencentAsrSession;
import auth.AuthChange;
import app.member.MediaPlayerController;
import app.telemetry.TelemetryUploader;
import app.bridge.WebViewTransport;

import org.libpag.PAGFile;

public final class DispatchRunnable implements Runnable {
	public final int kind;
	public final Object target;
	public final Object argument;

	public DispatchRunnable(int kind, Object obj, Object obj2) {
		this.kind = kind;
		this.target = obj;
		this.argument = obj2;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				Function0 function0 = (Function0) this.argument;
				// The flag in inTask is true only while the function runs; finally removes it even
				// when the function throws, so the thread is not left marked.
				ThreadLocal threadLocal = (ThreadLocal) ((HomeUiState) this.target).inTask;
				threadLocal.set(Boolean.TRUE);
				try {
					function0.invoke();
				} catch (Throwable th) {
					// The throwable is handed to CommonUtils.createFailure and the returned value
					// is dropped; it is not rethrown from run().
					CommonUtils.createFailure(th);
				} finally {
					threadLocal.remove();
				}
				break;
			case 1:
				((AdSlotInfo) this.target).handle((CrashEvent) this.argument);
				break;
			case 2:
				com.tencent.aai.task.e_2.g((com.tencent.aai.task.e_2) this.target, (com.tencent.aai.task.a_2) this.argument);
				break;
			case 3:
				com.tencent.aai.task.e_2.f((com.tencent.aai.task.e_2) this.target, (String) this.argument);
				break;
			case 4:
				AtomicReference atomicReference = ((ClaimedRunner) this.target).ownerThread;
				Thread thread = Thread.currentThread();
				// Spins only while the compare-and-set fails yet the slot reads null again; once
				// any thread is recorded, this one or another, the loop ends and the function runs
				// either way.
				while (!atomicReference.compareAndSet(null, thread) && atomicReference.get() == null) {
				}
				Function0 function02 = (Function0) this.argument;
				function02.invoke();
				break;
			case 5:
				TencentAsrSession tencentAsrSession = (TencentAsrSession) this.target;
				ReentrantLock reentrantLock = tencentAsrSession.lock;
				reentrantLock.lock();
				CallbackAdapter callbackAdapter;
				// The callback is read under the lock; a cancelled session yields null, so no
				// event is delivered, but the count and signal below still run.
				try {
					callbackAdapter = tencentAsrSession.cancelled ? null : tencentAsrSession.continuation;
				} finally {
					reentrantLock.unlock();
				}
				AsrEvent event = (AsrEvent) this.argument;
				if (callbackAdapter != null) {
					// currentSession points at this session for the callback and is then put back
					// to its earlier value, or removed if there was none, so a nested delivery on
					// the same thread restores the outer session.
					ThreadLocal threadLocal2 = TencentAsrSession.currentSession;
					TencentAsrSession tencentAsrSession2 = (TencentAsrSession) threadLocal2.get();
					threadLocal2.set(tencentAsrSession);
					try {
						// Runs without the session lock held, so other threads can update the
						// session while the callback works.
						callbackAdapter.postEvent(event);
					} catch (Throwable th) {
						CommonUtils.createFailure(th);
					} finally {
						if (tencentAsrSession2 == null) {
							threadLocal2.remove();
						} else {
							threadLocal2.set(tencentAsrSession2);
						}
					}
				}
				// SessionEndEvent and ErrorResult are terminal: they clear the continuation and
				// stop the worker.
				boolean z = (event instanceof SessionEndEvent) || (event instanceof ErrorResult);
				reentrantLock.lock();
				try {
					// Decremented for every event, delivered or not; signalAll then wakes threads
					// waiting on stateChanged for the count or continuation to change.
					tencentAsrSession.pendingChunks--;
					if (z) {
						tencentAsrSession.continuation = null;
					}
					tencentAsrSession.stateChanged.signalAll();
				} finally {
					reentrantLock.unlock();
				}
				if (z) {
					// Done after the lock is released, so the worker shutdown does not run while
					// the session lock is held.
					tencentAsrSession.worker.shutdown();
				}
				break;
			case 6:
				AuthChange authChange = (AuthChange) this.argument;
				((WebViewTransport) this.target).sendAuthChanged(authChange);
				break;
			case 7:
				TelemetryUploader telemetryUploader = (TelemetryUploader) this.target;
				String str = (String) this.argument;
				try {
					((JavaScriptReplyProxy) telemetryUploader.owner).postMessage(str);
				} catch (Throwable th) {
					CommonUtils.createFailure(th);
				}
				break;
			case 8:
				MediaPlayerController mediaPlayerController = (MediaPlayerController) this.target;
				MediaPlayer mediaPlayer = mediaPlayerController.mediaPlayer;
				MediaPlayer mediaPlayer2 = (MediaPlayer) this.argument;
				// Only the controller's current player, while not released, may trigger onError; a
				// report from a replaced player or after release is ignored.
				if (mediaPlayer == mediaPlayer2 && !mediaPlayerController.released) {
					mediaPlayerController.onError();
				}
				break;
			case 9:
				Typeface typeface = (Typeface) this.argument;
				ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) this.target, typeface);
				break;
			case 10:
				TransactionExecutor transactionExecutor = (TransactionExecutor) this.argument;
				TransactionExecutor.a((Runnable) this.target, transactionExecutor);
				break;
			case 11:
				WebViewStartupException webViewStartupException = (WebViewStartupException) this.argument;
				WebViewProviderFactoryAdapter.a((WebViewOutcomeReceiver) this.target, webViewStartupException);
				break;
			case 12:
				WebViewStartupResultImpl webViewStartupResultImpl = (WebViewStartupResultImpl) this.argument;
				WebViewProviderFactoryAdapter.d((WebViewOutcomeReceiver) this.target, webViewStartupResultImpl);
				break;
			case 13:
				ViewGroup viewGroup = (ViewGroup) this.target;
				com.sigmob.sdk.base.utils.w_2.b((View) this.argument, viewGroup);
				break;
			case 14:
				com.sigmob.sdk.base.views.c_2.b((com.sigmob.sdk.base.views.c_2) this.target, (String) this.argument);
				break;
			case 15:
				Context context2 = (Context) this.argument;
				com.sigmob.sdk.mraid.h_2.j((com.sigmob.sdk.mraid.h_2) this.target, context2);
				break;
			case 16:
				Bitmap bitmap = (Bitmap) this.argument;
				com.sigmob.sdk.videoAd.j.a0((com.sigmob.sdk.videoAd.j) this.target, bitmap);
				break;
			case 17:
				MediaPlayer mediaPlayer3 = (MediaPlayer) this.argument;
				com.sigmob.sdk.videoplayer.j.t((com.sigmob.sdk.videoplayer.j) this.target, mediaPlayer3);
				break;
			case 18:
				Violation violation = (Violation) this.argument;
				FragmentStrictMode.a((FragmentStrictMode.Policy) this.target, violation);
				break;
			case 19:
				Violation violation2 = (Violation) this.argument;
				FragmentStrictMode.b((String) this.target, violation2);
				break;
			// Any kind outside 0 to 19 lands here.
			default:
				PAGFile.b((String) this.target, (PAGFile.LoadListener) this.argument);
				break;
		}
	}
}
