/* Stands in for the obfuscated okhttp3.MediaType: a content type such as
 * "application/json; charset=utf-8"; a(default) is its charset parameter, or the default. */
package n2;

import java.nio.charset.Charset;
import java.util.Locale;

public final class o_2 {
    public final String mediaType;
    private final String charset;

    private o_2(String mediaType, String charset) {
        this.mediaType = mediaType;
        this.charset = charset;
    }

    /** "type/subtype; parameters".toMediaType(): IllegalArgumentException when malformed. */
    public static o_2 b(String text) {
        String[] parts = text.split(";");
        String type = parts[0].trim();
        int slash = type.indexOf('/');
        if (slash <= 0 || slash == type.length() - 1) {
            throw new IllegalArgumentException("No subtype found for: \"" + text + '"');
        }
        String charset = null;
        for (int i = 1; i < parts.length; i++) {
            String parameter = parts[i].trim();
            int equals = parameter.indexOf('=');
            if (equals > 0 && parameter.substring(0, equals).trim().toLowerCase(Locale.ROOT).equals("charset")) {
                String value = parameter.substring(equals + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                charset = value;
            }
        }
        return new o_2(text, charset);
    }

    /** charset(default): the charset parameter, or the default when absent or unknown. */
    public Charset a(Charset defaultValue) {
        if (charset == null) {
            return defaultValue;
        }
        try {
            return Charset.forName(charset);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return mediaType;
    }
}
