/*
 * Builds Rime-backed input sessions for 26-key pinyin, nine-key pinyin and English words. open
 * takes the schema from schemaFor, which depends on the mode and the user-learning flag, and pairs
 * it with a key mapper that turns raw key caps into the key string sent to Rime. Nine-key mode
 * opens two sessions on the shared provider, a nine-key primary and a full-pinyin secondary, and
 * hands both to NineKeyInputSession together with a surrounding-text updater for each. The static
 * map methods filter their input character by character, drop whitespace and throw
 * IllegalArgumentException on anything else.
 */
package com.jalvivel.pinyin;

import com.jalvivel.contracts.BasicInputSession;
import com.jalvivel.contracts.InputMode;
import com.jalvivel.contracts.InputSessionOptions;
import com.jalvivel.contracts.SurroundingText;
import com.jalvivel.core.internal.BasicInputSessionFactory;
import com.jalvivel.rime.RimeProvider;
import com.jalvivel.rime.internal.InputKeyMapper;
import com.jalvivel.rime.internal.RimeBasicInputSession;

import java.util.Objects;
import java.util.function.Consumer;

public final class RimePinyinSessionFactory implements BasicInputSessionFactory {
    private static final String FULL_SCHEMA = "jalvivel_ice";
    /**
     * The private variants are chosen by schemaFor whenever user learning is disabled.
     */
    private static final String FULL_PRIVATE_SCHEMA = "jalvivel_ice_private";
    private static final String NINE_KEY_SCHEMA = "jalvivel_ice_t9";
    private static final String NINE_KEY_PRIVATE_SCHEMA = "jalvivel_ice_t9_private";
    /**
     * English uses this one schema whatever the learning flag says, in both open and schemaFor.
     */
    private static final String ENGLISH_SCHEMA = "melt_eng";
    /**
     * Stateless shared mappers; each only delegates to the matching static method, so one instance
     * can serve every session.
     */
    private static final InputKeyMapper FULL_MAPPER = new InputKeyMapper() {
        @Override
        public String map(String keyCaps) {
            return mapFullPinyin(keyCaps);
        }
    };
    private static final InputKeyMapper NINE_KEY_MAPPER = new InputKeyMapper() {
        @Override
        public String map(String keys) {
            return mapNineKey(keys);
        }
    };

    private final RimeProvider provider;

    public RimePinyinSessionFactory(RimeProvider provider) {
        this.provider = Objects.requireNonNull(provider, "provider");
    }

    @Override
    public BasicInputSession open(InputSessionOptions options) {
        Objects.requireNonNull(options, "options");
        InputMode mode = options.getMode();
        if (mode == InputMode.PINYIN_26_KEY) {
            return new RimeBasicInputSession(
                    provider,
                    options,
                    schemaFor(options),
                    FULL_MAPPER);
        }
        if (mode == InputMode.PINYIN_9_KEY) {
            // The primary is built first so that the catch below can close it if the secondary or
            // the wrapper fails to build.
            RimeBasicInputSession ninePrimary = new RimeBasicInputSession(
                    provider,
                    options,
                    schemaFor(options),
                    NINE_KEY_MAPPER);
            try {
                // The nine-key session is paired with a full-pinyin session on the same provider.
                InputSessionOptions fullOptions = options.withMode(InputMode.PINYIN_26_KEY);
                RimeBasicInputSession fullSecondary = new RimeBasicInputSession(
                        provider,
                        fullOptions,
                        schemaFor(fullOptions),
                        FULL_MAPPER);
                // Each session gets its own updater, so both the nine-key and full-pinyin engines
                // receive the surrounding text.
                return new NineKeyInputSession(
                        ninePrimary,
                        fullSecondary,
                        options,
                        updater(ninePrimary),
                        updater(fullSecondary));
            } catch (RuntimeException error) {
                // Closes the already-open primary before rethrowing, so a failed secondary does
                // not leave it open.
                ninePrimary.close();
                throw error;
            }
        }
        if (mode == InputMode.ENGLISH_WORD) {
            // The English branch names ENGLISH_SCHEMA directly and builds its own mapper instead
            // of going through schemaFor.
            return new RimeBasicInputSession(
                    provider,
                    options,
                    ENGLISH_SCHEMA,
                    new InputKeyMapper() {
                        @Override
                        public String map(String keyCaps) {
                            return mapEnglish(keyCaps);
                        }
                    });
        }
        // Any other mode, including a null mode, ends here because each branch above compares by
        // identity.
        throw new IllegalArgumentException("pinyin factory does not support " + mode);
    }

    /**
     * Example: PINYIN_9_KEY with learning disabled yields jalvivel_ice_t9_private, and
     * PINYIN_26_KEY with learning enabled yields jalvivel_ice.
     */
    public static String schemaFor(InputSessionOptions options) {
        Objects.requireNonNull(options, "options");
        if (options.getMode() == InputMode.PINYIN_26_KEY) {
            return options.isUserLearningEnabled() ? FULL_SCHEMA : FULL_PRIVATE_SCHEMA;
        }
        if (options.getMode() == InputMode.PINYIN_9_KEY) {
            return options.isUserLearningEnabled() ? NINE_KEY_SCHEMA : NINE_KEY_PRIVATE_SCHEMA;
        }
        if (options.getMode() == InputMode.ENGLISH_WORD) {
            return ENGLISH_SCHEMA;
        }
        throw new IllegalArgumentException("pinyin factory does not support " + options.getMode());
    }

    /**
     * Returns the argument itself as its consumer when its type is both a Consumer of
     * SurroundingText and a BasicInputSession.
     */
    private static <T extends Consumer<SurroundingText> & BasicInputSession>
            Consumer<SurroundingText> updater(T consumer) {
        return consumer;
    }

    /**
     * Wraps any session in a method reference that forwards each SurroundingText to
     * updateSurroundingText; a null session fails here at once instead of on the first update.
     */
    private static Consumer<SurroundingText> updater(BasicInputSession session) {
        Objects.requireNonNull(session);
        return session::updateSurroundingText;
    }

    /**
     * Keeps ASCII letters with their case and apostrophes, and drops whitespace: "ni hao" becomes
     * "nihao" and "xi'an" stays as it is, while "ni3" or a non-ASCII letter throws.
     */
    public static String mapFullPinyin(String keyCaps) {
        StringBuilder keys = new StringBuilder(keyCaps.length());
        for (int index = 0; index < keyCaps.length(); index++) {
            char key = keyCaps.charAt(index);
            if ((key >= 'a' && key <= 'z')
                    || (key >= 'A' && key <= 'Z')
                    || key == '\'') {
                keys.append(key);
            } else if (!Character.isWhitespace(key)) {
                throw new IllegalArgumentException(
                        "full pinyin accepts letters and apostrophes only");
            }
        }
        return keys.toString();
    }

    /**
     * Example: "64 1 426" becomes "64'426"; 0, * or # throws.
     */
    public static String mapNineKey(String keyDigits) {
        StringBuilder keys = new StringBuilder(keyDigits.length());
        for (int index = 0; index < keyDigits.length(); index++) {
            char key = keyDigits.charAt(index);
            if (key >= '2' && key <= '9') {
                keys.append(key);
            } else if (key == '1') {
                // The 1 key acts as the syllable delimiter.
                keys.append('\'');
            } else if (!Character.isWhitespace(key)) {
                throw new IllegalArgumentException(
                        "nine-key pinyin accepts digits 2..9 and 1 as a syllable delimiter only");
            }
        }
        return keys.toString();
    }

    /**
     * Unlike full pinyin this rejects apostrophes, so "don't" throws while "hello world" becomes
     * "helloworld".
     */
    public static String mapEnglish(String keyCaps) {
        StringBuilder keys = new StringBuilder(keyCaps.length());
        for (int index = 0; index < keyCaps.length(); index++) {
            char key = keyCaps.charAt(index);
            if ((key >= 'a' && key <= 'z')
                    || (key >= 'A' && key <= 'Z')) {
                keys.append(key);
            } else if (!Character.isWhitespace(key)) {
                throw new IllegalArgumentException(
                        "English input accepts letters only");
            }
        }
        return keys.toString();
    }
}
