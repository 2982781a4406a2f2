package app.dispatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class RelativeDayTerms {
  public static final Set dateKeywords = g3.q.q0(new String[] {"rq", "riqi"});
  public static final Set timeKeywords = g3.q.q0(new String[] {"sj", "shijian"});
  public static final Set dateCodes = g3.q.q0(new String[] {"77", "7474"});
  public static final Set timeCodes = g3.q.q0(new String[] {"75", "7445426"});
  /**
   * Each pair maps a day term to a signed day offset. The three-character terms come before the
   * shorter terms they contain.
   */
  public static final List relativeDays = K2.D_2.r(new f3.j[] {
      new f3.j("大前天", -3),
      new f3.j("大后天", 3),
      new f3.j("前天", -2),
      new f3.j("昨天", -1),
      new f3.j("今天", 0),
      new f3.j("明天", 1),
      new f3.j("后天", 2)});

  /** 合并本地候选与原生候选，跳过空白和重复文本。 */
  public static final h3.c_2 mergeCandidates(
      List<String> before, ArrayList<NativeImeCandidate> after) {
    // Insertion-ordered and shared by both loops, so a text already taken from before is dropped
    // from after. Local entries win and keep their order.
    LinkedHashSet<String> seen = new LinkedHashSet();
    h3.c_2 result = K2.D_2.i();
    Iterator<String> beforeIterator = before.iterator();
    while (true) {
      if (!beforeIterator.hasNext()) {
        break;
      }
      String text = beforeIterator.next();
      // Blank text is rejected before it reaches seen, so it never blocks a later entry.
      if (!D3.s.b0(text) && seen.add(text)) {
        result.add(new LocalCandidate(text));
      }
    }
    for (NativeImeCandidate candidate : after) {
      if (!D3.s.b0(candidate.text) && seen.add(candidate.text)) {
        result.add(new NativeCandidate(candidate.text, candidate.nativeIndex, candidate.label));
      }
    }
    return K2.D_2.g(result);
  }
}
