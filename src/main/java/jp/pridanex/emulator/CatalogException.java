/*
 * IOException for catalog failures that also exposes its message through a public final field,
 * optionally with a cause.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public final class CatalogException extends IOException {
    public final String message;

    public CatalogException(String message) {
        super(message);
        this.message = message;
    }

    public CatalogException(String str, Exception exc) {
        super(str, exc);
        this.message = str;
    }
}
