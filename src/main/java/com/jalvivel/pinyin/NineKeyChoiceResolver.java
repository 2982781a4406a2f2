/*
 * Tracks a nine-key pinyin composition as raw keypad input (digits 2..9 with apostrophe
 * delimiters) plus an ordered list of steps the user picked, and derives from them a resolved
 * spelling and the next set of choices. Instances are immutable: each operation builds a new
 * resolver with the next revision. The constructor replays the steps against the raw input through
 * buildPath, rejects them if they no longer fit, and then asks choices what can follow. A static
 * inventory of pinyin syllables, keyed by keypad digit signature, feeds both the exact-syllable
 * choices and the whole-input legacy lookup. Callers must pass the current revision to select and
 * stepBack.
 */
package com.jalvivel.pinyin;

import com.jalvivel.contracts.NineKeyChoice;
import com.jalvivel.contracts.NineKeyChoiceKind;
import com.jalvivel.contracts.NineKeyChoiceState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class NineKeyChoiceResolver {
    /**
     * One selection that buildPath replays: a letter or syllable spelling that must match
     * consumedDigitCount raw digits, or a boundary, which the choices here give zero digits.
     */
    public static final class Step {
        private final NineKeyChoiceKind kind;
        private final String spelling;
        private final int consumedDigitCount;

        public Step(NineKeyChoiceKind kind, String spelling, int consumedDigitCount) {
            this.kind = kind;
            this.spelling = spelling;
            this.consumedDigitCount = consumedDigitCount;
        }
    }

    /**
     * Syllable lookup built once by inventory(): byDigits maps a digit signature to the spellings
     * typed by it, syllables holds every spelling, and maxSignatureLength bounds how far choices
     * scans ahead.
     */
    public static final class Inventory {
        private final Map<String, List<String>> byDigits;
        private final Set<String> syllables;
        private final int maxSignatureLength;

        public Inventory(Map<String, List<String>> byDigits, Set<String> syllables, int maxSignatureLength) {
            this.byDigits = byDigits;
            this.syllables = syllables;
            this.maxSignatureLength = maxSignatureLength;
        }
    }

    /**
     * Result of replaying steps: resolvedSpelling is the text built so far including apostrophes,
     * consumedDigitCount counts the raw digits matched by steps, and rawIndex is the first raw
     * character not yet consumed.
     */
    public static final class Path {
        /**
         * Describes a path with nothing consumed; the constructor uses it without replay when
         * there are no selections and the input has no leading delimiter.
         */
        private static final Path ROOT = new Path("", 0, 0);
        private final String resolvedSpelling;
        private final int consumedDigitCount;
        private final int rawIndex;

        public Path(String resolvedSpelling, int consumedDigitCount, int rawIndex) {
            this.resolvedSpelling = resolvedSpelling;
            this.consumedDigitCount = consumedDigitCount;
            this.rawIndex = rawIndex;
        }
    }

    /**
     * Display text of the boundary choice; buildPath never compares it with raw input because
     * boundary steps consume no digits.
     */
    private static final String BOUNDARY_TEXT = "\u5206\u97f3";

    /**
     * Upper bound on the size of the choices list; letter and boundary choices are reserved first,
     * and exact syllables fill what remains.
     */
    private static final int CHOICE_LIMIT = 32;

    private static final Inventory INVENTORY = inventory();

    private final String rawInput;
    private final List<Step> steps;
    private final NineKeyChoiceState state;

    /**
     * True only when selections cover every raw digit and the spelling ends on a syllable rather
     * than on a delimiter.
     */
    private final boolean terminal;

    /**
     * Advanced on every derived resolver; select and stepBack reject any other value, so choice
     * IDs taken from an older state cannot be applied.
     */
    private final long revision;

    private NineKeyChoiceResolver(String rawInput, List<Step> steps, long revision) {
        this.rawInput = rawInput;
        this.steps = steps;
        this.revision = revision;
        // Validation runs first, so a character other than a digit or apostrophe fails before any
        // replay.
        int rawDigitCount = validateAndCountDigits(rawInput);
        boolean hasSelections = !steps.isEmpty();
        // Replay is skipped when nothing was selected and the input starts with a digit, because
        // ROOT already describes that path; a leading apostrophe needs buildPath to copy it into
        // the spelling and advance rawIndex.
        Path path = hasSelections || rawInput.startsWith("'") ? buildPath(rawInput, steps) : Path.ROOT;
        // A null path means some step no longer fits the raw input, so callers such as
        // preservePathForRawInput must trim steps before constructing.
        if (path == null) {
            throw new IllegalArgumentException("choice path does not match raw input");
        }
        // For raw 64426 with steps ni and hao, all five digits are consumed and the spelling
        // ni'hao ends in a letter, so the path is terminal; raw 64426' is not terminal because of
        // the trailing delimiter.
        terminal = hasSelections
            && path.consumedDigitCount == rawDigitCount
            && !rawInput.isEmpty()
            && !rawInput.endsWith("'")
            && !path.resolvedSpelling.isEmpty()
            && !path.resolvedSpelling.endsWith("'");
        // Empty input gets the shared EMPTY state, and no choices are computed for it.
        state = rawInput.isEmpty()
            ? NineKeyChoiceState.EMPTY
            : new NineKeyChoiceState(
                revision,
                rawInput,
                path.resolvedSpelling,
                path.consumedDigitCount,
                hasSelections,
                choices(path, rawDigitCount)
            );
    }

    /**
     * Copies a run of apostrophes starting at rawIndex into resolved and returns the index just
     * past them, or rawIndex itself if none start there.
     */
    private static int appendExplicitDelimiters(String rawInput, int rawIndex, StringBuilder resolved) {
        int next = rawIndex;
        while (next < rawInput.length() && rawInput.charAt(next) == '\'') {
            resolved.append('\'');
            next++;
        }
        return next;
    }

    /**
     * Returns null as soon as any step cannot be replayed at the current raw position.
     */
    private static Path buildPath(String rawInput, List<Step> steps) {
        StringBuilder resolved = new StringBuilder();
        // Leading delimiters are copied before the first step, so each step starts on a digit.
        int rawIndex = appendExplicitDelimiters(rawInput, 0, resolved);
        int consumed = 0;
        for (Step step : steps) {
            if (step.kind == NineKeyChoiceKind.BOUNDARY) {
                // A boundary is allowed only after some spelling, not right after another
                // delimiter, and only while input remains; it appends an apostrophe and consumes
                // no raw input.
                if (resolved.length() == 0
                    || resolved.charAt(resolved.length() - 1) == '\''
                    || !hasDigitAtOrAfter(rawInput, rawIndex)) {
                    return null;
                }
                resolved.append('\'');
                continue;
            }
            StringBuilder actual = new StringBuilder(step.consumedDigitCount);
            // Consumes exactly consumedDigitCount characters; reaching the end or a delimiter
            // first means the step runs past its segment.
            for (int index = 0; index < step.consumedDigitCount; index++) {
                if (rawIndex >= rawInput.length() || rawInput.charAt(rawIndex) == '\'') {
                    return null;
                }
                actual.append(rawInput.charAt(rawIndex));
                rawIndex++;
                consumed++;
            }
            // The step's spelling must type the same digits that were consumed, e.g. hao needs
            // 426.
            if (!digits(step.spelling).equals(actual.toString())) {
                return null;
            }
            resolved.append(step.spelling);
            // Explicit delimiters typed after the step are carried over, so rawIndex is left on a
            // digit or at the end.
            rawIndex = appendExplicitDelimiters(rawInput, rawIndex, resolved);
            // A finished syllable gets an implied apostrophe when more input follows, unless an
            // explicit one was just copied; letter branches get none, so their letters keep
            // building one token. E.g. raw 64426 with step ni gives ni'.
            if (step.kind == NineKeyChoiceKind.EXACT_SYLLABLE
                && rawIndex < rawInput.length()
                && resolved.charAt(resolved.length() - 1) != '\'') {
                resolved.append('\'');
            }
        }
        rawIndex = appendExplicitDelimiters(rawInput, rawIndex, resolved);
        return new Path(resolved.toString(), consumed, rawIndex);
    }

    /**
     * Lists what may be chosen at rawIndex: exact syllables when the current token is empty, then
     * one letter branch for each letter on the next digit's key, then a boundary if the token
     * already spells a whole syllable.
     */
    private List<NineKeyChoice> choices(Path path, int rawDigitCount) {
        if (path.rawIndex >= rawInput.length()) {
            return java.util.Collections.emptyList();
        }
        char next = rawInput.charAt(path.rawIndex);
        // buildPath skips delimiters after each step, so reaching one here means the path and the
        // input disagree.
        if (next == '\'') {
            throw new IllegalStateException("unconsumed delimiter in choice path");
        }
        String branchLetters = lettersFor(next);
        // The token is the text after the last apostrophe, that is, the syllable still being
        // built.
        String token = currentToken(path.resolvedSpelling);
        boolean includeBoundary = !token.isEmpty() && INVENTORY.syllables.contains(token);
        // Slots are reserved for the letters and the boundary so they are never cut off; e.g. next
        // digit 7 with an empty token leaves 32 - 4 = 28 exact slots.
        int literalLimit = CHOICE_LIMIT - branchLetters.length() - (includeBoundary ? 1 : 0);
        java.util.ArrayList<NineKeyChoice> result = new java.util.ArrayList<>();
        if (token.isEmpty()) {
            int nextDelimiter = rawInput.indexOf('\'', path.rawIndex);
            int limit = nextDelimiter < 0 ? rawInput.length() : nextDelimiter;
            // Signatures are tried shortest first, never crossing a delimiter or exceeding the
            // longest inventory signature; e.g. from the start of 64426, signature 6 yields o,
            // then 64 yields mi and ni.
            int end = Math.min(limit, path.rawIndex + INVENTORY.maxSignatureLength);
            for (int rawEnd = path.rawIndex + 1; rawEnd <= end && result.size() < literalLimit; rawEnd++) {
                String signature = rawInput.substring(path.rawIndex, rawEnd);
                List<String> spellings = INVENTORY.byDigits.get(signature);
                if (spellings == null) {
                    continue;
                }
                for (String spelling : spellings) {
                    if (result.size() == literalLimit) {
                        break;
                    }
                    int consumed = signature.length();
                    // True when digits remain after this choice; for ni at the start of 64426, 0 +
                    // 2 < 5.
                    boolean digitsSufficient = path.consumedDigitCount + consumed < rawDigitCount;
                    // Exact IDs are numbered by position in the list, so they only identify a
                    // choice within this revision.
                    String id = "exact-" + result.size();
                    result.add(new NineKeyChoice(id, spelling, NineKeyChoiceKind.EXACT_SYLLABLE, consumed, digitsSufficient));
                }
            }
        }
        for (int index = 0; index < branchLetters.length(); index++) {
            String letter = String.valueOf(branchLetters.charAt(index));
            // Each letter branch consumes exactly one digit.
            boolean digitsSufficient = path.consumedDigitCount + 1 < rawDigitCount;
            String id = "letter-" + letter;
            result.add(new NineKeyChoice(id, letter, NineKeyChoiceKind.LETTER_BRANCH, 1, digitsSufficient));
        }
        if (includeBoundary) {
            // The boundary consumes no digits and is always marked as sufficient.
            result.add(new NineKeyChoice("boundary", BOUNDARY_TEXT, NineKeyChoiceKind.BOUNDARY, 0, true));
        }
        return result;
    }

    /**
     * Returns the whole spelling when it has no apostrophe, and an empty token right after a
     * delimiter.
     */
    private static String currentToken(String resolvedSpelling) {
        int lastBoundary = resolvedSpelling.lastIndexOf('\'');
        return resolvedSpelling.substring(lastBoundary + 1);
    }

    /**
     * Maps each letter to its keypad digit by comparing with the last letter of each key's range,
     * e.g. zhong gives 94664.
     */
    private static String digits(String spelling) {
        StringBuilder result = new StringBuilder(spelling.length());
        for (int index = 0; index < spelling.length(); index++) {
            char letter = spelling.charAt(index);
            if (letter <= 'c') {
                result.append('2');
            } else if (letter <= 'f') {
                result.append('3');
            } else if (letter <= 'i') {
                result.append('4');
            } else if (letter <= 'l') {
                result.append('5');
            } else if (letter <= 'o') {
                result.append('6');
            } else if (letter <= 's') {
                result.append('7');
            } else if (letter <= 'v') {
                result.append('8');
            } else {
                result.append('9');
            }
        }
        return result.toString();
    }

    /**
     * Starts at revision 0; later revisions come from nextRevision, which wraps to 1 rather than
     * 0.
     */
    public static NineKeyChoiceResolver empty() {
        return new NineKeyChoiceResolver("", java.util.Collections.emptyList(), 0L);
    }

    /**
     * True if some non-empty token is closed by an apostrophe, e.g. true for ni'h and false for ni
     * or 'ni.
     */
    private static boolean hasCompletedSyllable(String resolvedSpelling) {
        int tokenLength = 0;
        for (int index = 0; index < resolvedSpelling.length(); index++) {
            if (resolvedSpelling.charAt(index) == '\'') {
                if (tokenLength > 0) {
                    return true;
                }
                tokenLength = 0;
            } else {
                tokenLength++;
            }
        }
        return false;
    }

    /**
     * Any character other than an apostrophe counts as remaining input.
     */
    private static boolean hasDigitAtOrAfter(String rawInput, int rawIndex) {
        for (int index = rawIndex; index < rawInput.length(); index++) {
            if (rawInput.charAt(index) != '\'') {
                return true;
            }
        }
        return false;
    }

    /**
     * Groups the fixed syllable list by digit signature, keeping list order within a group (64
     * holds mi, then ni); the longest signature comes from six-letter spellings such as zhuang.
     */
    private static Inventory inventory() {
        Map<String, List<String>> byDigits = new LinkedHashMap<>();
        Set<String> syllables = new LinkedHashSet<>();
        int maxSignatureLength = 0;
        String[] spellings =
            ("a ai an ang ao ba bai ban bang bao bei ben beng bi bian biao bie bin bing bo bu ca cai can cang cao ce cen ceng"
                    + " cha chai chan chang chao che chen cheng chi chong chou chu chua chuai chuan chuang chui chun chuo ci"
                    + " cong cou cu cuan cui cun cuo da dai dan dang dao de dei deng di dian diao die ding diu dong dou du duan"
                    + " dui dun duo e eh ei en eng er fa fan fang fei fen feng fo fou fu ga gai gan gang gao ge gei gen geng"
                    + " gong gou gu gua guai guan guang gui gun guo ha hai han hang hao he hei hen heng hong hou hu hua huai"
                    + " huan huang hui hun huo ji jia jian jiang jiao jie jin jing jiong jiu ju juan jue jun ka kai kan kang"
                    + " kao ke ken keng kong kou ku kua kuai kuan kuang kui kun kuo la lai lan lang lao le lei leng li lia lian"
                    + " liang liao lie lin ling liu lo long lou lu luan lun luo lv lvan lve ma mai man mang mao me mei men meng"
                    + " mi mian miao mie min ming miu mo mou mu na nai nang nao ne nei nen neng ni nia nian niang niao nie nin"
                    + " ning niu nong nou nu nuan nun nuo nv nve o ou pa pai pan pang pao pei pen peng pi pia pian piao pie pin"
                    + " ping po pou pu qi qia qian qiang qiao qie qin qing qiong qiu qu quan que qun ran rang rao re ren reng"
                    + " ri rong rou ru ruan rui run ruo sa sai san sang sao se sen seng sha shai shan shang shao she shei shen"
                    + " sheng shi shou shu shua shuai shuan shuang shui shun shuo si song sou su suan sui sun suo ta tai tan"
                    + " tang tao te teng ti tian tiao tie ting tong tou tu tuan tui tun tuo wa wai wan wang wei wen weng wo"
                    + " wong wu xi xia xian xiang xiao xie xin xing xiong xiu xu xuan xue xun ya yai yan yang yao ye yi yin"
                    + " ying yo yong you yu yuan yue yun za zai zan zang zao ze zei zen zeng zha zhai zhan zhang zhao zhe zhei"
                    + " zhen zheng zhi zhong zhou zhu zhua zhuai zhuan zhuang zhui zhun zhuo zi zong zou zu zuan zui zun zuo")
                .split(" ");
        for (String spelling : spellings) {
            syllables.add(spelling);
            String key = digits(spelling);
            maxSignatureLength = Math.max(maxSignatureLength, key.length());
            byDigits.computeIfAbsent(key, ignored -> new ArrayList<>()).add(spelling);
        }
        // Each list is wrapped in place, so neither the lists nor the map can be changed through
        // the Inventory.
        for (Map.Entry<String, List<String>> entry : byDigits.entrySet()) {
            entry.setValue(java.util.Collections.unmodifiableList(entry.getValue()));
        }
        return new Inventory(
            java.util.Collections.unmodifiableMap(byDigits),
            java.util.Collections.unmodifiableSet(syllables),
            maxSignatureLength
        );
    }

    /**
     * Whole-input lookup: only delimiter-free input typed as a single syllable matches, e.g. 64
     * gives mi and ni, while 6'4 gives nothing.
     */
    public static java.util.List<String> legacyChoicesFor(String rawInput) {
        Objects.requireNonNull(rawInput, "rawInput");
        if (rawInput.isEmpty() || rawInput.indexOf('\'') >= 0) {
            return java.util.Collections.emptyList();
        }
        java.util.List<String> choices = INVENTORY.byDigits.get(rawInput);
        return choices == null ? java.util.Collections.emptyList() : choices;
    }

    private static String lettersFor(char digit) {
        switch (digit) {
            case '2':
                return "abc";
            case '3':
                return "def";
            case '4':
                return "ghi";
            case '5':
                return "jkl";
            case '6':
                return "mno";
            case '7':
                return "pqrs";
            case '8':
                return "tuv";
            case '9':
                return "wxyz";
            default:
                throw new IllegalArgumentException("unsupported nine-key digit: " + digit);
        }
    }

    /**
     * Wraps from Long.MAX_VALUE to 1 instead of overflowing to a negative value.
     */
    private long nextRevision() {
        return revision == Long.MAX_VALUE ? 1L : revision + 1L;
    }

    private void requireRevision(long expectedRevision) {
        if (expectedRevision != revision) {
            throw new IllegalArgumentException("nine-key choice revision is stale");
        }
    }

    /**
     * Counts digits and skips apostrophes; any other character, including 0, 1 and letters, is
     * rejected, and empty input counts 0.
     */
    private static int validateAndCountDigits(String rawInput) {
        int digitCount = 0;
        for (int index = 0; index < rawInput.length(); index++) {
            char value = rawInput.charAt(index);
            if (value == '\'') {
                continue;
            }
            if (value < '2' || value > '9') {
                throw new IllegalArgumentException("raw input must contain digits 2..9 or delimiters");
            }
            digitCount++;
        }
        return digitCount;
    }

    public NineKeyChoiceResolver clearChoices() {
        return new NineKeyChoiceResolver(rawInput, java.util.Collections.emptyList(), nextRevision());
    }

    public String getRawInput() {
        return rawInput;
    }

    public String getResolvedSpelling() {
        return state.getResolvedSpelling();
    }

    public boolean isTerminal() {
        return terminal;
    }

    /**
     * Keeps the longest prefix of selections that still replays against the new input; e.g. step
     * ni survives backspacing 64426 to 6442 but not to 6, where two digits are no longer
     * available. Unchanged input returns this instance with its revision.
     */
    public NineKeyChoiceResolver preservePathForRawInput(String nextRawInput) {
        Objects.requireNonNull(nextRawInput, "value");
        if (rawInput.equals(nextRawInput)) {
            return this;
        }
        if (steps.isEmpty()) {
            return replaceRawInput(nextRawInput);
        }
        java.util.ArrayList<Step> preserved = new java.util.ArrayList<>();
        for (Step step : steps) {
            java.util.ArrayList<Step> candidate = new java.util.ArrayList<>(preserved);
            candidate.add(step);
            // Each step is tested together with every kept step, since whether a step fits depends
            // on where the earlier ones ended.
            if (buildPath(nextRawInput, candidate) == null) {
                break;
            }
            preserved.add(step);
        }
        return new NineKeyChoiceResolver(nextRawInput, preserved, nextRevision());
    }

    public NineKeyChoiceResolver replaceRawInput(String nextRawInput) {
        Objects.requireNonNull(nextRawInput, "value");
        return new NineKeyChoiceResolver(nextRawInput, java.util.Collections.emptyList(), nextRevision());
    }

    public NineKeyChoiceResolver reset() {
        return new NineKeyChoiceResolver("", java.util.Collections.emptyList(), nextRevision());
    }

    /**
     * The ID must belong to the current state's choices; the constructor then replays the extended
     * path and computes the following choices.
     */
    public NineKeyChoiceResolver select(long expectedRevision, String choiceId) {
        requireRevision(expectedRevision);
        Objects.requireNonNull(choiceId, "choiceId");
        NineKeyChoice selected = null;
        for (NineKeyChoice choice : state.getChoices()) {
            if (choice.getId().equals(choiceId)) {
                selected = choice;
                break;
            }
        }
        if (selected == null) {
            throw new IllegalArgumentException("choice ID does not match the current nine-key state");
        }
        java.util.ArrayList<Step> nextSteps = new java.util.ArrayList<>(steps);
        nextSteps.add(new Step(selected.getKind(), selected.getText(), selected.getConsumedDigitCount()));
        return new NineKeyChoiceResolver(rawInput, nextSteps, nextRevision());
    }

    /**
     * Replaces all selections with one exact syllable spanning the whole input; legacy matches
     * require delimiter-free input, so the length equals the digit count and the result is
     * terminal.
     */
    public NineKeyChoiceResolver selectLegacyExact(String spelling) {
        Objects.requireNonNull(spelling, "spelling");
        if (!legacyChoicesFor(rawInput).contains(spelling)) {
            throw new IllegalArgumentException("legacy choice does not match raw input");
        }
        return new NineKeyChoiceResolver(
            rawInput,
            java.util.Collections.singletonList(new Step(NineKeyChoiceKind.EXACT_SYLLABLE, spelling, rawInput.length())),
            nextRevision()
        );
    }

    /**
     * Precise candidates apply once the path is terminal, or when a step back is possible and at
     * least one syllable has been closed by a delimiter.
     */
    public boolean shouldUsePreciseCandidates() {
        if (terminal) {
            return true;
        }
        return state.canStepBack() && hasCompletedSyllable(state.getResolvedSpelling());
    }

    public NineKeyChoiceState state() {
        return state;
    }

    /**
     * Removes only the last step, and the constructor replays the rest.
     */
    public NineKeyChoiceResolver stepBack(long expectedRevision) {
        requireRevision(expectedRevision);
        if (steps.isEmpty()) {
            throw new IllegalStateException("nine-key choice path is already at root");
        }
        java.util.ArrayList<Step> previous = new java.util.ArrayList<>(steps);
        previous.remove(previous.size() - 1);
        return new NineKeyChoiceResolver(rawInput, previous, nextRevision());
    }
}
