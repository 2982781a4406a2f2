/*
 * Adapts a RimeInputSession to the BasicInputSession contract: the constructor opens the Rime
 * session and applies the prediction and traditional Chinese options, editing calls map keys
 * through InputKeyMapper, forward them and return a converted snapshot, and commit calls pass
 * non-empty committed text to learning when it is enabled. Surrounding-text updates recompute an
 * optional calculation candidate, which is listed first only while Rime input is empty and then
 * shifts every Rime candidate index by one in paging and selection. clearComposition can mark a
 * fresh empty state that lets the next surrounding-text update skip republishing the prediction
 * option. All public methods lock the instance.
 */
package com.jalvivel.rime.internal;

import com.jalvivel.contracts.BasicInputSession;
import com.jalvivel.contracts.Candidate;
import com.jalvivel.contracts.CandidateKind;
import com.jalvivel.contracts.CandidatePage;
import com.jalvivel.contracts.CommitResult;
import com.jalvivel.contracts.InputMode;
import com.jalvivel.contracts.InputSessionOptions;
import com.jalvivel.contracts.InputSnapshot;
import com.jalvivel.contracts.Preedit;
import com.jalvivel.contracts.SurroundingText;
import com.jalvivel.rime.RimeCandidate;
import com.jalvivel.rime.RimeInputSession;
import com.jalvivel.rime.RimeProvider;
import com.jalvivel.rime.RimeSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/// 基础输入会话，所有状态通过同一个内部锁串行化。
public final class RimeBasicInputSession implements BasicInputSession, Consumer<SurroundingText> {
  private final RimeInputSession delegate;
  private final InputSessionOptions options;
  private final InputKeyMapper mapper;
  /**
   * Calculation result for the current text before the cursor, or null; replaced by each accept
   * and dropped once it is selected.
   */
  private Candidate calculation;
  private boolean closed;
  /**
   * Set only by a clearComposition that left Rime fully empty; the next accept consumes it, and
   * editing and commit calls reset it.
   */
  private boolean freshlyCleared;
  /**
   * The prediction value last sent to the delegate, used to decide whether sending it again can be
   * skipped after a clear.
   */
  private boolean predictionEnabled;

  public RimeBasicInputSession(RimeProvider provider, InputSessionOptions options, String schemaId, InputKeyMapper mapper) {
    this.options = Objects.requireNonNull(options, "options");
    this.mapper = Objects.requireNonNull(mapper, "mapper");
    this.delegate = Objects.requireNonNull(provider, "provider").openSession(schemaId);
    this.predictionEnabled = options.isPostCommitPredictionEnabled();
    // The cached value and the delegate start out in agreement, which the skip in accept relies
    // on.
    delegate.setPredictionEnabled(predictionEnabled);
    delegate.setTraditionalChineseEnabled(options.isTraditionalChineseEnabled());
  }

  /**
   * Candidates are hidden only in English word mode with completion switched off; the calculation
   * candidate is not affected.
   */
  private boolean candidatesEnabled() {
    return options.getMode() != InputMode.ENGLISH_WORD || options.isEnglishCompletionEnabled();
  }

  @Override
  public synchronized void accept(SurroundingText surroundingText) {
    requireOpen();
    Objects.requireNonNull(surroundingText, "surroundingText");
    // Calculation and prediction both require nothing after the cursor.
    String result = options.isCalculationEnabled() && surroundingText.getAfterCursor().isEmpty()
        ? ExpressionEvaluator.evaluateSuffix(surroundingText.getBeforeCursor())
        : null;
    calculation = result == null ? null : new Candidate(result, "计算");
    boolean prediction = options.isPostCommitPredictionEnabled() && surroundingText.getAfterCursor().isEmpty();
    // Skips only right after a clear, when prediction is already on and stays on; the flag is
    // consumed either way, so a second update publishes normally.
    boolean sameFreshEmptyContext = freshlyCleared && predictionEnabled && prediction;
    freshlyCleared = false;
    // 仅在用户清空后立即同步重复的空上下文时避免重置预测选项；
    // 真实光标移动或外部编辑必须发布，以更新提交后候选。
    if (!sameFreshEmptyContext) {
      // The cache is set false before the call, so a throwing delegate leaves it not claiming
      // prediction is on.
      predictionEnabled = false;
      delegate.setPredictionEnabled(prediction);
      predictionEnabled = prediction;
    }
    // With prediction off, empty context is sent so Rime keeps no text from the editor.
    if (options.isPostCommitPredictionEnabled()) {
      delegate.setSurroundingText(
          surroundingText.getBeforeCursor(),
          surroundingText.getAfterCursor()
      );
    } else {
      delegate.setSurroundingText("", "");
    }
  }

  private InputSnapshot mapSnapshot(RimeSnapshot rimeSnapshot) {
    boolean calculated = calculation != null && rimeSnapshot.getInput().isEmpty();
    List<Candidate> values = new ArrayList<>(rimeSnapshot.getCandidates().size() + (calculated ? 1 : 0));
    if (calculated) {
      values.add(calculation);
    }
    if (candidatesEnabled()) {
      for (RimeCandidate candidate : rimeSnapshot.getCandidates()) {
        values.add(new Candidate(candidate.getText(), candidate.getComment()));
      }
    }
    // A shown calculation is highlighted at index 0; a Rime index outside the final list, such as
    // 0 when candidates are hidden and no calculation exists, becomes -1.
    int highlighted = calculated ? 0 : rimeSnapshot.getHighlightedIndex();
    if (highlighted < 0 || highlighted >= values.size()) highlighted = -1;
    // NONE for an empty list, POST_COMMIT_PREDICTION while Rime has no input (a lone calculation
    // also counts), COMPOSITION otherwise.
    CandidateKind kind = values.isEmpty()
        ? CandidateKind.NONE
        : rimeSnapshot.getInput().isEmpty()
            ? CandidateKind.POST_COMMIT_PREDICTION
            : CandidateKind.COMPOSITION;
    return new InputSnapshot(
        options.getMode(),
        rimeSnapshot.getInput(),
        new Preedit(
            rimeSnapshot.getPreedit(),
        rimeSnapshot.getPreeditCursor(),
        rimeSnapshot.getPreeditSelectionStart(),
        rimeSnapshot.getPreeditSelectionEnd()
        ),
        kind,
        values,
        highlighted
    );
    }

  private void requireOpen() {
    if (closed) throw new IllegalStateException("Rime basic input session is closed");
  }

  @Override
  public synchronized InputSnapshot append(String keys) {
    requireOpen();
    freshlyCleared = false;
    delegate.appendKeys(mapper.map(Objects.requireNonNull(keys, "keys")));
    return mapSnapshot(delegate.snapshot());
  }

  @Override
  public synchronized InputSnapshot backspace() {
    requireOpen();
    freshlyCleared = false;
    delegate.backspace();
    return mapSnapshot(delegate.snapshot());
  }

  @Override
  public synchronized InputSnapshot clearComposition() {
    requireOpen();
    // The flag stays false during the clear, so a throwing delegate leaves it unset.
    freshlyCleared = false;
    delegate.clear();
    RimeSnapshot empty = delegate.snapshot();
    // 紧随 IME 下发的空上下文是预期副作用，不应销毁新建预测状态。
    freshlyCleared = empty.getInput().isEmpty()
        && empty.getCandidates().isEmpty()
        && empty.getPreedit().isEmpty();
    return mapSnapshot(empty);
  }

  @Override
  public synchronized void close() {
    if (closed) return;
    // The delegate closes first; if that throws, this session stays open and close can be called
    // again.
    delegate.close();
    closed = true;
  }

  @Override
  public synchronized CommitResult commitComposition() {
    requireOpen();
    freshlyCleared = false;
    String text = delegate.commitComposition();
    // Only non-empty commits are learned, because recordCommittedText rejects empty text.
    if (!text.isEmpty() && options.isUserLearningEnabled()) {
      delegate.recordCommittedText(text);
    }
    return new CommitResult(text);
  }

  @Override
  public synchronized CommitResult commitRawInput() {
    requireOpen();
    freshlyCleared = false;
    String text = delegate.commitRawInput();
    if (!text.isEmpty() && options.isUserLearningEnabled()) {
      delegate.recordCommittedText(text);
    }
    return new CommitResult(text);
  }

  @Override
  public synchronized List<Candidate> getAllCandidates() {
    requireOpen();
    List<RimeCandidate> source = candidatesEnabled() ? delegate.getAllCandidates() : Collections.emptyList();
    // Uses a separate snapshot for the same rule as mapSnapshot: the calculation goes first only
    // while input is empty.
    boolean calculated = calculation != null && delegate.snapshot().getInput().isEmpty();
    List<Candidate> result = new ArrayList<>(source.size() + (calculated ? 1 : 0));
    if (calculated) result.add(calculation);
    for (RimeCandidate candidate : source) {
      result.add(new Candidate(candidate.getText(), candidate.getComment()));
    }
    return Collections.unmodifiableList(result);
  }

  @Override
  public synchronized CandidatePage getCandidatePage(int offset, int limit) {
    requireOpen();
    if (offset < 0) throw new IllegalArgumentException("offset must be non-negative");
    if (limit < 1 || limit > 100) {
      throw new IllegalArgumentException("limit must be between 1 and 100");
    }
    boolean calculated = calculation != null && delegate.snapshot().getInput().isEmpty();
    List<Candidate> values = new ArrayList<>(limit);
    int backendOffset = offset;
    int backendLimit = limit;
    // With a calculation shown, page item 0 is the calculation and Rime item n is page item n+1:
    // offset 0 limit 5 takes the calculation and asks Rime for 4+1 items from 0, while offset 3
    // limit 5 asks Rime for 5+1 items from 2.
    if (calculated) {
      if (offset == 0) {
        values.add(calculation);
        backendLimit--;
      } else {
        backendOffset--;
      }
    }
    // With candidates hidden, the page holds at most the calculation and never reports more.
    if (!candidatesEnabled()) return new CandidatePage(offset, values, false);
    // hasMore 需判断原生候选是否超过剩余 limit，因此多取一项。
    List<RimeCandidate> source = delegate.getCandidates(backendOffset, backendLimit + 1);
    // At most 101 items are requested, within RimeSession's cap; the extra item is dropped and
    // only sets hasMore.
    int included = Math.min(backendLimit, source.size());
    for (int index = 0; index < included; index++) {
      RimeCandidate candidate = source.get(index);
      values.add(new Candidate(candidate.getText(), candidate.getComment()));
    }
    return new CandidatePage(offset, values, source.size() > backendLimit);
  }

  @Override
  public synchronized InputSessionOptions getOptions() {
    requireOpen();
    return options;
  }

  @Override
  public synchronized void recordCommittedText(String text) {
    requireOpen();
    freshlyCleared = false;
    Objects.requireNonNull(text, "text");
    if (text.isEmpty()) throw new IllegalArgumentException("text must not be empty");
    // Text is validated even when learning is off, so callers see the same errors either way.
    if (options.isUserLearningEnabled()) delegate.recordCommittedText(text);
  }

  @Override
  public synchronized InputSnapshot replaceInput(String input) {
    requireOpen();
    freshlyCleared = false;
    delegate.replaceInput(mapper.map(Objects.requireNonNull(input, "input")));
    return mapSnapshot(delegate.snapshot());
  }

  @Override
  public synchronized InputSnapshot reset() {
    // The instance lock is reentrant, so calling the synchronized clearComposition here does not
    // block.
    return clearComposition();
  }

  @Override
  public synchronized CommitResult selectCandidate(int index) {
    requireOpen();
    freshlyCleared = false;
    if (index < 0) throw new IllegalArgumentException("candidate index must be non-negative");
    // Index 0 commits the calculation text, including its leading "=", without Rime or learning,
    // and clears it; other indexes move down by one to reach Rime's list.
    if (calculation != null && delegate.snapshot().getInput().isEmpty()) {
      if (index == 0) {
        String result = calculation.getText();
        calculation = null;
        return new CommitResult(result);
      }
      index--;
    }
    // Checked after the calculation case, so the calculation can still be selected while
    // candidates are hidden.
    if (!candidatesEnabled()) {
      throw new IllegalStateException("English completion is disabled");
    }
    String text = delegate.selectCandidate(index);
    if (!text.isEmpty() && options.isUserLearningEnabled()) {
      delegate.recordCommittedText(text);
    }
    return new CommitResult(text);
  }

  @Override
  public synchronized InputSnapshot snapshot() {
    requireOpen();
    return mapSnapshot(delegate.snapshot());
  }

  @Override
  public synchronized InputSnapshot updateSurroundingText(SurroundingText surroundingText) {
    // accept does the open check; the returned snapshot reflects the new calculation and context.
    accept(surroundingText);
    return mapSnapshot(delegate.snapshot());
  }
}
