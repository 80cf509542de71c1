/*
 * Single-method callback like Consumer, except that accept may throw IOException.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public interface ThrowingConsumer {
    void accept(Object value) throws IOException;
}
