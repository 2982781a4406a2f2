/*
 * Holds fixed keyword sets, digit-code sets and a list of relative-day words with their day
 * offsets. It also provides mergeCandidates, which combines local strings and native candidates
 * into one list. The static collections are created once at class load and shared.
 */
package app.dispatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class RelativeDayTerms {
  public static final Set<String> dateKeywords = kotlin.collections.SetsKt.setOf(new String[] {"rq", "riqi"});
  public static final Set<String> timeKeywords = kotlin.collections.SetsKt.setOf(new String[] {"sj", "shijian"});
  public static final Set<String> dateCodes = kotlin.collections.SetsKt.setOf(new String[] {"77", "7474"});
  public static final Set<String> timeCodes = kotlin.collections.SetsKt.setOf(new String[] {"75", "7445426"});
  /**
   * Each word is paired with its day offset from today, ranging from -3 to 3.
   */
  public static final List<kotlin.Pair<String, Integer>> relativeDays = kotlin.collections.CollectionsKt.listOf(new kotlin.Pair[] {
      new kotlin.Pair("大前天", -3),
      new kotlin.Pair("大后天", 3),
      new kotlin.Pair("前天", -2),
      new kotlin.Pair("昨天", -1),
      new kotlin.Pair("今天", 0),
      new kotlin.Pair("明天", 1),
      new kotlin.Pair("后天", 2)});

  /** 合并本地候选与原生候选，跳过空白和重复文本。 */
  public static final List<Candidate> mergeCandidates(
      List<String> before, List<NativeImeCandidate> after) {
    // One seen set spans both loops, so text already taken from before also drops a native
    // candidate with the same text.
    LinkedHashSet<String> seen = new LinkedHashSet();
    ArrayList<Candidate> result = new ArrayList<>();
    Iterator<String> beforeIterator = before.iterator();
    while (true) {
      if (!beforeIterator.hasNext()) {
        break;
      }
      String text = beforeIterator.next();
      // Blank text is skipped before seen.add, so it never enters seen. Example: before [你, a
      // blank entry, 你] and after [你, 好] give LocalCandidate 你 and then NativeCandidate 好.
      if (!kotlin.text.StringsKt.isBlank(text) && seen.add(text)) {
        result.add(new LocalCandidate(text));
      }
    }
    for (NativeImeCandidate candidate : after) {
      if (!kotlin.text.StringsKt.isBlank(candidate.getText()) && seen.add(candidate.getText())) {
        // Keeps the native index and label of the first native candidate with each new text.
        result.add(new NativeCandidate(candidate.getText(), candidate.getNativeIndex(), candidate.getLabel()));
      }
    }
    return result;
  }
}
