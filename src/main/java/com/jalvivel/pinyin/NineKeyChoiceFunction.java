/*
 * Adapts a raw Function to nine-key choice lookup by casting the argument to String and delegating
 * to NineKeyChoiceResolver.legacyChoicesFor.
 */
package com.jalvivel.pinyin;

import java.util.function.Function;

public final class NineKeyChoiceFunction implements Function {
    @Override
    public final Object apply(Object digits) {
        return NineKeyChoiceResolver.legacyChoicesFor((String) digits);
    }
}
