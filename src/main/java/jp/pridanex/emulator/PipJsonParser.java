/*
 * Both readers share one cursor, `pos`, over the immutable `source`, and every helper reads and
 * advances it. `validateValue` only checks syntax and builds nothing, recursing through `consume`,
 * `skipString`, `expect` and `skipDigits`. `readValue` builds `String`, `LinkedHashMap`,
 * `Boolean`, `Long` or `Double` results. Neither reader requires the end of input after the top
 * value, so a caller that needs that must compare `pos` with `source.length()` itself.
 */
package jp.pridanex.emulator;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONTokener;

// Two readers over one string. `validateValue` checks strict JSON syntax (nesting depth up to 32)
// and throws a `JSONException` on any error. `readValue` parses a relaxed format: strings quoted
// with '"' or '\'', unquoted `[a-z0-9_]+` keys followed by '=', nesting depth up to 3; errors
// throw a `LayoutException`.
public final class PipJsonParser {
    /**
     * Index of the next unread character, starting at 0; each call continues from wherever the
     * previous one stopped.
     */
    public int pos;
    public final String source;

    public PipJsonParser(String source) {
        this.source = source;
    }

    /**
     * Never returns normally: the JSONException leaves through `rethrow` unchanged, so the `throw
     * null` lines after each call are never reached.
     */
    public static void syntaxError() {
        try {
            throw new JSONException("Invalid PiP JSON syntax");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Advances over a run of ASCII digits that may be empty; callers compare `pos` before and
     * after to require at least one digit.
     */
    public void skipDigits() {
        while (pos < source.length() && source.charAt(pos) >= '0' && source.charAt(pos) <= '9') {
            pos++;
        }
    }

    /**
     * Matches exactly at the cursor and skips no whitespace first; `validateValue` has already
     * skipped it before choosing this branch.
     */
    public void expect(String literal) {
        if (!source.startsWith(literal, pos)) {
            syntaxError();
            throw null;
        }
        pos += literal.length();
    }

    /**
     * Used only by `readValue`, while `validateValue` uses `skipJsonWhitespace`, so the two
     * formats may accept different spacing.
     */
    public void skipWhitespace() {
        while (pos < source.length() && Y1.a_2.D(source.charAt(pos))) {
            pos++;
        }
    }

    // Steps over one JSON string literal, checking its escape sequences.
    public void skipString() {
        // `consume` skips JSON whitespace first, so spaces before the opening quote are allowed.
        if (!consume('"')) {
            syntaxError();
            throw null;
        }
        while (pos < source.length()) {
            char ch = source.charAt(pos++);
            if (ch == '"') {
                return;
            }
            // A raw control character below U+0020 inside a string is a syntax error.
            if (ch < ' ') {
                syntaxError();
                throw null;
            }
            if (ch == '\\') {
                if (pos >= source.length()) {
                    syntaxError();
                    throw null;
                }
                char escape = source.charAt(pos++);
                if (escape == 'u') {
                    for (int i = 0; i < 4; i++) {
                        if (pos >= source.length() || "0123456789abcdefABCDEF".indexOf(source.charAt(pos++)) < 0) {
                            syntaxError();
                            throw null;
                        }
                    }
                    continue;
                }
                // Any other escape letter, such as `\x`, is rejected.
                if ("\"\\/bfnrt".indexOf(escape) < 0) {
                    syntaxError();
                    throw null;
                }
            }
        }
        // Reached when input ends before the closing quote.
        syntaxError();
        throw null;
    }

    /**
     * Skips JSON whitespace, then takes one character only if it matches; on a mismatch `pos`
     * stays after the skipped whitespace rather than where it began.
     */
    public boolean consume(char expected) {
        skipJsonWhitespace();
        if (pos < source.length() && source.charAt(pos) == expected) {
            pos++;
            return true;
        }
        return false;
    }

    /**
     * From depth 0 the top value is read at 0 and each object's values at depth+1, so an object
     * read at depth 3 may only be empty: any entry inside it is read at 4 and throws.
     */
    public Serializable readValue(int depth) {
        if (depth > 3) {
            throw new LayoutException(FieldKind.FORMAT);
        }
        skipWhitespace();
        if (pos == source.length()) {
            throw new LayoutException(FieldKind.FORMAT);
        }
        char ch = source.charAt(pos);
        // Single- or double-quoted string; only the same quote character closes it.
        if (ch == '"' || ch == '\'') {
            char quote = source.charAt(pos++);
            StringBuilder out = new StringBuilder();
            while (pos < source.length()) {
                char c = source.charAt(pos++);
                if (c == quote) {
                    return out.toString();
                }
                if (c < 0x20) {
                    throw new LayoutException(FieldKind.FORMAT);
                }
                // Only double-quoted strings process backslash escapes; inside single quotes a
                // backslash is kept as an ordinary character.
                if (quote == '"' && c == '\\') {
                    if (pos == source.length()) {
                        throw new LayoutException(FieldKind.FORMAT);
                    }
                    char escape = source.charAt(pos++);
                    if (escape == '\\') {
                        out.append('\\');
                    } else if (escape == '"') {
                        out.append('"');
                    } else if (escape == 'u' || escape == 'U') {
                        int digits = escape == 'u' ? 4 : 8;
                        if (pos + digits > source.length()) {
                            throw new LayoutException(FieldKind.FORMAT);
                        }
                        Integer codePoint = c2.k_2.K(16, source.substring(pos, pos + digits));
                        if (codePoint == null) {
                            throw new LayoutException(FieldKind.FORMAT);
                        }
                        pos += digits;
                        // Rejects values past U+10FFFF and the whole range D800–DFFF, so no
                        // surrogate can be written as an escape.
                        if (!Character.isValidCodePoint(codePoint) || (codePoint >= 0xD800 && codePoint < 0xE000)) {
                            throw new LayoutException(FieldKind.FORMAT);
                        }
                        out.append(new String(Character.toChars(codePoint)));
                    } else {
                        // Every other escape, including `\n` and `\t`, is a format error here.
                        throw new LayoutException(FieldKind.FORMAT);
                    }
                } else {
                    out.append(c);
                }
            }
            // Unterminated string.
            throw new LayoutException(FieldKind.FORMAT);
        }
        if (ch == '{') {
            pos++;
            // LinkedHashMap keeps entries in source order.
            LinkedHashMap<String, Object> out = new LinkedHashMap<>();
            skipWhitespace();
            if (pos < source.length() && source.charAt(pos) == '}') {
                pos++;
                return out;
            }
            while (true) {
                skipWhitespace();
                int keyStart = pos;
                // Character.isLowerCase and isDigit follow Unicode categories, so non-ASCII
                // lowercase letters and digits also end up in the key.
                while (pos < source.length() && (Character.isLowerCase(source.charAt(pos)) || Character.isDigit(source.charAt(pos)) || source.charAt(pos) == '_')) {
                    pos++;
                }
                String key = source.substring(keyStart, pos);
                skipWhitespace();
                // Rejects an empty key, a missing '=' or a repeated key, so `{a=1,a=2}` throws on
                // the second `a`; `pos++` runs only when the earlier checks pass, consuming the
                // '='.
                if (key.length() == 0 || pos >= source.length() || source.charAt(pos++) != '=' || out.containsKey(key)) {
                    throw new LayoutException(FieldKind.FORMAT);
                }
                // A trailing comma is not allowed: after ',' the loop expects another key, so
                // `{a=1,}` fails on the empty key.
                out.put(key, readValue(depth + 1));
                skipWhitespace();
                if (pos >= source.length()) {
                    throw new LayoutException(FieldKind.FORMAT);
                }
                char separator = source.charAt(pos++);
                if (separator == '}') {
                    return out;
                }
                if (separator != ',') {
                    throw new LayoutException(FieldKind.FORMAT);
                }
            }
        }
        // Any other value is a bare token that ends at ',', '}', whitespace or end of input; for
        // example, in `{n=12}` the token is `12`.
        int start = pos;
        while (pos < source.length() && source.charAt(pos) != ',' && source.charAt(pos) != '}' && !Y1.a_2.D(source.charAt(pos))) {
            pos++;
        }
        String token = source.substring(start, pos);
        if (token.equals("true")) {
            return true;
        }
        if (token.equals("false")) {
            return false;
        }
        // The pattern forbids leading zeros and a bare trailing '.', so `012` and `1.` throw,
        // while `+7` and `-0.5e3` pass.
        if (!Pattern.compile("[+-]?(?:0|[1-9][0-9]*)(?:\\.[0-9]+)?(?:[eE][+-]?[0-9]+)?").matcher(token).matches()) {
            throw new LayoutException(FieldKind.FORMAT);
        }
        // When this test holds, the token is returned as a Long; otherwise it goes on to the
        // Double path below.
        if (!c2.d_2.N(token, '.') && c2.d_2.U(token, 'e', 0, true, 2) < 0) {
            Long value = c2.k_2.M(token);
            // A null result is reported through `LayoutCodec.fail`.
            if (value == null) {
                LayoutCodec.throwInvalidValues(LayoutCodec.instance);
                throw null;
            }
            return value;
        }
        Double number;
        try {
            number = c2.j_2.B(token) ? Double.parseDouble(token) : null;
        } catch (NumberFormatException e) {
            number = null;
        }
        // Infinite results are rejected: `1e999`, once parsed, gives Infinity and fails here.
        if (number == null || !Double.isFinite(number)) {
            LayoutCodec.throwInvalidValues(LayoutCodec.instance);
            throw null;
        }
        return number;
    }

    /**
     * Arrays and objects both add one level of depth; from 0, any value at depth 33 throws, so a
     * container at depth 32 may only be empty.
     */
    public void validateValue(int depth) {
        try {
            if (depth > 32) {
                syntaxError();
                throw null;
            }
            skipJsonWhitespace();
            if (pos >= source.length()) {
                syntaxError();
                throw null;
            }
            char ch = source.charAt(pos);
            if (ch == '{') {
                pos++;
                if (!consume('}')) {
                    HashSet<String> keys = new HashSet<>();
                    do {
                        skipJsonWhitespace();
                        int keyStart = pos;
                        skipString();
                        if (!keys.add((String) new JSONTokener(source.substring(keyStart, pos)).nextValue())) {
                            syntaxError();
                            throw null;
                        }
                        if (!consume(':')) {
                            syntaxError();
                            throw null;
                        }
                        validateValue(depth + 1);
                    } while (consume(','));
                    if (!consume('}')) {
                        syntaxError();
                        throw null;
                    }
                }
            } else if (ch == '[') {
                pos++;
                if (!consume(']')) {
                    do {
                        validateValue(depth + 1);
                    } while (consume(','));
                    if (!consume(']')) {
                        syntaxError();
                        throw null;
                    }
                }
            } else {
                if (ch == '"') {
                    skipString();
                    return;
                }
                if (ch == 't') {
                    expect("true");
                    return;
                }
                if (ch == 'f') {
                    expect("false");
                    return;
                }
                if (ch == 'n') {
                    expect("null");
                    return;
                }
                // Numbers follow the JSON grammar: an optional '-', then '0' or a run starting
                // 1–9, an optional fraction and an optional exponent. For `01` the '0' is taken
                // and `1` is left for the caller to reject.
                if (pos < source.length() && source.charAt(pos) == '-') {
                    pos++;
                }
                if (pos >= source.length()) {
                    syntaxError();
                    throw null;
                }
                if (source.charAt(pos) == '0') {
                    pos++;
                } else {
                    if (source.charAt(pos) < '1' || source.charAt(pos) > '9') {
                        syntaxError();
                        throw null;
                    }
                    skipDigits();
                }
                if (pos < source.length() && source.charAt(pos) == '.') {
                    int fractionStart = ++pos;
                    skipDigits();
                    if (fractionStart == pos) {
                        syntaxError();
                        throw null;
                    }
                }
                if (pos < source.length() && (source.charAt(pos) == 'e' || source.charAt(pos) == 'E')) {
                    if (++pos < source.length() && (source.charAt(pos) == '+' || source.charAt(pos) == '-')) {
                        pos++;
                    }
                    int exponentStart = pos;
                    skipDigits();
                    if (exponentStart == pos) {
                        syntaxError();
                        throw null;
                    }
                }
            }
        } catch (Throwable t) {
            // Every throwable, including JSONException from `syntaxError` or JSONTokener,
            // propagates unchanged.
            throw rethrow(t);
        }
    }

    public void skipJsonWhitespace() {
        // Only space, tab, CR and LF are skipped.
        while (pos < source.length() && " \t\r\n".indexOf(source.charAt(pos)) >= 0) {
            pos++;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable propagates as it is; the
        // RuntimeException return type only lets callers write `throw rethrow(t)`.
        throw (T) thrown;
    }
}
