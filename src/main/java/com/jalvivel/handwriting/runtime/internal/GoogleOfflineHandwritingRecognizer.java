/*
 * Runs handwriting recognition requests one at a time on a single worker thread, each raced
 * against its own timer on a separate scheduler thread, and reports results through futures. The
 * static create path verifies the installed payload hashes, opens the Digital Ink engine, and
 * wraps it as a Backend. A shared lock and closed flag keep recognize and close ordered. Every
 * live future sits in a pending set, so close can fail the futures still waiting and then stop
 * both threads and the backend. Engine output is trimmed, filtered and de-duplicated into public
 * candidates.
 */
package com.jalvivel.handwriting.runtime.internal;

import android.content.Context;

import com.jalvivel.contracts.HandwritingCandidate;
import com.jalvivel.contracts.HandwritingRecognizer;
import com.jalvivel.contracts.HandwritingRequest;
import com.jalvivel.digitalink.offline.DigitalInkCandidate;
import com.jalvivel.digitalink.offline.InkPoint;
import com.jalvivel.digitalink.offline.InkStroke;
import com.jalvivel.digitalink.offline.OfflineDigitalInkRecognizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/** Serialized Chinese handwriting recognizer backed by bundled Google Digital Ink offline assets. */
public final class GoogleOfflineHandwritingRecognizer implements HandwritingRecognizer {
  public static final String MODEL_VERSION = "zh-Hani-CN/google-digital-ink-19.0.0";

  /**
   * Lowercase hex compared by InstalledPayloadVerifier against the model asset and, after opening,
   * against the hash the engine reports for the loaded package.
   */
  public static final String MODEL_SHA256 =
      "3b531799a2e56eb3cdd3ebd40795480d74977b17d5ebd2ada8a27edcd168b7fc";

  public static final String PROVENANCE_SHA256 =
      "a8fbb9640eda7bea08e66087a87b40dad190130e74f095344a4c9abb9776a105";

  public static final String NATIVE_LIBRARY_SHA256 =
      "7c10c7e5505fc2235825d850d45aab03735b6d995728dc59427162de7bafbda3";

  /** Minimal backend contract for recognition engines. */
  public interface Backend extends AutoCloseable {
    List<String> recognize(HandwritingRequest request);

    @Override
    default void close() {}
  }

  /**
   * Guards pending and orders recognize against close, so close cannot run between a request's
   * closed check and its registration in pending.
   */
  private final Object lifecycleLock = new Object();
  private final Backend backend;
  private final AtomicBoolean closed = new AtomicBoolean(false);
  /**
   * Futures not yet completed; each removes itself in its completion callback, and close fails
   * whatever remains.
   */
  private final Set<CompletableFuture<List<HandwritingCandidate>>> pending = new HashSet<>();
  private final ThreadPoolExecutor executor;
  private final ScheduledThreadPoolExecutor scheduler;

  public GoogleOfflineHandwritingRecognizer(Backend backend) {
    this.backend = Objects.requireNonNull(backend, "backend");
    // One core thread with an unbounded queue runs requests strictly one after another in
    // submission order, so this class never calls the backend concurrently.
    executor =
        new ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),
            namedThread("jalvivel-handwriting"));
    scheduler =
        new ScheduledThreadPoolExecutor(
            1, namedThread("jalvivel-handwriting-timeout"));
    // Cancelled timers are dropped from the queue at once instead of waiting out their delay.
    scheduler.setRemoveOnCancelPolicy(true);
  }

  /** Creates the bundled recognizer after hash-verifying installed payloads. */
  public static GoogleOfflineHandwritingRecognizer create(Context context) {
    Objects.requireNonNull(context, "context");
    // Throws IllegalStateException on any hash mismatch before the native engine is opened.
    InstalledPayloadVerifier.verify(
        context, MODEL_SHA256, PROVENANCE_SHA256, NATIVE_LIBRARY_SHA256);
    OfflineDigitalInkRecognizer recognizer = OfflineDigitalInkRecognizer.open(context);
    // The second check covers the package the engine actually loaded; the engine is closed before
    // throwing so its resources are released.
    if (!MODEL_SHA256.equals(recognizer.getModelPackageSha256())) {
      recognizer.close();
      throw new IllegalStateException(
          "loaded handwriting model hash does not match manifest");
    }
    return new GoogleOfflineHandwritingRecognizer(new BundledBackend(recognizer));
  }

  @Override
  public String getModelVersion() {
    return MODEL_VERSION;
  }

  @Override
  public String getModelSha256() {
    return MODEL_SHA256;
  }

  @Override
  public boolean isModelLoaded() {
    // Reports only that close has not run; it does not query the engine.
    return !closed.get();
  }

  @Override
  public CompletableFuture<List<HandwritingCandidate>> recognize(HandwritingRequest request) {
    Objects.requireNonNull(request, "request");
    synchronized (lifecycleLock) {
      if (closed.get()) {
        return failed(new IllegalStateException("handwriting recognizer is closed"));
      }
      // Empty input fails immediately without scheduling a timer or touching the worker.
      if (request.getStrokes().isEmpty()) {
        return failed(new IllegalArgumentException("blank handwriting input is not recognized"));
      }

      CompletableFuture<List<HandwritingCandidate>> future = new CompletableFuture<>();
      FutureTask<Void> task =
          new FutureTask<>(() -> recognizeInto(future, request));
      pending.add(future);
      // The timer starts before the task is queued, so waiting behind earlier requests counts
      // against the timeout: with 500 ms and a 400 ms request ahead, this one has about 100 ms
      // left.
      ScheduledFuture<?> timeout =
          scheduler.schedule(
              () -> timeOut(future),
              request.getTimeoutMillis(),
              TimeUnit.MILLISECONDS);

      // Runs on whichever thread completes the future. On timeout, close or backend failure it
      // stops the task and drops it from the queue if still waiting; a successful result leaves
      // the finished task alone. If the timer already fired (for example a 0 ms timeout), this
      // runs inline on the caller, which already holds the reentrant lock.
      future.whenComplete(
          (value, error) -> {
            synchronized (lifecycleLock) {
              timeout.cancel(false);
              if (error != null || closed.get()) {
                task.cancel(true);
                executor.remove(task);
              }
              pending.remove(future);
            }
          });
      // Skips submitting work for a future already failed by its timer.
      if (!future.isDone()) {
        executor.execute(task);
      }
      return future;
    }
  }

  /**
   * Returns Void only to fit the FutureTask callable; the outcome goes into the future.
   */
  private Void recognizeInto(
      CompletableFuture<List<HandwritingCandidate>> future, HandwritingRequest request)
      throws Exception {
    try {
      // A request dequeued after its timeout or after close skips the backend entirely.
      if (!future.isDone() && !closed.get()) {
        future.complete(mapCandidates(backend.recognize(request)));
      }
    } catch (Throwable failure) {
      future.completeExceptionally(failure);
    }
    return null;
  }

  /**
   * completeExceptionally returns false when the result already arrived, so a late timer leaves a
   * finished future unchanged.
   */
  private static Boolean timeOut(CompletableFuture<List<HandwritingCandidate>> future) {
    return future.completeExceptionally(new TimeoutException("handwriting recognition timed out"));
  }

  @Override
  public void close() {
    ArrayList<CompletableFuture<List<HandwritingCandidate>>> pendingSnapshot;
    synchronized (lifecycleLock) {
      // compareAndSet makes repeated close calls return at once, so futures, threads and backend
      // are shut down only once.
      if (!closed.compareAndSet(false, true)) {
        return;
      }
      // Snapshot and clear under the lock; the futures are failed after releasing it, and their
      // callbacks then see closed and cancel their queued or running tasks.
      pendingSnapshot = new ArrayList<>(pending);
      pending.clear();
    }
    for (CompletableFuture<List<HandwritingCandidate>> future : pendingSnapshot) {
      future.completeExceptionally(new IllegalStateException("handwriting recognizer is closed"));
    }
    // shutdownNow drops queued timers and tasks and interrupts the worker; the backend is closed
    // last.
    scheduler.shutdownNow();
    executor.shutdownNow();
    backend.close();
  }

  /**
   * Returns an already-failed future without touching the executor or timer.
   */
  private static <T> CompletableFuture<T> failed(Throwable error) {
    CompletableFuture<T> future = new CompletableFuture<>();
    future.completeExceptionally(error);
    return future;
  }

  private static ThreadFactory namedThread(String name) {
    return runnable -> createNamedThread(name, runnable);
  }

  public static Thread createNamedThread(String name, Runnable runnable) {
    Thread thread = new Thread(runnable, name);
    // Daemon threads do not keep the process alive if close is never called.
    thread.setDaemon(true);
    return thread;
  }

  /** Maps model candidates while enforcing non-empty, trimmed, unique public contract values. */
  private static List<HandwritingCandidate> mapCandidates(List<String> modelCandidates) {
    ArrayList<HandwritingCandidate> result = new ArrayList<>();
    HashSet<String> seen = new HashSet<>();
    for (String value : modelCandidates) {
      if (value == null) {
        continue;
      }
      String text = value.trim();
      if (text.codePointCount(0, text.length()) >= 1 && seen.add(text)) {
        result.add(new HandwritingCandidate(text));
      }
    }
    return Collections.unmodifiableList(result);
  }

  /** Adapts the Digital Ink result objects to the small backend contract. */
  public static final class BundledBackend implements Backend {
    private final OfflineDigitalInkRecognizer recognizer;

    /**
     * Private, so only create builds one, from an engine whose model hash was already checked.
     */
    private BundledBackend(OfflineDigitalInkRecognizer recognizer) {
      this.recognizer = recognizer;
    }

    /**
     * Copies contract strokes and points into Digital Ink types in their original order, choosing
     * the timestamped point form only when a timestamp is present. Canvas size, context and
     * candidate limit pass through unchanged. The engine's texts come back in its order,
     * unfiltered; trimming and de-duplication happen in mapCandidates.
     */
    @Override
    public List<String> recognize(HandwritingRequest request) {
      ArrayList<InkStroke> strokes = new ArrayList<>();
      for (com.jalvivel.contracts.InkStroke stroke : request.getStrokes()) {
        ArrayList<InkPoint> points = new ArrayList<>();
        for (com.jalvivel.contracts.InkPoint point : stroke.getPoints()) {
          points.add(
              point.getTimestampMillis() == null
                  ? InkPoint.create(point.getX(), point.getY())
                  : InkPoint.create(
                      point.getX(), point.getY(), point.getTimestampMillis()));
        }
        strokes.add(new InkStroke(points));
      }
      List<DigitalInkCandidate> results =
              recognizer.recognize(
              strokes,
              request.getCanvasWidth(),
              request.getCanvasHeight(),
              request.getContext(),
              request.getCandidateLimit());
      ArrayList<String> candidates = new ArrayList<>(results.size());
      for (DigitalInkCandidate result : results) {
        candidates.add(result.getText());
      }
      return candidates;
    }

    @Override
    public void close() {
      recognizer.close();
    }
  }
}
