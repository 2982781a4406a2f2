/*
 * Immutable candidate value with a required non-empty text and an annotation that may be empty but
 * not null. Equality and hashing use both fields.
 */
package com.jalvivel.contracts;

import java.util.Objects;

public final class Candidate {
    private final String text;
    private final String annotation;

    public Candidate(String text, String annotation) {
        this.text = requireNonEmpty(text, "text");
        this.annotation = Objects.requireNonNull(annotation, "annotation");
    }

    public String getText() { return text; }
    public String getAnnotation() { return annotation; }

    private static String requireNonEmpty(String value, String name) {
        Objects.requireNonNull(value, name);
        if (value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
        return value;
    }

    /**
     * Two candidates with the same text but different annotations are unequal, so deduplicating by
     * equals keeps both.
     */
    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Candidate)) return false;
        Candidate that = (Candidate) other;
        return text.equals(that.text) && annotation.equals(that.annotation);
    }

    @Override public int hashCode() { return Objects.hash(text, annotation); }
    /**
     * An empty annotation is omitted, so ("ni", "") prints Candidate{ni} and ("ni", "x") prints
     * Candidate{ni, x}.
     */
    @Override public String toString() {
        return "Candidate{" + text + (annotation.isEmpty() ? "" : ", " + annotation) + "}";
    }
}
