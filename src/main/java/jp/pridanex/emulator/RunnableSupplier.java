/*
 * Supplies a Runnable whose creation may throw an IOException.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public interface RunnableSupplier {

    Runnable run() throws IOException;
}
