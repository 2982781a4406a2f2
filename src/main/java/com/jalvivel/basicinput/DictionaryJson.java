/*
 * Parses JSON text into plain Java values: objects become insertion-ordered maps, arrays become
 * lists, strings become String, true and false become Boolean, null stays null, and numbers become
 * Long. A parser instance walks the text with one shared index; each read method starts at that
 * index and leaves it just past what it consumed, skipping whitespace between tokens. It is
 * stricter than general JSON, rejecting duplicate keys, fractions, exponents and any text after
 * the top-level value. Each error raises DictionaryException carrying the index where parsing
 * stopped.
 */
package com.jalvivel.basicinput;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DictionaryJson {
    private final String text;
    private int index;

    private DictionaryJson(String text) {
        this.text = text;
    }

    public static Object parse(String text) {
        DictionaryJson parser = new DictionaryJson(text);
        Object value = parser.readValue();
        parser.skipSpace();
        // The whole text must be consumed, so "{} x" fails here.
        if (parser.index != text.length()) parser.fail("trailing content");
        return value;
    }

    private Object readValue() {
        skipSpace();
        if (index == text.length()) return fail("missing value");
        char ch = text.charAt(index);
        if (ch == '{') return readObject();
        if (ch == '[') return readArray();
        if (ch == '"') return readString();
        if (ch == 't') return readLiteral("true", Boolean.TRUE);
        if (ch == 'f') return readLiteral("false", Boolean.FALSE);
        if (ch == 'n') return readLiteral("null", null);
        // Anything unrecognised, such as a stray "]", reaches readNumber and is reported as an
        // invalid number.
        return readNumber();
    }

    private Map<String, Object> readObject() {
        index++;
        Map<String, Object> object = new LinkedHashMap<>();
        skipSpace();
        if (consume('}')) return object;
        while (true) {
            skipSpace();
            if (index == text.length() || text.charAt(index) != '"') fail("object key expected");
            String key = readString();
            // Duplicate keys are rejected instead of letting the later value win.
            if (object.containsKey(key)) fail("duplicate object key: " + key);
            skipSpace();
            require(':');
            object.put(key, readValue());
            skipSpace();
            if (consume('}')) return object;
            // A trailing comma such as {"a":1,} fails on the next pass with "object key expected".
            require(',');
        }
    }

    private List<Object> readArray() {
        index++;
        ArrayList<Object> array = new ArrayList<>();
        skipSpace();
        if (consume(']')) return array;
        while (true) {
            array.add(readValue());
            skipSpace();
            if (consume(']')) return array;
            // A trailing comma such as [1,] sends "]" to readNumber on the next pass, where it
            // fails as an invalid number.
            require(',');
        }
    }

    private String readString() {
        require('"');
        StringBuilder builder = new StringBuilder();
        while (index < text.length()) {
            char ch = text.charAt(index++);
            if (ch == '"') return builder.toString();
            // Raw characters below 0x20, such as a literal newline, must be escaped.
            if (ch < 0x20) fail("control character in string");
            if (ch != '\\') {
                builder.append(ch);
                continue;
            }
            if (index == text.length()) fail("unfinished escape");
            char escaped = text.charAt(index++);
            switch (escaped) {
                case '"': builder.append('"'); break;
                case '\\': builder.append('\\'); break;
                case '/': builder.append('/'); break;
                case 'b': builder.append('\b'); break;
                case 'f': builder.append('\f'); break;
                case 'n': builder.append('\n'); break;
                case 'r': builder.append('\r'); break;
                case 't': builder.append('\t'); break;
                case 'u': builder.append(readUnicode()); break;
                default: fail("invalid escape");
            }
        }
        return fail("unfinished string");
    }

    private char readUnicode() {
        // Needs four characters left; "0041" folds as value*16+digit to 0x41, and the result is
        // one char, so a surrogate pair needs two escapes.
        if (index + 4 > text.length()) return fail("unfinished Unicode escape");
        int value = 0;
        for (int end = index + 4; index < end; index++) {
            int digit = Character.digit(text.charAt(index), 16);
            if (digit < 0) fail("invalid Unicode escape");
            value = value * 16 + digit;
        }
        return (char) value;
    }

    private Number readNumber() {
        int start = index;
        if (consume('-') && index == text.length()) fail("invalid number");
        // A leading zero must stand alone: "0" parses but "012" does not.
        if (consume('0')) {
            if (index < text.length() && Character.isDigit(text.charAt(index))) fail("invalid number");
        } else {
            if (index == text.length() || !Character.isDigit(text.charAt(index))) fail("invalid number");
            while (index < text.length() && Character.isDigit(text.charAt(index))) index++;
        }
        if (index < text.length() && (text.charAt(index) == '.' || text.charAt(index) == 'e' || text.charAt(index) == 'E')) {
            fail("non-integer numbers are unsupported");
        }
        try {
            // The substring includes the sign, so "-5" gives -5; 9223372036854775808 exceeds long
            // and lands in the catch.
            return Long.parseLong(text.substring(start, index));
        } catch (NumberFormatException error) {
            return fail("integer out of range");
        }
    }

    private Object readLiteral(String literal, Object value) {
        // Matched only as a prefix, so "trueX" consumes "true" and then fails on the next expected
        // token.
        if (!text.startsWith(literal, index)) return fail("invalid literal");
        index += literal.length();
        return value;
    }

    private void skipSpace() {
        while (index < text.length()) {
            char ch = text.charAt(index);
            if (ch != ' ' && ch != '\n' && ch != '\r' && ch != '\t') return;
            index++;
        }
    }

    private boolean consume(char expected) {
        if (index < text.length() && text.charAt(index) == expected) {
            index++;
            return true;
        }
        return false;
    }

    private void require(char expected) {
        if (!consume(expected)) fail("expected " + expected);
    }

    /**
     * Generic so that a call can stand as the return value of any read method; it always throws.
     */
    private <T> T fail(String message) {
        throw new DictionaryException("invalid JSON at " + index + ": " + message);
    }
}
