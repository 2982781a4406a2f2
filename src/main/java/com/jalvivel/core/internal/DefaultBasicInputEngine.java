/*
 * Routes each input mode to its own session factory, wraps every session it opens so the engine
 * can track and close it, and forwards version and data calls to an EngineControl. Engine methods
 * lock the engine, while each wrapper locks itself, checks it is open and forwards to the
 * factory's session. Closing a wrapper removes it from the tracked set, freeing one of the 32
 * slots. Clearing user data or closing the engine first closes every tracked session, and after
 * close every public engine method except close throws IllegalStateException.
 */
package com.jalvivel.core.internal;

import com.jalvivel.contracts.BasicInputEngine;
import com.jalvivel.contracts.BasicInputSession;
import com.jalvivel.contracts.Candidate;
import com.jalvivel.contracts.CandidatePage;
import com.jalvivel.contracts.CommitResult;
import com.jalvivel.contracts.InputMode;
import com.jalvivel.contracts.InputSessionOptions;
import com.jalvivel.contracts.InputSnapshot;
import com.jalvivel.contracts.SurroundingText;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** 默认实现拥有父引擎和全部子会话的生命周期，不强制所有输入模式共享底层实现。 */
public final class DefaultBasicInputEngine implements BasicInputEngine {
  /**
   * Counts only sessions not yet closed, since closing removes a session from the set.
   */
  private static final int MAX_SESSIONS = 32;
  private final EngineControl control;
  private final EnumMap<InputMode, BasicInputSessionFactory> factories;
  /**
   * Guarded by the engine lock; onClosed removes entries as sessions close.
   */
  private final Set<TrackedSession> sessions = new HashSet<>();
  private boolean closed;

  /** 使用引擎控制器和每种输入模式的会话工厂创建实现。 */
  public DefaultBasicInputEngine(
      EngineControl control, Map<InputMode, BasicInputSessionFactory> factories) {
    this.control = Objects.requireNonNull(control, "control");
    Objects.requireNonNull(factories, "factories");
    // Copied into an EnumMap, so later changes to the caller's map have no effect.
    this.factories = new EnumMap<>(InputMode.class);
    for (InputMode mode : InputMode.values()) {
      BasicInputSessionFactory factory = factories.get(mode);
      if (factory == null) {
        throw new IllegalArgumentException("missing factory for " + mode);
      }
      this.factories.put(mode, factory);
    }
    // Runs after every mode has been found, so it fails only when the map holds entries beyond one
    // per mode.
    if (factories.size() != InputMode.values().length) {
      throw new IllegalArgumentException("unexpected input mode factory");
    }
  }

  @Override
  public synchronized void clearUserData() {
    requireOpen();
    // Sessions are closed before the data is cleared; if any close fails, its exception propagates
    // and control.clearUserData is not reached.
    closeSessions();
    control.clearUserData();
  }

  @Override
  public synchronized void close() {
    if (closed) {
      return;
    }
    // Both steps always run. The first failure is kept and any later one is attached as
    // suppressed, and the identity check avoids Throwable.addSuppressed rejecting
    // self-suppression.
    Throwable failure = null;
    try {
      closeSessions();
    } catch (RuntimeException | Error cause) {
      failure = cause;
    }
    try {
      control.close();
    } catch (RuntimeException | Error cause) {
      if (failure == null) {
        failure = cause;
      } else if (failure != cause) {
        failure.addSuppressed(cause);
      }
    } finally {
      // Set in finally so a failing close is not retried; any later call returns at once.
      closed = true;
    }
    rethrow(failure);
  }

  @Override
  public synchronized String getVersion() {
    requireOpen();
    return control.getVersion();
  }

  @Override
  public synchronized BasicInputSession openSession(InputSessionOptions options) {
    requireOpen();
    Objects.requireNonNull(options, "options");
    // Example: with 32 open sessions the 33rd open throws until one of them is closed.
    if (sessions.size() >= MAX_SESSIONS) {
      throw new IllegalStateException("basic input session limit reached");
    }
    BasicInputSessionFactory factory = factories.get(options.getMode());
    // A null result throws NullPointerException before anything needs closing.
    BasicInputSession created =
        Objects.requireNonNull(factory.open(options), "session factory result");
    try {
      // The new session must report exactly the options asked for. On a mismatch, or if getOptions
      // itself throws, it is closed and the first exception rethrown with any close failure
      // suppressed, so it is never tracked.
      if (!created.getOptions().equals(options)) {
        throw new IllegalStateException("session factory returned the wrong options");
      }
    } catch (RuntimeException | Error cause) {
      try {
        created.close();
      } catch (RuntimeException | Error closeFailure) {
        if (closeFailure != cause) {
          cause.addSuppressed(closeFailure);
        }
      }
      throw cause;
    }
    // Only sessions that passed the check are wrapped and counted against the limit.
    TrackedSession session = new TrackedSession(this, created);
    sessions.add(session);
    return session;
  }

  private void closeSessions() {
    Throwable failure = null;
    // Iterates a copy because each close calls onClosed, which removes from sessions during the
    // loop; this thread already holds the engine lock, so that call re-enters without blocking.
    for (TrackedSession session : new ArrayList<>(sessions)) {
      try {
        session.close();
      } catch (RuntimeException | Error cause) {
        if (failure == null) {
          failure = cause;
        } else if (failure != cause) {
          failure.addSuppressed(cause);
        }
      }
    }
    // Empties the set even when some closes threw, so a failed sweep still leaves nothing tracked.
    sessions.clear();
    rethrow(failure);
  }

  /**
   * Does nothing for null; callers only collect RuntimeException and Error, so no other type
   * arrives here.
   */
  private static void rethrow(Throwable failure) {
    if (failure instanceof RuntimeException) {
      throw (RuntimeException) failure;
    }
    if (failure instanceof Error) {
      throw (Error) failure;
    }
  }

  private void requireOpen() {
    if (closed) {
      throw new IllegalStateException("basic input engine is closed");
    }
  }

  /**
   * Takes the engine lock; TrackedSession.close calls it after releasing that session's own lock.
   */
  private synchronized void onClosed(TrackedSession session) {
    sessions.remove(session);
  }

  /**
   * Every forwarding method is synchronized on this wrapper, so calls on one session run one at a
   * time, and each checks the closed flag before touching the delegate. Only close reaches the
   * engine lock.
   */
  public static final class TrackedSession implements BasicInputSession {
    private final DefaultBasicInputEngine owner;
    private final BasicInputSession delegate;
    /**
     * Guarded by this wrapper's lock; once true it stays true.
     */
    private boolean closed;

    private TrackedSession(DefaultBasicInputEngine owner, BasicInputSession delegate) {
      this.owner = owner;
      this.delegate = delegate;
    }

    @Override
    public synchronized InputSnapshot append(String input) {
      requireOpen();
      return delegate.append(input);
    }

    @Override
    public synchronized InputSnapshot backspace() {
      requireOpen();
      return delegate.backspace();
    }

    @Override
    public synchronized InputSnapshot clearComposition() {
      requireOpen();
      return delegate.clearComposition();
    }

    @Override
    public synchronized InputSnapshot clearInputChoices() {
      requireOpen();
      return delegate.clearInputChoices();
    }

    @Override
    public void close() {
      // Marked closed and released from the owner even if delegate.close() throws. This frees its
      // slot and keeps close() from being retried. The owner is told after this session's lock is
      // released, so the engine lock is never taken while holding the session lock.
      try {
        synchronized (this) {
          if (closed) {
            return;
          }
          try {
            delegate.close();
          } finally {
            closed = true;
          }
        }
      } finally {
        owner.onClosed(this);
      }
    }

    @Override
    public synchronized CommitResult commitComposition() {
      requireOpen();
      return delegate.commitComposition();
    }

    @Override
    public synchronized CommitResult commitRawInput() {
      requireOpen();
      return delegate.commitRawInput();
    }

    @Override
    public synchronized List<Candidate> getAllCandidates() {
      requireOpen();
      return delegate.getAllCandidates();
    }

    @Override
    public synchronized CandidatePage getCandidatePage(int offset, int limit) {
      requireOpen();
      return delegate.getCandidatePage(offset, limit);
    }

    @Override
    public synchronized List<String> getInputChoices() {
      requireOpen();
      return delegate.getInputChoices();
    }

    @Override
    public synchronized InputSessionOptions getOptions() {
      requireOpen();
      return delegate.getOptions();
    }

    @Override
    public synchronized void recordCommittedText(String text) {
      requireOpen();
      delegate.recordCommittedText(text);
    }

    @Override
    public synchronized InputSnapshot replaceInput(String text) {
      requireOpen();
      return delegate.replaceInput(text);
    }

    @Override
    public synchronized InputSnapshot reset() {
      requireOpen();
      return delegate.reset();
    }

    @Override
    public synchronized CommitResult selectCandidate(int index) {
      requireOpen();
      return delegate.selectCandidate(index);
    }

    @Override
    public synchronized InputSnapshot selectInputChoice(String choiceId) {
      requireOpen();
      return delegate.selectInputChoice(choiceId);
    }

    @Override
    public synchronized InputSnapshot selectInputChoice(
        long choiceRevision, String choiceId) {
      requireOpen();
      return delegate.selectInputChoice(choiceRevision, choiceId);
    }

    @Override
    public synchronized InputSnapshot stepBackInputChoice(long choiceRevision) {
      requireOpen();
      return delegate.stepBackInputChoice(choiceRevision);
    }

    @Override
    public synchronized InputSnapshot snapshot() {
      requireOpen();
      return delegate.snapshot();
    }

    @Override
    public synchronized InputSnapshot updateSurroundingText(SurroundingText context) {
      requireOpen();
      return delegate.updateSurroundingText(context);
    }

    private void requireOpen() {
      if (closed) {
        throw new IllegalStateException("basic input session is closed");
      }
    }
  }
}
