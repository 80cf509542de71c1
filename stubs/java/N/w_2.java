/* Stands in for the obfuscated okhttp3.RequestBody: the bytes a request sends and their content
 * type; a(text, type) is String.toRequestBody(type), encoded in the type's charset (UTF-8 when it
 * names none). */
package N;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class w_2 {
    public final byte[] bytes;
    public final n2.o_2 contentType;

    private w_2(byte[] bytes, n2.o_2 contentType) {
        this.bytes = bytes;
        this.contentType = contentType;
    }

    public static w_2 a(String content, n2.o_2 contentType) {
        Charset charset = StandardCharsets.UTF_8;
        n2.o_2 type = contentType;
        if (contentType != null) {
            Charset named = contentType.a(null);
            if (named == null) {
                type = n2.o_2.b(contentType + "; charset=utf-8");
            } else {
                charset = named;
            }
        }
        return new w_2(content.getBytes(charset), type);
    }
}
