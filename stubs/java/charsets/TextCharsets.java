/* Stands in for kotlin.text.Charsets under a renamed class: the default text charset, UTF-8. */
package charsets;

import java.nio.charset.Charset;

public final class TextCharsets {
    public static final Charset DEFAULT = kotlin.text.Charsets.UTF_8;

    private TextCharsets() {
    }
}
