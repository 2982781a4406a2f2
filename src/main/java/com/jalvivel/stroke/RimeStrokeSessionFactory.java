/*
 * Opens a Rime-backed session for the five-key stroke mode, choosing the schema from the
 * user-learning option and passing mapStrokes to the session as its key mapping.
 */
package com.jalvivel.stroke;

import com.jalvivel.contracts.BasicInputSession;
import com.jalvivel.contracts.InputMode;
import com.jalvivel.contracts.InputSessionOptions;
import com.jalvivel.core.internal.BasicInputSessionFactory;
import com.jalvivel.rime.RimeProvider;
import com.jalvivel.rime.internal.RimeBasicInputSession;

import java.util.Objects;

/**
 * Opens Rime-backed five-stroke sessions: keys 1 to 5 stand for 一丨丿丶乙. Any other mode is
 * rejected with IllegalArgumentException.
 */
public final class RimeStrokeSessionFactory implements BasicInputSessionFactory {
    /**
     * Sessions use "stroke" when user learning is enabled and "stroke_private" when it is not.
     */
    private static final String SCHEMA = "stroke";
    private static final String PRIVATE_SCHEMA = "stroke_private";

    private final RimeProvider provider;

    public RimeStrokeSessionFactory(RimeProvider provider) {
        this.provider = Objects.requireNonNull(provider, "provider");
    }

    @Override
    public BasicInputSession open(InputSessionOptions options) {
        Objects.requireNonNull(options, "options");
        // The mode is checked before any session is built, so a wrong mode creates nothing.
        if (options.getMode() != InputMode.STROKE_5_KEY) {
            throw new IllegalArgumentException("stroke factory does not support " + options.getMode());
        }
        return new RimeBasicInputSession(
                provider,
                options,
                options.isUserLearningEnabled() ? SCHEMA : PRIVATE_SCHEMA,
                RimeStrokeSessionFactory::mapStrokes);
    }

    /** Digits 1 to 5 pass through and whitespace is dropped; anything else is rejected. */
    public static String mapStrokes(String keys) {
        // For example, "12 3\t4" maps to "1234" and an empty string maps to an empty string, while
        // "16" throws when it reaches the 6.
        StringBuilder strokes = new StringBuilder(keys.length());
        for (int index = 0; index < keys.length(); index++) {
            char key = keys.charAt(index);
            if (key >= '1' && key <= '5') {
                strokes.append(key);
            } else if (!Character.isWhitespace(key)) {
                throw new IllegalArgumentException("stroke input accepts digits 1..5 only");
            }
        }
        return strokes.toString();
    }
}
