/* Stands in for the obfuscated kotlin.text.Charsets; a is UTF-8. */
package c2;

import java.nio.charset.Charset;

public final class a_2 {
    public static final Charset a = kotlin.text.Charsets.UTF_8;

    private a_2() {
    }
}
