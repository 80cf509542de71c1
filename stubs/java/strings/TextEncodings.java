/* Stands in for kotlin.text.Charsets under a renamed class: utf8 is UTF-8. */
package strings;

import java.nio.charset.Charset;

public final class TextEncodings {
    public static final Charset utf8 = kotlin.text.Charsets.UTF_8;

    private TextEncodings() {
    }
}
